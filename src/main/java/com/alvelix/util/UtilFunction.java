package com.alvelix.util;

public class UtilFunction {

	public static boolean checkStringPassword(String inputString) {
		String filteredStr = inputString.toString().replaceAll(" ", "");
		return inputString.toString().equals(filteredStr);
	}
}
