package com.dalvivik.ws.export;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.json.JSONObject;

/**
 * The UI component class that represents base layout of the main window
 */
public class BaseContentPane extends JPanel {
	private DataExportWizardUI mainUI;
	private ResourceBundle rb;
	private Box topPane;
	private JPanel titlePane, descPane, contentPane;
	private JLabel titleLabel;
	private JTextPane description;
	private CardLayout cardControl;
	private List<AbstractPage> pages;
	final private int TITLE = 1;
	final private int DESCRIPTION = 2;
	final private int CONTENT = 3;
	
	/**
	 * Constructor for initializing the base window layout of the UI.
	 * @param mainUI the DataExportWizardUI object that controls the application.
	 * @param rb Locale-specific resource bundle.
	 */
	public BaseContentPane(DataExportWizardUI mainUI, ResourceBundle rb) {
		super(new BorderLayout(5,15));
		this.mainUI = mainUI;
		this.rb = rb;
		buildPages();
		buildUI();
	}
	
	/**
	 * Mapping table for mapping each content page to specific steps.
	 * Also included the title and description area of the UI.
	 */
	protected void buildUI() {
		topPane = Box.createVerticalBox();
		titlePane = new JPanel(new BorderLayout());
		descPane = new JPanel(new BorderLayout());
		contentPane = new JPanel();
		contentPane.setBorder(BorderFactory.createEtchedBorder());
		cardControl = new CardLayout(5, 5);
		contentPane.setLayout(cardControl);
		for (int index=0; index<pages.size(); index++)
			contentPane.add(pages.get(index).getUIComponent(), pages.get(index).toString());
		//titlePane
		titleLabel = new JLabel();
		titlePane.add(titleLabel, BorderLayout.CENTER);
		//descPane
		description = new JTextPane();
		description.setContentType("text/html");
		description.setEnabled(false);
		description.setOpaque(false);
		description.setDisabledTextColor(UIManager.getColor("menuText"));
		description.setFont(new Font("Arial", Font.ITALIC, 12));
		descPane.add(description, BorderLayout.CENTER);
		topPane.add(titlePane);
		topPane.add(descPane);
		add(topPane, BorderLayout.NORTH);
		add(contentPane, BorderLayout.CENTER);
	}
	
	/**
	 * Configurations that are specific to the page that have shown up in the content area.
	 * This method is typically used when the users press "Next" button to the next step/page.
	 * @param step the step of the current page that is up front in the UI.
	 */
	public void saveStepConfig(int step) { 
		pages.get(step).saveConfiguration(); 
	}

	/**
	 * Method for causing the page to display the message in the message area.
	 * The message is gonna be accompanied with an appropriate type of icon (info or error).
	 * @param step the step of the page to show the message.
	 * @param msg the message to display.
	 * @param type the type of the message.
	 */
	public void showMessage(int step, String msg, int type) { 
		pages.get(step).showMessage(msg, type);
	}
	
	/**
	 * Get the last valid step.
	 * @return the last valid step number (zero based).
	 */
	public int getLastStep() {
		return pages.size()-1;
	}
	
	/**
	 * Check if the given page/step is valid or not.
	 * It simply calls the overridden validate() of the particular page.
	 * @param step the step of the page to validate.
	 * @return true if validation passed; false otherwise.
	 */
	protected boolean validate(int step) {
		boolean validated = false;
		try {
			validated = pages.get(step).validate();
		} catch (Exception e) { e.printStackTrace(); }
		return validated;
	}

	/**
	 * Proceed to the given step/page.
	 * This method loads page-specific title and description, and calls loadConfiguration()
	 * to construct the content areas of the UI if necessary.
	 * @param step the next step/page that the UI is gonna displays.
	 * @param config the configuration in the JSON object that the page will use to construct its components.
	 */
	protected void setPage(int step, JSONObject config) {
		updateUIComp(TITLE,rb.getString("PAGE_STEP"+step));
		updateUIComp(DESCRIPTION,rb.getString("PAGE_INFO_STEP"+step));
		updateUIComp(CONTENT,step,config);
	}
	
	/**
	 * Subroutine for creating all the pages involved in the operation.
	 */
	protected void buildPages() {
		pages = new ArrayList<AbstractPage>();
		pages.add(new Page1(mainUI));
		pages.add(new Page2(mainUI));
		pages.add(new Page3(mainUI));
		pages.add(new Page4(mainUI));
	}
	
	/**
	 * Subroutine for updating the various areas of the UI.
	 * This subroutine ensures the GUI updates are posted to the AWT event queue.
	 * @param comp the user interface component to be updated.
	 * @param content the content to displays in the UI component.
	 */
	private void updateUIComp(int comp, Object content) {
		updateUIComp(comp, content, null);
	}

	/**
	 * Subroutine for updating the various areas of the UI.
	 * This subroutine also takes the JSON object as a configuration parameter for the content pane.
	 * It also ensures the GUI updates are posted to the AWT event queue.
	 * @param comp the user interface component to be updated.
	 * @param content the content to displays in the UI component.
	 * @param config the configuration in the JSON object that the page will use to construct its components.
	 */
	private void updateUIComp(final int comp, final Object content, final JSONObject config) {
		if (SwingUtilities.isEventDispatchThread()) { 
			switch (comp) {
			case TITLE: titleLabel.setText((String)content); break;
			case DESCRIPTION: description.setText((String)content); break;
			case CONTENT:
				cardControl.show(contentPane, "Page"+content); //Object content is an integer
				pages.get((Integer)content).loadConfiguration(config);
			}			
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					switch (comp) {
					case TITLE: titleLabel.setText((String)content); break;
					case DESCRIPTION: description.setText((String)content); break;
					case CONTENT:
						cardControl.show(contentPane, "Page"+content);
						pages.get((Integer)content).loadConfiguration(config);
					}}});
		}
	}
}
