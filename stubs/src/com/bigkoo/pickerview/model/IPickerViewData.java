// Stand-in for Android-PickerView's IPickerViewData (com.bigkoo.pickerview, not served by a
// registry): an item that gives its own wheel text.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
	String getPickerViewText();
}
