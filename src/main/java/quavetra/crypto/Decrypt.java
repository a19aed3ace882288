/*
 * Decrypts a zip archive produced by Encrypt into the destination directory and then restores the
 * original file names. decOut walks the archive entries, skips rnd.key, and streams each other
 * entry through one cipher under key into a file named after the entry. It then reads the
 * decrypted meta.dat line by line and renames file N to the name on line N. resolveInDestination
 * resolves every write and rename target, and rejects any that lands outside destination. When
 * output is "assistant", progress and status also go to the static Wizard methods.
 */
package quavetra.crypto;

import quavetra.gui.Wizard;
import quavetra.helpers.Byte2String;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;

public class Decrypt {

    private final String algorithm;
    private final int keylength;
    private Key key;
    private KeyPair keypair;
    private final File[] source;
    /**
     * Directory that receives the numbered entry files, meta.dat and the renamed results.
     */
    private final String destination;
    /**
     * Compared with "assistant" to gate most Wizard updates; setOverAllProc and
     * setStatusActualSourceFile run whatever its value.
     */
    private final String output;

    public Decrypt(String algorithm, int keylength, Key key, File[] source, String destination, String output) {

        this.algorithm = algorithm;
        this.keylength = keylength;
        this.key = key;
        this.source = source;
        this.destination = destination;
        this.output = output;
    }

    public Decrypt(String algorithm, int keylength, KeyPair keypair, File[] source, String destination, String output) {

        this.algorithm = algorithm;
        this.keylength = keylength;
        this.keypair = keypair;
        this.source = source;
        this.destination = destination;
        this.output = output;
    }

