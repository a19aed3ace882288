/*
 * Lays out the job form, with chooser buttons that store sources in a Settings and paths in text
 * fields. Start turns the chosen key file into a secret, public or private key with Byte2Key,
 * completes the Settings and runs a Worker on a new thread. The running job reports through the
 * static setters at the end, which update components shared by every Wizard window. Again replaces
 * the Settings and clears the fields for the next job.
 */
package quavetra.gui;

import quavetra.helpers.Byte2Key;
import quavetra.main.Settings;
import quavetra.worker.Worker;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import org.apache.commons.io.FileUtils;

/**
 * The assistant window: collects one job's choices into a Settings and runs it in a Worker. The
 * progress bars, status labels and the Again and Close buttons are static, so the worker thread
 * can set them whether or not the window is open.
 */
public class Wizard extends JFrame {

    private static final JProgressBar prog1 = new JProgressBar();
    private static final JProgressBar overall = new JProgressBar();
    private static final JLabel filesCount = new JLabel();
    private static final JLabel filesToDo = new JLabel();
    private static final JLabel doneFiles = new JLabel();
    private static final JLabel sourceFile = new JLabel();
    private static final JLabel totalBytes = new JLabel();
    private static final JLabel actualBytes = new JLabel();
    /**
     * Left package-visible so code in this package, such as the tests, can read what a job
     * reported.
     */
    static final JLabel result = new JLabel();
    private static final JButton again = new JButton("Again");
    private static final JButton close = new JButton("Close");

    private final JComboBox<String> mode = new JComboBox<>(new String[]{"Encrypt", "Decrypt"});
    private final JComboBox<String> algorithm = new JComboBox<>(new String[]{"AES", "DESede", "Blowfish", "ARCFOUR", "RSA"});
    private final JTextField sourceField = new JTextField(30);
    private final JTextField destField = new JTextField(30);
    private final JTextField keyField = new JTextField(30);
    /**
     * Holds the sources from the moment they are chosen; the destination and key stay as text
     * until start copies them in. Replaced whole by again.
     */
    private Settings settings = new Settings();

    public Wizard() {
        super("Assistant");
        sourceField.setEditable(false);
        JPanel form = new JPanel(new GridLayout(0, 2));
        row(form, "Mode", mode);
        row(form, "Algorithm", algorithm);
        row(form, "Source", withChooser(sourceField, e -> chooseSource()));
        row(form, "Destination", withChooser(destField, e -> chooseDestination()));
        row(form, "Key", withChooser(keyField, e -> chooseKey()));
        row(form, "Current file", prog1);
        row(form, "All files", overall);
        row(form, "Files", filesCount);
        row(form, "Files to do", filesToDo);
        row(form, "Files done", doneFiles);
        row(form, "Source file", sourceFile);
        row(form, "Bytes written", totalBytes);
        row(form, "Bytes of this file", actualBytes);
        row(form, "Result", result);

        JButton start = new JButton("Start");
        start.addActionListener(e -> start());
        JButton keys = new JButton("Keys...");
        keys.addActionListener(e -> new Keyfactory().setVisible(true));
        again.addActionListener(e -> again());
        close.addActionListener(e -> dispose());
        again.setEnabled(false);
        JPanel buttons = new JPanel();
        buttons.add(keys);
        buttons.add(start);
        buttons.add(again);
        buttons.add(close);

        add(form, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
    }

    private static void row(JPanel panel, String label, JComponent component) {
        panel.add(new JLabel(label));
        panel.add(component);
    }

    private static JPanel withChooser(JTextField field, ActionListener choose) {
        JButton button = new JButton("...");
        button.addActionListener(choose);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(field, BorderLayout.CENTER);
        panel.add(button, BorderLayout.EAST);
        return panel;
    }

    private boolean encrypting() {
        return mode.getSelectedIndex() == 0;
    }

    private boolean rsa() {
        return "RSA".equals(algorithm.getSelectedItem());
    }

    private void chooseSource() {
        JFileChooser fc = new JFileChooser();
        // Several files may go into one encrypted archive, while decrypting reads a single
        // archive.
        fc.setMultiSelectionEnabled(encrypting());
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // Wrapping the single choice keeps getSource an array in both modes; the field shows
            // it in Arrays.toString form, a bracketed, comma-separated list of paths.
            settings.setSource(encrypting() ? fc.getSelectedFiles() : new File[]{fc.getSelectedFile()});
            sourceField.setText(Arrays.toString(settings.getSource()));
        }
    }

