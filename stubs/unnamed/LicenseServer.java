// Stand-in for the licence server that ValidationState asks: no server is reached here, and the
// answer is always a refusal.
package unnamed;

public class LicenseServer {
    public static boolean isLicensed(String packageName) {
        return false;
    }
}
