/*
 * Second wizard step: collects the instance serial, IP, port, user name and password, and in
 * validate turns them into the service list the next step offers. For a restore task it skips the
 * serial and the server and stores a fixed one-entry list under SERVICE_LIST. Otherwise it sends a
 * GET to the URL built by DataExportWizardUtil.formWSURL and stores the returned COLLECTION there.
 * loadConfiguration fills the fields from the AUTH_ keys and saveConfiguration writes them back,
 * so both validate and loadConfiguration rely on TASK_TYPE already being in the shared
 * configuration.
 */
package com.dalvivik.ws.export;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wizard Step 2: User Authentication Information
 */
public class Page2 extends AbstractPage {

	private JTextField instanceSerial;
	private JTextField instanceIP;
	private JTextField instancePort;
	private JTextField userName;
	private JPasswordField password;

	public Page2(DataExportWizardUI dewUI) {
		super(dewUI);
	}

	/**
	 * Builds the page UI
	 */
	protected JComponent buildContentPane() {
		JPanel pane = new JPanel(new BorderLayout());
		pane.setBorder(BorderFactory.createEmptyBorder(15, 20, 15, 20));

		// No layout manager: every label and field is placed with setLocation and setSize, in rows
		// 35 pixels apart, with labels at x 0 and fields at x 90.
		JPanel instanceGroup = new JPanel(null);

		// instance serial
		JLabel instanceSerialL = new JLabel(rb.getString("INSTANCE_SERIAL_LABEL"));
		instanceSerialL.setLocation(0, 0);
		instanceSerialL.setSize(80, 25);
		instanceSerial = new JTextField();
		instanceSerial.setLocation(90, 0);
		instanceSerial.setSize(150, 25);
		instanceGroup.add(instanceSerialL);
		instanceGroup.add(instanceSerial);

		// instance IP
		JLabel instanceIPL = new JLabel(rb.getString("INSTANCE_IP_LABEL"));
		instanceIPL.setLocation(0, 35);
		instanceIPL.setSize(80, 25);
		instanceIP = new JTextField();
		instanceIP.setLocation(90, 35);
		instanceIP.setSize(150, 25);

		// instance port
		JLabel instancePortL = new JLabel(rb.getString("INSTANCE_PORT_LABEL"));
		// The port sits on the IP row, to the right of the IP field.
		instancePortL.setLocation(260, 35);
		instancePortL.setSize(80, 25);
		instancePort = new JTextField();
		instancePort.setLocation(350, 35);
		instancePort.setSize(70, 25);
		instanceGroup.add(instanceIPL);
		instanceGroup.add(instanceIP);
		instanceGroup.add(instancePortL);
		instanceGroup.add(instancePort);

		// user name
		JLabel userNameL = new JLabel(rb.getString("UNAME_LABEL"));
		userNameL.setLocation(0, 70);
		userNameL.setSize(80, 25);
		userName = new JTextField();
		userName.setLocation(90, 70);
		userName.setSize(150, 25);

		// password
		JLabel passwordL = new JLabel(rb.getString("PASSWD_LABEL"));
		passwordL.setLocation(0, 105);
		passwordL.setSize(80, 25);
		password = new JPasswordField();
		password.setLocation(90, 105);
		password.setSize(150, 25);

		instanceGroup.add(userNameL, BorderLayout.WEST);
		instanceGroup.add(userName, BorderLayout.CENTER);
		instanceGroup.add(passwordL, BorderLayout.WEST);
		instanceGroup.add(password, BorderLayout.CENTER);

		pane.add(instanceGroup);

		return pane;
	}

