/*
 * Mutable holder for one job's choices: algorithm, mode, source files, destination, symmetric or
 * RSA keys, password and key length. Setters store values without checking them and getters hand
 * back the same references, so a File[] passed in and changed later is seen through getSource.
 * Only the key folder is fixed, computed once when the instance is created.
 */
package quavetra.main;

import java.io.File;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;

public class Settings {

    private String algorithm;
    private String mode;
    private File[] source;
    private File destination;
    private SecretKey key;
    private KeyPair keyPair;
    private PublicKey pubkey;
    private PrivateKey privkey;
    private String password;
    private int keylength;
    /**
     * Built from the working directory at construction, e.g. user.dir "/opt/app" with separator
     * "/" gives "/opt/app/keys"; later changes to user.dir are not picked up.
     */
    private final String keyfolder = System.getProperty("user.dir") + System.getProperty("file.separator") + "keys";

    public void setAlgorithm(String algo) {
        this.algorithm = algo;
    }

    public void setMode(String modeName) {
        this.mode = modeName;
    }

    public void setSource(File[] files) {
        this.source = files;
    }

    /**
     * Takes a path string, unlike setSource, and wraps it in a File; a null path throws
     * NullPointerException.
     */
    public void setDestination(String path) {
        this.destination = new File(path);
    }

    public void setKey(SecretKey secretKey) {
        this.key = secretKey;
    }

    public void setKeyPair(KeyPair pair) {
        this.keyPair = pair;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.pubkey = publicKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privkey = privateKey;
    }

    public void setKeyLength(int length) {
        this.keylength = length;
    }

    public void setPassword(String passphrase) {
        this.password = passphrase;
    }

    public String getAlgorithm() {
        return this.algorithm;
    }

    public String getMode() {
        return this.mode;
    }

    public File[] getSource() {
        return this.source;
    }

    public File getDestination() {
        return this.destination;
    }

    public SecretKey getKey() {
        return this.key;
    }

    public KeyPair getKeyPair() {
        return this.keyPair;
    }

    public PublicKey getPublicKey() {
        return this.pubkey;
    }

    public PrivateKey getPrivateKey() {
        return this.privkey;
    }

    public int getKeyLength() {
        return this.keylength;
    }

    public String getPassword() {
        return this.password;
    }

    public String getKeyFolder() {
        return this.keyfolder;
    }
}
