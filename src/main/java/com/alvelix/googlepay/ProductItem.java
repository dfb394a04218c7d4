package com.alvelix.googlepay;

/**
 * One product of the Google Play tab. productName starts with the number of gold units
 * (e.g. "5 gold"); productImg is a drawable id, 0 for none.
 */
public class ProductItem {
	public String productId;
	public String productName;
	public String productDesc;
	public int productImg;
}
