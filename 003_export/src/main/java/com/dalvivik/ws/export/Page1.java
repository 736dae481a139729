/*
 * First wizard page, where the user chooses between building a new export configuration from
 * scratch and editing an existing .ec file from the configs folder. loadConfiguration sets the
 * radio buttons from the shared configuration's TASK_TYPE, and saveConfiguration writes the choice
 * and the chosen file name back into that object. In edit mode, validate reads the file and merges
 * its settings into the same object. The file chooser is confined to the configs folder by a
 * custom FileSystemView and an .ec filter.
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

public class Page1 extends AbstractPage {

	private Box centerPane;
	private ButtonGroup btnGrp;
	private JRadioButton scratchBtn;
	private JRadioButton editBtn;
	private JButton fileChooserBtn;
	private JTextField fileNameField;
	private JLabel scratchDesc, editDesc;
	private JFileChooser fc;
	private FileSystemView fsv;
	/**
	 * Package-visible so the radio-button listener can toggle it; it stays hidden until edit is
	 * selected.
	 */
	JPanel fileChooserPane;

	public Page1(DataExportWizardUI ui) {
		super(ui);
	}

	protected JComponent buildContentPane() {
		centerPane = Box.createVerticalBox();

		// The configs folder is both the chooser's starting folder and, through the restricted
		// view, its only root and home.
		File initialDirectory = DataExportWizardUtil.getConfigResource(null);
		fsv = new DirectoryRestrictedFileSystemView(initialDirectory);
		fc = new JFileChooser(initialDirectory, fsv);
		fc.setDialogTitle("Select a Configuration File");
		fc.setMultiSelectionEnabled(false);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setAcceptAllFileFilterUsed(false);

		FileFilter ff = new FileFilter() {

			@Override
			public boolean accept(File f) {
				boolean valid = false;
				if (f.isFile() && (f.canRead())) {
					String name = f.getName();
					int index = -1;
					if ((index = name.indexOf(".")) != -1) {
						String ext = name.substring(index + 1).toLowerCase();
						if ("ec".equals(ext)) {
							valid = true;
						}
					}
				}
				return valid;
			}

			@Override
			public String getDescription() {
				return "Export Configuration (*.ec)";
			}
		};
		fc.setFileFilter(ff);

		btnGrp = new ButtonGroup();
		scratchBtn = new JRadioButton(rb.getString("SCRATCH_TASK_LABEL"));
		scratchBtn.setBorder(BorderFactory.createLineBorder(Color.blue));
		JPanel pane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pane.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		pane.add(scratchBtn);
		centerPane.add(pane);

		scratchDesc = new JLabel(rb.getString("SCRATCH_TASK_DESC"));
		pane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pane.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		pane.setBorder(BorderFactory.createEmptyBorder(0, 18, 0, 0));
		pane.add(scratchDesc);
		centerPane.add(pane);
		centerPane.add(Box.createVerticalStrut(10));

		editBtn = new JRadioButton(rb.getString("EDIT_TASK_LABEL"));
		editBtn.setBorder(BorderFactory.createLineBorder(Color.blue));
		pane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pane.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		pane.add(editBtn);
		centerPane.add(pane);
		editBtn.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				// Fires on both selection and deselection, so the picker hides again when scratch
				// takes the group's selection.
				fileChooserPane.setVisible(e.getStateChange() == ItemEvent.SELECTED);
			}
		});

		editDesc = new JLabel(rb.getString("EDIT_TASK_DESC"));
		pane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pane.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		pane.setBorder(BorderFactory.createEmptyBorder(0, 18, 0, 0));
		pane.add(editDesc);
		centerPane.add(pane);

		btnGrp.add(scratchBtn);
		btnGrp.add(editBtn);

		fileChooserPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fileChooserPane.setVisible(false);
		fileNameField = new JTextField(30);
		fileNameField.setEditable(false);
		fileChooserBtn = new JButton(rb.getString("SELECT_FILE"));
		fileChooserBtn.setPreferredSize(new Dimension(90, 20));
		fileChooserPane.add(fileNameField);
		fileChooserPane.add(fileChooserBtn);
		fileChooserPane.setBorder(BorderFactory.createEmptyBorder(0, 18, 0, 0));

		fileChooserBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Show it.
				int returnVal = fc.showDialog(uiComp, "Open");
				// Process the results.
				if (returnVal == JFileChooser.APPROVE_OPTION) {

					// Only the bare name is kept; validate resolves it against the configs folder,
					// so the file must sit directly in that folder.
					fileNameField.setText(fc.getSelectedFile().getName());
				}
			}
		});

		centerPane.add(fileChooserPane);

		return centerPane;
	}

	/**
	 * A missing or non-integer TASK_TYPE falls back to scratch. Any integer other than
	 * TASK_TYPE__SCRATCH selects edit, and its item listener then reveals the picker.
	 */
	protected void loadConfiguration(JSONObject configuration) {
		this.configuration = configuration;

		try {
			if (TASK_TYPE__SCRATCH == configuration.getInt("TASK_TYPE")) {
				scratchBtn.setSelected(true);
			} else {
				editBtn.setSelected(true);
			}
		} catch (JSONException e) {
			scratchBtn.setSelected(true);
		}

		clearMessage();

	}

	/**
	 * Choosing scratch after a saved edit task empties the shared configuration first, so keys
	 * merged from the loaded file do not linger. Choosing edit records the file name under
	 * EDIT_NAME.
	 */
	protected void saveConfiguration() {
		try {
			// The group's selection is a ButtonModel, hence the comparison with the button's model
			// rather than the button itself.
			if (scratchBtn.getModel() == btnGrp.getSelection()) {
				if (configuration.has("TASK_TYPE") && (configuration.getInt("TASK_TYPE") == TASK_TYPE__EDIT)) {
					DataExportWizardUtil.refreshConfiguration(configuration);
				}
				configuration.put("TASK_TYPE", TASK_TYPE__SCRATCH);
			} else {
				configuration.put("TASK_TYPE", TASK_TYPE__EDIT);
				configuration.put("EDIT_NAME", fileNameField.getText());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * In edit mode a name and an existing file in the configs folder are required. Only the file's
	 * first line is read; it is passed through TEAV.decryptText and parsed as a JSON object whose
	 * keys overwrite same-named configuration entries. Read, decrypt and parse failures propagate
	 * to the caller. In scratch mode the stale name is cleared and the check always passes.
	 */
	protected boolean validate() throws Exception {
		boolean valid = true;
		if (editBtn.getModel() == btnGrp.getSelection()) {
			String name = fileNameField.getText();
			if ((name == null) || name.isEmpty()) {
				showMessage(rb.getString("MSG_PAGE1_NOFILENAME"), MSG_TYPE_ERROR);
				valid = false;
			} else {
				File parentFolder = DataExportWizardUtil.getConfigResource(null);
				File f = new File(parentFolder, name);
				if (!f.exists()) {
					showMessage(rb.getString("MSG_PAGE1_FILENOTEXIST"), MSG_TYPE_ERROR);
					valid = false;
				} else {
					BufferedReader reader = new BufferedReader(new FileReader(f));
					String content;
					try {
						content = reader.readLine();
					} finally {
						reader.close();
					}
					content = TEAV.decryptText(content);

					JSONObject json = new JSONObject(content);

					@SuppressWarnings("rawtypes")
					Iterator iter = json.keys();
					while (iter.hasNext()) {
						String key = (String) iter.next();
						configuration.put(key, json.get(key));
					}
				}
			}
		} else {
			fileNameField.setText("");
		}

		return valid;
	}

	@Override
	public String toString() {
		return "Page0";
	}

	/**
	 * Presents one folder as the whole file system: it is the only root and serves as both home
	 * and default directory.
	 */
	class DirectoryRestrictedFileSystemView extends FileSystemView {
		private final File[] rootDirectories;

		DirectoryRestrictedFileSystemView(File rootDirectory) {
			rootDirectories = new File[] { rootDirectory };
		}

		@Override
		public File createNewFolder(File containingDir) throws IOException {
			return null;
		}

		@Override
		public File getDefaultDirectory() {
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
			for (File root : rootDirectories) {
				if (root.equals(file)) {
					return true;
				}
			}
			return false;
		}
	}
}
