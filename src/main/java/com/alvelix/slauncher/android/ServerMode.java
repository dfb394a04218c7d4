/*
 * Server environments; fromInt turns a stored ordinal back into its constant.
 */
package com.alvelix.slauncher.android;

import com.alvelix.MLog;

public enum ServerMode {
	UNKNOWN,
	SANDBOX,
	PRODUCTION,
	STAGING,
	DEVELOPMENT;
	
	/**
	 * Any value matching no listed constant logs a warning and gives UNKNOWN; 0, UNKNOWN's own
	 * ordinal, also takes that path. Example: 2 gives PRODUCTION.
	 */
	public static ServerMode fromInt(int value){
		ServerMode mode = UNKNOWN;
		
		if(value == SANDBOX.ordinal())
			mode = SANDBOX;
		else if(value == PRODUCTION.ordinal())
			mode = PRODUCTION;
		else if(value == STAGING.ordinal())
			mode = STAGING;
		else if(value == DEVELOPMENT.ordinal())
			mode = DEVELOPMENT;
		else {
        	MLog.w("Mobage", "unknown server mode:" + Integer.toString(value));
		}
		
		return mode;
	}
}
