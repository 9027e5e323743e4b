/* Stand-in for the LuaJ runtime (the missing rest of the in-tree LuaJ copy that ArrayLuaValue extends): called members only. */
package com.tapsdk.tapad;

public final class LuaIntValue extends LuaObject {
    public final int value;

    private LuaIntValue(int value) {
        this.value = value;
    }

    public static LuaIntValue of(int value) {
        return new LuaIntValue(value);
    }

    @Override
    public boolean isInteger() {
        return true;
    }

    @Override
    public int toInt() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LuaIntValue && ((LuaIntValue) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
