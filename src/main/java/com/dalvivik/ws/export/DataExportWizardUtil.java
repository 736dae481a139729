/*
 * Static helpers for the export wizard: clearing and formatting the configuration JSON, finding
 * image, config and export resources through DataExportWizard's class loader, building the web
 * service URL, hashing strings to hex and turning stack traces into text. The OS check and the
 * shared HTTP client configuration are set once in the static initializer and read through
 * getters.
 */
package com.dalvivik.ws.export;

import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataExportWizardUtil implements DataExportWizardConstants {

    /**
     * One client configuration is created when the class loads and handed out to every caller of
     * getSSLClientConfig, so a change made through one caller is seen by all of them.
     */
    private static ClientConfig cc = null;

    private static boolean isWindows = false;

    static
    {
        // Evaluated once at class load; readSGMSConfig uses it to choose between a Windows drive
        // path and a path under the file system root.
        isWindows = System.getProperty("os.name").startsWith("Windows");
        // HTTPS checks the server's certificate and host name against the JVM's trust store (javax.net.ssl.trustStore)
        cc = new DefaultClientConfig();
    }

    /**
     * Removes every key from the given configuration; does nothing if it is null.
     */
    public static void refreshConfiguration(JSONObject json)
    {
        if (json == null) {
            return;
        }

        // The keys are copied into a list first, so the removals happen after the key iterator has
        // finished rather than while it is still walking the same object.
        List<String> list = new ArrayList<String>(json.length());
        Iterator<String> keyIter = json.keys();
        while (keyIter.hasNext()) {
            list.add(keyIter.next());
        }
        for (int i=0; i<list.size(); i++) {
            json.remove(list.get(i));
        }
    }//refreshConfiguration()

    public static String generateConfigName(JSONObject config)
    {
        StringBuffer buffer = new StringBuffer("config_");

        String macAddr = "004010232221";
        buffer.append(macAddr).append("_");

        String authIP = "test";
        buffer.append(authIP);

        return buffer.toString();
    }//generateConfigName

    public static URL getImageResource(String fileName)
    {
        ClassLoader pcl = DataExportWizard.class.getClassLoader();
        // The path is relative to the class path root, for example fav.png becomes images/fav.png;
        // null is returned when no such resource exists.
        URL imgURL = pcl.getResource("images/" + fileName);
        return imgURL;
    }//getImageResource()

    public static File getConfigResource(String fileName)
    {
        URL url = null;
        File configDir = null;

        // A null or empty name returns the configs directory itself; any other name is looked up
        // inside that directory.
        if (fileName == null || fileName.isEmpty()) {
            url = DataExportWizard.class.getClassLoader().getResource("configs/");
        }
        else {
            // The prefix is added only once, so both a.json and configs/a.json resolve to
            // configs/a.json.
            if (!fileName.startsWith("configs/")) {
                fileName = "configs/" + fileName;
            }
            url = DataExportWizard.class.getClassLoader().getResource(fileName);
        }
        // When the resource is not found, the method returns null rather than a File.
        if (url != null)
        {
            try {
                // toURI decodes escapes such as %20 into spaces; the fallback to getPath keeps the
                // escaped form.
                configDir = new File(url.toURI());
            }
            catch (URISyntaxException uriEx) {
                configDir = new File(url.getPath());
            }
        }
        return configDir;
    }//getConfigResource()

    public static File getExportResource()
    {
        URL url = null;
        File exportDir = null;

        // Expects an export/ entry to be present on the class path of the class loader that loaded
        // DataExportWizard.
        url = DataExportWizard.class.getClassLoader().getResource("export/");
        try {
            exportDir = new File(url.toURI());
        }catch(URISyntaxException uriEx) {
            exportDir = new File(url.getPath());
        }
        return exportDir;
    }//getExportResource()

    public static String prettyPrintConfig(JSONObject config, boolean compactMode)
    {
        StringBuffer buffer = new StringBuffer();

        try {
            if (compactMode) {
                buffer.append("<html>");
                buffer.append("<ul style='font:Helvetica normal 10;'>");
                buffer.append("<li>").append("GMS base URI -- ").append("<span style='color:navy;'>")
                                      .append("https://").append(config.getString("AUTH_IP"))
                                      .append(":").append(config.getString("AUTH_PORT")).append("/ws")
                                      .append("</span>").append("</li>");
                buffer.append("<li>").append("Login Username -- ").append("<span style='color:navy;'>")
                                      .append(config.getString("AUTH_UNAME")).append("</span>").append("</li>");
                // The password value is never read here; a fixed masked text is shown in its
                // place.
                buffer.append("<li>").append("Login Password -- ").append("<span style='color:navy;'>")
                                      .append("**** <i>(Masked for security purpose)</i>")
                                      .append("</span>").append("</li>");
                //Show Services
                buffer.append("<li>").append("Selected Services -- ");
                // Each entry in SELECTED_SVCS must be a JSON object; only its SVC_NAME is listed.
                JSONArray svcArray = config.getJSONArray("SELECTED_SVCS");
                buffer.append("<ul>");
                JSONObject jobj = null;
                for (int i = 0; i<svcArray.length(); i++) {
                    jobj = (JSONObject) svcArray.get(i);
                    buffer.append("<li>").append("<span style='color:navy;'>").append(jobj.get("SVC_NAME")).append("</b>").append("</span>").append("</li>");
                }
                buffer.append("</ul>");
                buffer.append("</li>");

                buffer.append("</ul>");
                buffer.append("</html>");
            }
            else {
                buffer.append(config);
            }
        }catch (JSONException jsonEx) {
            // A missing key stops the output at that point, and the partly built string is still
            // returned.
            jsonEx.printStackTrace();
        }
        return buffer.toString();

    }//prettyPrintConfig()

    public static ClientConfig getSSLClientConfig()
    {
        return cc;
    }//getSSLClientConfig()

    public static String formWSURL(String exportServiceURL, String authIP, 
        String authPort, String authUsername, String authPassword)
    {
        StringBuffer buffer = new StringBuffer("https://");
        buffer.append(authIP).append(":");
        buffer.append(authPort);
        buffer.append("/ws/auto_export/").append(exportServiceURL)
        .append("?username=");
        buffer.append(URLEncoder.encode(authUsername, StandardCharsets.UTF_8)).append("&password=")
        .append(URLEncoder.encode(authPassword, StandardCharsets.UTF_8));
        return buffer.toString();
    }//formWSURL()

    public static String MD5(String inStr)
    throws NoSuchAlgorithmException 
    {
        // MD5, SHA and SHA256 differ only in the algorithm name they pass to hash; SHA means
        // SHA-1.
        return hash("MD5", inStr);
    }//MD5()

    public static String SHA(String inStr)
    throws NoSuchAlgorithmException 
    {
        return hash("SHA-1", inStr);
    }//SHA()

    public static String SHA256(String inStr)
    throws NoSuchAlgorithmException 
    {
        return hash("SHA-256", inStr);
    }//SHA256()

    public static String hash(String type, String inStr)
    throws NoSuchAlgorithmException 
    {
        StringBuffer sb = new StringBuffer();
        MessageDigest md = null;

        md = MessageDigest.getInstance(type);
        // getBytes() uses the platform's default charset, so the same text can hash differently on
        // systems whose defaults differ.
        byte[] byteData = md.digest(inStr.getBytes());
        for (int i = 0; i < byteData.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so each
            // byte becomes two lowercase digits: byte -1 gives 255+256=511, which is 1ff and then
            // ff; byte 5 gives 105, then 05.
            sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();
    }//hash()

    public static HashMap<String, String> readSGMSConfig()
    throws Exception 
    {
        HashMap<String, String> map = new HashMap<String, String>();

        String fileName = "/sgmsConfig.xml";
        if (isWindows) {
            fileName = "C:\\sgmsConfig.xml";
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(fileName));
            String line = null;
            while (null != (line = reader.readLine())) {
            }
        }catch (FileNotFoundException ex) {
            // Both I/O failures are rethrown as a plain Exception whose message names the file,
            // and the original exception is kept as the cause.
            throw new Exception("\"" + fileName + "\" was not found!", ex);
        }catch (IOException ex) {
            throw new Exception("\"" + fileName + "\" cannot be accessed. " +
                "Please check the file permission setting.", ex);
        }finally {
            if (reader != null) {
                // close() can itself throw an IOException, which then propagates from this method
                // unwrapped.
                reader.close();
            }
        }

        return map;
    }//readSGMSConfig()

    public static boolean isWindows()
    {
        return isWindows;
    }//isWindows()

    private static String getValue(String line)
    {
        int pos = -1;
        int end = -1;
        String pattern = "value=\"";
        if ((pos=line.indexOf(pattern)) >= 0 && (end=line.indexOf("\"/>")) >= 0) {
            String tmp = line.substring(pos+pattern.length(), end);
            if (tmp.equals("null")) {
                return "";
            }
            return tmp;
        }
        return "";
    }//getValue()

    public static String getStackTrace(Throwable t)
    {
        StringBuffer sb = new StringBuffer();
        // The output matches printStackTrace: the throwable's toString on the first line, then one
        // tab-indented "at" line per frame; causes are not included.
        sb.append(t + "\n");
        StackTraceElement[] elements = t.getStackTrace();
        for (int i=0; i<elements.length; i++) {
            sb.append("\tat " + elements[i] + "\n");
        }
        return sb.toString();
    }//getStackTrace()
}//DataExportWizardUtil{}
