/*
 * Drives the zip module through Jsb.sync as the engine would. A JSON request naming module,
 * function and data gets an immediate answer code, while extraction runs on another thread. That
 * thread reports back through zip.OnExtractUpdated calls written to the CocosJS log, each carrying
 * the request id and a JSON update whose status ends at 3, 4 or 5. updatesUntilEnd collects those
 * reports in order, and a named pipe holds the worker mid-write so a cancel can be tested at a
 * known point.
 */
package com.gg.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class JsbTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static int code(String answer) throws Exception {
        return new JSONObject(answer).getInt("code");
    }

    private static String call(String function, JSONObject data) throws Exception {
        return Jsb.sync(new JSONObject().put("module", "zip").put("function", function).put("data", data).toString());
    }

    private File zip(String... namesAndTexts) throws Exception {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return file;
    }

    /** Runs the game thread until an update with a final status (3, 4 or 5) reaches the engine. */
    private static List<JSONObject> updatesUntilEnd(String id) throws Exception {
        List<JSONObject> updates = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // The whole log is rescanned on each pass, so the list is rebuilt rather than appended
            // to and always holds every update for this id in order.
            updates.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CocosJS")) {
                if (item.msg.contains("zip.OnExtractUpdated") && item.msg.contains("\"" + id + "\"")) {
                    // The update is the text between the first backtick-comma-space-backtick and
                    // the last backtick; the replaces undo the escaping of backtick, dollar and
                    // backslash inside it.
                    String json = item.msg.substring(item.msg.indexOf("`, `") + 4, item.msg.lastIndexOf('`'));
                    updates.add(new JSONObject(json.replace("\\`", "`").replace("\\$", "$").replace("\\\\", "\\")));
                }
            }
            // Only the latest update decides; while it is not final the loop keeps polling every
            // 10 ms for up to 10 seconds.
            if (!updates.isEmpty() && updates.get(updates.size() - 1).getInt("status") >= 3) {
                return updates;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no final update for " + id);
    }

    @Test
    public void unknownModuleAndFunctionAreRefused() throws Exception {
        // The expected codes are 102 for an unknown module, 103 for an unknown function in zip,
        // and 104 for extract_async given only an id.
        assertEquals(102, code(Jsb.sync("{\"module\":\"nope\",\"function\":\"x\"}")));
        assertEquals(103, code(call("nope", new JSONObject())));
        assertEquals(104, code(call("extract_async", new JSONObject().put("id", "a"))));
    }

    @Test
    public void extractsThroughTheBridgeAndReportsDone() throws Exception {
        File archive = zip("dir/a.txt", "hello", "b.txt", "world");
        File dest = new File(tmp.getRoot(), "out");
        JSONObject request = new JSONObject().put("id", "ok").put("zip_file_abs_path", archive.getPath())
                .put("zip_dest_dir_abs_path", dest.getPath()).put("zip_uncompressed_bytes", 10)
                .put("remove_zip_dest_dir_before_extract", true).put("delete_zip_after_extract", true);
        // 10 matches the two five-byte entries and is what the final update reports as
        // extracted_Bytes.
        assertEquals(1, code(call("extract_async", request)));

        List<JSONObject> updates = updatesUntilEnd("ok");
        assertEquals(1, updates.get(0).getInt("status"));
        JSONObject done = updates.get(updates.size() - 1);
        assertEquals(3, done.getInt("status"));
        assertEquals(10, done.getLong("extracted_Bytes"));
        assertEquals("hello", new String(Files.readAllBytes(new File(dest, "dir/a.txt").toPath()), "UTF-8"));
        assertTrue(!archive.exists());
        assertEquals(1, code(call("release", new JSONObject().put("id", "ok"))));
        assertEquals(1, code(call("release_all", new JSONObject())));
    }

    @Test
    public void escapingEntryAndMissingZipEndInError() throws Exception {
        File dest = new File(tmp.getRoot(), "safe");
        call("extract_async", new JSONObject().put("id", "slip").put("zip_file_abs_path", zip("../evil.txt", "x").getPath())
                .put("zip_dest_dir_abs_path", dest.getPath()));
        List<JSONObject> slip = updatesUntilEnd("slip");
        // An entry named ../evil.txt would resolve outside dest, so the run ends with status 5 and
        // nothing is written beside dest.
        assertEquals(5, slip.get(slip.size() - 1).getInt("status"));
        assertTrue(slip.get(slip.size() - 1).getString("err_msg").contains("traversal"));
        assertTrue(!new File(tmp.getRoot(), "evil.txt").exists());

        call("extract_async", new JSONObject().put("id", "missing").put("zip_file_abs_path", new File(tmp.getRoot(), "none.zip").getPath())
                .put("zip_dest_dir_abs_path", dest.getPath()));
        List<JSONObject> missing = updatesUntilEnd("missing");
        assertTrue(missing.get(missing.size() - 1).getString("err_msg").contains("does not exist"));
    }

    /** Whether the extracting thread is inside a write, where a full pipe holds it. */
    private static boolean extractorWrites() {
        // Every live thread is scanned: the top frame must be writeBytes and some frame must be in
        // app.zip.ZipExtractor, so a write from any other class does not count.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            if (stack.length > 0 && stack[0].getMethodName().equals("writeBytes")
                    && Arrays.stream(stack).anyMatch(f -> f.getClassName().equals("app.zip.ZipExtractor"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The archive's first entry is written into a named pipe, which holds the worker until the
     * test reads: a cancel reaches it before it runs or while it copies, whatever the timing.
     */
    @Test
    public void cancelEndsARunningOrJustStartedExtractionAndTheIdRunsAgain() throws Exception {
        File dest = tmp.newFolder("held");
        File pipe = new File(dest, "pipe");
        // mkfifo must exist on the host; a zero exit status means a named pipe now sits where the
        // first entry, also called pipe, will be written.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        JSONObject id = new JSONObject().put("id", "held");
        // The first entry is 1 << 22 = 4,194,304 bytes of x, more than the pipe can buffer,
        // followed by a small c.txt that must never appear after a cancel.
        JSONObject request = new JSONObject(id.toString()).put("zip_dest_dir_abs_path", dest.getPath())
                .put("zip_file_abs_path", zip("pipe", new String(new char[1 << 22]).replace('\0', 'x'), "c.txt", "end").getPath());

        // Cancelled just after the start: an opening for reading and writing never blocks, and
        // frees a worker that may wait for a reader.
        call("extract_async", request);
        call("cancel", id);
        try (RandomAccessFile unblock = new RandomAccessFile(pipe, "rw")) {
            List<JSONObject> updates = updatesUntilEnd("held");
            assertEquals(4, updates.get(updates.size() - 1).getInt("status"));
        }

        // Cancelled while the worker waits inside a write to the full pipe (a 4 MiB entry outgrows any pipe); it stops
        // within a buffer or two.
        ShadowLog.clear();
        // The log was cleared first because updatesUntilEnd scans every line for this id, and the
        // first run's status 4 would otherwise end the next wait at once.
        call("extract_async", request);
        long drained = 0;
        // Opening the read end blocks until the worker opens the pipe for writing.
        try (InputStream in = new FileInputStream(pipe)) {
            long deadline = System.currentTimeMillis() + 10000;
            // Waits until at least 64 KiB sit unread and the worker is inside a write, so the
            // cancel arrives while the full pipe holds it.
            while (in.available() < 65536 || !extractorWrites()) {
                assertTrue(System.currentTimeMillis() < deadline);
                Thread.sleep(5);
            }
            call("cancel", id);
            byte[] buffer = new byte[8192];
            // Reading to end of stream lets the worker finish its pending write and close the
            // pipe; the total stays under 4 MiB only if it stopped early.
            for (int n; (n = in.read(buffer)) != -1; ) {
                drained += n;
            }
        }
        List<JSONObject> updates = updatesUntilEnd("held");
        assertEquals(4, updates.get(updates.size() - 1).getInt("status"));
        assertTrue(drained < (1 << 22));
        assertFalse(new File(dest, "c.txt").exists());

        ShadowLog.clear();
        // With the pipe deleted, the entry goes to an ordinary file, so the same id that was
        // cancelled twice now runs to status 3 with all 4 MiB written.
        assertTrue(pipe.delete());
        call("extract_async", request);
        updates = updatesUntilEnd("held");
        assertEquals(3, updates.get(updates.size() - 1).getInt("status"));
        assertEquals(1 << 22, new File(dest, "pipe").length());
        assertEquals(1, code(call("release", id)));
    }
}
