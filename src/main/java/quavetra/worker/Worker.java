/*
 * Runs one encryption or decryption job on a background thread. The constructor used decides the
 * path: a SecretKey goes straight to Encrypt or Decrypt, a public key triggers hybrid encryption,
 * a private key hybrid decryption. Hybrid encryption makes a random session key, encrypts with it,
 * wraps it with RSA and appends it to the output archive as "rnd.key"; hybrid decryption reads
 * that entry, unwraps it and decrypts. Progress and failures go through static Wizard calls.
 */
package quavetra.worker;

import quavetra.crypto.Decrypt;
import quavetra.crypto.Encrypt;
import quavetra.gui.Wizard;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class Worker implements Runnable {

    /**
     * Each constructor sets one of secretKey, pubkey and privkey and leaves the others null; run
     * tests secretKey first, then uses pubkey for "enc" and privkey otherwise.
     */
    private SecretKey secretKey;
    private KeyPair keypair;
    private PublicKey pubkey;
    private PrivateKey privkey;
    private final File[] source;
    private final File destination;
    private final String algorithm;
    private final int keylength;
    private final String mode;
    private FileOutputStream out;
    /**
     * Compared with "assistant" to decide whether the Wizard progress bar is driven; also passed
     * to Encrypt and Decrypt.
     */
    private final String output;

    public Worker(SecretKey secretKey, File[] files, String destPath, String algo, int length, String modeName, String outputName) {

        this.secretKey = secretKey;
        this.source = files;
        this.destination = new File(destPath);
        this.algorithm = algo;
        this.keylength = length;
        this.mode = modeName;
        this.output = outputName;
    }

    /**
     * Used only in "enc" mode, to wrap the random session key.
     */
    public Worker(PublicKey publicKey, File[] files, String destPath, String algo, int length, String modeName, String outputName) {
        this.pubkey = publicKey;
        this.source = files;
        this.destination = new File(destPath);
        this.algorithm = algo;
        this.keylength = length;
        this.mode = modeName;
        this.output = outputName;
    }

    /**
     * Used only outside "enc" mode, to unwrap "rnd.key" from the first source archive.
     */
    public Worker(PrivateKey privateKey, File[] files, String destPath, String algo, int length, String modeName, String outputName) {
        this.privkey = privateKey;
        this.source = files;
        this.destination = new File(destPath);
        this.algorithm = algo;
        this.keylength = length;
        this.mode = modeName;
        this.output = outputName;
    }

    @Override
    public void run() {
        // Any other mode, including null, takes the decryption branch.
        if ("enc".equals(this.mode)) {
            if (this.secretKey != null) {
                // Passes the key length in bytes from the encoded key, e.g. 16 for a 128-bit AES
                // key.
                Encrypt enc = new Encrypt(algorithm, secretKey.getEncoded().length, secretKey, source, destination.getAbsolutePath(), output);
                enc.encOut();
            } else {
                // algorithm is expected to be a transformation such as "AES/CBC/PKCS5Padding"; the
                // text before the first slash, "AES", names the KeyGenerator. Without a slash,
                // indexOf gives -1 and substring throws StringIndexOutOfBoundsException, which the
                // catch below does not cover.
                try {
                    Cipher cipher;

                    // generate rnd key for encryption
                    KeyGenerator keygen = KeyGenerator.getInstance(algorithm.substring(0, algorithm.indexOf("/")));
                    SecureRandom random = new SecureRandom();
                    // Seeded with randomness only, so the provider's default key size for the
                    // algorithm applies.
                    keygen.init(random);
                    SecretKey key = keygen.generateKey();

                    //encrypt
                    Encrypt enc = new Encrypt(key.getAlgorithm(), key.getEncoded().length, key, source, destination.getAbsolutePath(), output);
                    // The steps below reopen the destination as a zip archive, so encOut must have
                    // finished writing one there.
                    enc.encOut();

                    //encrypt key
                    cipher = Cipher.getInstance("RSA");
                    // WRAP_MODE encrypts the session key's encoded bytes under the RSA public key;
                    // the result becomes the "rnd.key" entry.
                    cipher.init(Cipher.WRAP_MODE, this.pubkey);
                    byte[] encryptedTmpKey = cipher.wrap(key);

                    //open the encrypted archive
                    File src = new File(destination.getAbsolutePath());
                    // A ZipFile cannot be extended in place, so every entry is copied into a new
                    // archive at the destination path plus ".tmp", e.g. out.zip.tmp, and the key
                    // is appended there.
                    ZipFile zipsrc = new ZipFile(src);
                    Enumeration<? extends ZipEntry> enu = zipsrc.entries();

                    // create tempfile to write to
                    File tmpfl = new File(destination.getAbsolutePath() + ".tmp");

                    // create zip output stream for the final archive
                    ZipOutputStream tzout = new ZipOutputStream(new FileOutputStream(tmpfl));

                    if ("assistant".equals(output)) {
                        Wizard.setProg1Max((int) src.length());
                        Wizard.resProg1();
                    }

                    //copy all entries of the encrypted archive to the temp archive
                    while (enu.hasMoreElements()) {
                        ZipEntry entry = enu.nextElement();
                        tzout.putNextEntry(entry);
                        BufferedInputStream bin = new BufferedInputStream(zipsrc.getInputStream(entry));
                        // Copies one byte per read, advancing the progress bar by one per byte in
                        // assistant mode.
                        while (bin.available() > 0) {

                            tzout.write(bin.read());
                            if ("assistant".equals(output)) {
                                Wizard.incProg1Prog(1);
                            }

                        }
                        tzout.closeEntry();
                        bin.close();
                    }
                    zipsrc.close();

                    // add encrypted random key to archive
                    ZipEntry ze = new ZipEntry("rnd.key");
                    // Written after all copied entries, so "rnd.key" is the archive's last entry.
                    tzout.putNextEntry(ze);
                    tzout.write(encryptedTmpKey, 0, encryptedTmpKey.length);
                    tzout.closeEntry();

                    // close fileoutputstream tzout
                    tzout.close();

                    // Only after the temporary archive is closed is the original deleted and the
                    // temporary one renamed onto its path.
                    src.delete();
                    tmpfl.renameTo(destination.getAbsoluteFile());
                    Wizard.resProg1();

                } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | IOException ex) {
                    // Any checked failure in the hybrid steps is reported through Wizard; nothing
                    // is rethrown.
                    Wizard.setStatusFailed(ex);
                }
            }
        } else {
            if (this.secretKey != null) {
                // The full algorithm string is passed here, while the hybrid branch passes only
                // the part before the slash.
                Decrypt dec = new Decrypt(algorithm, secretKey.getEncoded().length, secretKey, source, destination.getAbsolutePath(), output);
                dec.decOut();
            } else {
                Cipher cipher;
                // Only the first source file is searched for the wrapped key; the whole source
                // array still goes to Decrypt.
                File src = new File(source[0].getAbsolutePath());
                // Declared outside the try so the finally block can close it.
                ZipFile sourceZip = null;

                try {
                    sourceZip = new ZipFile(src);
                    Enumeration<? extends ZipEntry> enu = sourceZip.entries();

                    while (enu.hasMoreElements()) {
                        // Only the entry named "rnd.key" is used; other entries are skipped.
                        ZipEntry entry = new ZipEntry(enu.nextElement());
                        if ("rnd.key".equals(entry.getName())) {

                            // zin is opened and closed, but the bytes are read through bin, a
                            // separate stream on the same entry.
                            ZipInputStream zin = new ZipInputStream(sourceZip.getInputStream(entry));
                            BufferedInputStream bin = new BufferedInputStream(sourceZip.getInputStream(entry));
                            // getSize returns -1 when the archive does not record it, which passes
                            // the check below; the read loop enforces the limit again on the
                            // actual bytes.
                            long size = entry.getSize();
                            // An RSA-wrapped key is no longer than the modulus in bytes: a
                            // 2048-bit modulus gives (2048 + 7) / 8 = 256, and 2047 bits also
                            // rounds to 256. Other key types fall back to Integer.MAX_VALUE - 8.
                            int maxsize = this.privkey instanceof RSAKey
                                    ? (((RSAKey) this.privkey).getModulus().bitLength() + 7) / 8
                                    : Integer.MAX_VALUE - 8;
                            if (size > maxsize) {
                                throw new IOException("Key entry too large");
                            }
                            ByteArrayOutputStream keyout = new ByteArrayOutputStream();
                            byte[] buf = new byte[1024];
                            int bytesread = 0;
                            while ((bytesread = bin.read(buf, 0, buf.length)) != -1) {
                                // Checked before each write, so with maxsize 256 a 300-byte entry
                                // fails at 0 + 300 > 256 instead of being buffered.
                                if (keyout.size() + bytesread > maxsize) {
                                    throw new IOException("Key entry too large");
                                }
                                keyout.write(buf, 0, bytesread);
                            }
                            byte[] rsaEncryptedKey = keyout.toByteArray();
                            bin.close();
                            zin.closeEntry();
                            zin.close();

                            cipher = Cipher.getInstance("RSA");
                            cipher.init(Cipher.UNWRAP_MODE, this.privkey);

                            // Unwraps to a SecretKey of the algorithm before the slash, e.g.
                            // "AES"; failures surface as InvalidKeyException or
                            // NoSuchAlgorithmException, handled below.
                            Key key = cipher.unwrap(rsaEncryptedKey, algorithm.substring(0, algorithm.indexOf("/")), Cipher.SECRET_KEY);

                            // Decrypt gets the bare algorithm name and the session key's length in
                            // bytes.
                            Decrypt dec = new Decrypt(algorithm.substring(0, algorithm.indexOf("/")), key.getEncoded().length, key, source, destination.getAbsolutePath(), output);
                            dec.decOut();
                            // Stops at the first "rnd.key"; if no entry has that name, the loop
                            // ends without decrypting or reporting any status.
                            break;
                        }

                    }
                } catch (ZipException ex) {
                    // ZipException extends IOException, so it has to be caught first; each handler
                    // reports through Wizard and removes "rnd.key" and "meta.dat" from the
                    // destination directory.
                    Wizard.setStatusFailed(ex);
                    File leftover;
                    leftover = new File(destination.getAbsolutePath() + System.getProperty("file.separator") + "rnd.key");
                    if (leftover.exists()) {
                        leftover.delete();
                    }
                    leftover = new File(destination.getAbsolutePath() + System.getProperty("file.separator") + "meta.dat");
                    if (leftover.exists()) {
                        leftover.delete();
                    }
                } catch (IOException ex) {
                    Wizard.setStatusFailed(ex);
                    File leftover;
                    leftover = new File(destination.getAbsolutePath() + System.getProperty("file.separator") + "rnd.key");
                    if (leftover.exists()) {
                        leftover.delete();
                    }
                    leftover = new File(destination.getAbsolutePath() + System.getProperty("file.separator") + "meta.dat");
                    if (leftover.exists()) {
                        leftover.delete();
                    }
                } catch (NoSuchAlgorithmException ex) {
                    Wizard.setStatusFailed(ex);
                    File leftover;
                    leftover = new File(destination.getAbsolutePath() + System.getProperty("file.separator") + "rnd.key");
                    if (leftover.exists()) {
                        leftover.delete();
                    }
                    leftover = new File(destination.getAbsolutePath() + System.getProperty("file.separator") + "meta.dat");
                    if (leftover.exists()) {
                        leftover.delete();
                    }
                } catch (NoSuchPaddingException ex) {
                    Wizard.setStatusFailed(ex);
                    File leftover;
                    leftover = new File(destination.getAbsolutePath() + System.getProperty("file.separator") + "rnd.key");
                    if (leftover.exists()) {
                        leftover.delete();
                    }
                    leftover = new File(destination.getAbsolutePath() + System.getProperty("file.separator") + "meta.dat");
                    if (leftover.exists()) {
                        leftover.delete();
                    }
                } catch (InvalidKeyException ex) {
                    Wizard.setStatusFailed(ex);
                    File leftover;
                    leftover = new File(destination.getAbsolutePath() + System.getProperty("file.separator") + "rnd.key");
                    if (leftover.exists()) {
                        leftover.delete();
                    }
                    leftover = new File(destination.getAbsolutePath() + System.getProperty("file.separator") + "meta.dat");
                    if (leftover.exists()) {
                        leftover.delete();
                    }
                } finally {
                    // Runs on success too, so those two files are removed after every hybrid
                    // decryption and the archive is closed; an IOException on close is ignored.
                    File leftover;
                    leftover = new File(destination.getAbsolutePath() + System.getProperty("file.separator") + "rnd.key");
                    if (leftover.exists()) {
                        leftover.delete();
                    }
                    leftover = new File(destination.getAbsolutePath() + System.getProperty("file.separator") + "meta.dat");
                    if (leftover.exists()) {
                        leftover.delete();
                    }
                    try {
                        if (sourceZip != null) {
                            sourceZip.close();
                        }
                    } catch (IOException ex) {
                    }
                }
            }
        }
    }
}
