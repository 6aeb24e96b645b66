package ai.brarozo.medicuscore;

/** Decrypts the files of a FHIR export through the native core. */
public abstract class FHIRCryptography {
    /** Returns the decrypted content of the named file of the settings' folder. */
    public static String decrypt(String fileName) { return CppProxy.decrypt(fileName); }

    private static final class CppProxy extends FHIRCryptography
    {
        public static native String decrypt(String fileName);
    }
}
