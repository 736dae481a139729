/*
 * Runs export and restore jobs against an appliance's HTTPS web services, driven by a JSON
 * configuration that holds the address, port, credentials and selected services. main decrypts the
 * first line of one config file with TEAV.decryptText, parses it as JSON and calls process.
 * process sends one GET per selected service and saves each 200 response body in the export
 * folder. upload instead POSTs a backup file from that folder to the first selected service and
 * reports whether the answer was 200. JSON, URI and file I/O failures are logged rather than
 * thrown.
 */
package com.dalvivik.ws.export;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client program to automate the export process via web service.
 */
public class WSClient implements DataExportWizardConstants {
    private static Logger logger = Logger.getLogger(WSClient.class.toString());
    private Client delegate = null;
    private JSONObject config = null;
    
    /**
     * Constructor - initialize the default jersey client 
     */
    public WSClient(JSONObject configuration) {
        logger.log(Level.INFO, "Initializing WSClient");

        config = configuration;
        
        // SSL client configuration from the wizard utilities
        delegate = Client.create(DataExportWizardUtil.getSSLClientConfig());
        // A read timeout of 0 means no limit, so a service that takes long to build its export is
        // waited for instead of being cut off.
        delegate.getProperties().put("com.sun.jersey.client.property.readTimeout", 0);
    }
    
