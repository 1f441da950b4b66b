/*
 * Static helpers for the playback classes: license URL and encrypted token building, the HTTP user
 * agent, and queries on a parsed manifest or a built player. The token path turns currentTimestamp
 * into a JSON string, encrypts it with an embedded RSA public key through parsePublicKey and
 * encryptWithKey, and Base64-encodes the result. The player queries use renderer index 1 for audio
 * and index 2 for subtitles, matching the order in which CencPlayer hands renderers to the player.
 */
package com.Obletra.VideoPlayer.playback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.Obletra.VideoPlayer.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class CencUtils {

	public static String formatMarlinLicenseUrl2(
			String marlinLicenseUrl, String encryptedLicenseToken, String contentUrl) {
		Logger.verbose("CencUtils", "formatMarlinLicenseUrl() called with: " +
				"marlinLicenseUrl = [" + marlinLicenseUrl + "], " +
				"encryptedLicenseToken = [" + encryptedLicenseToken + "], " +
				"contentUrl = [" + contentUrl + "]");

		// TextUtils.isEmpty treats null and "" alike, so any missing part gives null rather than a
		// URL with an empty segment.
		if(TextUtils.isEmpty(marlinLicenseUrl) || TextUtils.isEmpty(encryptedLicenseToken) || TextUtils.isEmpty(contentUrl)) {
			Logger.info("CencUtils", "formatMarlinLicenseUrl() returned: null. Missing required data." +
					" marlinLicenseUrl = [" + marlinLicenseUrl + "]," +
					" encryptedLicenseToken = [" + encryptedLicenseToken + "]," +
					" contentUrl = [" + contentUrl + "]");
			return null;
		}

		String formattedUrl;
		try {
			// Only the content URL is form-encoded. Example: license URL L, token T and content "a
			// b?x=1" give "L/T#a+b%3Fx%3D1".
			formattedUrl = String.format("%s/%s#%s", marlinLicenseUrl, encryptedLicenseToken, URLEncoder.encode(contentUrl, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			Logger.error("CencUtils", "Could not format Marlin url. " +
					"marlinLicenseUrl = [" + marlinLicenseUrl + "], " +
					"encryptedLicenseToken = [" + encryptedLicenseToken + "], " +
					"contentUrl = [" + contentUrl + "]" +
					" exception: " + e);
			return null;
		}

		Logger.debug("CencUtils", "formatMarlinLicenseUrl() returned: " + formattedUrl);
		return formattedUrl;
	}

	private static byte[] encryptWithKey(String str, PublicKey publicKey, Cipher cipher) throws UnsupportedEncodingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// With RSA and PKCS1 padding, the UTF-8 plaintext must be at least 11 bytes shorter than
		// the key modulus, or doFinal throws IllegalBlockSizeException.
		return cipher.doFinal(str.getBytes("utf-8"));
	}

	public static String createEncryptedLicenseToken(String productNumber, String portalId) {
		String timeStamp = currentTimestamp();
		String str = String.format("{\"ProductNumber\": \"%s\",\"PortalId\": \"%s\",\"TimeStamp\": \"%s\"}", productNumber, portalId, timeStamp);
		String licenseToken;
		try {
			// NO_WRAP keeps line breaks out of the token. A failure in key parsing, cipher lookup
			// or encryption lands in the catch below, and the method returns null.
			licenseToken = Base64.encodeToString(
					encryptWithKey(str, parsePublicKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA5d4vHlm5Ib441eosfSfPTUZbz748jBqukB67y6nQDaXArKS2WSHSTc8S8mwhaGeFm6LpiIaV4Rb9UrbwL70r3oFzhi3LhAJKb0afF7TzQjdTb8CNwal4p1hZa06iXWNAk8ZksjnlU3xYbvHrDUsADDEeLAtFqs7Fi1ZCpRjybgNXtRna5XbwbBiwLu8llrJU7r2pe+eaF4S3IrWyMjcxINUwvIp7CBwtVskDDoqTYgcERawaDQyyBuYHw/OYDzOXf09aa6aefIJUIrvduOAKH6fJBfkRwKg2GrneDknhRbrXPzR0VdRJ/voni1a2k3pUejAUUCmyg+Ic2kJMM1uGTQIDAQAB"),
							Cipher.getInstance("RSA/ECB/PKCS1Padding")),
					Base64.NO_WRAP);
		} catch (Exception e) {
			Logger.error("CencUtils", String.format("Could not create encrypted license token. Exception: %s", e.toString()));
			return null;
		}

		return licenseToken;
	}

	private static PublicKey parsePublicKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
		// X509EncodedKeySpec expects the DER bytes of a SubjectPublicKeyInfo, so the Base64 text
		// is decoded first.
		byte[] publicKeyBytes = Base64.decode(key, Base64.DEFAULT);
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyBytes);
		KeyFactory keyFact = KeyFactory.getInstance("RSA");
		return keyFact.generatePublic(x509KeySpec);
	}
	/**
	 * Example: "ObletraMediaPlayer/2.1 (Linux;Android 9) ExoPlayerLib/1.5.14". The version becomes
	 * "?" when the package cannot be found.
	 */
	public static String buildUserAgent(Context context, String applicationName) {
		String applicationVersion;
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			applicationVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			applicationVersion = "?";
		}
		return applicationName + "/" + applicationVersion + " (Linux;Android " + Build.VERSION.RELEASE +
				") " + "ExoPlayerLib/1.5.14";
	}

	private static String currentTimestamp() {
		// The literal 'Z' is correct only because the next line sets the zone to UTC; Locale.US
		// keeps the digits ASCII.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	/**
	 * The manager's securityLevel property maps "L1" to 1 and "L3" to 3. Any other value, or a
	 * null manager, gives -1.
	 */
	protected static int getWidevineSecurityLevel(e.c.b.a.e0.i_2 drmSessionManager) {
		if (drmSessionManager == null)
			return -1;
		String widevineSecurityLevel = drmSessionManager.p("securityLevel");
		if (widevineSecurityLevel.equals("L1")) {
			return 1;
		} else if (widevineSecurityLevel.equals("L3")) {
			return 3;
		} else {
			return -1;
		}
	}

	public static boolean hasMultipleAudioTracks(e.c.b.a.h_2 player) {
		// Index 1 is the audio renderer, per setupExoPlayer. The result is true only when the v
		// values differ, so two tracks sharing one v give false.
		if (player != null && player.k(1) > 1) {
			// Example: three tracks whose v values are x, x and y leave two set entries, so the
			// result is true.
			Set<String> languageSelections = new HashSet<String>();
			for (int i = 0; i < player.k(1); i++) {
				languageSelections.add(player.f(1, i).v);
			}
			if (languageSelections.size() > 1) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasSubtitles(e.c.b.a.h_2 player) {
		// Unlike the audio check, a single track at index 2 is enough to return true.
		if (player != null && player.k(2) >= 1) {
			Logger.verbose("CencUtils", "hasSubtitles() returned: true");
			return true;
		} else {
			Logger.verbose("CencUtils", "hasSubtitles() returned: false");
			return false;
		}
	}

	/**
	 * Stops at the first adaptation set whose a() is true. A manifest with no periods, or only
	 * null or empty set lists, gives false.
	 */
	public static boolean hasProtectedContent(e.c.b.a.d0.f.d_2 mpd) {
		if (mpd.c() > 0) {
			for (int i = 0; i < mpd.c(); i++) {
				e.c.b.a.d0.f.f_2 period = mpd.b(i);
				if (period.b != null && !period.b.isEmpty()) {
					for (e.c.b.a.d0.f.a_2 adaptationSet : period.b) {
						if (adaptationSet.a()) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public static boolean isMpdUrl(String url) {
		// Only the text before the first ? is checked, without regard to case: "V.MPD?t=1" gives
		// true and "v.mp4?f=x.mpd" gives false.
		return url.split("\\?")[0].toLowerCase(Locale.US).endsWith("mpd");
	}
}
