package unnamed;

import android.content.Context;

/**
 * The result of the licence check: 43 when the licence server refused this app.
 */
public class ValidationState {
    /**
     * Stays 0, the licensed value, until check runs.
     */
    public static int status;

    public static void check(Context context) {
        status = LicenseServer.isLicensed(context.getPackageName()) ? 0 : 43;
    }
}
