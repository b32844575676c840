/*
 * Stand-in for the maker's drawer entry: its text, icon name, colour ("#RRGGBB", or null for
 * none) and the tag the app's listener tells entries apart by.
 */
package com.bravimex.apps.library;

public class NavbarItem {
	private final String text;
	private final String image;
	private final String color;
	private final String tag;

	public NavbarItem(String text, String image, String color, String tag) {
		this.text = text;
		this.image = image;
		this.color = color;
		this.tag = tag;
	}

	public String getText() {
		return text;
	}

	public String getTag() {
		return tag;
	}

	String getColor() {
		return color;
	}
}
