/*
 * Tests UnzipTools.unZip with zips built in memory, and records every listener callback as a
 * string in reports. The first test unpacks nested folders and files. It then shows that the
 * rewrite flag decides whether a file already on disk is overwritten. The second test shows that
 * an entry whose path climbs out of the target folder is refused: nothing is written and one
 * failure is reported.
 */
package base.ymz.base.tools;

import com.rallalia.base.listener.IUnzipFilesListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UnzipToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * JUnit creates a new instance for each test method, so reports starts empty and
     * reports.get(0) is that test's first callback.
     */
    private final List<String> reports = new ArrayList<>();
    private final IUnzipFilesListener listener = new IUnzipFilesListener() {
        @Override
        public void UnzipSuccess(boolean isSuccess, String descDir) {
            reports.add("success " + descDir);
        }

        @Override
        public void UnzipFailed(boolean isSuccess, String errorMsg) {
            reports.add("failed " + errorMsg);
        }
    };

    /** A zip of the given entries: a name ending in '/' is a folder, else it is followed by its text. */
    private static ByteArrayInputStream zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // A file name must be followed by its text, because ++i consumes that text. For
            // example, zip("res/", "a.txt", "x") gives a folder plus one file, the folder taking
            // one slot and the file two.
            for (int i = 0; i < entries.length; i++) {
                out.putNextEntry(new ZipEntry(entries[i]));
                if (!entries[i].endsWith("/")) {
                    out.write(entries[++i].getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void unpacksFoldersAndFilesKeepingExistingFilesUnlessRewriting() throws Exception {
        File dir = new File(tmp.getRoot(), "out");
        // The folder out does not exist yet, so unZip has to create it. It must also create
        // lib/x/, which has no folder entry of its own.
        UnzipTools.unZip(zip("res/", "res/a.txt", "new a", "b.txt", "new b", "lib/x/c.txt", "new c"), dir.getPath(), false, listener);
        assertEquals("new a", read(new File(dir, "res/a.txt")));
        assertEquals("new c", read(new File(dir, "lib/x/c.txt")));
        assertEquals("new b", read(new File(dir, "b.txt")));
        assertEquals("success " + dir.getPath(), reports.get(0));

        // b.txt now differs from what the zip holds, so the next two calls show what the rewrite
        // flag decides.
        Files.write(new File(dir, "b.txt").toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        UnzipTools.unZip(zip("b.txt", "newer"), dir.getPath(), false, listener);
        assertEquals("kept", read(new File(dir, "b.txt")));
        UnzipTools.unZip(zip("b.txt", "newer"), dir.getPath(), true, listener);
        assertEquals("newer", read(new File(dir, "b.txt")));
    }

    @Test
    public void anEntryLeadingOutsideTheFolderWritesNothingAndFails() throws Exception {
        File dir = new File(tmp.getRoot(), "out");
        UnzipTools.unZip(zip("../x.txt", "escaped"), dir.getPath(), true, listener);
        // Without the check, ../x.txt would land in tmp's root, next to out.
        assertFalse(new File(tmp.getRoot(), "x.txt").exists());
        // Exactly one report is expected: the failure, with no success report after it.
        assertEquals(1, reports.size());
        assertTrue(reports.get(0), reports.get(0).startsWith("failed Zip entry is outside of the target dir"));
    }
}
