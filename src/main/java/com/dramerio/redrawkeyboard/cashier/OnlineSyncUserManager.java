/*
 * Singleton that passes the no-ads flag to TmeLib and saves it in RedrawPreferences. initialize
 * must be called once before getInstance, which throws otherwise.
 */
package com.dramerio.redrawkeyboard.cashier;

import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.tmelib.TmeLib;

public class OnlineSyncUserManager {

	private static OnlineSyncUserManager sInstance;

	public static void initialize() {
		// A second call throws IllegalStateException.
		if (sInstance != null) {
			throw new IllegalStateException();
		}
		sInstance = new OnlineSyncUserManager();
	}

	public static OnlineSyncUserManager getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException();

		}
		return sInstance;
	}

	public void updateNoAdsValue(final boolean hasNoAds) {
		TmeLib.setAdsEnabledGlobally(hasNoAds);
		RedrawPreferences.getInstance().setNoAdsValue(hasNoAds);
	}
}
