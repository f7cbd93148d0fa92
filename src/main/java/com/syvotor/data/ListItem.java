/*
 * Defines the contract that list rows share: a HEADER or ITEM type, plus whether the row can be
 * selected and whether it currently is.
 */
package com.syvotor.data;

/**
 * 
 * Common interface for list item models
 */
public interface ListItem {

	public enum ListItemType {

		HEADER(0) {
			@Override
			public String toString() {
				return "HEADER";
			}
		},
		ITEM(1) {
			@Override
			public String toString() {
				return "ITEM";
			}
		};

		/**
		 * The constructor sets this for both constants, so intValue gives 0 for HEADER and 1 for
		 * ITEM; the -1 initial value is never seen.
		 */
		private int value = -1;

		private ListItemType(int value) {
			this.value = value;
		}

		public int intValue() {
			return value;
		}
	}

	public ListItemType getType();

	public boolean isSelectable();

	public boolean isSelected();
}
