/*
 * Supplies the export wizard's display strings for the ja_JP locale as key/value pairs, which the
 * standard ListResourceBundle lookup serves by key. The strings cover button captions with short
 * descriptions, task choices, credential field labels, progress and error messages, and step
 * titles with help text. Callers obtain it through ResourceBundle lookup and read entries by the
 * keys in the table.
 */
package com.dalvivik.ws.export;

import java.util.ListResourceBundle;

/**
 * Found by ResourceBundle.getBundle through the _ja_JP suffix in its name, when that locale is
 * requested for the base name DataExportResourceBundle in this package.
 */
public class DataExportResourceBundle_ja_JP extends ListResourceBundle {

	/**
	 * Each row is {key, value}, and ListResourceBundle rejects a null key or value. Values
	 * starting with "<html>" are rendered as HTML by Swing text components. The PAGE_INFO values
	 * are bare span fragments with no "<html>" prefix.
	 */
	private static final Object[][] contents = {
		{"TITLE","Data Export Wizard"},
		{"PREVIOUS", "Previous"},
		{"PREV_SHORTDESC", "Back to the previous step"},
		{"NEXT", "Next"},
		{"NEXT_SHORTDESC", "Proceed to the next step"},
		{"CANCEL", "Cancel"},
		{"CANCEL_SHORTDESC", "Cancel the operation and exit"},	
		{"DONE", "Done"},
		{"DONE_SHORTDESC", "Exit"},
		{"SAVE", "Save"},
		{"SAVE_SHORTDESC", "Save the configuration"},
		
		{"SCRATCH_TASK_LABEL", "Create a configuration script from scratch"},
		{"SCRATCH_TASK_DESC", "<html><span style='font-weight: normal; color:navy;'>Choose this option if you want to create a NEW configuration</span></html>"},
		
		{"EDIT_TASK_LABEL", "Edit an existing configuration script"},
		{"EDIT_TASK_DESC", "<html><span style='font-weight: normal; color:navy;'>Choose this option if you want to load and edit an EXISTING configuration</span></html>"},
		
		{"INSTANCE_SERIAL_LABEL", "GMS Serial"},
		{"INSTANCE_IP_LABEL", "IP/Domain"},
		{"INSTANCE_PORT_LABEL", "HTTPS Port"},
		{"UNAME_LABEL", "Username"},
		{"PASSWD_LABEL", "Password"},
		{"SERVICE_LIST_LABEL", "Check the checkbox(es) from the following list to select the export services: "},
		{"CONFIG_LIST_LABEL", "Configuration Summary:"},
		
		{"MSG_PAGE2_WS401", "<html><span style='color: red;'>Authorization failed. Please check username and password fields</span></html>"},
		{"MSG_PAGE2_WS404", "<html><span style='color: red;'>The export web service is unavailable.</span></html>"},
		
		{"MSG_INIT", "Initializing..."},
		{"MSG_LOADCONFIG", "Loading Configuration File..."},
		{"MSG_STEP0", ""},
		{"MSG_STEP1", "Connecting to the GMS instance..."},
		{"MSG_STEP2", "Compiling configurations..."},
		{"MSG_EXIT", "Are you sure you want to exit?"},
		
		{"PAGE_STEP0", "Step 1. Select a Task"},
		{"PAGE_STEP1", "Step 2. GMS Instance Authentication"},
		{"PAGE_STEP2", "Step 3. Select Export Category"},
		{"PAGE_STEP3", "Step 4. Review the Configuration"},			
		
		{"PAGE_INFO_STEP0", "<span style='font-style: italic;'>This wizard will help you to configure a Java-baesd client to get data from a GMS instance. A script that corresponds to the configuration will be created on the file system and can be utilized in a scheduled task as a recurrent task.</span>"},
		{"PAGE_INFO_STEP1", "<span style='font-style: italic;'>Please fill out the essential authentication information in order to use the export web service on the GMS instance.</span>"},
		{"PAGE_INFO_STEP2", "<span style='font-style: italic;'>Choose the export categories to be included in the configurations.</span>"},
		{"PAGE_INFO_STEP3", "<span style='font-style: italic;'>Please review the compiled configuration info collected from the previous steps and click \"Save\" button to create the script</span>"}
	};


	/**
	 * ListResourceBundle calls this on the first lookup to build its key map, so later edits to
	 * the array are not seen.
	 */
	@Override
	public Object[][] getContents() {
		// Hands back the same static array on every call.
		return contents;
	}

}
