package quavetra.fileoperations;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MakeFolderTree {

    /**
     * Returns every file in files and, searched through, in their folders; a folder that cannot
     * be listed throws.
     */
    public static File[] showFiles(File[] files) throws IOException {
        List<File> filelist = new ArrayList<File>();
        
        for (File file : files) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children == null) {
                    throw new IOException("Cannot list " + file);
                }
                filelist.addAll(Arrays.asList(showFiles(children))); // Calls same method again.
            } else {
                File tmp = new File(file.getAbsolutePath());
                filelist.add(tmp);
            }
        }
        return filelist.toArray(new File[0]);
    }
}
