/*
 * Runs the export-configuration wizard: main builds the controller, init shows a splash while
 * creating an empty JSON configuration, then opens DataExportWizardUI, whose buttons call back
 * into prev, next, saveConfig and cancel. The controller holds the current step index and the
 * configuration object that the UI fills in page by page. next validates the current page on a
 * worker thread and, only when it passes, stores that page's input and advances on the event
 * thread, with the busy flag and the UI's glass pane keeping step changes one at a time.
 * saveConfig writes the configuration, passed through TEAV.encryptText, to a .ec file in the
 * configs folder.
 */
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

import org.json.JSONObject;

public class DataExportWizard {
	/**
	 * Must be non-null before DataExportWizardUI is built, because buildUI passes it to the first
	 * page.
	 */
	private JSONObject configuration = null;
	/**
	 * Replaced on each showSplashWindow call; closeSplashWindow finds the window through it, so
	 * show and close calls must alternate.
	 */
	private SplashContentPane splashContent = null;
	private DataExportWizardUI ui = null;
	private ResourceBundle rb = ResourceBundle.getBundle("com.dalvivik.ws.export.DataExportResourceBundle",  Locale.US);
	
	private Process process;
	/**
	 * Zero-based index of the page on screen; 0 at start, raised by next after a page passes
	 * validation and lowered by prev.
	 */
	private int step;
	/**
	 * Read and written on the event thread: next sets it and a queued task clears it after the
	 * worker ends; prev also refuses to move while it is set.
	 */
	private boolean busy = false;

	public static void main(String[] args) {
		new DataExportWizard().init();
	}

	public void init() {
		boolean successful = true;
		showSplashWindow(null);
		try {
			// initialize configuration
			configuration = new JSONObject();
			// setMessage only queues the label update, and the sleep keeps the splash on screen
			// for at least half a second.
			splashContent.setMessage(rb.getString("MSG_INIT"));
			Thread.sleep(500L);
		} catch (Exception e) {
			// The splash window owns the dialog, so the error shows above the splash before it is
			// closed; the stack trace is the cause's when there is one.
			JOptionPane.showMessageDialog(
				(JWindow) SwingUtilities.getAncestorOfClass(JWindow.class, splashContent), 
				e.getMessage() + "\n" + DataExportWizardUtil.getStackTrace(e.getCause() == null ? e : e.getCause()), 
				"Error",
				JOptionPane.ERROR_MESSAGE);
			successful = false;
		}		
		closeSplashWindow();
		if (successful) {
			ui = new DataExportWizardUI(this);
			ui.setVisible(true);
		} else {
			System.exit(1);
		}
	}

	int getStep() {
		return step;
	}


	public JSONObject getConfiguration() {
		return configuration;
	}

	/**
	 * Moves back without validating or storing the current page; the UI keeps Previous disabled on
	 * page 0, so the step does not go below zero through the buttons.
	 */
	public boolean prev() {
		boolean success = false;
		if (busy) {
			return success;
		}
		--step;
		// 0 = step backward
		ui.handleStepChange(0);
		return success;
	}

