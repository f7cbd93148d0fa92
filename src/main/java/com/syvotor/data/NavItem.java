/*
 * Describes one navigation drawer entry by its text, an int resource id and a category. Items sort
 * by category display name, then by text, through compareTo. Each category overrides toString to
 * give the display name that sorting uses.
 */
package com.syvotor.data;

/**
 * 
 * Navigation drawer item model
 */
public class NavItem implements Comparable<NavItem> {

	private String text = "";
	private int resourceId = 0;
	/**
	 * Null after the no-argument constructor until setCategory is called, which compareTo cannot
	 * handle.
	 */
	private NavCategory category;

	public NavItem() {
		
	}

	public NavItem(String text, int resourceId, NavCategory category) {
		this.text = text;
		this.resourceId = resourceId;
		this.category = category;
	}

	public String getText() {
		return this.text;
	}

	public int getResourceId() {
		return this.resourceId;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setResourceId(int value) {
		this.resourceId = value;
	}

	public NavCategory getCategory() {
		return category;
	}

	public void setCategory(NavCategory category) {
		this.category = category;
	}

	public enum NavCategory {
		TRANSIT {
			@Override
			public String toString() {
				return "Transit";
			}
		},

		SELECT {
			@Override
			public String toString() {
				return "Select";
			}
		},
		SETTINGS {
			@Override
			public String toString() {
				return "Settings";
			}
		},

		NOTIFICATION {
			@Override
			public String toString() {
				return "Notification";
			}
		},
	}

	@Override
	public int compareTo(NavItem other) {
		// Concatenates the display name and text, so ordering follows the category names
		// alphabetically (Notification, Select, Settings, Transit), not enum order; for example
		// "Settings"+"About" sorts before "Transit"+"Bus". The comparison is case-sensitive.
		String first = this.category.toString() + this.text;
		String second = other.category.toString() + other.text;
		return first.compareTo(second);
	}

}
