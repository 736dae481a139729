/*
 * Third wizard step: shows one row for each entry of SERVICE_LIST, each row a button holding a
 * checkbox and a description, and lets the user tick the services to run. The selections list
 * mirrors the ticked checkboxes through item listeners. loadConfiguration rebuilds the rows and
 * pre-ticks those whose SVC_ID appears in SELECTED_SVCS, validate needs at least one tick, and
 * saveConfiguration stores the ticked service objects under SELECTED_SVCS.
 */
package com.dalvivik.ws.export;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page3 extends AbstractPage  {
	
	private JPanel contentPane;
	private JScrollPane scrollPane;
	private Box centerPane;
	/**
	 * Ticked checkboxes in the order they were ticked; kept in step by each checkbox's item
	 * listener and emptied by cleanUp.
	 */
	private final List<JCheckBox> selections = new ArrayList<JCheckBox>();

	public Page3(DataExportWizardUI dewUI) {
		super(dewUI);
	}
	
	/**
	 * Builds the page UI
	 */
	@Override
	protected JComponent buildContentPane() {
		contentPane = new JPanel(new BorderLayout());
		
		centerPane = Box.createVerticalBox();
		scrollPane = new JScrollPane(centerPane);
		
		contentPane.add(scrollPane);
		
		return contentPane;
	}

	/**
	 * Loads the content from configuration
	 */
	@Override
	protected void loadConfiguration(JSONObject conf) {
		this.configuration = conf;
		
		JSONArray selectedSvcs = null;
		if (configuration.has("SELECTED_SVCS")) {
			try {
				selectedSvcs = configuration.getJSONArray("SELECTED_SVCS");
			} catch (JSONException jex) {
				jex.printStackTrace();
			}
		}
		
		if (selectedSvcs == null) {
			// Create an empty JSON array
			selectedSvcs = new JSONArray();
		}
		
		JSONArray services = null;
		if (configuration.has("SERVICE_LIST")) {
			try {
				services = configuration.getJSONArray("SERVICE_LIST");
			} catch (JSONException jex) {
				jex.printStackTrace();
			}
		}

		// Rows and selections from an earlier load are dropped before new checkboxes are made, so
		// the preselection below is not undone.
		cleanUp();

		
		for (int i = 0; i < services.length(); i++) {
			JButton option = new JButton();
			// A JButton used as a row container: its 1x2 grid puts the checkbox in the left half
			// and the description in the right, and a click anywhere on the row toggles the
			// checkbox through doClick.
			option.setLayout(new GridLayout(1, 2));
			option.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
			
			try {
				JSONObject service = (JSONObject) services.get(i);
				String svcName = service.getString("SVC_NAME");
				final JCheckBox checkbox = new JCheckBox(svcName);
				checkbox.addItemListener(new ItemListener() {
					
					public void itemStateChanged(ItemEvent ev) {						
						JCheckBox source = (JCheckBox) ev.getItem();
						if (ev.getStateChange() == ItemEvent.SELECTED ) {
							// The contains check keeps a checkbox from being listed twice.
							if(!selections.contains(source)) {
								selections.add(source);
							}
						} else {
							selections.remove(source);
						}
					}
				});
				checkbox.setOpaque(false);

				// The listener is attached before setSelected so that a pre-ticked box enters
				// selections. Matching is by SVC_ID as an int: a saved service with SVC_ID 18
				// ticks the listed service whose SVC_ID is 18.
				if (selectedSvcs.length() > 0) {
					// Select this checkbox if its service is in selected service list
					for (int j = 0; j < selectedSvcs.length(); j++) {
						JSONObject selectedSvc = (JSONObject) selectedSvcs.get(j);
						int selectedSvcId = selectedSvc.getInt("SVC_ID");
						int serviceId = service.getInt("SVC_ID");
						if (selectedSvcId == serviceId) {
							checkbox.setSelected(true);
							break;
						}
					}
				}
				
				// This runs after the saved-selection match, so for restore every listed service
				// ends up ticked.
				if (this.configuration.getInt("TASK_TYPE") == TASK_TYPE__RESTORE) {
					// Always select the restore service
					checkbox.setSelected(true);
				}

				// Attach the service JSON object to the checkbox
				checkbox.putClientProperty("SVC", service);

				String desc = service.getString("SVC_DESC");
				JLabel comment = new JLabel("<html><span style='font-weight: normal;'>"
								+ desc + "</span></html>");

				// Disabling does not change the checkbox state, so a pre-ticked disabled service
				// still counts in selections.
				boolean enabled = service.getBoolean("SVC_ENABLED");
				checkbox.setEnabled(enabled);
				comment.setEnabled(enabled);
				
				option.add(checkbox);
				option.add(comment);
				option.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent aev) {
						checkbox.doClick();
					}
				});
				centerPane.add(option);
			} catch (JSONException jex) {
				jex.printStackTrace();
			}
			
		}
		
		clearMessage();
	}

	/**
	 * Saves the content into configuration
	 */
	@Override
	protected void saveConfiguration() {
		JSONArray selectedSvcs = new JSONArray();
		// The saved array follows tick order, not SERVICE_LIST order; each element is the service
		// object attached to its checkbox as the SVC property.
		for (final JCheckBox checkbox : selections) {
			JSONObject svc = (JSONObject) checkbox.getClientProperty("SVC");
			selectedSvcs.put(svc);
		}

		try {
			this.configuration.put("SELECTED_SVCS", selectedSvcs);
		} catch (JSONException jex) {
			jex.printStackTrace();
		}
	}

	/**
	 * Validates the user inputs
	 */
	@Override
	protected boolean validate() throws Exception {
		// Only the count matters: any single ticked service passes.
		if (selections.size() > 0) {
			return true;
		}
		
		showMessage(rb.getString("MSG_PAGE3_NOSERVICE"), MSG_TYPE_ERROR);
		
		return false;
	}
	
	private void cleanUp() {
		// Clear the selections
		selections.clear();
		// Clear previous options if has
		centerPane.removeAll();		
	}
	
	public String toString() {
		return "Page2";
	}

}
