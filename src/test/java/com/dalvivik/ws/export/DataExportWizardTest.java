package com.dalvivik.ws.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Start: the wizard opens its frame on Step 1. */
class DataExportWizardTest {

    @Test
    void initOpensTheFrameOnStep1() throws Exception {
        try (WizardHarness wizard = new WizardHarness()) {
            assertEquals("Data Export Wizard 7.2", wizard.ui.getFrame().getTitle());
            wizard.waitForText("Step 1. Select a Task");
            assertTrue(wizard.ui.next.isEnabled());
        }
    }
}
