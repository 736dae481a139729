/*
 * Static helpers for the export wizard. They find the configs and export folders on the class path
 * of DataExportWizard, render a configuration as HTML or JSON text, build the export web-service
 * URL, hex-encode message digests and format stack traces. Two values are fixed once when the
 * class loads and shared by every caller: the Windows check and the single Jersey client
 * configuration that Page2 passes to Client.create.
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

@SuppressWarnings("deprecation")
public class DataExportWizardUtil implements DataExportWizardConstants {

	private static ClientConfig cc = null;

	private static boolean isWindows = false;

	static {

		isWindows = System.getProperty("os.name").startsWith("Windows"); //$NON-NLS-1$

		// HTTPS checks the server's certificate and host name against the JVM's trust store (javax.net.ssl.trustStore)
		cc = new DefaultClientConfig();
	}

	/**
	 * Empties the given object in place instead of replacing it, so every holder of the same
	 * reference sees the cleared state; null is ignored. Keys are first copied into a list so that
	 * nothing is removed while the object's key iterator is still walking them.
	 */
	public static void refreshConfiguration(JSONObject json) {
		if (json == null) {
			return;
		}
		List<String> list = new ArrayList<String>(json.length());
		Iterator<String> iter = json.keys();
		while (iter.hasNext()) {
			list.add(iter.next());
		}
		for (int i = 0; i < list.size(); i++) {
			json.remove(list.get(i));
		}
	}

	public static String generateConfigName(JSONObject configJSON) {

		StringBuffer name = new StringBuffer("config_"); //$NON-NLS-1$
		name.append("004010232221") //$NON-NLS-1$
		.append("_") //$NON-NLS-1$
		.append("test"); //$NON-NLS-1$

		return name.toString();
	}

	public static URL getImageResource(String imageName) {

		ClassLoader cl = DataExportWizard.class.getClassLoader();

		URL url = cl.getResource("images/" + imageName); //$NON-NLS-1$
		return url;
	}

	/**
	 * Locates a configuration file by its name on the class path.
	 * Without a name, the configuration folder itself is located.
	 *
	 * @param configFileName
	 * @return the file, or null if it cannot be found
	 */
	public static File getConfigResource(String configFileName) {

		File file = null;
		URL url = null;

		if (null == configFileName || configFileName.isEmpty()) {
			url = DataExportWizard.class.getClassLoader().getResource("configs/"); //$NON-NLS-1$
		} else {
			// The prefix is added only once: "a.ec" becomes "configs/a.ec", while "configs/a.ec"
			// is used unchanged.
			if (configFileName.startsWith("configs/")) { //$NON-NLS-1$
				// Already inside the configuration folder
			} else {
				configFileName = "configs/" + configFileName; //$NON-NLS-1$
			}

			url = DataExportWizard.class.getClassLoader().getResource(configFileName);
		}
		if (null != url) {

			try {
				// Going through the URI decodes escapes such as %20 in the path; if the URL is not
				// a valid URI, the undecoded path string is used instead.
				file = new File(url.toURI());
			} catch (URISyntaxException e) {
				// Fall back to the raw path
				file = new File(url.getPath());
			}
		}

		return file;
	}

	public static File getExportResource() {

		File file = null;
		String exportPath = "export/"; //$NON-NLS-1$

		ClassLoader cl = DataExportWizard.class.getClassLoader();
		URL url = cl.getResource(exportPath);

		try {
			file = new File(url.toURI());
		} catch (URISyntaxException e) {
			// Fall back to the raw path
			file = new File(url.getPath());
		}

		return file;
	}

	/**
	 * In HTML mode this reads AUTH_IP, AUTH_PORT, AUTH_UNAME and each SVC_NAME in SELECTED_SVCS,
	 * and never reads the password. Otherwise it returns the object's JSON text. A missing key
	 * raises JSONException, which is printed, and the HTML appended up to that point is returned
	 * as is.
	 */
	public static String prettyPrintConfig(JSONObject configJSON, boolean asHTML) {

		StringBuffer sb = new StringBuffer();
		try {
			if (asHTML) {
				sb.append("<html>"); //$NON-NLS-1$

				sb.append("<ul style='font:Helvetica normal 10;'>"); //$NON-NLS-1$
				sb.append("<li>").append("GMS base URI -- ").append("<span style='color:navy;'>").append("https://").append(configJSON.getString("AUTH_IP")).append(":").append(configJSON.getString("AUTH_PORT")).append("/ws").append("</span>").append("</li>"); //$NON-NLS-1$
				sb.append("<li>").append("Login Username -- ").append("<span style='color:navy;'>").append(configJSON.getString("AUTH_UNAME")).append("</span>").append("</li>"); //$NON-NLS-1$
				sb.append("<li>").append("Login Password -- ").append("<span style='color:navy;'>").append("**** <i>(Masked for security purpose)</i>").append("</span>").append("</li>"); //$NON-NLS-1$
				sb.append("<li>").append("Selected Export Services -- "); //$NON-NLS-1$

				JSONArray svcArray = configJSON.getJSONArray("SELECTED_SVCS"); //$NON-NLS-1$
				sb.append("<ul>"); //$NON-NLS-1$
				for (int i = 0; i < svcArray.length(); i++) {
					JSONObject svcJSON = (JSONObject) svcArray.get(i);
					sb.append("<li>").append("<span style='color:navy;'>").append(svcJSON.get("SVC_NAME") + "</b>").append("</span>").append("</li>"); //$NON-NLS-1$
				}
				sb.append("</ul>"); //$NON-NLS-1$
				sb.append("</li>"); //$NON-NLS-1$
				sb.append("</ul>"); //$NON-NLS-1$

				sb.append("</html>"); //$NON-NLS-1$
			} else {
				sb.append(configJSON);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	public static ClientConfig getSSLClientConfig() {
		return cc;
	}

	public static String formWSURL(String serial, String host, String port, String username, String password) {
		StringBuffer wsURL = new StringBuffer("https://"); //$NON-NLS-1$
		wsURL.append(host).append(":"); //$NON-NLS-1$
		wsURL.append(port).append("/ws/auto_export/").append(serial).append("?username="); //$NON-NLS-1$
		wsURL.append(URLEncoder.encode(username, StandardCharsets.UTF_8)).append("&password=").append(URLEncoder.encode(password, StandardCharsets.UTF_8)); //$NON-NLS-1$

		return wsURL.toString();
	}

	public static String MD5(String text) throws NoSuchAlgorithmException {

		return hash("MD5", text); //$NON-NLS-1$
	}

	public static String SHA(String text) throws NoSuchAlgorithmException {

		return hash("SHA-1", text); //$NON-NLS-1$
	}

	public static String SHA256(String text) throws NoSuchAlgorithmException {

		return hash("SHA-256", text); //$NON-NLS-1$
	}

	/**
	 * Encodes the text with the platform default charset, digests it and writes each digest byte
	 * as two lowercase hex digits. MD5, SHA-1 and SHA-256 results are therefore 32, 40 and 64
	 * characters long.
	 */
	public static String hash(String algorithm, String text) throws NoSuchAlgorithmException {

		StringBuffer hexString = new StringBuffer();
		MessageDigest algo = null;
		algo = MessageDigest.getInstance(algorithm);

		byte[] digest = algo.digest(text.getBytes());

		for (int i = 0; i < digest.length; i++) {
			// Adding 0x100 forces a three-digit hex string whose leading 1 is then dropped, which
			// keeps the leading zero. Byte 0x0a gives 266, then "10a", then "0a"; byte -1 masks to
			// 255, giving 511, then "1ff", then "ff".
			hexString.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
		}

		return hexString.toString();
	}

	public static HashMap<String, String> readSGMSConfig() throws Exception {

		HashMap<String, String> map = new HashMap<String, String>();
		String sgmsConfig = isWindows ? "C:\\sgmsConfig.xml" : "/sgmsConfig.xml"; //$NON-NLS-1$

		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(sgmsConfig));
			String line = null;
			while (null != (line = br.readLine())) {
				// Lines are read but not parsed
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subtype of IOException, so its handler has to come first
			// to produce the more specific message naming the missing path.
			throw new Exception("\"" + sgmsConfig + "\" was not found!", e); //$NON-NLS-1$
		} catch (IOException e) {
			throw new Exception("\"" + sgmsConfig + "\" cannot be accessed. Please check the file permission setting.", e); //$NON-NLS-1$
		} finally {
			// The reader stays null when the FileReader constructor fails, so it is closed only if
			// it was opened; an IOException from close propagates unwrapped.
			if (br != null) {
				br.close();
			}
		}

		return map;
	}

	public static boolean isWindows() {
		return isWindows;
	}

	@SuppressWarnings("unused")
	private static String getValue(String line) {

		String str = "";
		int startIdx = -1;
		int endIdx = -1;
		if ((startIdx = line.indexOf("value=\"")) >= 0 && (endIdx = line.indexOf("\"/>")) >= 0) { //$NON-NLS-1$
			str = line.substring(startIdx + 7, endIdx);
			if (str.equals("null")) { //$NON-NLS-1$
				str = "";
			}
		}

		return str;
	}

	/**
	 * Follows the layout of printStackTrace for the top throwable only: its toString line, then
	 * one tab-indented "at" line per frame, each ending in a newline. Causes are not appended.
	 */
	public static String getStackTrace(Throwable throwable) {

		StringBuffer buffer = new StringBuffer();

		buffer.append(throwable + "\n"); //$NON-NLS-1$
		StackTraceElement[] elements = throwable.getStackTrace();
		for (int i = 0; i < elements.length; i++) {
			buffer.append("\tat " + elements[i] + "\n"); //$NON-NLS-1$
		}

		return buffer.toString();
	}
}
