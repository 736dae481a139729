package com.dalvivik.ws.export;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The business logic class of the DataExport Wizard.
 */
public class DataExportWizard {
	/** The configuration of the whole operation. */
	private JSONObject configuration = null;
	/** The splash pane of the initialization window. */
	private SplashContentPane splashContent = null;
	/** The instance of the main UI. */
	private DataExportWizardUI ui = null;
	/** Locale-specific resource bundle. */
	private ResourceBundle rb = ResourceBundle
			.getBundle("com.dalvivik.ws.export.DataExportResourceBundle", Locale.US);
	/**
	 * Destroyed in cancel() before exit, when set, because JVM exit does not end child processes.
	 */
	private Process process;
	/** The current step. */
	private int step;
	/** Whether a step change is running. */
	private boolean busy = false;

	/**
	 * Main method.
	 *
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String[] args) {
		new DataExportWizard().init();
	}

	/**
	 * Initialize the application.
	 */
	public void init() {
		boolean successful = true;
		// Must run before anything touches splashContent, since this call creates it.
		showSplashWindow(null);
		try {
			configuration = new JSONObject();
			splashContent.setMessage(rb.getString("MSG_INIT"));
			// Keeps the splash on screen for at least half a second.
			Thread.sleep(500);
		} catch (Exception e) {
			// The dialog is parented to the splash window. If there is a cause, its stack trace is
			// shown instead of the wrapper's.
			JOptionPane
					.showMessageDialog(
							(JWindow) SwingUtilities.getAncestorOfClass(
									JWindow.class, splashContent),
							e.getMessage() + "\n"
									+ DataExportWizardUtil
											.getStackTrace(e.getCause() == null ? e
													: e.getCause()), "Error",
							JOptionPane.ERROR_MESSAGE);
			successful = false;
		}
		// The splash closes before the main UI is built, on success and on failure alike.
		closeSplashWindow();
		if (successful) {
			ui = new DataExportWizardUI(this);
			ui.setVisible(true);
		} else
			System.exit(1);
	}

	/**
	 * Get the current step number.
	 * @return the current step number.
	 */
	int getStep() { return step; }

	/**
	 * Obtain the configuration of the whole operation.
	 * @return the configuration of the whole operation.
	 */
	public JSONObject getConfiguration() { return configuration; }

	/**
	 * Request the UI to go back to the previous step.
	 * @return always false.
	 */
	public boolean prev() {
		boolean go = false;
		if (busy)
			return go;
		// Runs synchronously with no splash. The busy check above keeps it from interleaving with
		// a next() in flight.
		step--;
		ui.handleStepChange(0);
		try {
			int task = configuration.getInt(DataExportWizardConstants.JSON_TASK_TYPE);
			// Restore tasks have no step 2 page, so going back onto it recurses one step further.
			// If TASK_TYPE is absent, getInt throws and nothing is skipped.
			if (task == DataExportWizardConstants.TASK_TYPE__RESTORE && step == 2)
				prev();
		} catch (JSONException e) { e.printStackTrace(); }
		// go is never set, so this always returns false.
		return go;
	}

