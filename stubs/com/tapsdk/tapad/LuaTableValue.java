/* Stand-in for the LuaJ runtime (the missing rest of the in-tree LuaJ copy that ArrayLuaValue extends): called members only. */
package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.Map;

public class LuaTableValue extends LuaObject {
    private final Map<LuaObject, LuaObject> entries = new HashMap<>();

    public void put(LuaObject key, LuaObject value) {
        entries.put(key, value);
    }

    @Override
    public LuaObject get(LuaObject key) {
        LuaObject value = entries.get(key);
        return value == null ? NIL : value;
    }

    @Override
    public void set(LuaObject key, LuaObject value) {
        put(key, value);
    }
}
