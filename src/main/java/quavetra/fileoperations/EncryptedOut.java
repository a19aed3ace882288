package quavetra.fileoperations;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Opens an output file named at construction.
 */
public class EncryptedOut {
    private final File file;
    
    public EncryptedOut(String fn) {
        this.file = new File(fn);
    }
    
    /**
     * The file is opened for writing, which creates it or empties it, then closed; a missing or
     * unwritable path is silently ignored.
     */
    public void writeOutputStream(BufferedOutputStream bcout) {
        OutputStream out;
        try {
            out = new FileOutputStream(file);
            BufferedOutputStream bout = new BufferedOutputStream(out);
            bout.close();
        } catch (IOException ex) {
        }
    }
}
