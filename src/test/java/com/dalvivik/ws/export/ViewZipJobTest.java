package com.dalvivik.ws.export;

import static com.dalvivik.ws.export.WizardHarness.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** View a zip: View Files lists the entries in the Archive Viewer, and Extract Archive unpacks them. */
class ViewZipJobTest {

    @TempDir
    Path extractDir;

    @Test
    void viewFilesListsTheEntriesAndExtractArchiveUnpacksThem() throws Exception {
        byte[][] contents = { "first entry".getBytes(StandardCharsets.UTF_8), new byte[5000] };
        String[] names = { "a.txt", "dir/b.bin" };
        File zip = new File(DataExportWizardUtil.getExportResource(), "view-test.zip");
        File broken = new File(DataExportWizardUtil.getExportResource(), "view-broken.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < names.length; i++) {
                out.putNextEntry(new ZipEntry(names[i]));
                out.write(contents[i]);
            }
        }
        try (WizardHarness wizard = new WizardHarness(); ZipFile zipFile = new ZipFile(zip)) {
            click(wizard.button(RB.getString("VIEWZIP_TASK_LABEL")));
            assertFalse(wizard.ui.next.isEnabled());
            clickLater(wizard.button(RB.getString("SELECT_ZIP_FILE")));
            choose(zip);
            click(wizard.button(RB.getString("VIEW_FILES")));

            JTable table = waitFor(() -> {
                JTable t = inWindows(JTable.class);
                return t != null && t.getRowCount() == 2 ? t : null;
            });
            for (int i = 0; i < names.length; i++) {
                assertEquals(names[i], table.getValueAt(i, 1));
                assertEquals(String.valueOf(zipFile.getEntry(names[i]).getCompressedSize()), table.getValueAt(i, 2));
            }

            java.awt.Container viewer = (java.awt.Container) table.getTopLevelAncestor();
            clickLater(showing(viewer, AbstractButton.class).get(0));
            choose(extractDir.toFile());
            waitFor(() -> showing(viewer, JLabel.class).stream().anyMatch(l -> "Zip Archive Unpacked".equals(l.getText())));
            for (int i = 0; i < names.length; i++) {
                assertArrayEquals(contents[i], Files.readAllBytes(extractDir.resolve(names[i])));
            }

            // an entry that can't be written is reported, not the archive as unpacked
            File blocked = Files.createDirectories(extractDir.resolve("blocked").resolve("a.txt")).toFile().getParentFile();
            clickLater(showing(viewer, AbstractButton.class).get(0));
            choose(blocked);
            waitFor(() -> showing(viewer, JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).startsWith("Error unzipping file")));

            // a file that is not a zip is reported, and the program goes on
            Files.write(broken.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
            clickLater(wizard.button(RB.getString("SELECT_ZIP_FILE")));
            choose(broken);
            click(wizard.button(RB.getString("VIEW_FILES")));
            dismiss("Error occured");
            assertTrue(wizard.ui.viewfiles.isVisible());
        } finally {
            zip.delete();
            broken.delete();
        }
    }
}
