/*
 * Plain holder of a page's start, count and total, all starting at zero.
 */
package com.alvelix.slauncher.data;

public class PageOptionsResult {
	public int start;
	public int count;
	public int total;
	public PageOptionsResult(){
		start = 0;
		count = 0;
		total = 0;
	}
}
