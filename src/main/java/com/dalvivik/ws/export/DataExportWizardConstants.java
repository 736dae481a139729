/*
 * Shared names for the wizard: the JSON_ strings are keys in the configuration JSONObject, the
 * TASK_TYPE__ values are stored under TASK_TYPE, and the MSG_TYPE_ values tell showMessage how to
 * present a page message.
 */
package com.dalvivik.ws.export;

public interface DataExportWizardConstants
{

    public static final String JSON_TASK_TYPE = "TASK_TYPE";

    public static final String JSON_EDIT_NAME = "EDIT_NAME";
    
    public static final String JSON_AUTH_SERIAL = "AUTH_SERIAL";

    public static final String JSON_AUTH_IP = "AUTH_IP";

    public static final String JSON_AUTH_PORT = "AUTH_PORT";

    public static final String JSON_AUTH_UNAME = "AUTH_UNAME";

    public static final String JSON_AUTH_PASSWD = "AUTH_PASSWD";

    public static final String JSON_SELECTED_SVCS = "SELECTED_SVCS";

    public static final String JSON_SHARE_PATH = "SHARE_PATH";
    
    public static final String JSON_SHARE_IP = "SHARE_IP";

    public static final String JSON_SHARE_USER = "SHARE_USER";

    public static final String JSON_SHARE_PASSWORD = "SHARE_PASSWORD";
    
    public static final String JSON_SHARE_TYPE = "SHARE_TYPE";
    
    public static final String JSON_SHARE_COPIES = "SHARE_COPIES";
    
    public static final int TASK_TYPE__SCRATCH = 1000;
    
    public static final int TASK_TYPE__EDIT = 1001;
    
    /**
     * Selects the restore flow, in which next and prev skip over step 2 and the Next button reads
     * Upload.
     */
    public static final int TASK_TYPE__RESTORE = 1002;
    
    public static final int MSG_TYPE_INFORMATION = 1;
    
    public static final int MSG_TYPE_ERROR = 2;
}
