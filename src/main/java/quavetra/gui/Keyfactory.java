/*
 * Builds a small form for choosing an algorithm, a bit length and a name, then hands generation to
 * a Keyworker on its own thread. The worker reports back through the static setKey or setKeyPair,
 * which write the encoded bytes with save into a subfolder of the Settings key folder. That
 * subfolder is named after the algorithm, or is RSA/public and RSA/private for a pair. Because
 * those callbacks are static, the output area and the pending key name are static too and are
 * shared by every open window.
 */
package quavetra.gui;

import quavetra.main.Settings;
import quavetra.worker.Keyworker;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.security.KeyPair;

import javax.crypto.SecretKey;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.commons.io.FileUtils;

/**
 * The key window: generates a key in a Keyworker and saves what it hands back under keys/, where
 * the assistant looks for it. Only bit lengths that each algorithm accepts are offered.
 */
public class Keyfactory extends JFrame {

    /**
     * Rows follow the order of the algorithm box, which picks a row by index: choosing Blowfish,
     * index 2, offers 128, 256 and 448, and the RSA row lists 2048 first so it is preselected.
     */
    private static final String[][] lengths = {{"128", "192", "256"}, {"112", "168"},
        {"128", "256", "448"}, {"128", "256", "1024"}, {"2048", "1024", "4096"}};
    private static final JTextArea info = new JTextArea(6, 40);
    /**
     * Set by generate and read by save when the worker calls back, so files take the name of the
     * most recent Generate.
     */
    private static String keyname;

    final JComboBox<String> algorithm = new JComboBox<>(new String[]{"AES", "DESede", "Blowfish", "ARCFOUR", "RSA"});
    final JComboBox<String> bits = new JComboBox<>(lengths[0]);
    final JTextField name = new JTextField(20);
    final JButton generate = new JButton("Generate");

    public Keyfactory() {
        super("Keys");
        algorithm.addActionListener(e -> bits.setModel(new DefaultComboBoxModel<>(lengths[algorithm.getSelectedIndex()])));
        generate.addActionListener(e -> generate());
        info.setEditable(false);
        JPanel form = new JPanel(new GridLayout(0, 2));
        form.add(new JLabel("Algorithm"));
        form.add(algorithm);
        form.add(new JLabel("Bits"));
        form.add(bits);
        form.add(new JLabel("Name"));
        form.add(name);
        form.add(new JLabel());
        form.add(generate);
        add(form, BorderLayout.NORTH);
        add(new JScrollPane(info), BorderLayout.CENTER);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    private void generate() {
        if (name.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Give the key a name.");
            return;
        }
        keyname = name.getText().trim();
        String algo = (String) algorithm.getSelectedItem();
        info.append("Generating " + algo + " " + bits.getSelectedItem() + " bits...\n");
        // The bit text always comes from the lengths table, so parseInt sees digits; the third
        // argument is false only for RSA. Running on a new thread keeps the event thread free
        // while the key is made.
        new Thread(new Keyworker(Integer.parseInt((String) bits.getSelectedItem()), algo, !"RSA".equals(algo))).start();
    }

    public static void setKey(SecretKey key) {
        if (key == null) {
            info.append("Generation failed, no key written.\n");
            return;
        }
        // The folder is the key's own algorithm name, e.g. AES, which is where the assistant's key
        // chooser opens for that algorithm.
        save(key.getAlgorithm(), key.getEncoded());
    }

    public static void setKeyPair(KeyPair pair) {
        if (pair == null) {
            info.append("Generation failed, no key written.\n");
            return;
        }
        String sep = System.getProperty("file.separator");
        // X.509 for the public key and PKCS#8 for the private one, as Byte2Key reads them.
        save("RSA" + sep + "public", pair.getPublic().getEncoded());
        save("RSA" + sep + "private", pair.getPrivate().getEncoded());
    }

    private static void save(String folder, byte[] encoded) {
        String sep = System.getProperty("file.separator");
        File file = new File(new Settings().getKeyFolder() + sep + folder + sep + keyname);
        try {
            // Commons IO creates missing parent folders and replaces a file of the same name; a
            // failed write is only reported in the text area.
            FileUtils.writeByteArrayToFile(file, encoded);
            info.append("Written " + file + "\n");
        } catch (IOException ex) {
            info.append("Could not write " + file + "\n");
        }
    }
}
