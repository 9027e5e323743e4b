/* Stand-in for the LuaJ runtime (the missing rest of the in-tree LuaJ copy that ArrayLuaValue extends): called members only. */
package com.tapsdk.tapad;

public final class LuaStringValue extends LuaObject {
    public final String value;

    private LuaStringValue(String value) {
        this.value = value;
    }

    public static LuaStringValue of(String value) {
        return new LuaStringValue(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LuaStringValue && ((LuaStringValue) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
