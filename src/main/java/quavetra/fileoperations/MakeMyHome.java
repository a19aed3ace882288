/*
 * Builds the keys folder under the working directory, with one subfolder per cipher name and
 * private and public folders under RSA. This happens only when keys does not exist yet; an
 * existing keys entry leaves everything as it is.
 */
package quavetra.fileoperations;

import java.io.File;

public class MakeMyHome {

    private static final String runpathName = System.getProperty("user.dir");
    private static final String keyfolder = "keys";
    private static final String[] folders = {"AES", "DESede", "Blowfish",
        "ARCFOUR", "RSA"};

    public static void checkHome() {

        File keyFolder = new File(runpathName + System.getProperty("file.separator") + keyfolder);

        if (keyFolder.exists()) {
            if (keyFolder.isDirectory()) {
            }
        } else {
            // The subfolders are attempted only if this mkdir succeeds, and mkdir creates no
            // missing parent folders.
            boolean mkdir = keyFolder.mkdir();
            if (mkdir) {
                for (int i = 0; i < folders.length; i++) {
                    // This path is relative, so java.io.File resolves it against user.dir, the
                    // same base as keyFolder. Each mkdir result is ignored.
                    String subfolder = keyfolder + System.getProperty("file.separator") + folders[i];
                    File tmp = new File(subfolder);
                    tmp.mkdir();
                }

                String privatepath = runpathName + System.getProperty("file.separator")
                        + keyfolder + System.getProperty("file.separator")
                        + "RSA" + System.getProperty("file.separator")
                        + "private";
                String publicpath = runpathName + System.getProperty("file.separator")
                        + keyfolder + System.getProperty("file.separator")
                        + "RSA" + System.getProperty("file.separator")
                        + "public";

                File priv = new File(privatepath);
                File publ = new File(publicpath);
                // These depend on the RSA folder made in the loop above, and the exists checks
                // skip folders already present.
                if (!(priv.exists())) {
                    priv.mkdir();
                }
                if (!(publ.exists())) {
                    publ.mkdir();
                }
            }
        }
    }
}