	/**
	 * Validates the input of the page
	 */
	protected boolean validate() throws Exception {
		boolean validated = false;

		// instance serial
		String serial = instanceSerial.getText();
		// The serial may be empty only for a restore task, where loadConfiguration disables its
		// field. Because of the short-circuit, TASK_TYPE is read here only when the serial is
		// empty.
		if ((serial == null || serial.isEmpty())
				&& this.configuration.getInt("TASK_TYPE") != TASK_TYPE__RESTORE) {
			showMessage(rb.getString("MSG_PAGE2_NOSERIAL"), MSG_TYPE_ERROR);
			return validated;
		}

		// instance IP
		String ip = instanceIP.getText();
		if (ip == null || ip.isEmpty()) {
			showMessage(rb.getString("MSG_PAGE2_NOIP"), MSG_TYPE_ERROR);
			return validated;
		}

		// instance port
		String port = instancePort.getText();
		if (port == null || port.isEmpty()) {
			showMessage(rb.getString("MSG_PAGE2_NOPORT"), MSG_TYPE_ERROR);
			return validated;
		}

		// user name
		String uname = userName.getText();
		if (uname == null || uname.isEmpty()) {
			showMessage(rb.getString("MSG_PAGE2_NOUSERNAME"), MSG_TYPE_ERROR);
			return validated;
		}

		// password
		try {
			// An empty password fails, and so does any exception from reading the field, with the
			// same message.
			char[] passwd = password.getPassword();
			if (passwd == null || passwd.length == 0) {
				showMessage(rb.getString("MSG_PAGE2_NOPASSWD"), MSG_TYPE_ERROR);
				return validated;
			}
		} catch (Exception e) {
			showMessage(rb.getString("MSG_PAGE2_NOPASSWD"), MSG_TYPE_ERROR);
			return validated;
		}

		// validate by invoking a web service
		try {

			// Restore needs no server call: the list is built locally and validation succeeds.
			if (configuration.getInt("TASK_TYPE") == TASK_TYPE__RESTORE) {

				// Construct a hard coded service list with a single backup upload entry
				final String backup = "/ws/file/backup/{fileName}";

				JSONArray serviceList = new JSONArray();

				// System Snapshot upload service
				JSONObject backupUpload = new JSONObject();
				backupUpload.put("SVC_URI", backup);
				backupUpload.put("SVC_NAME", "Upload Snapshot");
				// SVC_ID and SVC_ENABLED are stored as strings; Page3 reads them with getInt and
				// getBoolean, which in org.json also accept the strings "18" and "true".
				backupUpload.put("SVC_ID", "18");
				backupUpload.put("SVC_DESC", "Upload Snapshot");
				backupUpload.put("SVC_ENABLED", "true");
				serviceList.put(backupUpload);

				// Save the backup service list into configuration
				configuration.put("SERVICE_LIST", serviceList);
				validated = true;
			} else {
				// The client uses the SSL configuration from DataExportWizardUtil, and every
				// field, the password included, is trimmed before it goes into the URL.
				ClientConfig cc = DataExportWizardUtil.getSSLClientConfig();
				Client client = Client.create(cc);
				WebResource webResource = client
						.resource(DataExportWizardUtil.formWSURL(
								this.instanceSerial.getText().trim(),
								this.instanceIP.getText().trim(),
								this.instancePort.getText().trim(),
								this.userName.getText().trim(),
								new String(this.password.getPassword()).trim()));
				// GET with a text/plain content type; on 200 the body is read as a string and
				// parsed as JSON below.
				ClientResponse response = webResource.type("text/plain").get(
						ClientResponse.class);

				int respCode = response.getStatus();
				// Any status other than 200 fails. 401 and 404 show the message stored under
				// MSG_PAGE2_WS plus the code, for example MSG_PAGE2_WS401; other statuses fail
				// without a new message.
				if (respCode != Response.Status.OK.getStatusCode()) {
					if (respCode == Response.Status.UNAUTHORIZED.getStatusCode()) {
						showMessage(rb.getString("MSG_PAGE2_WS" + respCode), MSG_TYPE_ERROR);
						return false;
					} else if (respCode == Response.Status.NOT_FOUND.getStatusCode()) {
						showMessage(rb.getString("MSG_PAGE2_WS" + respCode), MSG_TYPE_ERROR);
					}

					return validated;
				} else {
					String result = response.getEntity(String.class);
					JSONObject resultObj = new JSONObject(result);
					// An ERROR_MSG from the server is shown as it is. A 200 reply with neither
					// ERROR_MSG nor COLLECTION leaves validated false and shows nothing.
					if (resultObj.has("ERROR_MSG")) {
						showMessage((String) resultObj.get("ERROR_MSG"), MSG_TYPE_ERROR);
						return validated;
					} else if (resultObj.has("COLLECTION")) {
						JSONArray collection = (JSONArray) resultObj
								.get("COLLECTION");

						// Save the service list into configuration
						configuration.put("SERVICE_LIST", collection);
						validated = true;
					}
				}
			}
		} catch (Exception e) {
			// Any failure in this block, including a JSON parse error or a missing TASK_TYPE,
			// shows the connection timeout message and is then rethrown.
			showMessage(rb.getString("MSG_PAGE2_CONNECT_TIMEOUT"), MSG_TYPE_ERROR);
			throw e;
		}

		return validated;
	}

	@Override
	protected void loadConfiguration(JSONObject conf) {
		this.configuration = conf;
		try {
			// A missing TASK_TYPE throws here, and the catch then skips every field below, leaving
			// them as they were.
			if (configuration.getInt("TASK_TYPE") != TASK_TYPE__RESTORE) {
				this.instanceSerial.setText(conf
						.has("AUTH_SERIAL") ? (String) conf
						.get("AUTH_SERIAL") : "");
				this.instanceSerial.setEnabled(true);
			} else {
				// For restore the serial is emptied and disabled, matching the exemption in
				// validate.
				this.instanceSerial.setText("");
				this.instanceSerial.setEnabled(false);
			}

			this.instanceIP.setText(conf.has("AUTH_IP") ? (String) conf
					.get("AUTH_IP") : "");
			this.instancePort
					.setText(conf.has("AUTH_PORT") ? (String) conf
							.get("AUTH_PORT") : "");
			this.userName.setText(conf.has("AUTH_UNAME") ? (String) conf
					.get("AUTH_UNAME") : "");
			this.password
					.setText(conf.has("AUTH_PASSWD") ? (String) conf
							.get("AUTH_PASSWD") : "");
		} catch (JSONException jex) {
			jex.printStackTrace();
		}

		clearMessage();
	}

	@Override
	protected void saveConfiguration() {
		try {
			this.configuration.put("AUTH_SERIAL",
					this.instanceSerial.getText().trim());
			this.configuration.put("AUTH_IP",
					this.instanceIP.getText().trim());
			this.configuration.put("AUTH_PORT",
					this.instancePort.getText().trim());
			this.configuration.put("AUTH_UNAME",
					this.userName.getText().trim());
			// The password is stored untrimmed, unlike the other fields.
			this.configuration.put("AUTH_PASSWD",
					new String(this.password.getPassword()));
		} catch (JSONException jex) {
			jex.printStackTrace();
		}
	}

	public String toString() {
		return "Page1";
	}

}
