/*
 * Supplies the Japanese-locale text for the export wizard, with the same keys in the same order as
 * the en_US bundle, so any key lookup that works there also resolves here. Only the archive-viewer
 * strings (view-files action, archive frame title, zip task option and zip file selector) hold
 * Japanese text; the other values are English, and the step 2 title lacks the shared-folder
 * wording of the en_US version. Step keys are zero-based, so PAGE_STEP3 is the text shown as step
 * 4. HTML follows the same split as en_US: bare spans for step descriptions, full html wrappers
 * for task descriptions.
 */
package com.dalvivik.ws.export;

import java.util.ListResourceBundle;

/**
 * By the ResourceBundle naming convention this class serves the DataExportResourceBundle base name
 * for the ja_JP locale; a key missing here would fall back to a parent bundle, but every key in
 * the en_US bundle is present.
 */
public class DataExportResourceBundle_ja_JP extends ListResourceBundle{
    
    /**
     * Values contain non-ASCII characters, so javac must read this source in the encoding it was
     * saved in, such as UTF-8, or the Japanese text is corrupted at compile time. Rows keep the
     * String-key-first pair shape that ListResourceBundle needs.
     */
    private static final Object[][] contents = {
        { "TITLE", "Data Export Wizard 7.2" },
        { "PREVIOUS", "Previous" },
        { "PREV_SHORTDESC", "Back to the previous step" },
        { "NEXT", "Next" },
        { "NEXT_SHORTDESC", "Proceed to the next step" },
        { "CANCEL", "Cancel" },
        { "CANCEL_SHORTDESC", "Cancel the operation and exit" },
        { "DONE", "Done" },
        { "DONE_SHORTDESC", "Exit" },
        { "SAVE", "Save..." },
        { "SAVE_SHORTDESC", "Save the configuration" },
        { "RESTORE", "Upload" },
        { "RESTORE_SHORTDESC", "Upload the backup file for restore" },
        { "VIEW_FILES", "ファイルを表示" },
        { "VIEW_FILES_SHORTDESC", "選択された ZIP アーカイブ内のファイルを表示" },
        { "ARCHIVE_FRAME_TITLE", "アーカイブ ビューア ツール" },
        { "EXTRACT_ARCHIVE", "J Extract Archive" },
        { "SELECT_EXTRACT_DIR", "J Select Directory" },
        { "SCRATCH_TASK_LABEL", "Create a new configuration script from scratch" },
        { "SCRATCH_TASK_DESC", "<html><span style='font-weight: normal; color:navy;'>Choose this option if you want to create a NEW configuration</span></html>"},
        { "EDIT_TASK_LABEL", "Edit an existing configuration script" },
        { "EDIT_TASK_DESC", "<html><span style='font-weight: normal; color:navy;'>Choose this option if you want to load and edit an EXISTING configuration</span></html>" },
        { "RESTORE_TASK_LABEL", "Upload an existing system backup for restore" },
        { "RESTORE_TASK_DESC", "<html><span style='font-weight: normal; color:navy;'>Choose this option if you want to upload an EXISTING backup file for restore</span></html>" },
        { "VIEWZIP_TASK_LABEL", "ZIP ファイルの内容を表示" },
        { "VIEWZIP_TASK_DESC",  "<html><span style='font-weight: normal; color:navy;'>ZIP ファイルの内容を表示するには、このオプションを選択してください。</span></html>"},
        { "SELECT_FILE", "Select..." },
        { "SELECT_ZIP_FILE", "ZIP ファイルを選択..." },
        { "INSTANCE_SERIAL_LABEL", "GMS Serial" },
        { "INSTANCE_IP_LABEL", "IP/Domain" },
        { "INSTANCE_PORT_LABEL", "HTTPS Port" },
        { "UNAME_LABEL", "Username" },
        { "PASSWD_LABEL", "Password" },
        { "SERVICE_LIST_LABEL", "Check the checkbox(es) from the following list to select the export services: " },
        { "CONFIG_LIST_LABEL", "Configuration Summary:" },
        { "MSG_PAGE1_NOFILENAME", "Please click \"Select...\" button and select an existing configuration file." },
        { "MSG_PAGE1_FILENOTEXIST", "The provided file does not exist." },
        { "MSG_PAGE1_NOBACKUPFILENAME", "Please click \"Select...\" button and select an existing backup file." },
        { "MSG_PAGE2_NOSERIAL", "Please input the serial number of a GMS instance" },
        { "MSG_PAGE2_NOIP", "Please input the IP/Domain Name information of a GMS instance." },
        { "MSG_PAGE2_NOPORT", "Please input the port number of a GMS web services." },
        { "MSG_PAGE2_NOUSERNAME", "Please input an administrator username of a GMS instance" },
        { "MSG_PAGE2_NOPASSWD", "Please provide the password of the administrator" },
        { "MSG_PAGE2_WS401", "Authorization failed. Please check username and password fields." },
        { "MSG_PAGE2_WS404", "The export web service is unavailable." },
        { "MSG_PAGE2_CONNECT_TIMEOUT", "Failed to connect to the web services. Please check IP/Domain Name and Port fields" },
        { "MSG_PAGE3_NOSERVICE", "Please select at least one export service" },
        { "MSG_PAGE4_CONFIG_SAVED", "Configuration was saved successfully." },
        { "MSG_PAGE4_RESTORE_SUCCESS", "Upload was successful." },
        { "MSG_PAGE4_RESTORE_FAIL", "Upload failed." },
        { "MSG_INIT", "Initializing..." },
        { "MSG_LOADCONFIG", "Loading Configuration File..." },
        { "MSG_STEP0", "" },
        { "MSG_STEP1", "Connecting to the GMS instance..." },
        { "MSG_STEP2", "Compiling configurations..." },
        { "MSG_STEP3", "Restoring backup file..." },
        { "MSG_EXIT", "Are you sure you want to exit?" },
        { "PAGE_STEP0", "Step 1. Select a Task" },
        { "PAGE_STEP1", "Step 2. GMS Instance Authentication" },
        { "PAGE_STEP2", "Step 3. Select Export Service" },
        { "PAGE_STEP3", "Step 4. Review the Configuration" },
        { "PAGE_INFO_STEP0", "<span style='font-style: italic;'>This wizard will help you configure a Java-based client to offload data from a GMS instance. " +
                "A script that corresponds to the configuration will be created on the file system and can be utilized in a scheduled task as a recurrent task. " +
                "This wizard also helps to upload previously offloaded data back to a GMS instance.</span>" },
        { "PAGE_INFO_STEP1", "<span style='font-style: italic;'>Please fill out the essential authentication information in order to use the export/import web service on the GMS instance.</span>" },
        { "PAGE_INFO_STEP2", "<span style='font-style: italic;'>Choose the services to be included in the configurations.</span>" },
        { "PAGE_INFO_STEP3", "<span style='font-style: italic;'>Please review the compiled configuration info collected from the previous steps and click " +
                          						 "\"Save\" button to create the script " +
                          						 "or \"Upload\" button to start the upload process</span>" },
        { "PLATFORM_LABEL", "Platform"},
        { "SHARED_FOLDER_HEADER", "Provide Share folder details"},
        { "SHARED_DIR_LABEL", "Shared Dir"},
        { "SHARED_COPIES_LABEL", "Copies"},
        { "GMS_DETAILS_HEADER", "Provide GMS details"},
    };
    
    /**
     * Called by ListResourceBundle on first lookup; it returns the shared static array itself each
     * time, so callers must not modify it.
     */
    @Override
    public Object[][] getContents() {
        return contents;
    }

}
