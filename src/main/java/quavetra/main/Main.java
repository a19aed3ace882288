package quavetra.main;

import quavetra.fileoperations.MakeMyHome;
import quavetra.gui.Wizard;

import javax.swing.SwingUtilities;

/**
 * Starts the program: makes the keys folder beside where it runs, then opens the assistant.
 */
public class Main {

    public static void main(String[] args) {
        // The keys folder is made before any window that saves to it or opens a chooser in it.
        MakeMyHome.checkHome();
        // Swing components are built on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new Wizard().setVisible(true);
            }
        });
    }
}
