package com.tapsdk.tapad;

/** Bytes read one at a time, as TextFormatEscaper escapes them. */
public interface ByteSequence {
    int size();

    byte byteAt(int index);
}
