/*
 * checkStringPassword returns true only when the input has no space characters; a null input
 * throws.
 */
package com.alvelix.util;

public class UtilFunction {

	public static boolean checkStringPassword(String inputString) {
		String filteredStr = inputString.replaceAll(" ", "");
		return inputString.equals(filteredStr);
	}
}
