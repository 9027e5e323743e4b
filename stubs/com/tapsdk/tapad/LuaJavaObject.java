/* Stand-in for the LuaJ runtime (the missing rest of the in-tree LuaJ copy that ArrayLuaValue extends): called members only. */
package com.tapsdk.tapad;

/** A Java object seen from Lua, with an optional metatable. */
public class LuaJavaObject extends LuaObject {
    public final Object javaObject;
    public LuaObject metatable;

    public LuaJavaObject(Object javaObject) {
        this.javaObject = javaObject;
    }

    public void setMetatable(LuaObject metatable) {
        this.metatable = metatable;
    }
}
