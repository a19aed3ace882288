/*
 * Builds a new SecretKey per getKey call for the named algorithm and key size, or returns null
 * when the algorithm name is unknown.
 */
package quavetra.kegen;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class Keygen {

    private int bit;
    private String algo;

    public Keygen(int bits, String algorithm) {
        this.bit = bits;
        this.algo = algorithm;
    }

    public SecretKey getKey() {

        SecretKey secKey = null;
        try {
            KeyGenerator keygenerator = KeyGenerator.getInstance(algo);
            // A size the algorithm rejects raises an unchecked InvalidParameterException that
            // escapes getKey.
            keygenerator.init(bit);
            secKey = keygenerator.generateKey();
        } catch (NoSuchAlgorithmException ex) {
        }

        return secKey;
    }
}
