/*
 * Checks that decrypting an archive whose entry name climbs out of the destination folder writes
 * nothing outside it.
 */
package quavetra.crypto;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertFalse;

public class DecryptTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void refusesEntryThatEscapesTheDestination() throws Exception {
        // A fixed 16-byte AES key, the same object encrypting the entry and given to Decrypt with
        // length 16.
        SecretKey key = new SecretKeySpec(new byte[16], "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        File archive = tmp.newFile("escape.zip");
        try (ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(archive))) {
            // The name ../x resolves to the temporary root, one level above dest, which the last
            // assertion inspects.
            zout.putNextEntry(new ZipEntry("../x"));
            zout.write(cipher.doFinal("outside".getBytes()));
        }
        File dest = tmp.newFolder("dest");
        new Decrypt("AES", 16, key, new File[]{archive}, dest.getAbsolutePath(), "assistant").decOut();
        assertFalse(new File(tmp.getRoot(), "x").exists());
    }
}
