package com.belvilor.android.general_child.ui.widget.indicator;

/**
 * Interface for an adapter which can use ActionBar tabs.
 * 
 */
public interface TitleProvider {
	/**
	 * Returns the title of the item at position.
	 * 
	 * @param position
	 *            Position of the title text to return.
	 */
	public String getTitle(int position);
}
