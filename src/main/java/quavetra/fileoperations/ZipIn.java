/*
 * Wraps a named file in a ZipInputStream so its entries can be read.
 */
package quavetra.fileoperations;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class ZipIn {
    String filename;
    
    public ZipIn(String fn) {
        this.filename = fn;
    }
    
    public ZipInputStream getZipStream(){
        ZipInputStream zin = null;
        File file = new File(filename);
        
        try {
            InputStream in = new FileInputStream(file);
            zin = new ZipInputStream(in);
        } catch (FileNotFoundException ex) {
        }
        
        // Null when the file is missing or cannot be opened, so callers must check before reading
        // entries.
        return zin;
    }  
}
