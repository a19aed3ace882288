/*
 * Turns one stored byte array into a key object: a raw SecretKeySpec under the given algorithm
 * name, an RSA public key from X.509 bytes, or an RSA private key from PKCS#8 bytes. The two RSA
 * getters return null instead of throwing when parsing fails.
 */
package quavetra.helpers;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Byte2Key {

    private final byte[] keyasbytes;
    private final String algo;

    /**
     * Keeps the array reference as passed, so later changes to it show up in keys built
     * afterwards.
     */
    public Byte2Key(byte[] keyBytes, String algorithm) {
        keyasbytes = keyBytes;
        algo = algorithm;
    }

    public SecretKey getKey() {

        SecretKey key;
        // Uses the whole array; a null array throws NullPointerException here and an empty one
        // makes SecretKeySpec throw IllegalArgumentException.
        key = new SecretKeySpec(keyasbytes, 0, keyasbytes.length, algo);
        return key;
    }

    public PublicKey getPubKey() {

        PublicKey pubkey = null;
        KeyFactory kf = null;
        // Expects the bytes RSA PublicKey.getEncoded produces; anything else makes generatePublic
        // fail and null is returned.
        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyasbytes);
        try {
            kf = KeyFactory.getInstance("RSA");
            pubkey = kf.generatePublic(spec);
        } catch (NoSuchAlgorithmException ex) {
        } catch (InvalidKeySpecException ex) {
        }
        return pubkey;
    }
    
    public PrivateKey getPrivKey() {
        
        PrivateKey privkey = null;
        KeyFactory kf = null;
        // Expects the bytes RSA PrivateKey.getEncoded produces; on failure null is returned.
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyasbytes);
        try {
            kf = KeyFactory.getInstance("RSA");
            privkey = kf.generatePrivate(spec);
        } catch (NoSuchAlgorithmException ex) {
        } catch (InvalidKeySpecException ex) {
        }
        return privkey;
        
    }
}
