/*
 * Drives the real key window to write keys into the Settings key folder, reads them back through
 * Byte2Key, and runs Worker jobs directly on the test thread so each job has finished before its
 * assertions. The failure test reads the Result row of Wizard to see what a failed job reports.
 */
package quavetra.gui;

import quavetra.helpers.Byte2Key;
import quavetra.main.Settings;
import quavetra.worker.Worker;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Keys made in the key window, read back as the assistant reads them, and two files encrypted
 * and decrypted by Worker as the assistant starts it.
 */
public class RoundTripTest {

    private static final String SEP = System.getProperty("file.separator");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File[] files;
    private String archive;
    private File dest;

    @Before
    public void makeFiles() throws Exception {
        // A comma and a non-ASCII letter in the names check that file names survive the archive
        // unchanged.
        files = new File[]{tmp.newFile("a,b.txt"), tmp.newFile("\u00e7.txt")};
        FileUtils.writeStringToFile(files[0], "first file", StandardCharsets.UTF_8);
        // This content runs past one 16-byte block, 43 bytes in all.
        FileUtils.writeStringToFile(files[1], "second file, a little longer than one block", StandardCharsets.UTF_8);
        archive = new File(tmp.getRoot(), "out.zip").getAbsolutePath();
        dest = tmp.newFolder("dest");
    }

    /** Generates a key in the key window and returns the bytes saved at keys/folder/name. */
    private static byte[] generate(String algo, String bits, String name, String folder) throws Exception {
        // doClick runs generate synchronously on the event thread, but that only starts the
        // Keyworker thread, so the key file appears later.
        SwingUtilities.invokeAndWait(() -> {
            Keyfactory kf = new Keyfactory();
            kf.algorithm.setSelectedItem(algo);
            kf.bits.setSelectedItem(bits);
            kf.name.setText(name);
            kf.generate.doClick();
            kf.dispose();
        });
        File file = new File(new Settings().getKeyFolder() + SEP + folder + SEP + name);
        // Polls every 100 ms for at most 60 seconds; File.length is 0 while the file is missing or
        // still empty, and if it never appears the read below throws.
        for (int i = 0; i < 600 && file.length() == 0; i++) {
            Thread.sleep(100);
        }
        return FileUtils.readFileToByteArray(file);
    }

    private void assertRestored() throws Exception {
        assertEquals("first file", FileUtils.readFileToString(new File(dest, "a,b.txt"), StandardCharsets.UTF_8));
        assertEquals("second file, a little longer than one block", FileUtils.readFileToString(new File(dest, "\u00e7.txt"), StandardCharsets.UTF_8));
    }

    @Test
    public void aesKeyFromKeyWindowRestoresNamesAndContents() throws Exception {
        SecretKey key = new Byte2Key(generate("AES", "256", "test-aes", "AES"), "AES").getKey();
        // 32 is the byte length of the 256-bit key just generated.
        new Worker(key, files, archive, "AES", 32, "enc", "assistant").run();
        new Worker(key, new File[]{new File(archive)}, dest.getAbsolutePath(), "AES", 32, "dec", "assistant").run();
        assertRestored();
    }

    @Test
    public void rsaPairFromKeyWindowRestoresNamesAndContents() throws Exception {
        // The private key is written after the public one.
        Byte2Key priv = new Byte2Key(generate("RSA", "2048", "test-rsa", "RSA" + SEP + "private"), "RSA");
        // Read at once, relying on the write order noted above.
        Byte2Key pub = new Byte2Key(FileUtils.readFileToByteArray(new File(new Settings().getKeyFolder() + SEP + "RSA" + SEP + "public" + SEP + "test-rsa")), "RSA");
        // The cipher string Wizard sets for RSA jobs, with key length 0.
        new Worker(pub.getPubKey(), files, archive, "AES/ECB/PKCS5Padding", 0, "enc", "assistant").run();
        new Worker(priv.getPrivKey(), new File[]{new File(archive)}, dest.getAbsolutePath(), "AES/ECB/PKCS5Padding", 0, "dec", "assistant").run();
        assertRestored();
        // The helper entries rnd.key and meta.dat must not be left as files in the destination.
        assertFalse(new File(dest, "rnd.key").exists());
        assertFalse(new File(dest, "meta.dat").exists());
        // Both jobs must have closed the archive.
        assertEquals(0, openHandles(archive));
    }

    /** Counts the handles this process holds open on path, as Linux lists them. */
    private static int openHandles(String path) {
        int count = 0;
        // Each entry is a link to what a descriptor refers to; a link that cannot be read, e.g.
        // one closed after listing, is skipped, and any target that begins with path counts, so
        // out.zip.part would too.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                count += Files.readSymbolicLink(fd.toPath()).toString().startsWith(path) ? 1 : 0;
            } catch (IOException ex) {
            }
        }
        return count;
    }

    /** Runs the job as the assistant starts it and returns what its Result row then shows. */
    private static String shown(Worker job) {
        // Cleared first so a message left by an earlier job cannot pass the check.
        Wizard.result.setText("");
        job.run();
        return Wizard.result.getText();
    }

    @Test
    public void failedJobsAreShown() throws Exception {
        File[] archives = {new File(archive)};
        String to = dest.getAbsolutePath();
        SecretKey aes = new SecretKeySpec(new byte[16], "AES");
        // A source that does not exist.
        assertTrue(shown(new Worker(aes, new File[]{new File(tmp.getRoot(), "missing")}, archive, "AES", 16, "enc", "assistant")).startsWith("Failed"));
        new Worker(aes, files, archive, "AES", 16, "enc", "assistant").run();
        // Decrypting with a 32-byte key after encrypting with a 16-byte one.
        assertTrue(shown(new Worker(new SecretKeySpec(new byte[32], "AES"), archives, to, "AES", 32, "dec", "assistant")).startsWith("Failed"));
        // Under another stream cipher key meta.dat decrypts to lines without a comma.
        new Worker(new SecretKeySpec(new byte[16], "ARCFOUR"), files, archive, "ARCFOUR", 16, "enc", "assistant").run();
        // The text another key is 11 bytes, matching the length argument.
        assertTrue(shown(new Worker(new SecretKeySpec("another key".getBytes(), "ARCFOUR"), archives, to, "ARCFOUR", 11, "dec", "assistant")).startsWith("Failed"));
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        new Worker(rsa.generateKeyPair().getPublic(), files, archive, "AES/ECB/PKCS5Padding", 0, "enc", "assistant").run();
        // Two separate generateKeyPair calls, so the private key does not belong to the public one
        // used to encrypt.
        assertTrue(shown(new Worker(rsa.generateKeyPair().getPrivate(), archives, to, "AES/ECB/PKCS5Padding", 0, "dec", "assistant")).startsWith("Failed"));
    }
}
