/* Stand-in for the LuaJ runtime (the missing rest of the in-tree LuaJ copy that ArrayLuaValue extends): called members only. */
package com.tapsdk.tapad;

/** A Lua function of one argument. */
public abstract class LuaUnaryFunction extends LuaObject {
    public abstract LuaObject call(LuaObject arg);
}
