/*
 * Opens a file as a buffered byte stream. When the output mode is "assistant", it first passes the
 * file's size in KiB to the Wizard.
 */
package quavetra.fileoperations;

import quavetra.gui.Wizard;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileIn {

    File filename;
    String output;
    
    public FileIn(String fn, String out) {
        this.filename = new File(fn);
        this.output = out;
    }

    public InputStream getInputStream(){
        BufferedInputStream bin = null;
        
        // Integer division truncates, so a 5000-byte file gives 4. A missing file gives 0, because
        // File.length returns 0 then.
        long len = filename.length()/1024;
        
        if ("assistant".equals(output)) {
            Wizard.setProg1Max((int) len);
            Wizard.resProg1();
        }
        
        try {
            InputStream in = new FileInputStream(filename);
            bin = new BufferedInputStream(in);
        } catch (FileNotFoundException ex) {
        } catch (IOException ex) {
        }
        
        // Null when the file cannot be opened.
        return bin;
    }  
}
