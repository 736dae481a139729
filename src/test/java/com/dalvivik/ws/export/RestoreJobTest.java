package com.dalvivik.ws.export;

import static com.dalvivik.ws.export.WizardHarness.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

/** Restore: a backup chosen on Step 1 is uploaded to the GMS stand-in from Step 4. */
class RestoreJobTest extends GmsStandInTest {

    /** Chooses the backup on Step 1, fills Step 2 and presses Upload on Step 4 (Step 3 is skipped). */
    static void upload(File backup, String password, String expected) throws Exception {
        try (WizardHarness wizard = new WizardHarness()) {
            click(wizard.button(RB.getString("RESTORE_TASK_LABEL")));
            clickLater(wizard.button(RB.getString("SELECT_FILE")));
            choose(backup);
            click(wizard.ui.next);
            wizard.waitForText(RB.getString("PAGE_STEP1"));
            wizard.fill(null, "127.0.0.1", String.valueOf(port), USER, password);
            click(wizard.ui.testConn);
            wizard.waitForText(RB.getString("PAGE_STEP3"));
            AbstractButton upload = waitFor(() -> showing(wizard.ui, AbstractButton.class).stream()
                .filter(b -> b.getAction() == wizard.ui.getRestoreAction()).findFirst().orElse(null));
            click(upload);
            wizard.waitForText(RB.getString(expected));
        }
    }

    @Test
    void uploadSendsTheBackupOrSaysItFailed() throws Exception {
        File backup = new File(DataExportWizardUtil.getExportResource(), "restore-test.zip");
        Files.write(backup.toPath(), new byte[] { 'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
        File stored = gmsFolder.resolve("uploads").resolve("restore-test.zip").toFile();
        try {
            upload(backup, "wrong", "MSG_PAGE4_RESTORE_FAIL");
            assertFalse(stored.exists());

            upload(backup, PASSWORD, "MSG_PAGE4_RESTORE_SUCCESS");
            assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(stored.toPath()));
        } finally {
            backup.delete();
        }
    }
}
