/*
 * Unpacks a ZIP file into a directory, reporting state changes and throttled byte counts to a
 * listener. start clears a leftover cancel and queues extract on the shared pool; extract checks
 * its inputs, optionally empties the destination, then streams each entry through name, ratio,
 * size and path checks before writing it. The state field is shared across threads: reset marks a
 * cancel that the copy loop polls, and every report passes through the synchronized
 * notifyListener, which also records the state.
 */
package app.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.util.BackgroundExecutor;
import app.util.Logger;

public class ZipExtractor {

    /**
     * status is one of the state codes and error is set only for ERROR reports; plain state
     * reports pass zero for both byte counts, while progress and DONE carry the expected total and
     * the bytes written.
     */
    public interface ProgressListener {
        void onProgress(int status, String error, long totalBytes, long read);
    }

    // Extraction states reported to the listener
    private static final int STATE_IDLE = 0;
    private static final int STATE_STARTED = 1;
    private static final int STATE_PROGRESS = 2;
    private static final int STATE_DONE = 3;
    private static final int STATE_CANCELLED = 4;
    private static final int STATE_ERROR = 5;

    private static final int BUFF_SIZE = 8192;

    /**
     * The caller's expected uncompressed total; only passed through in reports, never compared
     * with the bytes actually written.
     */
    private final long uncompressedBytes;

    private final File zipFile;

    private final File destDir;

    private final boolean removeDestDirBeforeExtract;

    private final boolean deleteZipAfterExtract;

    /**
     * Written under the lock by notifyListener, reset and start, but read without it in extract's
     * copy loop; volatile lets a cancel from another thread show there at the next poll.
     */
    private volatile int state = STATE_IDLE;

    private long lastProgressTime;

    private final ProgressListener listener;

    //Compression ratio threshold for ZIP Bomb detection
    // e:g MAX_COMPRESSION_RATIO = 1000.0 => 1000：1 
    private static final double MAX_COMPRESSION_RATIO = 1000.0;
    /**
     * 2 * 1024 * 1024 * 1024 is 2147483648, one past the int maximum, so the L keeps the product
     * in long.
     */
    private static final long MAX_FILE_SIZE = 2L * 1024 * 1024 * 1024; // 2gb

    public ZipExtractor(String srcZipPath, String destDirPath, long uncompressedBytes, boolean removeDestDirBeforeExtract, boolean deleteZipAfterExtract, ProgressListener listener) {
        this(new File(srcZipPath), new File(destDirPath), uncompressedBytes, removeDestDirBeforeExtract, deleteZipAfterExtract, listener);
    }

    public ZipExtractor(File zipFile, File destDir, long uncompressedBytes, boolean removeDestDirBeforeExtract, boolean deleteZipAfterExtract, ProgressListener listener) {
        this.zipFile = zipFile;
        this.destDir = destDir;
        this.uncompressedBytes = uncompressedBytes;
        this.removeDestDirBeforeExtract = removeDestDirBeforeExtract;
        this.deleteZipAfterExtract = deleteZipAfterExtract;
        this.lastProgressTime = 0L;
        this.listener = listener;
    }

    private void notifyState(int state) {
        notifyStateWithMessage(state, null);
    }

