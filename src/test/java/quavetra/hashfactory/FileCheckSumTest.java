/*
 * Checks that getHashAsString turns the bytes of abc into a fixed 40-character lowercase hex
 * digest.
 */
package quavetra.hashfactory;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FileCheckSumTest {

    @Test
    public void hashAsStringIsTheSha1Hex() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", FileCheckSum.getHashAsString("abc".getBytes()));
    }
}
