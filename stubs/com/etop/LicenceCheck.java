// Stand-in for the OCR SDK's licence check, shared by its recognizers. It stays in force and always
// refuses: no key or licence file ships, and this stand-in holds nothing that could verify one.
package com.etop;

import java.io.File;

public final class LicenceCheck {
    /** No key was given. */
    public static final int NO_KEY = 1;
    /** The licence file is not where the caller said. */
    public static final int NO_LICENCE_FILE = 2;
    /** A licence file is there, but it cannot be verified here. */
    public static final int REFUSED = 3;
    /** A recognizer was used without a started licence. */
    public static final int NOT_STARTED = 4;

    private LicenceCheck() {
    }

    public static int check(String key, String licFilePath) {
        if (key == null || key.isEmpty()) {
            return NO_KEY;
        }
        if (licFilePath == null || !new File(licFilePath).isFile()) {
            return NO_LICENCE_FILE;
        }
        return REFUSED;
    }
}
