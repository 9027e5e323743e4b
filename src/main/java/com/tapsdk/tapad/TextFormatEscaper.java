/*
 * Turns a ByteSequence into printable text with backslash escapes. Newline, carriage return,
 * quotes, backslash and the standard control characters get their letter escapes, and any other
 * byte outside 32 to 126 becomes a three-digit octal escape. Other bytes are copied as characters
 * unchanged.
 */
package com.tapsdk.tapad;

public final class TextFormatEscaper {

    public static String escape(ByteSequence text) {
        StringBuilder builder = new StringBuilder(text.size());
        for (int i = 0; i < text.size(); i++) {
            int c = text.byteAt(i);
            switch (c) {
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '\"':
                    builder.append("\\\"");
                    break;
                case '\'':
                    builder.append("\\'");
                    break;
                case '\\':
                    builder.append("\\\\");
                    break;
                case 7:
                    builder.append("\\a");
                    break;
                case '\b':
                    builder.append("\\b");
                    break;
                case '\f':
                    builder.append("\\f");
                    break;
                case '\t':
                    builder.append("\\t");
                    break;
                case 11:
                    builder.append("\\v");
                    break;
                default:
                    // Non-printable bytes are written as three-digit octal escapes
                    if (c < 32 || c > 126) {
                        builder.append('\\');
                        // Each octal digit is its bit group plus 48, which is '0'. For byte 200,
                        // this writes 3, then 1, then 0, so the output is \310. Byte 0 becomes
                        // \000.
                        builder.append((char) ((((c >>> 6) & 3) + 48)));
                        builder.append((char) (((c >>> 3) & 7) + 48));
                        c = (c & 7) + 48;
                    }
                    builder.append((char) c);
                    break;
            }
        }
        return builder.toString();
    }
}
