// Stand-in for the licence server (stubs/): it can't be had here, so it refuses every request.
package expansionservice;

final class LicenseServer {
    private LicenseServer() {
    }

    /** Whether the app may fetch its expansion files: never. */
    static boolean allows(String packageName, String publicKey, byte[] salt) {
        return false;
    }
}
