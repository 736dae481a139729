package com.dalvivik.ws.export;

import static com.dalvivik.ws.export.WizardHarness.*;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The checks that Step 1, 2 and 3 make before the wizard goes on. */
class WizardErrorPathsTest extends GmsStandInTest {

    @TempDir
    static Path emptyFolder, otherKeyFolder;

    @BeforeAll
    static void writeExport() throws Exception {
        Files.write(gmsFolder.resolve("alarms.csv"), new byte[] { 1 });
    }

    /** Presses Test Connectivity and waits for the message; Next stays off. */
    static void expect(WizardHarness wizard, String message) throws Exception {
        click(wizard.ui.testConn);
        wizard.waitForText(message);
        assertFalse(wizard.ui.next.isEnabled());
    }

    @Test
    void step2FieldLeftEmptyGivesItsMessage() throws Exception {
        String[] values = { SERIAL, "127.0.0.1", String.valueOf(port), USER };
        String[] keys = { "MSG_PAGE2_NOSERIAL", "MSG_PAGE2_NOIP", "MSG_PAGE2_NOPORT", "MSG_PAGE2_NOUSERNAME", "MSG_PAGE2_NOPASSWD" };
        try (WizardHarness wizard = new WizardHarness()) {
            click(wizard.ui.next);
            wizard.waitForText(RB.getString("PAGE_STEP1"));
            for (int i = 0; i < keys.length; i++) {
                expect(wizard, RB.getString(keys[i]));
                if (i < values.length) {
                    String[] one = new String[i + 1];
                    one[i] = values[i];
                    wizard.fill(one);
                }
            }
        }
    }

    @Test
    void step2ConnectivityFailuresGiveTheirMessages() throws Exception {
        int emptyPort = freePort(), untrustedPort = freePort();
        Process emptyGms = startGms(emptyPort, emptyFolder.toFile(), null);
        Process untrustedGms = startGms(untrustedPort, gmsFolder.toFile(), otherKeyFolder.toFile());
        try (WizardHarness wizard = new WizardHarness()) {
            click(wizard.ui.next);
            wizard.waitForText(RB.getString("PAGE_STEP1"));
            wizard.fill(SERIAL, "127.0.0.1", String.valueOf(port), USER, "wrong");
            expect(wizard, RB.getString("MSG_PAGE2_WS401"));
            // a server whose certificate is not in the trust store is not talked to
            wizard.fill(null, null, String.valueOf(untrustedPort), null, PASSWORD);
            expect(wizard, RB.getString("MSG_PAGE2_CONNECT_TIMEOUT"));
            wizard.fill("OTHER-SERIAL", null, String.valueOf(port));
            expect(wizard, RB.getString("MSG_PAGE2_WS404"));
            wizard.fill(SERIAL, null, String.valueOf(emptyPort));
            expect(wizard, "No export service is available");
            emptyGms.destroy();
            emptyGms.waitFor();
            expect(wizard, RB.getString("MSG_PAGE2_CONNECT_TIMEOUT"));
        } finally {
            emptyGms.destroy();
            untrustedGms.destroy();
        }
    }

    @Test
    void step3WithNothingTickedGivesItsMessage() throws Exception {
        try (WizardHarness wizard = new WizardHarness()) {
            wizard.toStep3(port);
            click(wizard.ui.next);
            wizard.waitForText(RB.getString("MSG_PAGE3_NOSERVICE"));
            wizard.waitForText(RB.getString("PAGE_STEP2"));
        }
    }

    @Test
    void previousFromStep3AsksForTestConnectivityAgain() throws Exception {
        try (WizardHarness wizard = new WizardHarness()) {
            wizard.toStep3(port);
            click(wizard.ui.prev);
            wizard.waitForText(RB.getString("PAGE_STEP1"));
            assertFalse(wizard.ui.next.isEnabled());
            click(wizard.ui.testConn);
            assertTrue(waitFor(() -> wizard.ui.next.isEnabled()));
        }
    }

    @Test
    void editWithNoFileGivesItsMessage() throws Exception {
        try (WizardHarness wizard = new WizardHarness()) {
            click(wizard.button(RB.getString("EDIT_TASK_LABEL")));
            click(wizard.ui.next);
            wizard.waitForText(RB.getString("MSG_PAGE1_NOFILENAME"));
            wizard.waitForText(RB.getString("PAGE_STEP0"));
        }
    }
}
