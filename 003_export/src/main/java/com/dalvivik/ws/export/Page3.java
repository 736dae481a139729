/*
 * Builds the wizard page where the user ticks which export services to run, with one row for each
 * entry of the configuration's SERVICE_LIST. loadConfiguration rebuilds the rows on every load and
 * ticks those whose SVC_ID appears in SELECTED_SVCS. An item listener on each check box keeps the
 * shared selections list in step with the ticks. saveConfiguration writes the ticked services back
 * as SELECTED_SVCS, and validate refuses to go on while that list is empty.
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

public class Page3 extends AbstractPage {
    private  JPanel contentPane;
    private JScrollPane scrollPane;
    private Box centerPane;

    /**
     * Holds the check boxes that are ticked now, in the order they were ticked. Each box carries
     * its service JSON object under the client property "SVC", which saveConfiguration reads.
     */
    private final List<JCheckBox> selections = new ArrayList<JCheckBox>();
   
    public Page3(DataExportWizardUI ui) {
        super(ui);
    }

    @Override
    protected JComponent buildContentPane() {
        contentPane = new JPanel(new BorderLayout());

        // center pane - to hold the select check boxes of services
        centerPane = Box.createVerticalBox();
        scrollPane = new JScrollPane(centerPane);
        contentPane.add(scrollPane);
        
        return contentPane;
    }
    
    @Override
    protected void loadConfiguration(JSONObject configuration) {
        this.configuration = configuration;

        // first get the selected services
        JSONArray selectedServices = null;
        JSONArray serviceList = null;
        if (configuration.has("SELECTED_SVCS")) {
            try {
                selectedServices = configuration.getJSONArray("SELECTED_SVCS");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        // A missing or unreadable SELECTED_SVCS is treated as an empty array, so no box starts
        // ticked.
        if (selectedServices == null) {
            selectedServices = new JSONArray();
        }
        
        if (configuration.has("SERVICE_LIST")) {
            try {
                serviceList = configuration.getJSONArray("SERVICE_LIST");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Rows and selections are cleared first, so a reload does not show each service twice or
        // keep ticks from boxes that are no longer shown.
        cleanUp();
        
        for(int i = 0; i < serviceList.length(); i++) {
            // Each row is a button laid out as one row of two cells, with the check box on the
            // left and the description on the right. Its maximum size lets the vertical box
            // stretch the row to full width but caps its height at 30 pixels.
            JButton button = new JButton();
            button.setLayout(new GridLayout(1, 2));
            button.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));

            try {
                JSONObject service = (JSONObject)serviceList.get(i);

                final JCheckBox checkBox = new JCheckBox(service.getString("SVC_NAME"));
                // The listener is attached before the earlier selection is restored below. The
                // setSelected call therefore fires it and puts the preselected box into
                // selections, and the contains check keeps a box from being added twice.
                checkBox.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        JCheckBox item = (JCheckBox)e.getItem();
                        
                        if (e.getStateChange() == ItemEvent.SELECTED) { 
                            if (!selections.contains(item)) {
                                selections.add(item);                            
                            }
                        } else {
                            selections.remove(item);
                        }
                    }
                });
                
                checkBox.setOpaque(false);
                
                // select the ones that are previously selected
                if(selectedServices.length() > 0) {
                    for(int j = 0; j < selectedServices.length(); j++) {
                        // Services are matched by the SVC_ID value rather than by object, so a
                        // saved selection still ticks its row after the list is rebuilt from the
                        // configuration.
                        if (((JSONObject)selectedServices.get(j)).getInt("SVC_ID") == service.getInt("SVC_ID")) {
                            checkBox.setSelected(true);
                            break;
                        }
                    }
                }

                checkBox.putClientProperty("SVC", service);
                
                final JLabel label = new JLabel("<html><span style='font-weight: normal;'>"+service.getString("SVC_DESC")+"</span></html>");

                // the service entry tells whether it can be selected
                boolean enabled = service.getBoolean("SVC_ENABLED");
                
                checkBox.setEnabled(enabled);
                label.setEnabled(enabled);
                
                button.add(checkBox);
                button.add(label);

                // enable us to click anywhere in the button to set the check box together with its label
                button.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // doClick toggles the box and fires its item listener as a direct click
                        // would, so selections stays correct when the click lands on the label or
                        // the row.
                        checkBox.doClick();
                    }
                });
                
                centerPane.add(button);
            } catch (JSONException e) {
                // A service entry missing one of the keys read above is logged and gets no row,
                // and the loop goes on with the next entry.
                e.printStackTrace();
            }
        }
        
        clearMessage();
    }
    
    @Override
    protected void saveConfiguration() {
        JSONArray array = new JSONArray();
        for(JCheckBox item: selections) {
            // The stored service objects are written whole, so each saved entry keeps every field
            // of the service, such as SVC_ID and SVC_URI.
            array.put(item.getClientProperty("SVC"));
        }
        
        try {
            configuration.put("SELECTED_SVCS", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected boolean validate() throws Exception {
        if(selections.size() > 0) {
            return true;
        }

        showMessage(rb.getString("MSG_PAGE3_NOSERVICE"), MSG_TYPE_ERROR);
        return false;
    }
    
    private void cleanUp() {
        selections.clear();
        centerPane.removeAll();
    }
    
    @Override
    public String toString() {
        return "Page2";
    }
}
