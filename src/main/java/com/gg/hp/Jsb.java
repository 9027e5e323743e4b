/*
 * Connects the script side and Java. sync parses a JSON call, dispatches it to the BridgeModule
 * registered under its module name and returns the JSON response as a string. callTs pushes a
 * named callback, with optional JSON data, back into the script engine. Modules are kept in a
 * static map that is filled once when the class loads.
 */
package com.gg.hp;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import app.bridge.CallMessage;
import app.zip.ZipModule;

/**
 * @Description: JavaScript Bridge
 */
@Keep
public class Jsb {

    private static final Map<String, BridgeModule> sModuleMap = new HashMap<>();

    static {
        // A duplicate module name makes class initialization fail, so every later use of Jsb
        // throws.
        try {
            addModule(new ZipModule());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void addModule(BridgeModule module) throws Exception {
        if (sModuleMap.containsKey(module.moduleName())) {
            throw new Exception("duplicate module name: " + module.moduleName());
        } else {
            sModuleMap.put(module.moduleName(), module);
        }
    }

    public static void callTs(String function) {
        callTs(function, null);
    }

    /**
     * 同步调用
     */
    @Keep
    public static String sync(String jsonString) {
        CallMessage cm = new CallMessage(jsonString);
        BridgeModule module = sModuleMap.get(cm.module);

        // An unregistered module name gives {"code":102} instead of an exception.
        JsbResponse.ResponseBuilder builder = module == null ? new JsbResponse.ResponseBuilder(102) : module.handle(cm);
        return builder.build().toJson().toString();
    }

    public static void callTs(String function, @Nullable JSONObject data) {
        if (TextUtils.isEmpty(function)) {
            return;
        }
        try {
            String dataString = data == null ? "" : data.toString();
            String js;
            // Null data takes the single-argument form; a non-null JSONObject always serializes to
            // at least {}, so it is passed as the second argument.
            if (dataString.trim().isEmpty()) {
                js = String.format(Locale.US, "globalThis && globalThis.ggJsb && globalThis.ggJsb.onNativeCallBack(`%s`);",
                    escapeTemplate(function));
            } else {
                js = String.format(Locale.US, "globalThis && globalThis.ggJsb && globalThis.ggJsb.onNativeCallBack(`%s`, `%s`);",
                    escapeTemplate(function), escapeTemplate(dataString));
            }
            // Evaluation is posted to the game thread, and any failure there or while building the
            // script is swallowed, so the caller gets no signal.
            CocosHelper.runOnGameThread(() -> {
                try {
                    CocosJavascriptJavaBridge.evalString(js);
                } catch (Exception ignore) {
                }
            });
        } catch (Exception ignore) {
        }
    }

    // 转义后放入 JS 模板字符串，使其内容原样传递
    private static String escapeTemplate(String text) {
        // Backslashes are doubled first, so the ones added before backticks and dollar signs are
        // not doubled again; for example a`${x} becomes a\`\${x}.
        return text.replace("\\", "\\\\").replace("`", "\\`").replace("$", "\\$");
    }

}
