package com.dalvivik.ws.export;

import java.awt.BorderLayout;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.json.JSONObject;

/**
 * The base abstract class for all the content pages.
 */
public abstract class AbstractPage implements DataExportWizardConstants {
	/** JPanel for UI component of the page. */
	protected JPanel uiComp;
	/** JPanel for message area. */
	protected JPanel msgPane;
	/** JLabel for displaying normal/warning message. */
	protected JLabel message;
	/** The JSON Object represents the configuration of the page. */
	protected JSONObject configuration = null;
	/** Locale-specific resource bundle. */
	protected ResourceBundle rb;
	/** JLabel icons of information/error message. */
	protected Icon infoIcon, errorIcon;
	/** The DataExportWizardUI object. */
	protected DataExportWizardUI ui;
	
	/**
	 * Constructor method for initialize UI component/resources for the page.
	 * @param ui the DataExportWizardUI object. 
	 */
	public AbstractPage(DataExportWizardUI ui) {
		this.ui = ui;
		// Locale.US resolves to DataExportResourceBundle_en_US.
		rb = ResourceBundle.getBundle("com.dalvivik.ws.export.DataExportResourceBundle", Locale.US);
		infoIcon = new ImageIcon(DataExportWizardUtil.getImageResource("information.png"));
		errorIcon = new ImageIcon(DataExportWizardUtil.getImageResource("error.gif"));
		uiComp = new JPanel(new BorderLayout(5,5));
		msgPane = new JPanel(new BorderLayout());
		message = new JLabel();
		msgPane.add(message, BorderLayout.CENTER);
		uiComp.add(msgPane, BorderLayout.NORTH);
		// Called from this constructor, before subclass field initializers run. buildContentPane
		// may use ui, rb and the icons, but not the subclass's own fields.
		uiComp.add(buildContentPane(), BorderLayout.CENTER);
	}
	
	/**
	 * Provide the UI component.
	 * @return UI component (in JComponent) of the page.
	 */
	protected JComponent getUIComponent() { 
		return uiComp;
	}
	
	/**
	 * Display the info/warning message in the message area.
	 * @param msg the message to be displayed.
	 * @param type the type of the message.
	 */
	protected void showMessage(String msg, int type) {
		// Any other type leaves the icon and text unchanged.
		switch (type) {
		case MSG_TYPE_INFORMATION:
			message.setIcon(infoIcon);
			// msg is inserted as HTML unescaped, so characters like < or & in it are read as
			// markup.
			message.setText("<html><span style='color: navy;'>"+msg+"</span></html>");
			break;
		case MSG_TYPE_ERROR:
			message.setIcon(errorIcon);
			message.setText("<html><span style='color: red;'>"+msg+"</span></html>");
		}
		// The text change alters the label's preferred size, so the layout must be recomputed.
		message.revalidate();
	}

	/**
	 * Clear message area.
	 */
	protected void clearMessage() {
		message.setIcon(null);
		message.setText("");
		message.revalidate();
	}
	
	/**
	 * Method for building the main UI component of the page.
	 * It is invoked by the constructor of the class.
	 * @return the created JComponent (or subclass of JComponent) object representing the page.
	 */
	protected abstract JComponent buildContentPane();

	/**
	 * Construct the UI component of the page with an optional configuration (in JSON Object).
	 * @param config the JSON Object with the previous page's configurations.
	 */
	protected abstract void loadConfiguration(JSONObject config);

	/**
	 * Save page/step-specific configurations.
	 */
	protected abstract void saveConfiguration();
	
	/**
	 * Validate page/step-specific configuration settings before proceeding to the next page.
	 * @return true if validation passed; false otherwise.
	 */
	protected abstract boolean validate() throws Exception;
}
