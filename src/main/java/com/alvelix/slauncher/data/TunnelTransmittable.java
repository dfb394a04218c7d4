/*
 * Contract for objects that serialize to and refresh from tunnel JSON.
 */
package com.alvelix.slauncher.data;

import org.json.JSONObject;

public interface TunnelTransmittable {
	public String toJsonStringForTunnel();
	public void updateWithJsonObjectFromTunnel(JSONObject jsonObj);
}
