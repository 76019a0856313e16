/*
 * Computes MD5 digests of files and strings and checks a file against an expected hex digest.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	/**
	 * Checks that the MD5 hash of a file matches the provided digest.
	 * 
	 * @param providedDigest
	 *            Expected MD5 hash.
	 * @param file
	 *            File to calculate MD5 from.
	 * @return true if both digests are equal
	 */

	public static boolean verifyMd5(final String providedDigest, final File file) {
		boolean result = false;

		// An empty digest, a null file or a missing file gives false without hashing.
		if (!TextUtils.isEmpty(providedDigest) && file != null) {
			if (file.exists()) {
				final String calculatedDigest = computeMd5(file);
				// The comparison below ignores case, so an uppercase expected digest still matches
				// the lowercase computed one.
				if (calculatedDigest == null) {
					Log.e("MD5", "calculatedDigest NULL");
				} else {
					Log.i("MD5", "Calculated digest: " + calculatedDigest);
					Log.i("MD5", "Provided digest: " + providedDigest);

					// Use hex string representation to be case insensitive
					result = calculatedDigest.equalsIgnoreCase(providedDigest);
				}
			}
		}

		return result;
	}

	/**
	 * Returns a lowercase 32-character hex string, or null when MD5 is unavailable or the file
	 * cannot be opened; a read error is rethrown as RuntimeException after the stream is closed.
	 */
	private static String computeMd5(final File file) {
		MessageDigest digest = null;

		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (final NoSuchAlgorithmException e) {
			Log.e("MD5", "Exception while getting Digest", e);
			return null;
		}

		InputStream inputStream = null;

		try {
			inputStream = new FileInputStream(file);
		} catch (final FileNotFoundException e) {
			Log.e("MD5", "Exception while getting FileInputStream", e);
			return null;
		}

		final byte[] buffer = new byte[8192];
		int read;

		try {
			while ((read = inputStream.read(buffer)) > 0) {
				digest.update(buffer, 0, read);
			}
			final byte[] md5sum = digest.digest();

			// Fill to 32 chars
			final StringBuilder summary = new StringBuilder(md5sum.length * 2);
			for (final byte element : md5sum) {
				// Bytes below 0x10 get a leading zero so each byte takes two characters; 0x0A
				// becomes 0a rather than a.
				if ((0xFF & element) < 0x10) {
					summary.append("0");
				}

				summary.append(Integer.toHexString(0xFF & element));
			}
			return summary.toString();

		} catch (final IOException e) {
			throw new RuntimeException("Unable to process file for MD5", e);
		} finally {
			try {
				inputStream.close();
			} catch (final IOException e) {
				Log.e("MD5", "Exception on closing MD5 input stream", e);
			}
		}
	}

	/**
	 * Calculate MD5 for a string passed in parameter
	 */
	public static String md5Hash(final String text) {
		MessageDigest digest;
		try {
			// Hashes the text's bytes in the platform default charset and prints the digest as a
			// positive base-16 number; if MD5 is unavailable the text itself is returned.
			digest = MessageDigest.getInstance("MD5");
			digest.update(text.getBytes(), 0, text.getBytes().length);
			return new BigInteger(1, digest.digest()).toString(16);
		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return text;
	}
}
