/*
 * Serves bridge calls that start, cancel and release ZIP extractions, each held in a static map
 * under a caller-chosen id. An extractor's listener turns every report into a zip.OnExtractUpdated
 * call to Jsb.callTs tagged with the id. A repeat extract_async with a known id restarts the
 * existing extractor with its first paths and flags, ignoring the new ones. A call lacking a
 * required field gets the default builder back; a handled one gets a builder made with 1.
 */
package app.zip;

import android.text.TextUtils;

import app.bridge.CallMessage;
import app.util.JsonBuilders;

import com.gg.hp.BridgeModule;
import com.gg.hp.Jsb;
import com.gg.hp.JsbResponse;

import java.util.HashMap;

public class ZipModule extends BridgeModule {

    /**
     * A plain HashMap with no locking; an entry lives until release or release_all removes it.
     */
    private static final HashMap<String, ZipExtractor> extractors = new HashMap<>();


    private static void sendProgressUpdate(String id, int status, String error, long totalBytes, long read) {
        JsonBuilders.JsonBuilder dataBuilder = JsonBuilders.builder().putString("id", id).put("status", status);
        // err_msg is added only when the report has an error, which the extractor sets just for
        // ERROR.
        if (!TextUtils.isEmpty(error)) {
            dataBuilder.putString("err_msg", error);
        }
        dataBuilder.put("total_bytes", totalBytes);
        dataBuilder.put("extracted_Bytes", read);
        Jsb.callTs("zip.OnExtractUpdated", dataBuilder.build());
    }

    @Override
    public JsbResponse.ResponseBuilder handle(CallMessage message) {
        switch (message.function) {
            case "extract_async": {

                final String id = message.data.optString("id", "");
                final String path = message.data.optString("zip_file_abs_path", "");
                final String dir = message.data.optString("zip_dest_dir_abs_path", "");
                // Defaults to 0 and is only echoed back as total_bytes in updates.
                final long bytes = message.data.optLong("zip_uncompressed_bytes", 0);

                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(path) || TextUtils.isEmpty(dir)) {
                    return JsbResponse.builder();
                }
                ZipExtractor extractor = extractors.get(id);
                if (extractor == null) {
                    extractor = new ZipExtractor(path, dir, bytes,
                            message.data.optBoolean("remove_zip_dest_dir_before_extract", false),
                            message.data.optBoolean("delete_zip_after_extract", false),
                            (status, error, total, read) -> sendProgressUpdate(id, status, error, total, read));
                    extractors.put(id, extractor);
                }
                // On an extractor still running, the new run is refused and an ERROR update for
                // this id is sent while the first run goes on.
                extractor.start();
                return new JsbResponse.ResponseBuilder(1);
            }
            case "cancel": {
                final String id = message.data.optString("id", "");
                if (TextUtils.isEmpty(id)) {
                    return JsbResponse.builder();
                }
                ZipExtractor extractor = extractors.get(id);
                if (extractor != null) {
                    // The extractor stays in the map, so a later extract_async with this id runs
                    // it again, its start clearing the cancel.
                    extractor.reset();
                }
                return new JsbResponse.ResponseBuilder(1);
            }
            case "release": {
                final String id = message.data.optString("id", "");
                if (TextUtils.isEmpty(id)) {
                    return JsbResponse.builder();
                }
                ZipExtractor extractor = extractors.get(id);
                if (extractor != null) {
                    extractor.reset();
                }
                // Removal doesn't wait for a run to stop; it ends at its next cancel poll, and its
                // updates still go out until then.
                extractors.remove(id);
                return new JsbResponse.ResponseBuilder(1);
            }
            case "release_all": {
                for (ZipExtractor extractor : extractors.values()) {
                    extractor.reset();
                }
                extractors.clear();
                return new JsbResponse.ResponseBuilder(1);
            }
            default:
                // Other function names are left to the base handler.
                return super.handle(message);
        }
    }

    @Override
    public String moduleName() {
        return "zip";
    }
}
