package quavetra.gui;

import quavetra.helpers.Byte2Key;
import quavetra.main.Settings;
import quavetra.worker.Worker;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKey;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
        files = new File[]{tmp.newFile("a,b.txt"), tmp.newFile("c.txt")};
        FileUtils.writeStringToFile(files[0], "first file", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(files[1], "second file, a little longer than one block", StandardCharsets.UTF_8);
        archive = new File(tmp.getRoot(), "out.zip").getAbsolutePath();
        dest = tmp.newFolder("dest");
    }

    /** Generates a key in the key window and returns the bytes saved at keys/folder/name. */
    private static byte[] generate(String algo, String bits, String name, String folder) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Keyfactory kf = new Keyfactory();
            kf.algorithm.setSelectedItem(algo);
            kf.bits.setSelectedItem(bits);
            kf.name.setText(name);
            kf.generate.doClick();
            kf.dispose();
        });
        File file = new File(new Settings().getKeyFolder() + SEP + folder + SEP + name);
        for (int i = 0; i < 600 && file.length() == 0; i++) {
            Thread.sleep(100);
        }
        return FileUtils.readFileToByteArray(file);
    }

    private void assertRestored() throws Exception {
        assertEquals("first file", FileUtils.readFileToString(new File(dest, "a,b.txt"), StandardCharsets.UTF_8));
        assertEquals("second file, a little longer than one block", FileUtils.readFileToString(new File(dest, "c.txt"), StandardCharsets.UTF_8));
    }

    @Test
    public void aesKeyFromKeyWindowRestoresNamesAndContents() throws Exception {
        SecretKey key = new Byte2Key(generate("AES", "256", "test-aes", "AES"), "AES").getKey();
        new Worker(key, files, archive, "AES", 32, "enc", "assistant").run();
        new Worker(key, new File[]{new File(archive)}, dest.getAbsolutePath(), "AES", 32, "dec", "assistant").run();
        assertRestored();
    }

    @Test
    public void rsaPairFromKeyWindowRestoresNamesAndContents() throws Exception {
        // The private key is written after the public one.
        Byte2Key priv = new Byte2Key(generate("RSA", "2048", "test-rsa", "RSA" + SEP + "private"), "RSA");
        Byte2Key pub = new Byte2Key(FileUtils.readFileToByteArray(new File(new Settings().getKeyFolder() + SEP + "RSA" + SEP + "public" + SEP + "test-rsa")), "RSA");
        new Worker(pub.getPubKey(), files, archive, "AES/ECB/PKCS5Padding", 0, "enc", "assistant").run();
        new Worker(priv.getPrivKey(), new File[]{new File(archive)}, dest.getAbsolutePath(), "AES/ECB/PKCS5Padding", 0, "dec", "assistant").run();
        assertRestored();
        assertFalse(new File(dest, "rnd.key").exists());
        assertFalse(new File(dest, "meta.dat").exists());
    }
}
