// Stand-in for the Facebook SDK 3.x (com.facebook.model), a sign-in service not reachable here.
package com.facebook.model;

public interface GraphUser extends GraphObject {
	String getId();

	String getName();

	String getUsername();

	/** The "location" property ({"city":..,"country":..}). */
	GraphLocation getLocation();
}
