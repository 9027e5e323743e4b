/*
 * Guards arguments against null and returns the argument itself, so a check can sit inline inside
 * an assignment or a call.
 */
package checks;

import androidx.annotation.NonNull;

public final class Preconditions {
    private Preconditions() {
    }

    @NonNull
    public static <T> T checkNotNull(T arg) {
        if (arg == null) {
            throw new NullPointerException("Argument must not be null");
        }
        return arg;
    }
}
