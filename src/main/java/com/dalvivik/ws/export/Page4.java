/*
 * Shows the last wizard page: a read-only HTML view of the whole configuration, built by
 * DataExportWizardUtil.prettyPrintConfig, with buttons bound to the wizard UI's save and restore
 * actions. The page edits nothing, so saveConfiguration is empty and validate always passes.
 */
package com.dalvivik.ws.export;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.json.JSONObject;

public class Page4 extends AbstractPage {
    private JPanel contentPane;
    private JPanel topPane;
    private JPanel controlPane;
    private JLabel topLabel;
    private JTextPane configListPane;
    private JButton saveBtn;
    private Action saveAction;
    private JButton restoreBtn;
    private Action restoreAction;
    private JScrollPane scrollPane;
    
    public Page4(DataExportWizardUI ui) {
        super(ui);
    }

    @Override
    protected JComponent buildContentPane() {
        contentPane = new JPanel(new BorderLayout());
        topPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        topLabel = new JLabel(rb.getString("CONFIG_LIST_LABEL"));
        topPane.add(topLabel);
        contentPane.add(topPane, BorderLayout.NORTH);
        
        configListPane = new JTextPane();
        configListPane.setEditable(false);
        configListPane.setContentType("text/html");
        scrollPane = new JScrollPane(configListPane);
        contentPane.add(scrollPane, BorderLayout.CENTER);
        
        controlPane = new JPanel();
        // The buttons are built from Action objects owned by the wizard UI, so their text and
        // enabled state come from those actions and are not set here.
        saveAction = ui.getSaveAction();
        saveBtn = new JButton(saveAction);
        controlPane.add(saveBtn);
        restoreAction = ui.getRestoreAction();
        restoreBtn = new JButton(restoreAction);
        controlPane.add(restoreBtn);
        contentPane.add(controlPane, BorderLayout.SOUTH);
        
        return contentPane;
    }
    
    @Override
    protected void loadConfiguration(JSONObject configuration) {
        this.configuration = configuration;
        // The view is rebuilt from the configuration passed in on every load, so it shows the
        // current values rather than those present when the pane was built.
        configListPane.setText(DataExportWizardUtil.prettyPrintConfig(configuration, true));
        
        clearMessage();
    }
    
    @Override
    protected void saveConfiguration() {
        // nothing to do here
    }
    
    @Override
    protected boolean validate() throws Exception {
        return true;
    }

    @Override
    public String toString() {
        return "Page3";
    }
}
