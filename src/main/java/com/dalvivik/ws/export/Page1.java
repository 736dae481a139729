/*
 * Builds the first wizard step, where the user picks one of four tasks with radio buttons in one
 * ButtonGroup and, for edit, restore or zip viewing, names a file through a chooser kept inside
 * one directory. Item listeners on the radio buttons enable the matching Select button, clear the
 * other task's file field, and for zip viewing switch the wizard's navigation buttons off.
 * loadConfiguration selects a button from TASK_TYPE. validate checks the chosen file and, for
 * edit, merges the file's stored settings into the shared configuration. saveConfiguration writes
 * the task type and file name back, while the zip picked for viewing is read through
 * getSelectedZipArchive instead.
 */
package com.dalvivik.ws.export;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wizard Step 1: Selection of Task Type and File Selection
 */
public class Page1 extends AbstractPage {

	/**
	 * Vertical box that stacks every row of the page; buildContentPane returns it as the page
	 * content.
	 */
	private Box centerPane;
	/**
	 * Holds all four task radio buttons so at most one is selected; validate and saveConfiguration
	 * compare its selected model with each button's model to tell which task is chosen.
	 */
	private ButtonGroup btnGrp;
	private JRadioButton scratchBtn;
	private JRadioButton editBtn;
	private JRadioButton restoreBtn;
	private JRadioButton viewZipBtn;

	private JButton fileChooserBtn;
	private JButton restoreChooserBtn;
	private JButton viewZipChooserBtn;
	private JTextField fileNameField;
	private JTextField restoreNameField;
	private JTextField viewZipNameField;
	private JLabel scratchDesc;
	private JLabel editDesc;
	private JLabel restoreDesc;
	private JLabel viewZipDesc;

	/**
	 * fc browses the configuration directory for .ec files; restoreFc browses the export directory
	 * for .zip files and serves both the restore and the zip viewing Select buttons. The two views
	 * keep each chooser inside its directory.
	 */
	private JFileChooser fc;
	private JFileChooser restoreFc;
	private FileSystemView fsv;
	private FileSystemView restoreFsv;

	/**
	 * Rows holding a read-only name field and its Select button, one for each task that needs a
	 * file.
	 */
	JPanel fileChooserPane;
	JPanel restoreChooserPane;
	JPanel viewZipChooserPane;

	public Page1(DataExportWizardUI dewUI) {
		super(dewUI);
	}