    private void chooseDestination() {
        JFileChooser fc = new JFileChooser();
        // Encrypting writes one archive; decrypting writes into a folder.
        fc.setFileSelectionMode(encrypting() ? JFileChooser.FILES_ONLY : JFileChooser.DIRECTORIES_ONLY);
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            destField.setText(fc.getSelectedFile().getAbsolutePath());
        }
    }

    private void chooseKey() {
        String sep = System.getProperty("file.separator");
        // Opens where Keyfactory saves keys: RSA/public when encrypting, RSA/private when
        // decrypting, otherwise a folder named after the algorithm such as Blowfish. It only sets
        // the starting folder; any file can still be picked.
        String folder = rsa() ? "RSA" + sep + (encrypting() ? "public" : "private") : (String) algorithm.getSelectedItem();
        JFileChooser fc = new JFileChooser(settings.getKeyFolder() + sep + folder);
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            keyField.setText(fc.getSelectedFile().getAbsolutePath());
        }
    }

    private void start() {
        // The source is checked in settings and the other two only as non-empty text.
        if (settings.getSource() == null || destField.getText().isEmpty() || keyField.getText().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Choose the source, the destination and the key first.");
            return;
        }
        String algo = (String) algorithm.getSelectedItem();
        Key key;
        try {
            Byte2Key b2k = new Byte2Key(FileUtils.readFileToByteArray(new File(keyField.getText())), algo);
            // A symmetric algorithm needs the secret key; RSA needs the public half to encrypt and
            // the private half to decrypt. An unreadable file or a rejected key becomes null and
            // joins the null check below, getting the same message.
            key = !rsa() ? b2k.getKey() : encrypting() ? b2k.getPubKey() : b2k.getPrivKey();
        } catch (IOException | IllegalArgumentException ex) {
            key = null;
        }
        if (key == null) {
            JOptionPane.showMessageDialog(this, keyField.getText() + " is no " + algo + " key for this job.");
            return;
        }
        settings.setMode(encrypting() ? "enc" : "dec");
        // The RSA path wraps a random AES key and needs name/mode/padding.
        settings.setAlgorithm(rsa() ? "AES/ECB/PKCS5Padding" : algo);
        settings.setDestination(destField.getText());
        // The length is the byte count of the encoded key, e.g. 32 for a 256-bit AES key file.
        settings.setKeyLength(key.getEncoded().length);
        File[] src = settings.getSource();
        String dest = settings.getDestination().getAbsolutePath();
        Worker worker;
        // The key's type picks the Worker constructor: a public key only comes from RSA
        // encryption, a private key from RSA decryption, and anything else is the symmetric key
        // from getKey. Each value is read back from settings after being set.
        if (key instanceof PublicKey) {
            settings.setPublicKey((PublicKey) key);
            worker = new Worker(settings.getPublicKey(), src, dest, settings.getAlgorithm(), settings.getKeyLength(), settings.getMode(), "assistant");
        } else if (key instanceof PrivateKey) {
            settings.setPrivateKey((PrivateKey) key);
            worker = new Worker(settings.getPrivateKey(), src, dest, settings.getAlgorithm(), settings.getKeyLength(), settings.getMode(), "assistant");
        } else {
            settings.setKey((SecretKey) key);
            worker = new Worker(settings.getKey(), src, dest, settings.getAlgorithm(), settings.getKeyLength(), settings.getMode(), "assistant");
        }
        // Again and Close stay off while the job runs and are switched back only through the
        // public static setters. Clearing the result keeps an old message from standing for this
        // job.
        setAgainEnabled(false);
        setCloseEnabled(false);
        result.setText("");
        // The job runs off the event thread so the window stays responsive.
        new Thread(worker).start();
    }

    private void again() {
        // A new Settings drops the chosen sources and keys; the mode and algorithm boxes keep
        // their selections and the status labels keep their text.
        settings = new Settings();
        sourceField.setText("");
        destField.setText("");
        keyField.setText("");
        resProg1();
        setOverAllProc(0);
        setAgainEnabled(false);
    }

    public static void setProg1Max(int max) {
        prog1.setMaximum(max);
    }

    public static void resProg1() {
        prog1.setValue(0);
    }

    public static void incProg1Prog(int step) {
        // Adds step to the current value; the bar's model clamps it to the maximum, so with
        // maximum 100 at 90 a step of 20 shows 100.
        prog1.setValue(prog1.getValue() + step);
    }

    public static void setOverAllProcMax(int max) {
        overall.setMaximum(max);
    }

    public static void setOverAllProc(int value) {
        // Sets the value outright, unlike incProg1Prog, which adds to it.
        overall.setValue(value);
    }

    public static void setStatusFilesCount(String text) {
        filesCount.setText(text);
    }

    public static void setStatusFilesToDo(String text) {
        filesToDo.setText(text);
    }

    public static void setStatusDoneFiles(String text) {
        doneFiles.setText(text);
    }

    public static void setStatusActualSourceFile(String text) {
        sourceFile.setText(text);
    }

    public static void setStatusBytesTotallyWritten(String text) {
        totalBytes.setText(text);
    }

    public static void setStatusActualWrittenBytes(String text) {
        actualBytes.setText(text);
    }

    public static void setStatusFailed(Exception ex) {
        // The Failed prefix is what RoundTripTest checks for; an exception without a message shows
        // Failed: null.
        result.setText("Failed: " + ex.getMessage());
    }

    public static void setAgainEnabled(boolean enabled) {
        again.setEnabled(enabled);
    }

    public static void setCloseEnabled(boolean enabled) {
        close.setEnabled(enabled);
    }
}
