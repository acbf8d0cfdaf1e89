/*
 * Callback for moving a grid item to a new position and hiding one.
 */
package com.belvilor.android.general_child.ui.widget.grid;

public interface OnRearrangeListener {

	public abstract void reorderItems(int originalPosition, int newPosition);

	public abstract void setHideItem(int hidePosition);
}
