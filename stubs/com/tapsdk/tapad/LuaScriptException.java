/* Stand-in for the LuaJ runtime (the missing rest of the in-tree LuaJ copy that ArrayLuaValue extends): called members only. */
package com.tapsdk.tapad;

public class LuaScriptException extends RuntimeException {
    public LuaScriptException(String message) {
        super(message);
    }
}
