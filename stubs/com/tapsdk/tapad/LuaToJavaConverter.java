/* Stand-in for the LuaJ runtime (the missing rest of the in-tree LuaJ copy that ArrayLuaValue extends): called members only. */
package com.tapsdk.tapad;

public final class LuaToJavaConverter {
    public interface Converter {
        Object convert(LuaObject value);
    }

    /** Converts a Lua value to the given Java type (int-sized numbers, char, String, or the wrapped object). */
    public static Converter forType(Class<?> type) {
        return value -> {
            if (type == int.class || type == Integer.class) return value.toInt();
            if (type == short.class || type == Short.class) return (short) value.toInt();
            if (type == byte.class || type == Byte.class) return (byte) value.toInt();
            if (type == char.class || type == Character.class) return (char) value.toInt();
            if (type == String.class) return value == LuaObject.NIL ? null : value.toString();
            if (value instanceof LuaJavaObject) return ((LuaJavaObject) value).javaObject;
            if (value == LuaObject.NIL) return null;
            if (type.isInstance(value)) return value;
            throw new LuaScriptException("cannot convert " + value + " to " + type.getName());
        };
    }
}