	/**
	 * Builds the page UI
	 */
	protected JComponent buildContentPane() {

		centerPane = Box.createVerticalBox();

		// for edit task file selection
		File userDir = DataExportWizardUtil.getConfigResource(null);
		// The restricted view makes the configuration directory the chooser's only root and its
		// default and home directory, so the dialog opens there.
		fsv = new DirectoryRestrictedFileSystemView(userDir);
		fc = new JFileChooser(userDir, fsv);

		// restrict the file selection within the user directory and exclude
		// files with unexpected extension
		fc.setDialogTitle("Select a Configuration File");
		fc.setMultiSelectionEnabled(false);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// With the all-files filter turned off, the .ec filter below is the only filter the user
		// can pick.
		fc.setAcceptAllFileFilterUsed(false);

		FileFilter filter = new FileFilter() {
			@Override
			public String getDescription() {
				return "Export Configuration (*.ec)";
			}

			@Override
			public boolean accept(File f) {
				boolean accept = false;

				// Accepts only readable regular files whose text after the last dot is "ec" in any
				// case: "Job.EC" passes, while "job.ec.bak" and a name with no dot fail.
				// Directories fail the isFile test, so they are not accepted either.
				if (f.isFile() && f.canRead()) {
					String fileName = f.getName();
					int dotIndex = -1;
					if ((dotIndex = fileName.lastIndexOf(".")) != -1) {
						String ext = fileName.substring(dotIndex + 1);
						if ("ec".equals(ext.toLowerCase())) {
							accept = true;
						}
					}
				}
				return accept;
			}

		};
		fc.setFileFilter(filter);

		// for restore task file selection
		File exportDir = DataExportWizardUtil.getExportResource();
		restoreFsv = new DirectoryRestrictedFileSystemView(exportDir);
		restoreFc = new JFileChooser(exportDir, restoreFsv);

		// restrict the file selection within the export directory and exclude
		// files with unexpected extension
		restoreFc.setDialogTitle("Select a Backup File");
		restoreFc.setMultiSelectionEnabled(false);
		restoreFc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		restoreFc.setAcceptAllFileFilterUsed(false);

		FileFilter backupfilter = new FileFilter() {
			@Override
			public String getDescription() {
				return "System Backup (*.zip)";
			}

			@Override
			public boolean accept(File f) {
				boolean accept = false;

				// Same test as the .ec filter but for "zip": "Snap.ZIP" passes and "snap.zip.old"
				// fails.
				if (f.isFile() && f.canRead()) {
					String fileName = f.getName();
					int dotIndex = -1;
					if ((dotIndex = fileName.lastIndexOf(".")) != -1) {
						String ext = fileName.substring(dotIndex + 1);
						if ("zip".equals(ext.toLowerCase())) {
							accept = true;
						}
					}
				}
				return accept;
			}

		};
		restoreFc.setFileFilter(backupfilter);
		
		btnGrp = new ButtonGroup();

		// "Scratch Task" radio button
		scratchBtn = new JRadioButton(rb.getString("SCRATCH_TASK_LABEL"));
		scratchBtn.setBorder(BorderFactory.createLineBorder(Color.blue));

		JPanel scratchTaskPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// A maximum height of 25 with unbounded width lets the vertical box stretch this row
		// across the page without making it taller; every row below uses the same cap.
		scratchTaskPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		scratchTaskPane.add(scratchBtn);
		centerPane.add(scratchTaskPane);

		scratchDesc = new JLabel(rb.getString("SCRATCH_TASK_DESC"));

		JPanel scratchDescPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		scratchDescPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		// The 18-pixel left inset lines the description up under the radio button's text; the
		// chooser rows use the same indent.
		scratchDescPane.setBorder(BorderFactory.createEmptyBorder(0, 18, 0, 0));
		scratchDescPane.add(scratchDesc);
		centerPane.add(scratchDescPane);

		centerPane.add(Box.createVerticalStrut(10));
		// end of option group 1

		// "Edit Task" radio button part
		editBtn = new JRadioButton(rb.getString("EDIT_TASK_LABEL"));
		editBtn.setBorder(BorderFactory.createLineBorder(Color.blue));

		JPanel editTaskPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		editTaskPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		editTaskPane.add(editBtn);
		centerPane.add(editTaskPane);

		editBtn.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ev) {
				// The Select button is usable only while Edit is selected. The restore file name
				// is cleared on every change of this button, selected or deselected, so only the
				// active task keeps a file name.
				fileChooserBtn.setEnabled(ev.getStateChange() == ItemEvent.SELECTED);
				restoreNameField.setText("");
			}
		});

		editDesc = new JLabel(rb.getString("EDIT_TASK_DESC"));

		JPanel editDescPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		editDescPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		editDescPane.setBorder(BorderFactory.createEmptyBorder(0, 18, 0, 0));
		editDescPane.add(editDesc);
		centerPane.add(editDescPane);

		// add two radio buttons to the BtnGrp
		btnGrp.add(scratchBtn);
		btnGrp.add(editBtn);

		fileChooserPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fileNameField = new JTextField(30);
		// Not editable: a name reaches this field only from the chooser, as the bare file name
		// without its directory, and validate later resolves it against the configuration
		// directory.
		fileNameField.setEditable(false);
		fileChooserBtn = new JButton(rb.getString("SELECT_FILE"));
		// Starts disabled; editBtn's item listener enables it.
		fileChooserBtn.setEnabled(false);
		fileChooserBtn.setPreferredSize(new Dimension(90, 20));
		fileChooserPane.add(fileNameField);
		fileChooserPane.add(fileChooserBtn);
		fileChooserPane.setBorder(BorderFactory.createEmptyBorder(0, 18, 0, 0));

		// Add edit fileChooserBtn's listener
		fileChooserBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// uiComp is the dialog's parent; a cancelled dialog leaves the previous name in
				// the field.
				int returnVal = fc.showDialog(uiComp, "Open");
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					fileNameField.setText(fc.getSelectedFile().getName());
				}
			}
		});

		centerPane.add(fileChooserPane);

		centerPane.add(Box.createVerticalStrut(10));
		// end of option group 2

		// "Restore Task" radio button part
		restoreBtn = new JRadioButton(rb.getString("RESTORE_TASK_LABEL"));
		restoreBtn.setBorder(BorderFactory.createLineBorder(Color.blue));

		restoreBtn.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ev) {
				restoreChooserBtn
						.setEnabled(ev.getStateChange() == ItemEvent.SELECTED);
				// Mirrors the Edit listener: toggles the restore Select button and clears the edit
				// file name on every change.
				fileNameField.setText("");
			}
		});

		JPanel restoreTaskPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		restoreTaskPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		restoreTaskPane.add(restoreBtn);
		centerPane.add(restoreTaskPane);

		btnGrp.add(restoreBtn);

		restoreDesc = new JLabel(rb.getString("RESTORE_TASK_DESC"));

		JPanel restoreDescPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		restoreDescPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		restoreDescPane.setBorder(BorderFactory.createEmptyBorder(0, 18, 0, 0));
		restoreDescPane.add(restoreDesc);
		centerPane.add(restoreDescPane);

		restoreChooserPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		restoreNameField = new JTextField(30);
		restoreNameField.setEditable(false);
		restoreChooserBtn = new JButton(rb.getString("SELECT_FILE"));
		restoreChooserBtn.setEnabled(false);
		restoreChooserBtn.setPreferredSize(new Dimension(90, 20));
		restoreChooserPane.add(restoreNameField);
		restoreChooserPane.add(restoreChooserBtn);
		restoreChooserPane.setBorder(BorderFactory.createEmptyBorder(0, 18, 0,
				0));

		// Add restore restoreChooserBtn's listener
		restoreChooserBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				int returnVal = restoreFc.showDialog(uiComp, "Open");
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					restoreNameField.setText(restoreFc.getSelectedFile()
							.getName());
				}
			}
		});

		centerPane.add(restoreChooserPane);

		centerPane.add(Box.createVerticalStrut(10));
		// end of option group 3

		// "View Zip Task" radio button part
		viewZipBtn = new JRadioButton(rb.getString("VIEWZIP_TASK_LABEL"));
		viewZipBtn.setBorder(BorderFactory.createLineBorder(Color.blue));

		viewZipBtn.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ev) {
				viewZipChooserBtn
						.setEnabled(ev.getStateChange() == ItemEvent.SELECTED);
				// While zip viewing is selected the wizard's navigation buttons are disabled;
				// picking any other task enables them again.
				if (ev.getStateChange() == ItemEvent.SELECTED) {
					ui.disableNavButtons();
				} else {
					ui.enableNavButtons();
				}
			}
		});

		JPanel viewZipTaskPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		viewZipTaskPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		viewZipTaskPane.add(viewZipBtn);
		centerPane.add(viewZipTaskPane);

		btnGrp.add(viewZipBtn);

		viewZipDesc = new JLabel(rb.getString("VIEWZIP_TASK_DESC"));

		JPanel viewZipDescPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		viewZipDescPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		viewZipDescPane.setBorder(BorderFactory.createEmptyBorder(0, 18, 0, 0));
		viewZipDescPane.add(viewZipDesc);
		centerPane.add(viewZipDescPane);

		viewZipChooserPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		viewZipNameField = new JTextField(30);
		viewZipNameField.setEditable(false);
		viewZipChooserBtn = new JButton(rb.getString("SELECT_ZIP_FILE"));
		viewZipChooserBtn.setEnabled(false);
		viewZipChooserBtn.setPreferredSize(new Dimension(130, 20));
		viewZipChooserPane.add(viewZipNameField);
		viewZipChooserPane.add(viewZipChooserBtn);
		viewZipChooserPane.setBorder(BorderFactory.createEmptyBorder(0, 18, 0,
				0));

		// Add view zip viewZipChooserBtn's listener (the backup chooser of the export folder)
		viewZipChooserBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Reuses restoreFc, so zip viewing is limited to readable .zip files in the export
				// directory.
				int returnVal = restoreFc.showDialog(uiComp, "Open");
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					viewZipNameField.setText(restoreFc.getSelectedFile()
							.getName());
				}
			}
		});

		centerPane.add(viewZipChooserPane);

		return centerPane;
	}

	/**
	 * Loads the content from configuration
	 */
	protected void loadConfiguration(JSONObject conf) {

		// Keeps the shared configuration object, which validate and saveConfiguration later write
		// into.
		configuration = conf;
		
		try {
			// A missing TASK_TYPE makes getInt throw, which selects Scratch; a value that matches
			// none of the three cases selects Edit, and no case selects View Zip. setSelected
			// fires the item listeners above, so the matching Select button is enabled here too.
			int taskType = conf.getInt("TASK_TYPE");
			switch (taskType) {
			case TASK_TYPE__SCRATCH:
				scratchBtn.setSelected(true);
				break;
			case TASK_TYPE__EDIT:
				editBtn.setSelected(true);
				break;
			case TASK_TYPE__RESTORE:
				restoreBtn.setSelected(true);
				break;
			default:
				editBtn.setSelected(true);
				break;
			}
		} catch (JSONException nf) {
			scratchBtn.setSelected(true);
		}

		clearMessage();
	}

	/**
	 * Saves the content into configuration
	 */
	protected void saveConfiguration() {
		try {
			// Models are compared because ButtonGroup reports the selected ButtonModel, not the
			// button. Moving from a saved Edit task to Scratch calls refreshConfiguration before
			// TASK_TYPE is overwritten, since the check reads the old value.
			if (scratchBtn.getModel() == btnGrp.getSelection()) {
				if (configuration.has("TASK_TYPE")) {
					int taskType = configuration.getInt("TASK_TYPE");
					if (taskType == TASK_TYPE__EDIT) {
						// Refresh all core service related settings
						DataExportWizardUtil.refreshConfiguration(configuration);
					}
				}
				// Put current task type
				configuration.put("TASK_TYPE", TASK_TYPE__SCRATCH);
			} else if (restoreBtn.getModel() == btnGrp.getSelection()) {
				configuration.put("TASK_TYPE", TASK_TYPE__RESTORE);
				configuration.put("EDIT_NAME", restoreNameField.getText());
			} else {
				// Reached for Edit and also for View Zip or no selection at all; each of these is
				// stored as Edit together with the edit file name.
				configuration.put("TASK_TYPE", TASK_TYPE__EDIT);
				configuration.put("EDIT_NAME", fileNameField.getText());
			}

		} catch (JSONException je) {
			je.printStackTrace();
		}
	}

	/**
	 * Validates the user inputs
	 */
	protected boolean validate() throws Exception {

		// Only the selected task is checked; Scratch and View Zip pass at once after the edit file
		// name is cleared. Read and parse failures in the edit branch are thrown to the caller
		// rather than shown as messages.
		if (editBtn.getModel() == btnGrp.getSelection()) {
			String configFileName = fileNameField.getText();
			if (configFileName == null || configFileName.isEmpty()) {
				showMessage(rb.getString("MSG_PAGE1_NOFILENAME"), MSG_TYPE_ERROR);
				return false;
			} else {
				File userDir = DataExportWizardUtil.getConfigResource(null);
				File file = new File(userDir, configFileName);

				// if the file exists, merge its decrypted settings into the
				// configuration, otherwise report an error
				if (file.exists()) {
					BufferedReader br = null;
					try {
						br = new BufferedReader(new FileReader(file));
						// Only the first line of the file is read; it is passed through
						// TEAV.decryptText and parsed as one JSON object.
						JSONObject fileConfig = new JSONObject(TEAV.decryptText(br.readLine()));
						// Every key from the file is copied into the shared configuration and
						// replaces any value already stored under the same key.
						Iterator<String> keys = fileConfig.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							configuration.put(key, fileConfig.get(key));
						}
					} finally {
						// br is null only when opening the file failed, so close runs only for a
						// reader that was actually created.
						if (br != null) {
							br.close();
						}
					}
				} else {
					showMessage(rb.getString("MSG_PAGE1_FILENOTEXIST"), MSG_TYPE_ERROR);
					return false;
				}
			}
		} else if (restoreBtn.getModel() == btnGrp.getSelection()) {
			String backupFileName = restoreNameField.getText();
			if (backupFileName == null || backupFileName.isEmpty()) {
				showMessage(rb.getString("MSG_PAGE1_NOBACKUPFILENAME"), MSG_TYPE_ERROR);
				return false;
			} else {
				File exportDir = DataExportWizardUtil.getExportResource();
				File file = new File(exportDir, backupFileName);

				// check if backupFileName exist then return true else return false
				if (!file.exists()) {
					showMessage(rb.getString("MSG_PAGE1_FILENOTEXIST"), MSG_TYPE_ERROR);
					return false;
				}

				// Clear the file selection of the edit task
				fileNameField.setText("");

			}
		} else {
			// Clear the file selection of the edit task
			fileNameField.setText("");
		}

		return true;
	}

	/**
	 * Provides the zip file chosen for the view zip task
	 */
	public File getSelectedZipArchive() {
		// Joins the export directory with the name shown in the zip field; whether that file
		// exists is not checked here.
		return new File(DataExportWizardUtil.getExportResource(), viewZipNameField.getText());
	}

	public String toString() {
		return "Page0";
	}

	/**
	 * A FileSystemView restricting navigation to a single root directory
	 */
	class DirectoryRestrictedFileSystemView extends FileSystemView {
		/**
		 * Holds exactly one root, the directory passed in; getRoots returns this array itself.
		 */
		private final File[] rootDirectories;

		DirectoryRestrictedFileSystemView(File rootDirectory) {
			this.rootDirectories = new File[] { rootDirectory };
		}

		@Override
		public File createNewFolder(File containingDir) throws IOException {
			// Creates no folder and returns null.
			return null;
		}

		@Override
		public File getDefaultDirectory() {
			// Default and home directory are both the single root, so the chooser's home action
			// stays inside it.
			return rootDirectories[0];
		}

		@Override
		public File getHomeDirectory() {
			return rootDirectories[0];
		}

		@Override
		public File[] getRoots() {
			return rootDirectories;
		}

		@Override
		public boolean isRoot(File file) {
			// File.equals compares abstract paths without resolving them, so a differently spelled
			// path to the same directory does not count as the root.
			for (File root : rootDirectories) {
				if (root.equals(file)) {
					return true;
				}
			}
			return false;
		}
	}

}
