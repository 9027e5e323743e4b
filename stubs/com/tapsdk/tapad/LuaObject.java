/* Stand-in for the LuaJ runtime (the missing rest of the in-tree LuaJ copy that ArrayLuaValue extends): called members only. */
package com.tapsdk.tapad;

/** A Lua value. Plain values have no keys: get gives NIL and set is an error. */
public class LuaObject {
    public static final LuaObject NIL = new LuaObject();
    public static final LuaStringValue LEN = LuaStringValue.of("__len");
    public static final LuaStringValue NEWINDEX = LuaStringValue.of("__newindex");

    public boolean isInteger() {
        return false;
    }

    public int toInt() {
        return 0;
    }

    public LuaObject get(LuaObject key) {
        return NIL;
    }

    public void set(LuaObject key, LuaObject value) {
        throw new LuaScriptException("cannot set " + key + " on " + this);
    }

    /** Stores through the target's __newindex table, if its metatable has one. */
    public static boolean trySetViaMetatable(LuaObject target, LuaObject key, LuaObject value) {
        LuaObject metatable = target instanceof LuaJavaObject ? ((LuaJavaObject) target).metatable : null;
        LuaObject handler = metatable == null ? NIL : metatable.get(NEWINDEX);
        if (handler instanceof LuaTableValue) {
            handler.set(key, value);
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return this == NIL ? "nil" : super.toString();
    }
}
