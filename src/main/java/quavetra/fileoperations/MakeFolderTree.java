package quavetra.fileoperations;

import java.io.File;
import java.io.IOException;

public class MakeFolderTree {

    /**
     * Result has a fixed 4096 slots; slot i matches files[i], and directory slots stay null.
     */
    public static File[] showFiles(File[] files) throws IOException {
        int count = 0;
        File[] filelist = new File[4096];
        
        for (File file : files) {
            if (file.isDirectory())
                showFiles(file.listFiles()); // Calls same method again.
            else
                count++;
        }
        
        // Only the first count entries are visited, count being the number of non-directory
        // entries.
        for (int i = 0; i < count; i++) {
            if (files[i].isDirectory()) {
                showFiles(files[i].listFiles()); // Calls same method again.
            } else {
                File tmp = new File(files[i].getAbsolutePath());
                filelist[i] = tmp;
            }
        }
        return filelist;
    }
}
