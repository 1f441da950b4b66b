/*
 * Checks that required settings strings are present and reports the first missing one with a
 * numbered error code, through the logger and an optional ErrorListener. Each public validate
 * method chains checkNonEmpty calls with &&, so checking stops at the first failure and each call
 * reports at most one error.
 */
package com.Obletra.VideoPlayer.validation;

import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.PlayerControls.ErrorListener;

public class SettingsValidator {

    /**
     * A null listener is allowed, and the error is then only logged.
     */
    private static void reportError(String errorString, ErrorListener error) {
        Logger.error("SettingsValidator", errorString);
        if (error != null) {
            error.onError(errorString, false, true);
        }
    }

    /**
     * Null and the empty string fail, while a string of spaces passes. Error number 712, for
     * instance, yields "Application Error: Error Code 712".
     */
    private static boolean checkNonEmpty(String value, int errorNumber, ErrorListener error) {
        if (value == null || value.isEmpty()) {
            String errorString = String.format("Application Error: Error Code %d", errorNumber);
            reportError(errorString, error);
            return false;
        }

        return true;
    }

    /**
     * Order matters: if both portalUrl and sessionId are empty, only code 712 is reported.
     */
    public static boolean validatePortalSettings(String portalUrl, String portalId, String sessionId, ErrorListener error) {
        return checkNonEmpty(portalUrl, 712, error) &&
                checkNonEmpty(portalId, 725, error) &&
                checkNonEmpty(sessionId, 714, error);
    }

    public static boolean validateLicenseSettings(String licenseServerUrl, String obletraPortalId, String wvPortalId, ErrorListener error) {
        return checkNonEmpty(licenseServerUrl, 612, error) &&
                checkNonEmpty(obletraPortalId, 625, error) &&
                checkNonEmpty(wvPortalId, 614, error);
    }

    public static boolean validateDrmSettings(String licenseServerUrl, String obletraPortalId, String wvPortalId, String deviceId, ErrorListener error) {
        return checkNonEmpty(licenseServerUrl, 512, error) &&
                checkNonEmpty(obletraPortalId, 513, error) &&
                checkNonEmpty(wvPortalId, 525, error) &&
                checkNonEmpty(deviceId, 514, error);
    }
}
