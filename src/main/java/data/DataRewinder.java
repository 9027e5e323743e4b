/*
 * A Factory builds one rewinder per data value and names the data class it accepts; cleanup is the
 * rewinder's release step.
 */
package data;

import androidx.annotation.NonNull;

/** Gives back its data positioned at the start, so it can be read again. */
public interface DataRewinder<T> {
    @NonNull
    T rewind();

    void cleanup();

    interface Factory<T> {
        @NonNull
        DataRewinder<T> build(@NonNull T data);

        @NonNull
        Class<T> getDataClass();
    }
}
