/*
 * Static factories for the common Error results that the API classes return instead of throwing.
 * Each call builds a new Error, and getErrorLogin and getErrorInvalidSession both use
 * COMMON_APIINVALID_SESSION.
 */
package com.alvelix.slauncher.android.social;

import com.alvelix.slauncher.android.lang.ErrorMap;

public abstract class CommonAPIBase {

	protected static com.alvelix.slauncher.android.lang.Error getErrorInitialized() {
		return new com.alvelix.slauncher.android.lang.Error(ErrorMap.SGAME_NOT_INITIALIZED);
	}

	public static com.alvelix.slauncher.android.lang.Error getErrorLogin() {
		return new com.alvelix.slauncher.android.lang.Error(ErrorMap.COMMON_APIINVALID_SESSION);
	}

	protected static com.alvelix.slauncher.android.lang.Error getErrorInvalidSession() {
		return new com.alvelix.slauncher.android.lang.Error(ErrorMap.COMMON_APIINVALID_SESSION);
	}
}
