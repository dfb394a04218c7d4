// Stand-in for the Facebook SDK 3.x (com.facebook), a sign-in service not reachable here.
package com.facebook;

public enum HttpMethod {
	GET, POST
}
