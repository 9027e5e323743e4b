/* Stand-in for the LuaJ runtime (the missing rest of the in-tree LuaJ copy that ArrayLuaValue extends): called members only. */
package com.tapsdk.tapad;

public final class JavaToLuaConverter {
    /** null gives NIL; int-sized numbers and chars an int; strings a string; other objects are wrapped. */
    public static LuaObject convert(Object o) {
        if (o == null) return LuaObject.NIL;
        if (o instanceof LuaObject) return (LuaObject) o;
        if (o instanceof Integer || o instanceof Short || o instanceof Byte) return LuaIntValue.of(((Number) o).intValue());
        if (o instanceof Character) return LuaIntValue.of((Character) o);
        // Booleans, longs and doubles get wrapped here, while LuaJ converts them to Lua values.
        if (o instanceof String) return LuaStringValue.of((String) o);
        return new LuaJavaObject(o);
    }
}