    /**
     * processing configuration - connecting to the appliance and download the result
     */
    public void process() {
        try {
            // A missing key throws JSONException, and because the catch sits outside the loop, no
            // service runs at all.
            String serial = config.getString("AUTH_SERIAL");
            String ip = config.getString("AUTH_IP");
            int port = config.getInt("AUTH_PORT");
            String username = config.getString("AUTH_UNAME");
            String password = config.getString("AUTH_PASSWD");
            
            // run each service one by one
            JSONArray jsonArray = config.getJSONArray("SELECTED_SVCS");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The {serial} placeholder in the service path is replaced by the appliance
                // serial, so a path /x/{serial} with serial 42 becomes /x/42.
                String svcPath = jsonObject.getString("SVC_URI").replace("{serial}", serial);
                
                // form up the uri here
                URI uri = URI.create(new URI("https", null, ip, port, svcPath, null, null) + "?username="
                    + URLEncoder.encode(username, StandardCharsets.UTF_8) + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8));

                // The multi-argument URI constructor quotes characters that are illegal in a path.
                // The credentials are URL-encoded and appended as a query string, so a space
                // becomes "+" and "&" becomes "%26". URI.create then parses the joined string
                // again.
                WebResource resource = delegate.resource(uri);
                logger.log(Level.INFO, "Connecting to the export service - " + jsonObject.getString("SVC_NAME") + " on " + ip + " (serial: " + serial + ")...");
                long startTime = System.currentTimeMillis();
                ClientResponse response = resource.type("text/plain").get(ClientResponse.class);
                // Time is logged in whole seconds by integer division, so 1999 ms is logged as 1
                // sec.
                logger.log(Level.INFO, "Service processing time - " + (System.currentTimeMillis()-startTime)/1000 + " secs");

                int status = response.getStatus();
                logger.log(Level.INFO, "HTTP Response Code - "+status);

                // a 200 response with an entity carries the exported file
                if ((response.getStatus() == Response.Status.OK.getStatusCode()) && response.hasEntity()) {
                    // The saved name is the ETag header value cut down by File.getName to its last
                    // path element, so "a/b/report.zip" is written as report.zip inside the export
                    // folder.
                    long transmissionStart = System.currentTimeMillis();
                    // filename is taken from the entity tag, its name only, so that the file stays in the export folder
                    String exportPath = DataExportWizardUtil.getExportResource() + File.separator + new File(response.getEntityTag().getValue()).getName();
                    logger.log(Level.INFO, "Start receiving file \"" + exportPath +"\"");
                    InputStream in = response.getEntityInputStream();
                    BufferedInputStream input = new BufferedInputStream(in);
                    byte[] buffer = new byte[8192];
                    
                    int totalCnt = 0;
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(exportPath);
                        int cnt;
                        // read returns -1 only at the end of the stream, and each write uses cnt,
                        // so the last short chunk is written without padding.
                        while ((cnt = input.read(buffer)) != -1) {
                            fos.write(buffer, 0, cnt);
                        }
                        fos.flush();
                        // On success the streams are closed here and again in finally. A second
                        // close of an already closed FileOutputStream or BufferedInputStream has
                        // no effect, so the finally block only matters when the copy failed.
                        fos.close();
                        input.close();
                        logger.log(Level.INFO, "Transmission complete. Duration - " + (System.currentTimeMillis()-transmissionStart)/1000 + " secs");
                    } catch (IOException e) {
                        // An I/O failure is logged and the loop goes on with the next service. The
                        // partly written file is not removed.
                        logger.log(Level.SEVERE, "Receiving file \"" + exportPath +"\" failed", e);
                    } finally {
                        try {
                            if (fos != null) fos.close();
                            input.close();
                        } catch (IOException e) {
                            logger.log(Level.SEVERE, "Closing file \"" + exportPath +"\" failed", e);
                        }
                    }
                } else {
                    // otherwise the entity is logged as a message
                    logger.log(Level.INFO, response.getEntity(String.class));
                }
            }
        } catch (JSONException e) {
            // A JSON or URI failure ends process at once, so the services after the failing one
            // are not run.
            logger.log(Level.SEVERE, "Failed to get configurations", e);
        } catch (URISyntaxException e) {
            logger.log(Level.SEVERE, "Failed to form the URI", e);
        }
    }

    /**
     * uploading the backup - connecting to the appliance and posting the backup file for restore
     * @return true if the appliance accepted the file
     */
    public boolean upload() {
        try {
            String ip = config.getString("AUTH_IP");
            int port = config.getInt("AUTH_PORT");
            String username = config.getString("AUTH_UNAME");
            String password = config.getString("AUTH_PASSWD");
            // EDIT_NAME names the backup file twice: once on disk in the export folder and once in
            // the service path through the {fileName} placeholder.
            String fileName = config.getString("EDIT_NAME");
            File backup = new File(DataExportWizardUtil.getExportResource(), fileName);
            
            // the restore service is the one put in the configuration for the restore task
            JSONObject jsonObject = config.getJSONArray("SELECTED_SVCS").getJSONObject(0);
            String svcPath = jsonObject.getString("SVC_URI").replace("{fileName}", fileName);
            
            // form up the uri here
            URI uri = URI.create(new URI("https", null, ip, port, svcPath, null, null) + "?username="
                + URLEncoder.encode(username, StandardCharsets.UTF_8) + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8));

            WebResource resource = delegate.resource(uri);
            logger.log(Level.INFO, "Uploading file \"" + backup.getPath() + "\" to the service - " + jsonObject.getString("SVC_NAME") + " on " + ip + "...");
            long startTime = System.currentTimeMillis();
            ClientResponse response = resource.type("application/octet-stream").post(ClientResponse.class, backup);
            logger.log(Level.INFO, "Service processing time - " + (System.currentTimeMillis()-startTime)/1000 + " secs");

            int status = response.getStatus();
            logger.log(Level.INFO, "HTTP Response Code - "+status);
            // Any status other than 200, including other 2xx codes such as 204, counts as a failed
            // upload.
            return status == Response.Status.OK.getStatusCode();
        } catch (JSONException e) {
            logger.log(Level.SEVERE, "Failed to get configurations", e);
        } catch (URISyntaxException e) {
            logger.log(Level.SEVERE, "Failed to form the URI", e);
        }
        return false;
    }

    public static void main(String[] args) {
        // print usage if the args are invalid
        FileHandler logFile = null;
        
        // Exactly one argument, the config file name, is accepted. Anything else prints the usage
        // and exits with status 1 before logging is set up.
        if (args.length != 1) {
            System.out.println("\n[Usage] java "+WSClient.class.getCanonicalName()+" {config file}");
            System.out.println("config files are contained in \"configs\" directory with the extension .ec");
            
            System.exit(1);
        }
        
        // initiate the logger
        logger = Logger.getLogger(WSClient.class.toString());
        logger.setLevel(Level.ALL);

        try {
            // log file is stored in the "logs" folder
            SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy_HHmmss"); 
            // Each run writes its own log file named by its start time: month, day, four-digit
            // year, then 24-hour hours, minutes and seconds. If the logs folder does not exist,
            // FileHandler throws and the run goes on without a file log.
            final String logFileName = "logs/wsclient_" + sdf.format(new Date()) + ".log";
            logFile = new FileHandler(logFileName);
            logFile.setFormatter(new LogFormatter());
            
            logger.addHandler(logFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // decrypt the content of the file
        File file = DataExportWizardUtil.getConfigResource(args[0]);
        try {
            if(file.canRead()) {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String content;
                try {
                    // Only the first line of the file is read and decrypted, and its plain text
                    // must be a single JSON object.
                    content = TEAV.decryptText(reader.readLine());
                } finally {
                    reader.close();
                }
                JSONObject config = new JSONObject(content);
                WSClient client = new WSClient(config);
                
                client.process();
            } else {
                // A missing or unreadable file is logged, and main returns without running any
                // service.
                logger.log(Level.SEVERE, "The config file\""+file.getAbsolutePath()+"\" cannot be read");
            }
            
        } catch (JSONException e) {
            logger.log(Level.SEVERE, "The file \""+file.getAbsolutePath()+"\" is not a valid config file");
        } catch (IOException e) {
            logger.log(Level.SEVERE, "I/O Exception when reading the file \""+file.getAbsolutePath()+"\"");
        } finally {
            // close the log file
            if(logFile != null) {
                // The handler is closed on every path that follows the argument check, including
                // failures, so the log file is flushed and released.
                logFile.close();
            }
        }
    }

}
