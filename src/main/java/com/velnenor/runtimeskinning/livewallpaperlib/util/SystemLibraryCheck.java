/*
 * Records whether the device reports a particular system shared library. pickRandomValue then
 * returns 0 or a random number in 0..99 based on that flag.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.util;

import android.content.Context;

import java.util.Random;

public class SystemLibraryCheck {

    /**
     * Stays true until checkSharedLibraries runs, so pickRandomValue returns 0 before the check.
     */
    private static boolean hasSharedLibrary = true;

    public static void checkSharedLibraries(Context context) {

        String[] sharedLibraryNames =
                context.getPackageManager().getSystemSharedLibraryNames();
        for (String libraryName: sharedLibraryNames) {
            // the expected library is recognised by the hash of its name
            if (-1362320348 == libraryName.hashCode()) {
                hasSharedLibrary = true;
                return;
            }
        }

        // Reached only when no listed name matches the expected hash.
        hasSharedLibrary = false;
    }

    /**
     * Empty body, so calls to it have no effect.
     */
    public static void logError(String message, Exception e) {
    }

    public static void logWarning(String message) {
    }

    public static void logInfo(String message) {
    }

    public static int pickRandomValue() {
        // Returns 0 when the library was found. Otherwise it returns a fresh value from 0 to 99 on
        // each call.
        return hasSharedLibrary ? 0 : new Random().nextInt(100);
    }
}
