package com.dalvivik.ws.export;

import static com.dalvivik.ws.export.WizardHarness.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** New configuration, edit a configuration and run a saved one, against the GMS stand-in. */
class ConfigurationJobsTest extends GmsStandInTest {

    @BeforeAll
    static void writeExports() throws Exception {
        Files.write(gmsFolder.resolve("cfg-alarms.csv"), "alarm,1\n".getBytes(StandardCharsets.UTF_8));
        Files.write(gmsFolder.resolve("cfg-events.txt"), "event log\n".getBytes(StandardCharsets.UTF_8));
    }

    /** Writes a configuration as saveConfig does, with the stand-in's first service selected. */
    static File savedConfig(String name) throws Exception {
        JSONObject svc = new JSONObject().put("SVC_ID", 1).put("SVC_NAME", "cfg-alarms.csv")
            .put("SVC_URI", "/ws/export/{serial}/cfg-alarms.csv");
        // AUTH_PORT is stored as a string; org.json getInt in WSClient parses it as a number.
        JSONObject config = new JSONObject().put("TASK_TYPE", 1000).put("AUTH_SERIAL", SERIAL)
            .put("AUTH_IP", "127.0.0.1").put("AUTH_PORT", String.valueOf(port)).put("AUTH_UNAME", USER)
            .put("AUTH_PASSWD", PASSWORD).put("SELECTED_SVCS", new JSONArray().put(svc));
        File file = new File(DataExportWizardUtil.getConfigResource(null), name);
        // Same layout WSClient.main reads: one line holding the TEAV-encrypted JSON.
        Files.write(file.toPath(), TEAV.encryptText(config.toString()).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    void newConfigurationIsSavedEncrypted() throws Exception {
        File saved = new File(DataExportWizardUtil.getConfigResource(null), "jobs-new.ec");
        try (WizardHarness wizard = new WizardHarness()) {
            click(wizard.ui.next);
            wizard.waitForText(RB.getString("PAGE_STEP1"));
            // Next stays disabled on step 1 until a connection test succeeds.
            assertFalse(wizard.ui.next.isEnabled());
            wizard.fill(SERIAL, "127.0.0.1", String.valueOf(port), USER, PASSWORD);
            click(wizard.ui.testConn);
            waitFor(() -> wizard.ui.next.isEnabled());
            click(wizard.ui.next);
            wizard.waitForText(RB.getString("PAGE_STEP2"));

            click(wizard.button("cfg-events.txt"));
            click(wizard.ui.next);
            wizard.waitForText(RB.getString("PAGE_STEP3"));
            wizard.waitForText("cfg-events.txt");

            clickLater(wizard.button(RB.getString("SAVE")));
            // An empty name is refused with a message dialog, after which the name prompt appears
            // again.
            answer("");
            dismiss("The name of the configuration file cannot be empty");
            answer("jobs-new");
            wizard.waitForText(RB.getString("MSG_PAGE4_CONFIG_SAVED"));

            List<String> lines = Files.readAllLines(saved.toPath());
            assertEquals(1, lines.size());
            // The plain key must not appear, showing the saved line is the encrypted form.
            assertFalse(lines.get(0).contains("AUTH_IP"));
            JSONObject config = new JSONObject(TEAV.decryptText(lines.get(0)));
            assertEquals(String.valueOf(port), config.getString("AUTH_PORT"));
            assertEquals("cfg-events.txt", config.getJSONArray("SELECTED_SVCS").getJSONObject(0).getString("SVC_NAME"));
        } finally {
            saved.delete();
        }
    }

    @Test
    void editedConfigurationFillsTheStepsAndIsSavedAgain() throws Exception {
        File file = savedConfig("jobs-edit.ec");
        try (WizardHarness wizard = new WizardHarness()) {
            click(wizard.button(RB.getString("EDIT_TASK_LABEL")));
            clickLater(wizard.button(RB.getString("SELECT_FILE")));
            choose(file);
            click(wizard.ui.next);
            wizard.waitForText(RB.getString("PAGE_STEP1"));
            // Fields are found by position among the showing text fields: index 0 is the serial, 2
            // the port.
            assertEquals(String.valueOf(port), waitFor(() -> showing(wizard.ui, javax.swing.JTextField.class).get(2).getText()));
            assertEquals(SERIAL, showing(wizard.ui, javax.swing.JTextField.class).get(0).getText());

            click(wizard.ui.testConn);
            waitFor(() -> wizard.ui.next.isEnabled());
            click(wizard.ui.next);
            wizard.waitForText(RB.getString("PAGE_STEP2"));
            JCheckBox alarms = (JCheckBox) wizard.button("cfg-alarms.csv");
            // The service saved in the file comes back ticked through its SVC_ID; the other does
            // not.
            assertTrue(alarms.isSelected());
            assertFalse(((JCheckBox) wizard.button("cfg-events.txt")).isSelected());
            click(wizard.button("cfg-events.txt"));
            click(wizard.ui.next);
            wizard.waitForText(RB.getString("PAGE_STEP3"));

            clickLater(wizard.button(RB.getString("SAVE")));
            answer("jobs-edit.ec");
            wizard.waitForText(RB.getString("MSG_PAGE4_CONFIG_SAVED"));
            JSONObject config = new JSONObject(TEAV.decryptText(Files.readAllLines(file.toPath()).get(0)));
            // Saving from the edit flow writes TASK_TYPE 1001, not the 1000 the file started with,
            // and both ticked services.
            assertEquals(1001, config.getInt("TASK_TYPE"));
            assertEquals(2, config.getJSONArray("SELECTED_SVCS").length());
        } finally {
            file.delete();
        }
    }

    @Test
    void wsClientDownloadsTheSelectedServicesAndLogs() throws Exception {
        File config = savedConfig("jobs-run.ec");
        File download = new File(DataExportWizardUtil.getExportResource(), "cfg-alarms.csv");
        // The FileHandler in main needs the logs directory to exist.
        new File("logs").mkdirs();
        // One second of slack so a log file whose modification time is rounded down still counts
        // as this run's.
        long start = System.currentTimeMillis() - 1000;
        try {
            WSClient.main(new String[] { "jobs-run.ec" });

            assertArrayEquals(Files.readAllBytes(gmsFolder.resolve("cfg-alarms.csv")), Files.readAllBytes(download.toPath()));
            // Only the selected service is downloaded.
            assertFalse(new File(DataExportWizardUtil.getExportResource(), "cfg-events.txt").exists());
            File[] logs = new File("logs").listFiles((dir, n) -> n.startsWith("wsclient_") && n.endsWith(".log")
                && new File(dir, n).lastModified() >= start);
            assertEquals(1, logs.length);
            String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
            // (?s) lets .* run across lines; the date pattern checks the bracketed prefix written
            // by the log formatter.
            assertTrue(log.matches("(?s)\\[\\d\\d/\\d\\d/\\d{4} .*INFO: HTTP Response Code - 200.*"), log);
        } finally {
            config.delete();
            download.delete();
        }
    }
}
