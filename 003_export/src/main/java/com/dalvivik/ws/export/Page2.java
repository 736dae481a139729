/*
 * Second wizard page: it collects a serial, host, port, username and password, and validate checks
 * them by calling the export web service. Fields are checked in that order, and the first empty
 * one stops validation with its own message. Only then is a GET sent to the URL from
 * DataExportWizardUtil.formWSURL, using the shared client configuration. A 200 reply carrying
 * COLLECTION stores that array under SERVICE_LIST in the shared configuration.
 */
package com.dalvivik.ws.export;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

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

public class Page2 extends AbstractPage {

	private JTextField instanceSerial;
	private JTextField instanceIP;
	private JTextField instancePort;
	private JTextField userName;
	private JPasswordField password;

	public Page2(DataExportWizardUI ui) {
		super(ui);
	}

	protected JComponent buildContentPane() {
		JPanel pane = new JPanel(new BorderLayout());
		pane.setBorder(BorderFactory.createEmptyBorder(15, 20, 15, 20));

		// With a null layout every child is placed by its setLocation/setSize calls, in rows 35
		// pixels apart. The BorderLayout constraints passed to add further down have no effect.
		JPanel instanceGroup = new JPanel(null);

		JLabel serialLabel = new JLabel(rb.getString("INSTANCE_SERIAL_LABEL"));
		serialLabel.setLocation(0, 0);
		serialLabel.setSize(80, 25);
		instanceSerial = new JTextField();
		instanceSerial.setLocation(90, 0);
		instanceSerial.setSize(150, 25);
		instanceGroup.add(serialLabel);
		instanceGroup.add(instanceSerial);

		JLabel ipLabel = new JLabel(rb.getString("INSTANCE_IP_LABEL"));
		ipLabel.setLocation(0, 35);
		ipLabel.setSize(80, 25);
		instanceIP = new JTextField();
		instanceIP.setLocation(90, 35);
		instanceIP.setSize(150, 25);
		JLabel portLabel = new JLabel(rb.getString("INSTANCE_PORT_LABEL"));
		portLabel.setLocation(260, 35);
		portLabel.setSize(80, 25);
		instancePort = new JTextField();
		instancePort.setLocation(350, 35);
		instancePort.setSize(70, 25);
		instanceGroup.add(ipLabel);
		instanceGroup.add(instanceIP);
		instanceGroup.add(portLabel);
		instanceGroup.add(instancePort);

		JLabel unameLabel = new JLabel(rb.getString("UNAME_LABEL"));
		unameLabel.setLocation(0, 70);
		unameLabel.setSize(80, 25);
		userName = new JTextField();
		userName.setLocation(90, 70);
		userName.setSize(150, 25);
		JLabel passwdLabel = new JLabel(rb.getString("PASSWD_LABEL"));
		passwdLabel.setLocation(0, 105);
		passwdLabel.setSize(80, 25);
		password = new JPasswordField();
		password.setLocation(90, 105);
		password.setSize(150, 25);
		instanceGroup.add(unameLabel, BorderLayout.WEST);
		instanceGroup.add(userName, BorderLayout.CENTER);
		instanceGroup.add(passwdLabel, BorderLayout.WEST);
		instanceGroup.add(password, BorderLayout.CENTER);

		pane.add(instanceGroup);

		return pane;
	}