	public void next() {
		// one step change at a time, begun and ended on the event thread: Next again before it ends does nothing
		if (busy) {
			return;
		}
		busy = true;
		ui.blockUI(true);
		showSplashWindow(ui.getFrame());
		// The message key follows the page being left: on step 1 it is MSG_STEP1, "Connecting to
		// the GMS instance...".
		splashContent.setMessage(rb.getString("MSG_STEP" + step));	

		// perform data validation off the event thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if(validate(step)){
						// storeStepConfig must run before step++ so the input is saved under the
						// page that was checked: on step 1 it stores page 1, step becomes 2, and
						// handleStepChange shows page 2.
						SwingUtilities.invokeAndWait(new Runnable() {
							@Override
							public void run() {
								ui.storeStepConfig(step);
								step++;
								// 1 = step forward
								ui.handleStepChange(1);
							}
						});
					}
					
				}catch (Exception e) {
					// A failed validation or exception leaves step unchanged, so the same page
					// stays on screen.
					e.printStackTrace();
				} finally {
					// Runs on every path, valid or not; queued after the invokeAndWait work, so
					// the splash closes and input is unblocked only after the new page is shown.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							closeSplashWindow();
							ui.blockUI(false);
							busy = false;
						}
					});
				}
			}
		}).start();
	}


	/**
	 * Exceptions from here reach SaveAction, which shows the message and asks for a name again.
	 */
	public void saveConfig(String newFileName) throws Exception {
		File configFolder = DataExportWizardUtil.getConfigResource(null);

		if (!configFolder.isDirectory() || !configFolder.exists()) {
			throw new Exception("The configs directory is missing");
		}

		if (newFileName == null || newFileName.isEmpty()) {
			throw new Exception("The name of the configuration file cannot be empty");
		}
		// ".ec" is added unless already present: "daily" becomes "daily.ec", "daily.ec" stays as
		// is.
		File newFile = new File(configFolder, newFileName.endsWith(".ec") ? newFileName : (newFileName + ".ec"));

		if (!newFile.exists()) {
			newFile.createNewFile();
		}
		// A FileWriter without append replaces any existing content, so saving under an existing
		// name overwrites it; close runs in finally even when encryption or writing throws.
		FileWriter writer = new FileWriter(newFile);
		try {
			writer.write(TEAV.encryptText(configuration.toString()));
			writer.flush();
		} finally {
			writer.close();
		}
	}	

	/**
	 * Called from the worker thread in next, not the event thread.
	 */
	private boolean validate(int step) {	
		return ui.validate(step);
	}

	@SuppressWarnings("unused")
	private String calcHMS(long timeInSeconds) {
		String time = "";
		long hours = timeInSeconds / 3600;
		long secondsLeft = timeInSeconds - hours * 3600;
		long minutes = secondsLeft / 60;
		long seconds = secondsLeft - minutes * 60;
		return hours + " hour(s) " + minutes + " minute(s) " + seconds + " second(s)";
	}

	/**
	 * owner is null for the startup splash and the main frame during step changes; centering on a
	 * 1920x1080 screen with a 200x120 window gives (860, 480).
	 */
	private void showSplashWindow(JFrame owner) {
		Dimension screenSize;
		JWindow splashWindow = new JWindow(owner);
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		splashContent = new SplashContentPane();
		splashWindow.setContentPane(splashContent);
		splashWindow.pack();
		Dimension splashSize = splashWindow.getSize();

		splashWindow.setLocation(
			(screenSize.width - splashSize.width) / 2, 
			(screenSize.height - splashSize.height) / 2);
		splashWindow.setVisible(true);		
	}

	/**
	 * Ends the JVM with status 0, after destroying process when one is set.
	 */
	public void cancel() {
		if (process != null) {
			process.destroy();
		}		
		System.exit(0);
	}

	/**
	 * Requires an earlier showSplashWindow, since it finds the window as the ancestor of the
	 * current splashContent.
	 */
	private void closeSplashWindow() {
		JWindow window = (JWindow) SwingUtilities.getAncestorOfClass(JWindow.class, splashContent);
		window.setVisible(false);
		window.dispose();
	}

	/**
	 * Stacks the logo above a message label and an indeterminate progress bar, which animates for
	 * as long as the window is open.
	 */
	private class SplashContentPane extends JPanel {
		JLabel messagePane;
		JProgressBar progressBar;

		public SplashContentPane() {
			super(new BorderLayout());
			setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			JPanel msgPanel = new JPanel();
			msgPanel.setLayout(new BorderLayout(5, 5));
			msgPanel.setBorder(BorderFactory.createEmptyBorder(5, 8, 10, 8));

			messagePane = new JLabel();
			// A fixed preferred size keeps the packed splash the same size whatever the message
			// length.
			messagePane.setPreferredSize(new Dimension(185, 28));
			messagePane.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));

			progressBar = new JProgressBar();
			progressBar.setIndeterminate(true);

			URL u = DataExportWizardUtil.getImageResource("logo.gif");
			JLabel splashImageLabel = new JLabel(new ImageIcon(u));
			msgPanel.add(messagePane, BorderLayout.CENTER);
			msgPanel.add(progressBar, BorderLayout.SOUTH);

			add(splashImageLabel, BorderLayout.NORTH);
			add(msgPanel, BorderLayout.CENTER);
		}

		/**
		 * Ignores null or empty text, wraps the rest in <html> so Swing renders markup, and queues
		 * the update so any thread may call it.
		 */
		public void setMessage(String msg) {
			if (msg != null && msg.length() > 0) {
				final String msgToShow = "<html>" + msg + "</html>";
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						messagePane.setText(msgToShow);				
					}
				});
			}			
		}
	}
	
}
