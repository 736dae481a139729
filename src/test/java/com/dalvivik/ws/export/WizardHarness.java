package com.dalvivik.ws.export;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the GMS stand-in as the README does, and drives the wizard's real frame
 * (as DataExportWizard.init() opens it) through its own buttons, fields and dialogs.
 */
class WizardHarness implements AutoCloseable {

    static final String SERIAL = "SN0017C5", USER = "admin", PASSWORD = "se&cret=1";
    static final ResourceBundle RB = ResourceBundle.getBundle("com.dalvivik.ws.export.DataExportResourceBundle", Locale.US);

    final DataExportWizardUI ui;

    WizardHarness() throws Exception {
        new DataExportWizard().init();
        ui = waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && RB.getString("TITLE").equals(f.getTitle())) {
                    return (DataExportWizardUI) ((javax.swing.JFrame) f).getContentPane().getComponent(0);
                }
            }
            return null;
        });
    }

    /**
     * Starts `java stubs/gms/GmsServer.java PORT FOLDER SERIAL USER PASSWORD` and waits until it listens. In the working
     * folder (null: this one) it keeps its key, which the tests trust only in this one (pom.xml, javax.net.ssl.trustStore).
     */
    static Process startGms(int port, File folder, File workingFolder) throws IOException {
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        Process gms = new ProcessBuilder(java, new File("stubs/gms/GmsServer.java").getAbsolutePath(), String.valueOf(port),
            folder.getPath(), SERIAL, USER, PASSWORD).directory(workingFolder).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(gms.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.contains("listening")) { }
        if (line == null) {
            throw new IllegalStateException("the GMS stand-in did not start");
        }
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) { }
            } catch (IOException e) { }
        });
        drain.setDaemon(true);
        drain.start();
        return gms;
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Polls on the event thread until the probe gives a value that is not null or false. */
    static <T> T waitFor(Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        AtomicReference<T> result = new AtomicReference<T>();
        while (System.currentTimeMillis() < end) {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(probe.call());
                } catch (Exception e) {
                    result.set(null);
                }
            });
            T value = result.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting on the wizard");
    }

    static <T extends Component> List<T> showing(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (c.isShowing() && type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(showing((Container) c, type));
            }
        }
        return found;
    }

    static <T extends Component> T inWindows(Class<T> type) {
        for (Window w : Window.getWindows()) {
            List<T> found = showing(w, type);
            if (w.isShowing() && !found.isEmpty()) {
                return found.get(0);
            }
        }
        return null;
    }

    /** The showing, enabled button with this text. */
    AbstractButton button(String text) throws Exception {
        return waitFor(() -> showing(ui, AbstractButton.class).stream()
            .filter(b -> text.equals(b.getText()) && b.isEnabled()).findFirst().orElse(null));
    }

    /** Clicks the button once its window is no longer blocked by a step change, as a user can. */
    static void click(AbstractButton button) throws Exception {
        waitFor(() -> !SwingUtilities.getRootPane(button).getGlassPane().isVisible());
        SwingUtilities.invokeAndWait(button::doClick);
    }

    /** Clicks a button that opens a modal dialog. */
    static void clickLater(AbstractButton button) throws Exception {
        waitFor(() -> !SwingUtilities.getRootPane(button).getGlassPane().isVisible());
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Waits until a showing label or text pane of the wizard holds the text. */
    void waitForText(String text) throws Exception {
        waitFor(() -> showing(ui, JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).contains(text))
            || showing(ui, JTextComponent.class).stream().anyMatch(t -> t.getText().contains(text)));
    }

    /** Step 2's fields in their order: serial, IP, port, username, password. */
    void fill(String... values) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            List<JTextComponent> fields = showing(ui, JTextComponent.class);
            fields.removeIf(f -> !(f instanceof javax.swing.JTextField));
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null) {
                    fields.get(i).setText(values[i]);
                }
            }
        });
    }

    /** Answers the open file chooser with this file. */
    static void choose(File file) throws Exception {
        JFileChooser chooser = waitFor(() -> inWindows(JFileChooser.class));
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** Waits for the open message dialog that says this text, and presses its OK. */
    static void dismiss(String text) throws Exception {
        JOptionPane pane = waitFor(() -> {
            JOptionPane open = inWindows(JOptionPane.class);
            return open != null && String.valueOf(open.getMessage()).contains(text) ? open : null;
        });
        SwingUtilities.invokeAndWait(() -> showing(pane, AbstractButton.class).get(0).doClick());
    }

    /** Answers the open input dialog with this text and OK. */
    static void answer(String text) throws Exception {
        JOptionPane pane = waitFor(() -> inWindows(JOptionPane.class));
        SwingUtilities.invokeAndWait(() -> {
            showing(pane, javax.swing.JTextField.class).get(0).setText(text);
            showing(pane, AbstractButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
        });
    }

    /** From Step 1 (new configuration) to Step 3, through Test Connectivity on the stand-in at this port. */
    void toStep3(int port) throws Exception {
        click(ui.next);
        waitForText(RB.getString("PAGE_STEP1"));
        fill(SERIAL, "127.0.0.1", String.valueOf(port), USER, PASSWORD);
        click(ui.testConn);
        waitFor(() -> ui.next.isEnabled());
        click(ui.next);
        waitForText(RB.getString("PAGE_STEP2"));
    }

    @Override
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }
}
