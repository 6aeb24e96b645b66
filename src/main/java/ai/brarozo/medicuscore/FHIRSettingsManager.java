package ai.brarozo.medicuscore;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Serves FHIR settings from the native core. */
public abstract class FHIRSettingsManager {
    /** Sets the folder path. */
    public static void setFolderPath(String folderPath) { CppProxy.setFolderPath(folderPath); }

    /** Returns the folder path. */
    public static String getFolderPath() { return CppProxy.getFolderPath(); }

    /** Sets the public key. */
    public static void setPublicKey(String publicKey) { CppProxy.setPublicKey(publicKey); }

    /** Returns the public key. */
    public static String getPublicKey() { return CppProxy.getPublicKey(); }

    /** Sets the private key. */
    public static void setPrivateKey(String privateKey) { CppProxy.setPrivateKey(privateKey); }

    /** Returns the private key. */
    public static String getPrivateKey() { return CppProxy.getPrivateKey(); }

    /** Returns list of filtered profile attributes. */
    public static ArrayList<String> getFilteredProfileAttributesList() { return CppProxy.getFilteredProfileAttributesList(); }

    /** Returns list of filtered biomarkers. */
    public static ArrayList<String> getFilteredBiomarkersList() { return CppProxy.getFilteredBiomarkersList(); }

    /**
     * Carries the handle to a native object. The public settings calls go to its static native
     * methods and need no instance.
     */
    private static final class CppProxy extends FHIRSettingsManager
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle would point to no native object, so it is refused at construction.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        // Releases the native object only once
        public void _djinni_private_destroy()
        {
            // getAndSet makes the release happen at most once, even when an explicit call and
            // finalize both run or two threads call at the same time.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable
        {
            // Releases the native object before the parent finalizer runs, in case it was not
            // released earlier.
            _djinni_private_destroy();
            super.finalize();
        }

        private native void nativeDestroy(long nativeRef);

        public static native void setFolderPath(String folderPath);

        public static native String getFolderPath();

        public static native void setPublicKey(String publicKey);

        public static native String getPublicKey();

        public static native void setPrivateKey(String privateKey);

        public static native String getPrivateKey();

        public static native ArrayList<String> getFilteredProfileAttributesList();

        public static native ArrayList<String> getFilteredBiomarkersList();
    }
}
