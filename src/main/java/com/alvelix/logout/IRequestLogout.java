package com.alvelix.logout;

/**
 * Game hook told when the user logs out, before the session is cleared.
 */
public interface IRequestLogout {
	void onBeginLogout();
}
