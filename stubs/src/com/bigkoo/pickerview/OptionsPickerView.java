// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview, not served by a
// registry): one to three linked wheels (the second lists the items under the first choice, the
// third those under the first two); submit reports the three indices.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class OptionsPickerView extends BasePickerView {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int options2, int options3, View v);
	}

	private final OnOptionsSelectListener listener;
	private final String[] labels;
	private final boolean[] cyclic;
	private final int[] selected = new int[3];
	private final NumberPicker[] wheels = new NumberPicker[3];
	private List<?> items1;
	private List<? extends List<?>> items2;
	private List<? extends List<? extends List<?>>> items3;

	private OptionsPickerView(Builder b) {
		super(b.context, b.options);
		listener = b.listener;
		labels = b.labels;
		cyclic = b.cyclic;
		selected[0] = b.option1;
	}

	public void setPicker(List<?> options1) {
		setPicker(options1, null, null);
	}

	public void setPicker(List<?> options1, List<? extends List<?>> options2, List<? extends List<? extends List<?>>> options3) {
		items1 = options1;
		items2 = options2;
		items3 = options3;
		if (items1 == null || selected[0] >= items1.size()) {
			selected[0] = 0;
		}
		selected[1] = 0;
		selected[2] = 0;
	}

	@Override
	void buildWheels(LinearLayout row) {
		int count = items3 != null ? 3 : items2 != null ? 2 : 1;
		for (int i = 0; i < 3; i++) {
			wheels[i] = null;
			if (i < count) {
				final int index = i;
				wheels[i] = addWheel(row, labels[i]);
				wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						selected[index] = newVal;
						for (int j = index + 1; j < 3; j++) {
							selected[j] = 0;
						}
						updateWheels();
					}
				});
			}
		}
		updateWheels();
	}

	private List<?> itemsOf(int wheel) {
		if (wheel == 0) {
			return items1;
		}
		if (wheel == 1) {
			return items2 != null && selected[0] < items2.size() ? items2.get(selected[0]) : null;
		}
		if (items3 != null && selected[0] < items3.size()) {
			List<? extends List<?>> inner = items3.get(selected[0]);
			return inner != null && selected[1] < inner.size() ? inner.get(selected[1]) : null;
		}
		return null;
	}

	private void updateWheels() {
		for (int i = 0; i < 3; i++) {
			if (wheels[i] == null) {
				continue;
			}
			List<?> items = itemsOf(i);
			int size = items != null ? items.size() : 0;
			String[] texts = new String[Math.max(1, size)];
			texts[0] = "";
			for (int k = 0; k < size; k++) {
				Object item = items.get(k);
				texts[k] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
			}
			NumberPicker wheel = wheels[i];
			wheel.setDisplayedValues(null);
			wheel.setMinValue(0);
			wheel.setMaxValue(texts.length - 1);
			wheel.setDisplayedValues(texts);
			wheel.setWrapSelectorWheel(cyclic[i]);
			selected[i] = Math.min(selected[i], texts.length - 1);
			wheel.setValue(selected[i]);
		}
	}

	@Override
	void onSubmit() {
		if (listener != null) {
			listener.onOptionsSelect(selected[0], selected[1], selected[2], null);
		}
	}

	public static class Builder extends PanelBuilder<Builder> {
		private final OnOptionsSelectListener listener;
		private String[] labels = {"", "", ""};
		private boolean[] cyclic = {false, false, false};
		private int option1;

		public Builder(Context context, OnOptionsSelectListener listener) {
			super(context);
			this.listener = listener;
		}

		public Builder setLabels(String label1, String label2, String label3) {
			labels = new String[]{label1, label2, label3};
			return this;
		}

		public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
			cyclic = new boolean[]{cyclic1, cyclic2, cyclic3};
			return this;
		}

		public Builder setSelectOptions(int option1) {
			this.option1 = option1;
			return this;
		}

		public Builder setContentTextSize(int sp) {
			options.contentSize = sp;
			return this;
		}

		/** The platform wheel draws its own divider, in its own colour and width. */
		public Builder setDividerType(WheelView.DividerType type) {
			return this;
		}

		public OptionsPickerView build() {
			return new OptionsPickerView(this);
		}
	}
}
