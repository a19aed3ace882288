/*
 * Generates a fresh RSA key pair per getKeyPair call, with the modulus size given to the
 * constructor, or null if RSA is unavailable.
 */
package quavetra.kegen;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

public class KeyPairGen {

    int keylength;

    public KeyPairGen(int bits) {
        this.keylength = bits;
    }

    public KeyPair getKeyPair() {

        KeyPairGenerator kpg;
        KeyPair generateKeyPair = null;
        try {
            kpg = KeyPairGenerator.getInstance("RSA");
            // An unsupported size makes initialize throw InvalidParameterException, which is
            // unchecked and escapes.
            kpg.initialize(this.keylength);
            generateKeyPair = kpg.generateKeyPair();
        } catch (NoSuchAlgorithmException ex) {
        }
        return generateKeyPair;
    }
}
