/*
 * Loads the BrarozoFHIR_jni native library when the application class initializes.
 */
package com.zallalin.mhmd;

import android.app.Application;

public class MhmdApplication extends Application
{
    static
    {
        System.loadLibrary("BrarozoFHIR_jni");
    }
}
