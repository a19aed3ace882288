/*
 * Writes the source files into one zip archive at destination, each encrypted with a single cipher
 * under key. File i goes into the entry named i, and a final meta.dat entry, encrypted the same
 * way, lists one "name,hash" line per file in the same order. Decrypt depends on that pairing to
 * rename its numbered output. When output is "assistant", progress and status go to the static
 * Wizard methods, and the finally block enables its close and again buttons on success and failure
 * alike.
 */
package quavetra.crypto;

import quavetra.gui.Wizard;
import quavetra.helpers.Byte2String;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.io.output.CloseShieldOutputStream;

public class Encrypt {

    private final String algorithm;
    private final int keylength;
    private Key key;
    private PublicKey pubkey;
    private final File[] source;
    private final String destination;
    private String originalFileName;
    private final String output;

    public Encrypt(String algorithm, int keylength, Key key, File[] source, String destination, String output) {

        this.algorithm = algorithm;
        this.keylength = keylength;
        this.key = key;
        this.source = source;
        this.destination = destination;
        this.output = output;
    }

    public Encrypt(String algorithm, int keylength, PublicKey pubkey, File[] source, String destination, String output) {

        this.algorithm = algorithm;
        this.keylength = keylength;
        this.pubkey = pubkey;
        this.source = source;
        this.destination = destination;
        this.output = output;
    }

    public void encOut() {

        CipherOutputStream cout = null;
        ZipOutputStream zout = null;
        OutputStream out = null;
        FileInputStream in = null;
        // Indexed like source, filled in the first loop and read in the meta.dat loop, so line i
        // always describes entry i.
        String[] hashes = new String[source.length];
        long totalbyteswritten = 0;
        if ("assistant".equals(output)) {
            Wizard.setOverAllProcMax(source.length);
            Wizard.setStatusFilesCount("" + source.length);
            Wizard.setStatusFilesToDo("" + source.length);
        } else if ("advanced".equals(output)) {
        }

        try {
            out = new FileOutputStream(destination);
            zout = new ZipOutputStream(out);
            Cipher cipher = Cipher.getInstance(algorithm);
            // One cipher serves every entry; each CipherOutputStream close calls doFinal, which
            // returns the cipher to its initialised state for the next entry.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            for (int i = 0; i < source.length; i++) {
                if ("assistant".equals(output)) {
                    Wizard.setOverAllProc(i + 1);
                    // The progress maximum is the file length cast to int.
                    Wizard.setProg1Max((int) source[i].length());
                } else if ("advanced".equals(output)) {
                }
                // "SHA" is the standard JCA alias for SHA-1, computed over the plaintext.
                MessageDigest md = MessageDigest.getInstance("SHA");
                in = new FileInputStream(source[i].getAbsolutePath());

                Wizard.setStatusActualSourceFile(source[i].getName());

                // entries are stored under their index; the original names go into meta.dat
                ZipEntry ze = new ZipEntry("" + i);
                zout.putNextEntry(ze);
                // CloseShieldOutputStream lets cout.close() flush the final cipher block into zout
                // without closing the zip stream itself.
                cout = new CipherOutputStream(new CloseShieldOutputStream(zout), cipher);

                byte[] buffer = new byte[4096];
                long actualbyteswritten = 0;
                int bytesRead = 0;

                while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
                    cout.write(buffer, 0, bytesRead);
                    md.update(buffer, 0, bytesRead);
                    // Only pushes out what the cipher has produced; a trailing partial block stays
                    // buffered until close.
                    cout.flush();
                    totalbyteswritten += bytesRead;
                    actualbyteswritten += bytesRead;
                    if ("assistant".equals(output)) {
                        Wizard.setStatusBytesTotallyWritten("" + totalbyteswritten);
                        Wizard.setStatusActualWrittenBytes("" + actualbyteswritten);
                        Wizard.incProg1Prog(bytesRead);
                    } else if ("advanced".equals(output)) {
                    }
                }

                byte[] digest = md.digest();
                // Stored as the text form that Byte2String.showclear returns, which becomes the
                // part after the comma in meta.dat.
                hashes[i] = Byte2String.showclear(digest);
                // Must come before closeEntry so the final padded block is written inside this
                // entry.
                cout.close();
                zout.closeEntry();
                in.close();
                if ("assistant".equals(output)) {
                    // With three files, after i = 0 this shows 2 to do and 1 done.
                    Wizard.setStatusFilesToDo("" + (source.length - i - 1));
                    Wizard.setStatusDoneFiles("" + (i + 1));
                    Wizard.resProg1();
                    Wizard.setStatusActualWrittenBytes("0");
                } else if ("advanced".equals(output)) {
                }

            }
            // Added after all numbered entries, so its name never collides with an index.
            ZipEntry z = new ZipEntry("meta.dat");
            zout.putNextEntry(z);
            cout = new CipherOutputStream(new CloseShieldOutputStream(zout), cipher);

            for (int i = 0; i < source.length; i++) {
                // Names go out as UTF-8 to match Decrypt's reader. Decrypt's readLine accepts \n,
                // \r\n or \r, so any platform line separator splits lines correctly.
                cout.write(source[i].getName().getBytes("UTF-8"));
                cout.write(",".getBytes());
                cout.write(hashes[i].getBytes());
                cout.write(System.getProperty("line.separator").getBytes("UTF-8"));
            }
            // Finishes meta.dat; zout stays open until the finally block.
            cout.close();

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IOException ex) {
            if ("assistant".equals(output)) {
                Wizard.setStatusFailed(ex);
            }
        } finally {
            if ("assistant".equals(output)) {
                Wizard.setCloseEnabled(true);
                Wizard.setAgainEnabled(true);
            }
            try {
                if (cout != null) {
                    cout.close();
                }
                // Closing zout writes the archive's central directory and closes out; without it
                // the zip could not be read.
                if (zout != null) {
                    zout.close();
                }
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }

            } catch (IOException ex) {
            }
        }
    }
}