    /**
     * Anything already at the path counts as success; otherwise mkdirs makes it with any missing
     * parents, and a false return becomes an IOException.
     */
    private void createDirectory(File directory) throws IOException {
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Cannot create directory: " + directory.getPath());
        }
    }

    /**
     * Refuses an entry unless its canonical path lies strictly inside targetDir. Example: target
     * /data/out with entry a/../../x resolves to /data/x and is refused; the added separator also
     * refuses a sibling such as /data/outside and the target itself. The File returned is the
     * plain joined path, not the canonical one.
     */
    private File resolveEntry(File targetDir, ZipEntry entry) throws IOException {
        String entryName = entry.getName();
        File outputFile = new File(targetDir, entryName);

        String canonicalOutputPath = outputFile.getCanonicalPath();
        String canonicalTargetDir = targetDir.getCanonicalPath();

        if (!canonicalOutputPath.startsWith(canonicalTargetDir + File.separator)) {
            throw new IOException(String.format("Path traversal attempt blocked: %s -> %s",
                    entryName, canonicalOutputPath));
        }

        return outputFile;
    }

    // Reports progress at most once every 24 ms
    private void reportProgressThrottled(long totalBytes, long read) {
        long now = System.currentTimeMillis();
        // Example: after a report at 1000 ms, a call at 1020 is dropped and one at 1024 goes out.
        // Dropped counts are not replayed; DONE carries the final total.
        if (now - lastProgressTime < 24) {
            return;
        }
        lastProgressTime = now;
        notifyListener(STATE_PROGRESS, null, totalBytes, read);
    }

    /**
     * The listener runs while the lock is held, so a slow listener also holds up reset and start
     * until it returns.
     */
    private synchronized void notifyListener(int state, String error, long totalBytes, long read) {
        // A cancel stands until the run reports it: a start or progress report after it is dropped.
        if (this.state == STATE_CANCELLED && (state == STATE_STARTED || state == STATE_PROGRESS)) {
            return;
        }
        // A report that gets past the check, including DONE, ERROR and CANCELLED, overwrites a
        // cancel; extract reads this value to spot a busy run or a cancel.
        this.state = state; 
        if (listener != null) {
            listener.onProgress(this.state, error, totalBytes, read);
        }
    }

    private void validateEntry(ZipEntry entry) throws IOException {
        String entryName = entry.getName();

        if (entryName == null || entryName.trim().isEmpty()) {
            throw new IOException("Invalid ZIP entry: null or empty name");
        }

        if (entryName.startsWith("/") || entryName.startsWith("\\")) {
            throw new IOException("Absolute path not allowed: " + entryName);
        }

        // Windows
        if (entryName.matches("^[A-Za-z]:[/\\\\].*")) {
            // Reached for a letter, colon and slash or backslash, such as C:/x or c:\x; a bare C:x
            // does not match.
            throw new IOException("Drive path not allowed: " + entryName);
        }

        if (entryName.indexOf('\0') != -1) {
            throw new IOException("Null byte in path: " + entryName);
        }

        // Either size is -1 when unknown, which is common when a stream's local header defers
        // sizes; the ratio check then does not run.
        long compressedSize = entry.getCompressedSize();
        long uncompressedSize = entry.getSize();

        if (compressedSize > 0 && uncompressedSize > 0) {
            // Example: 10,000,000 bytes stored in 5,000 gives 2000.0, over 1000, so the entry is
            // refused.
            double ratio = (double) uncompressedSize / compressedSize;
            if (ratio > MAX_COMPRESSION_RATIO) {
                throw new IOException(String.format(Locale.US,
                        "Suspicious compression ratio (%.1f:1): %s",
                        ratio, entryName));
            }
        }

        // An unknown size (-1) passes this check; the copy holds the bytes written to the limit.
        if (entry.getSize() > MAX_FILE_SIZE) {
            throw new IOException("File too large (>2GB): " + entryName);
        }
    }

    /**
     * Only marks the run cancelled, with no report; a running extract notices at its next poll and
     * reports CANCELLED itself. On an idle extractor the mark stays until start clears it. Zeroing
     * the timestamp lets the next run's first progress report through.
     */
    public synchronized void reset() {
        this.state = STATE_CANCELLED;
        lastProgressTime = 0L;
    }

    /**
     * Deletes children before their directory, because File.delete refuses a non-empty directory;
     * the first failure aborts with an IOException, leaving earlier deletions done. A path that
     * doesn't exist is not an error.
     */
    public void deleteRecursively(File target) throws IOException {
        if (!target.exists())
            return;
        if (target.isDirectory()) {
            File[] children = target.listFiles();
            if (children == null) {
                throw new IOException("Cannot list directory: " + target.getAbsolutePath());
            }
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (!target.delete()) {
            throw new IOException("Failed to delete: " + target.getAbsolutePath());
        }
    }

    private void notifyStateWithMessage(int state, String error) {
        notifyListener(state, error, 0L, 0L);
    }

    public synchronized void start() {
        // A cancel left by an earlier run is cleared here, on the caller's thread, so a cancel sent
        // after this call stands even before the worker runs.
        if (state == STATE_CANCELLED) {
            state = STATE_IDLE;
        }
        // Each call queues its own run on the shared pool; if a run is still going, the new one
        // reports ERROR instead of extracting.
        BackgroundExecutor.executor.execute(this::extract);
    }

    /**
     * Runs on whatever thread calls it and blocks until the archive is finished; it ends by
     * reporting ERROR, CANCELLED or DONE.
     */
    public void extract() {
        // Refuses a second run while one is reported as STARTED or PROGRESS. The check and the
        // start are one step, so two runs started together can't both pass.
        synchronized (this) {
            if (state == STATE_STARTED || state == STATE_PROGRESS) {
                notifyStateWithMessage(STATE_ERROR, "ZIP extraction is in progress: " + zipFile.getPath());
                return;
            }

            notifyState(STATE_STARTED);
        }
        // A cancel sent before the worker ran dropped STARTED; the run ends before touching files.
        if (state == STATE_CANCELLED) {
            notifyState(STATE_CANCELLED);
            return;
        }

        if (zipFile == null) {
            notifyStateWithMessage(STATE_ERROR, "Zip file object is null.");
            return;
        }

        if (destDir == null) {
            notifyStateWithMessage(STATE_ERROR, "Destination file object is null.");
            return;
        }

        if (!zipFile.exists()) {
            notifyStateWithMessage(STATE_ERROR, "ZIP file does not exist: " + zipFile.getPath());
            return;
        }

        if (!zipFile.canRead()) {
            notifyStateWithMessage(STATE_ERROR, "Cannot read ZIP file: " + zipFile.getPath());
            return;
        }

        if (zipFile.length() <= 0) {
            notifyStateWithMessage(STATE_ERROR, "Invalid ZIP file size: " + zipFile.getPath());
            return;
        }

        // Runs before the archive is opened, so the old contents are gone even when extraction
        // then fails.
        if (removeDestDirBeforeExtract && destDir.exists()) {
            try {
                deleteRecursively(destDir);
            } catch (Exception e) {
                notifyStateWithMessage(STATE_ERROR, String.format(Locale.US,
                        "Cannot delete destination directory: %s due to: %s",
                        destDir.getPath(), e.getMessage()));
                return;
            }
        }

        if (!destDir.exists()) {
            if (!destDir.mkdirs()) {
                notifyStateWithMessage(STATE_ERROR, "Cannot create destination directory: " + destDir.getPath());
                return;
            }
        }

        if (!destDir.canWrite()) {
            notifyStateWithMessage(STATE_ERROR, "Destination directory is not writable: " + destDir.getPath());
            return;
        }

        reportProgressThrottled(uncompressedBytes, 0L);

        // Any IOException from the stream, from validateEntry or from resolveEntry jumps to the
        // catch at the end, ending the run with ERROR; files already written stay.
        try (FileInputStream fis = new FileInputStream(zipFile);
                ZipInputStream zis = new ZipInputStream(fis)) {

            ZipEntry entry;
            byte[] buffer = new byte[BUFF_SIZE];
            long totalBytesRead = 0;

            while ((entry = zis.getNextEntry()) != null) {
                // A cancel seen here stops before the next entry is validated or opened.
                if (state == STATE_CANCELLED) {
                    break;
                }

                validateEntry(entry);

                File outputFile = resolveEntry(destDir, entry);
                String entryName = entry.getName();

                if (entry.isDirectory()) {
                    createDirectory(outputFile);
                } else {
                    File parentDir = outputFile.getParentFile();
                    if (parentDir != null && !parentDir.exists()) {
                        createDirectory(parentDir);
                    }

                    // FileOutputStream truncates an existing file, so a name repeated later in the
                    // archive overwrites the earlier content.
                    try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                        int bytesRead;
                        // The size limit also holds for the bytes written, whatever size the
                        // entry declared.
                        long entryBytes = 0;
                        while ((bytesRead = zis.read(buffer)) != -1) {
                            // A cancel mid-entry leaves that file partly written; the check after
                            // closeEntry then ends the outer loop.
                            if (state == STATE_CANCELLED) {
                                break;
                            }
                            entryBytes += bytesRead;
                            // Example: an entry that declared -1 but inflates past 2147483648
                            // bytes fails on the buffer that crosses the limit, before that buffer
                            // is written.
                            if (entryBytes > MAX_FILE_SIZE) {
                                throw new IOException("File too large (>2GB): " + entryName);
                            }

                            fos.write(buffer, 0, bytesRead);
                            totalBytesRead += bytesRead;

                            reportProgressThrottled(uncompressedBytes, totalBytesRead);
                        }
                    }
                }

                zis.closeEntry();

                if (state == STATE_CANCELLED) {
                    break;
                }
            }

            if (state == STATE_CANCELLED) {
                notifyState(STATE_CANCELLED);
                return;
            }

            // DONE reports the bytes really written, which may differ from the expected total.
            notifyListener(STATE_DONE, null, uncompressedBytes, totalBytesRead);
            if (deleteZipAfterExtract) {
                try {
                    zipFile.delete();
                } catch (Exception e) {
                    Logger.logMessage(e, "Cannot delete zip file: " + zipFile.getPath());
                }
            }
        } catch (Exception e) {
            notifyStateWithMessage(STATE_ERROR, "Extraction interrupted: " + e.getMessage());
        }
    }

}
