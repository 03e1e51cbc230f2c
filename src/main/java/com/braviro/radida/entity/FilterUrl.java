/*
 * Holds one process-wide filter choice, a position and its title, shared through instance(); clear
 * sets the position back to 0 and the title to null.
 */
package com.braviro.radida.entity;

public class FilterUrl {

	private static FilterUrl filterUrl;

	public int position;
	public String positionTitle;

	private FilterUrl() {
	}

	public static FilterUrl instance() {
		if (filterUrl == null) {
			filterUrl = new FilterUrl();
		}
		return filterUrl;
	}

	public void clear() {
		position = 0;
		positionTitle = null;
	}
}