    /**
     * Reads only source[0]. Every entry but rnd.key, meta.dat included, is decrypted with the same key, so key
     * must match the one given to Encrypt; a keypair-only instance reaches cipher.init with a null
     * key.
     */
    public void decOut() {

        CipherInputStream cin = null;
        OutputStream out = null;
        InputStream in = null;
        ZipFile zf = null;
        BufferedReader br = null;

        try {
            in = new FileInputStream(source[0]);
            ZipEntry entry = null;
            zf = new ZipFile(source[0]);
            if ("assistant".equals(output)) {
                // zf.size() counts every entry in the archive, meta.dat and any rnd.key included.
                Wizard.setOverAllProcMax(zf.size() + 2);
                Wizard.setStatusFilesToDo("" + zf.size());
                Wizard.setStatusFilesCount("" + zf.size());
            }
            long totalbyteswritten = 0;
            int files2do = zf.size();
            for (Enumeration<? extends ZipEntry> e = zf.entries(); e.hasMoreElements();) {
                // On the first entry files2do equals zf.size(), so this gives step 1; files2do
                // drops only after an entry has been fully decrypted.
                Wizard.setOverAllProc(zf.size() - files2do + 1);
                // A new digest per entry, so each file's hash covers only its own bytes.
                MessageDigest md = MessageDigest.getInstance("SHA");
                entry = e.nextElement();
                // rnd.key holds the RSA-wrapped session key, not data under this key.
                if ("rnd.key".equals(entry.getName())) {
                    continue;
                }
                Cipher cipher = Cipher.getInstance(algorithm);
                // A freshly initialised cipher for each entry, so every stream starts decrypting
                // from the cipher's initial state.
                cipher.init(Cipher.DECRYPT_MODE, key);

                // Used only for the status display; the file actually opened comes from
                // resolveInDestination.
                String destinationPath = destination + System.getProperty("file.separator") + entry.getName();
                Wizard.setStatusActualSourceFile(destinationPath);
                // Encrypt names its entries "0", "1", and so on, so this produces numbered files
                // plus meta.dat. A name that would escape destination throws IOException and ends
                // the run.
                out = new FileOutputStream(resolveInDestination(entry.getName()));

                InputStream in2 = zf.getInputStream(entry);
                cin = new CipherInputStream(in2, cipher);
                byte[] buffer = new byte[4096];
                if ("assistant".equals(output)) {
                    Wizard.resProg1();
                    Wizard.setProg1Max((int) entry.getSize());
                }
                long bytesperfile = 0;
                int bytesRead = 0;
                // CipherInputStream yields plaintext and returns -1 only after the final block has
                // been processed, so every decrypted byte reaches out before the loop ends.
                while ((bytesRead = cin.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, bytesRead);
                    md.update(buffer, 0, bytesRead);
                    bytesperfile += bytesRead;
                    totalbyteswritten += bytesRead;
                    if ("assistant".equals(output)) {
                        Wizard.incProg1Prog(bytesRead);
                        Wizard.setStatusBytesTotallyWritten("" + totalbyteswritten);
                        Wizard.setStatusActualWrittenBytes("" + bytesperfile);
                    }
                }
                files2do--;

                if ("assistant".equals(output)) {
                    Wizard.setStatusFilesToDo("" + files2do);
                    Wizard.setStatusDoneFiles("" + (zf.size() - files2do));
                }
                byte[] digest = md.digest();
                Byte2String.showclear(digest);
                // Closed per entry because out is reassigned on the next pass; the finally block
                // can only close the last one.
                in2.close();
                out.close();

            }
            // meta.dat lists the original names in entry order; restore them from the numbered files
            File metaFile = new File(destination + System.getProperty("file.separator") + "meta.dat");
            // The file is removed at JVM exit, not now, so it can still be read just below.
            metaFile.deleteOnExit();

            FileInputStream metain = new FileInputStream(metaFile);
            DataInputStream datain = new DataInputStream(metain);
            // Encrypt writes the names as UTF-8.
            br = new BufferedReader(new InputStreamReader(datain, StandardCharsets.UTF_8));
            String strLine;
            int counter = 0;
            while ((strLine = br.readLine()) != null) {

                // counter pairs line N of meta.dat with the file named N, relying on Encrypt
                // writing names in the same order as its numbered entries.
                File tmp = new File(destination + System.getProperty("file.separator") + counter);
                // Each line is "name,hash"; cutting at the last comma keeps commas inside the
                // name. A line with no comma makes lastIndexOf return -1 and substring throw, which
                // fails the job.
                File newTmp = resolveInDestination(strLine.substring(0, strLine.lastIndexOf(",")));
                // For the line "a,b.txt,9F3C" this renames destination/0 to destination/a,b.txt.
                tmp.renameTo(newTmp);
                counter++;
            }
            br.close();
            datain.close();
            metain.close();
            if ("assistant".equals(output)) {
                Wizard.resProg1();
                Wizard.setAgainEnabled(true);
                Wizard.setCloseEnabled(true);
            }
        } catch (IOException | NoSuchPaddingException | InvalidKeyException | StringIndexOutOfBoundsException ex) {
            if ("assistant".equals(output)) {
                Wizard.setStatusFailed(ex);
            }
        } catch (NoSuchAlgorithmException ex) {
            // Only logged; the Wizard is not told, so the assistant view gets no failure status on
            // this path.
            Logger.getLogger(Decrypt.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Closes whatever was opened, in any state the try left; close errors are swallowed.
            try {
                if (out != null) {
                    out.close();
                }
                if (cin != null) {
                    cin.close();
                }
                if (in != null) {
                    in.close();
                }
                if (zf != null) {
                    zf.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Builds destination/name and returns it only if its canonical path lies under the canonical
     * destination; otherwise throws IOException. Canonicalisation folds "..", "." and symbolic
     * links before the comparison.
     */
    private File resolveInDestination(String name) throws IOException {
        String sep = System.getProperty("file.separator");
        String basePath = new File(destination + sep).getCanonicalPath();
        // The trailing separator keeps a sibling such as /tmp/outx from passing as a child of
        // /tmp/out.
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        File target = new File(destination + sep + name);
        // With destination /tmp/out, the name ../x resolves to /tmp/x, which lacks the prefix
        // /tmp/out/ and is rejected.
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Entry is outside of the target directory: " + name);
        }
        return target;
    }
}
