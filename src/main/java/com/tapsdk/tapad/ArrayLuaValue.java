/*
 * Exposes a Java array to Lua scripts with 1-based indexing. get answers the "length" key and
 * in-range integer keys with converted elements, and returns NIL for integer keys out of range.
 * Other keys go to the parent class. set converts a Lua value to the array's component type before
 * storing it. A shared metatable supplies the length operator through LengthFunction.
 */
package com.tapsdk.tapad;

import java.lang.reflect.Array;

/**
 * 将 Java 数组暴露给 Lua 脚本：支持从 1 开始的下标读写以及 length 键。
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ArrayLuaValue extends LuaJavaObject {

    public static final LuaStringValue LENGTH_KEY = LuaStringValue.of("length");

    public ArrayLuaValue(Object array) {
        super(array);
        setMetatable(arrayMetatable);
    }

    @Override
    public final LuaObject get(LuaObject key) {
        if (key.equals(LENGTH_KEY)) {
            return LuaIntValue.of(Array.getLength(javaObject));
        }

        if (key.isInteger()) {
            // Lua index 1 maps to Java index 0; for example, key 3 on a 2-element array gives
            // index 2, which fails the bound check, so the result is NIL.
            int index = key.toInt() - 1;
            return index >= 0 && index < Array.getLength(javaObject) ?
                    JavaToLuaConverter.convert(Array.get(javaObject, key.toInt() - 1))
                    : LuaObject.NIL;
        }

        return super.get(key);
    }

    @Override
    public final void set(LuaObject key, LuaObject value) {
        if (key.isInteger()) {
            int index = key.toInt() - 1;
            if (index >= 0 && index < Array.getLength(javaObject)) {
                // The converter is chosen by the array's runtime component type, so an int[]
                // stores the value converted for int.
                Array.set(javaObject, index, LuaToJavaConverter.forType(javaObject.getClass().getComponentType()).convert(value));
            } else if (metatable != null && LuaObject.trySetViaMetatable(this, key, value)) {
                return;
            } else {
                throw new LuaScriptException("array index out of bounds");
            }
        } else {
            super.set(key, value);
        }
    }

    // Every instance shares this one table, whose LEN entry is filled by the static block below.
    public static final LuaTableValue arrayMetatable = new LuaTableValue();

    static {
        arrayMetatable.put(LuaObject.LEN, new LengthFunction());
    }

    public static final class LengthFunction extends LuaUnaryFunction {
        @Override
        public final LuaObject call(LuaObject value) {
            // The cast assumes the operand wraps an array.
            return LuaIntValue.of(Array.getLength(((LuaJavaObject) value).javaObject));
        }

        private LengthFunction() {
        }
    }
}
