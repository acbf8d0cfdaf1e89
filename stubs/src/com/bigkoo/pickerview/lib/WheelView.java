// Stand-in for Android-PickerView's WheelView (com.bigkoo.pickerview, not served by a registry):
// only its divider type is used; the stand-in pickers draw their wheels with the platform
// NumberPicker.
package com.bigkoo.pickerview.lib;

public class WheelView {

	public enum DividerType {
		WRAP
	}
}
