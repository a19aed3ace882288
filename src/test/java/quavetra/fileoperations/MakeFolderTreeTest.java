/*
 * Checks that showFiles expands a folder into every file below it, nested ones included, keeps a
 * plain file as it is, and leaves out the folders themselves.
 */
package quavetra.fileoperations;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;

public class MakeFolderTreeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void findsFilesAfterAFolderAndInsideIt() throws Exception {
        File folder = tmp.newFolder("a");
        File one = tmp.newFile("a/one");
        File two = new File(tmp.newFolder("a", "sub"), "two");
        two.createNewFile();
        File last = tmp.newFile("z");
        File[] found = MakeFolderTree.showFiles(new File[]{folder, last});
        // Sorted because the order of the result is not part of what is checked.
        Arrays.sort(found);
        assertArrayEquals(new File[]{one, two, last}, found);
    }
}
