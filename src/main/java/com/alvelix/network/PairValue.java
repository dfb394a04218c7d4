package com.alvelix.network;

/**
 * A display name with its value, e.g. a game server name and its id.
 */
public class PairValue {
	public String name;
	public String value;

	public PairValue(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
