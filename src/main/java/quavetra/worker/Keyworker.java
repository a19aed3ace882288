/*
 * Generates keys off the calling thread: run builds a symmetric key via Keygen or an RSA pair via
 * KeyPairGen and hands the result to the static Keyfactory setters.
 */
package quavetra.worker;

import quavetra.gui.Keyfactory;
import quavetra.kegen.KeyPairGen;
import quavetra.kegen.Keygen;

import java.security.KeyPair;

import javax.crypto.SecretKey;

public class Keyworker implements Runnable {

    private final int bitlength;
    private final String algorithm;
    private boolean sym = true;
    private KeyPair keyPair;
    private SecretKey key;

    public Keyworker(int bits, String algo, boolean symmetric) {
        this.bitlength = bits;
        this.algorithm = algo;
        this.sym = symmetric;

    }

    @Override
    public void run() {
        // The pair branch ignores the algorithm name, since KeyPairGen uses RSA; a null result
        // from either generator is passed on unchanged.
        if (this.sym) {
            Keygen keygen = new Keygen(this.bitlength, this.algorithm);
            this.key = keygen.getKey();
            Keyfactory.setKey(this.key);
        } else {
            KeyPairGen kpg = new KeyPairGen(this.bitlength);
            this.keyPair = kpg.getKeyPair();
            Keyfactory.setKeyPair(this.keyPair);
        }
    }
}