	protected boolean validate() throws Exception {
		boolean validation = false;

		String value = instanceSerial.getText();
		if ((value == null) || value.isEmpty()) {
			showMessage(rb.getString("MSG_PAGE2_NOSERIAL"), MSG_TYPE_ERROR);
		} else {
			value = instanceIP.getText();
			if ((value == null) || value.isEmpty()) {
				showMessage(rb.getString("MSG_PAGE2_NOIP"), MSG_TYPE_ERROR);
			} else {
				value = instancePort.getText();
				if ((value == null) || value.isEmpty()) {
					showMessage(rb.getString("MSG_PAGE2_NOPORT"), MSG_TYPE_ERROR);
				} else {
					value = userName.getText();
					if ((value == null) || value.isEmpty()) {
						showMessage(rb.getString("MSG_PAGE2_NOUSERNAME"), MSG_TYPE_ERROR);
					} else {
						try {
							char[] pword = password.getPassword();
							if ((pword == null) || (pword.length == 0)) {
								showMessage(rb.getString("MSG_PAGE2_NOPASSWD"), MSG_TYPE_ERROR);
								return validation;
							}
						} catch (Exception e) {
							showMessage(rb.getString("MSG_PAGE2_NOPASSWD"), MSG_TYPE_ERROR);
							return validation;
						}
						try {
							// Sends the untrimmed field text, whereas saveConfiguration trims
							// everything except the password.
							Client client = Client.create(DataExportWizardUtil.getSSLClientConfig());
							WebResource wsRsc = client
									.resource(DataExportWizardUtil.formWSURL(
											instanceSerial.getText(),
											instanceIP.getText(),
											instancePort.getText(),
											userName.getText(),
											new String(password.getPassword())));

							ClientResponse response = wsRsc.type("text/plain").get(ClientResponse.class);
							int status = response.getStatus();
							// A 200 body must be a JSON object. ERROR_MSG is shown as sent and
							// COLLECTION is accepted; a body with neither leaves validation false
							// with no message. Statuses other than 200, 401 and 404 also return
							// false silently.
							if (status == Response.Status.OK.getStatusCode()) {
								JSONObject json = new JSONObject(response.getEntity(String.class));
								if (json.has("ERROR_MSG")) {
									showMessage((String) json.get("ERROR_MSG"), MSG_TYPE_ERROR);
								} else if (json.has("COLLECTION")) {
									JSONArray services = (JSONArray) json.get("COLLECTION");
									configuration.put("SERVICE_LIST", services);
									validation = true;
								}
							} else if (status == Response.Status.UNAUTHORIZED.getStatusCode()) {
								// The resource key is built from the status, giving
								// MSG_PAGE2_WS401 here and MSG_PAGE2_WS404 below.
								showMessage(rb.getString("MSG_PAGE2_WS" + status), MSG_TYPE_ERROR);
							} else if (status == Response.Status.NOT_FOUND.getStatusCode()) {
								showMessage(rb.getString("MSG_PAGE2_WS" + status), MSG_TYPE_ERROR);
							}

						} catch (Exception e) {
							// Any failure in the call, including a body that is not valid JSON,
							// shows the connection-timeout message and is then rethrown.
							showMessage(rb.getString("MSG_PAGE2_CONNECT_TIMEOUT"), MSG_TYPE_ERROR);
							throw e;
						}
					}
				}
			}
		}

		return validation;
	}

	/**
	 * Absent AUTH_* keys blank their fields. Present values are cast to String, so a non-string
	 * value such as a numeric port raises ClassCastException, which the JSONException handler does
	 * not catch.
	 */
	protected void loadConfiguration(JSONObject configuration) {
		this.configuration = configuration;

		try {
			instanceSerial.setText(configuration.has("AUTH_SERIAL") ? (String) configuration.get("AUTH_SERIAL") : "");
			instanceIP.setText(configuration.has("AUTH_IP") ? (String) configuration.get("AUTH_IP") : "");
			instancePort.setText(configuration.has("AUTH_PORT") ? (String) configuration.get("AUTH_PORT") : "");
			userName.setText(configuration.has("AUTH_UNAME") ? (String) configuration.get("AUTH_UNAME") : "");
			password.setText(configuration.has("AUTH_PASSWD") ? (String) configuration.get("AUTH_PASSWD") : "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		clearMessage();
	}

	/**
	 * Everything except the password is trimmed, so spaces around a password are kept.
	 */
	protected void saveConfiguration() {
		try {
			this.configuration.put("AUTH_SERIAL", instanceSerial.getText().trim());

			this.configuration.put("AUTH_IP", instanceIP.getText().trim());

			this.configuration.put("AUTH_PORT", instancePort.getText().trim());

			this.configuration.put("AUTH_UNAME", userName.getText().trim());

			this.configuration.put("AUTH_PASSWD", new String(password.getPassword()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "Page1";
	}
}
