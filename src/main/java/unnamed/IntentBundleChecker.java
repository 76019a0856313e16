/*
 * Flags Bundles that throw when their contents are read, emptying them; a null Intent or Bundle
 * counts as not corrupted.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

/**
 * Check if intent, bundle are corrupted
 */
public final class IntentBundleChecker {
	static public boolean isIntentCorrupted(final Intent intent) {
		boolean result = false;
		if (intent != null) {
			final Bundle extras = intent.getExtras();
			result = isBundleCorrupted(extras);
		}
		return result;
	}

	static public boolean isBundleCorrupted(final Bundle bundle) {
		boolean result = false;
		if (bundle != null) {
			try {
				// containsKey makes the Bundle read its contents.
				bundle.containsKey(null);
			} catch (final Exception e) {
				bundle.clear();
				result = true;
			}
		}
		return result;
	}
}
