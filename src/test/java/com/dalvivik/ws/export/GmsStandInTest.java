package com.dalvivik.ws.export;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/** Test helper: one GMS stand-in for the test class, on a free port, serving the files in gmsFolder. */
abstract class GmsStandInTest {

    @TempDir
    static Path gmsFolder;
    static Process gms;
    static int port;

    @BeforeAll
    static void start() throws Exception {
        port = WizardHarness.freePort();
        gms = WizardHarness.startGms(port, gmsFolder.toFile(), null);
    }

    @AfterAll
    static void stop() {
        gms.destroy();
    }
}
