// Stand-in for the Facebook SDK 3.x (com.facebook.model), a sign-in service not reachable here.
package com.facebook.model;

public interface GraphLocation extends GraphObject {
	String getCity();

	String getCountry();
}
