/*
 * Holds fixed integer identifiers for string resources. Each value must equal the id the build
 * assigned to that string. A lookup with a stale number returns a different string or fails. The
 * error_ entries cover only the codes listed here.
 */
package com.Obletra.VideoPlayer;

/**
 * Contains the identifiers for all string resources
 */
public final class StringResources {
    public static final int audioLanguageDescription = 0x7f0b0023;
    public static final int buffering = 0x7f0b0024;
    public static final int error_516 = 0x7f0b0051;
    public static final int error_616 = 0x7f0b0052;
    public static final int error_618 = 0x7f0b0053;
    public static final int error_623 = 0x7f0b0054;
    public static final int error_699 = 0x7f0b0055;
    public static final int error_716 = 0x7f0b0056;
    public static final int error_799 = 0x7f0b0057;
    public static final int fast_forwarding = 0x7f0b0059;
    public static final int loading_content = 0x7f0b0063;
    public static final int marlin_not_supported = 0x7f0b0064;
    public static final int rewinding = 0x7f0b0074;
    public static final int subtitleDescription = 0x7f0b0080;
    public static final int widevineNotSupported = 0x7f0b008f;
    public static final int widevineNotSupportedConfirm = 0x7f0b0090;
    public static final int companyLogoDescription = 0x7f0b004f;
    public static final int volumeDescription = 0x7f0b008d;
    public static final int wasabi_personalizing = 0x7f0b008e;

}