	/**
	 * Request the UI to go to the next step.
	 */	
	public void next() {
		// one step change at a time, begun and ended on the event thread: Next again before it ends does nothing
		if (busy)
			return;
		// busy is set, the UI blocked and the splash shown before the worker starts, all on the
		// calling thread.
		busy = true;
		ui.blockUI(true);
		showSplashWindow(ui.getFrame());
		// getString throws if no MSG_STEPn key exists for the current step, and that happens
		// before the worker starts.
		splashContent.setMessage(rb.getString("MSG_STEP" + step));
		new Thread(new Runnable() {
			public void run() {
				try {
					// Validation runs off the event thread so the splash and its progress bar keep
					// repainting meanwhile.
					if (validate(step)) {
						// invokeAndWait keeps the store and step++ on the event thread. The worker
						// waits, so the finally block sees the new step.
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								ui.storeStepConfig(step);
								step++;
								ui.handleStepChange(1);
							}
						});
					}
				} catch (Exception e) {
					// A thrown validation leaves the step unchanged.
					e.printStackTrace();
				} finally {
					// Cleanup always runs on the event thread. busy is cleared only here.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							closeSplashWindow();
							ui.blockUI(false);
							busy = false;
							try {
								int task = configuration.getInt(DataExportWizardConstants.JSON_TASK_TYPE);
								// Restore tasks pass through step 2 automatically. This call must
								// come after busy = false, or next() would return at once.
								if (task == DataExportWizardConstants.TASK_TYPE__RESTORE && step == 2)
									next();
							} catch (JSONException e) { e.printStackTrace(); }
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Store the encrypted configuration of the whole operation into the configs directory.
	 * @param fileName the name of the configuration file.
	 * @throws Exception if the configs directory is missing, the name is empty or writing fails.
	 */
	public void saveConfig(String fileName) throws Exception { 
		File config = DataExportWizardUtil.getConfigResource(null);
		if (!config.isDirectory() || !config.exists())
			throw new Exception("The configs directory is missing");
		if (fileName == null || fileName.isEmpty())
			throw new Exception("The name of the configuration file cannot be empty");
		// Adds the .ec extension only when it is missing, e.g. "nightly" becomes "nightly.ec".
		config = new File(config, fileName.endsWith(".ec") ? fileName : fileName + ".ec");
		if (!config.exists())
			config.createNewFile();
		// FileWriter truncates an existing file, so a save fully replaces the previous contents.
		FileWriter fw = new FileWriter(config);
		try {
			// The file holds TEAV.encryptText output of the configuration's JSON text, not the
			// JSON itself.
			String encrypted = TEAV.encryptText(configuration.toString());
			fw.write(encrypted);
			fw.flush();
		} finally {
			fw.close(); 
		}
	}
	
	private boolean validate(int step) { return ui.validate(step); }

	/**
	 * t is in seconds. For example, 3725 gives 1 hour(s) 2 minute(s) 5 second(s).
	 */
	private String calcHMS(long t) {
		long hours = t / 3600;
		t = t - (hours * 3600);
		long minutes = t / 60;
		return hours + " hour(s) " + minutes + " minute(s) " + (t - (minutes * 60)) + " second(s)";
	}

	/**
	 * Display the splash window during initialization of the application.
	 * @param parent the frame that will act as parent component of the splash window.
	 */
	public void showSplashWindow(JFrame parent) {
		// Each call builds a new window and replaces splashContent. Only the newest window can
		// then be closed, so show and close calls must be paired.
		JWindow window = new JWindow(parent);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		splashContent = new SplashContentPane();
		window.setContentPane(splashContent);
		window.pack();
		Dimension splashSize = window.getSize();
		// The window is centred on the screen using its packed size.
		window.setLocation((screenSize.width - splashSize.width) / 2,
				(screenSize.height - splashSize.height) / 2);
		window.setVisible(true);
	}
	
	/**
	 * Request the program to exit.
	 */
	public void cancel() {
		if (process != null)
			process.destroy();
		System.exit(0);
	}
	
	/**
	 * Close the splash window after initialization is done.
	 */
	public void closeSplashWindow() {
		// The window is found through splashContent, so showSplashWindow must have been called
		// first.
		JWindow window = (JWindow) SwingUtilities.getAncestorOfClass(
				JWindow.class, splashContent);
		window.setVisible(false);
		window.dispose();
	}

	/**
	 * Obtain the splash pane of the initialization window.
	 * @return the splash pane of the initialization window.
	 */
	public SplashContentPane getSplashPane() { 
		return splashContent; 
	}
	
	/**
	 * The UI component of the splash window that reflects the initialization status.
	 */
	class SplashContentPane extends JPanel {
		JLabel messagePane;
		JProgressBar progressBar;

		public SplashContentPane() {
			super(new BorderLayout());
			setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			JPanel bpane = new JPanel();
			bpane.setLayout(new BorderLayout(5, 5));
			bpane.setBorder(BorderFactory.createEmptyBorder(5, 8, 10, 8));
			messagePane = new JLabel();
			messagePane.setPreferredSize(new Dimension(185, 28));
			messagePane.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
			progressBar = new JProgressBar();
			// Indeterminate, because no step reports how far along it is.
			progressBar.setIndeterminate(true);
			URL url = DataExportWizardUtil.getImageResource("logo.gif");
			ImageIcon icon = new ImageIcon(url);
			JLabel logoPane = new JLabel(icon);
			bpane.add(messagePane, BorderLayout.CENTER);
			bpane.add(progressBar, BorderLayout.SOUTH);
			add(logoPane, BorderLayout.NORTH);
			add(bpane, BorderLayout.CENTER);
		}
		
		public void setMessage(String msg) {
			// Null or empty text is ignored and the previous message stays.
			if (msg != null && msg.length() > 0) {
				// The <html> wrapper lets long text wrap inside the 185-pixel label instead of
				// being clipped.
				final String message = "<html>" + msg + "</html>";
				// Posted to the event thread, so this may be called from any thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						messagePane.setText(message);
					}
				});
			}
		}
	}
}
