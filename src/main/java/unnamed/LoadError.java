/*
 * Value type pairing an integer error code with a message. Factories fix the codes: 0 unknown, 1
 * no internet, 2 I/O, 3 server, 4 cache, 5 timeout, 6 auth, 7 cancelled.
 */
package unnamed;

import android.text.TextUtils;

public class LoadError {

    public static final LoadError NO_INTERNET_ERROR = new LoadError(1, "No internet connection");

    public final int code;
    public final String message;

    public LoadError(int code, String string) {
        this.code = code;
        this.message = string;
    }

    public static LoadError serverError(String string) {
        return new LoadError(3, string);
    }

    public static LoadError authError(String string) {
        return new LoadError(6, string);
    }

    public static LoadError cacheError(String string) {
        return new LoadError(4, string);
    }

    public static LoadError unknownError(String string) {
        return new LoadError(0, string);
    }

    public static LoadError cancelledError(String string) {
        return new LoadError(7, string);
    }

    public static LoadError ioError(String string) {
        return new LoadError(2, string);
    }

    public static LoadError timeoutError(String string) {
        return new LoadError(5, string);
    }

    /**
     * Appends the cause's class name and any non-empty message, still as code 0. For example,
     * ("Load failed", new IOException("reset")) gives "Load failed - java.io.IOException: reset".
     * A null cause, or any Throwable while building the text, yields the plain message.
     */
    public static LoadError withCause(String string, Throwable cause) {
        if (cause != null) {
            try {
                StringBuilder sb = new StringBuilder(string).append(" - ").append(cause.getClass().getName());

                String message = cause.getMessage();
                if (!TextUtils.isEmpty(message)) {
                    sb.append(": ").append(message);
                }

                return unknownError(sb.toString());
            } catch (Throwable ignored) {
                return unknownError(string);
            }
        }

        return unknownError(string);
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    @Override
    public String toString() {
        // Formats as code then message, for example "(3) Bad gateway".
        return String.format("(%s) %s", this.code, this.message);
    }
}
