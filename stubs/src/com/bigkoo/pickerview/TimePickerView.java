// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview, not served by a
// registry): year/month/day/hour/minute/second wheels, as chosen by the type, kept inside the
// range; submit reports the date shown.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

	public enum Type {
		YEAR_MONTH_DAY
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date, View v);
	}

	private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
			Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

	private final OnTimeSelectListener listener;
	private final boolean[] type;
	private final String[] labels;
	private final boolean cyclic;
	private final Calendar start;
	private final Calendar end;
	private final Calendar date;
	private final NumberPicker[] wheels = new NumberPicker[6];

	private TimePickerView(Builder b) {
		super(b.context, b.options);
		listener = b.listener;
		type = b.type;
		labels = b.labels;
		cyclic = b.cyclic;
		start = b.start;
		end = b.end;
		date = (Calendar) (b.date != null ? b.date : Calendar.getInstance()).clone();
	}

	@Override
	void buildWheels(LinearLayout row) {
		clamp(date);
		for (int i = 0; i < 6; i++) {
			wheels[i] = null;
			if (type[i]) {
				wheels[i] = addWheel(row, labels[i]);
				wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						readWheels();
					}
				});
			}
		}
		updateWheels();
	}

	private void clamp(Calendar c) {
		if (start != null && c.before(start)) {
			c.setTimeInMillis(start.getTimeInMillis());
		}
		if (end != null && c.after(end)) {
			c.setTimeInMillis(end.getTimeInMillis());
		}
	}

	private void readWheels() {
		Calendar c = (Calendar) date.clone();
		c.set(Calendar.DAY_OF_MONTH, 1);
		for (int i = 0; i < 6; i++) {
			if (wheels[i] != null && i != 2) {
				c.set(FIELDS[i], wheels[i].getValue() - (i == 1 ? 1 : 0));
			}
		}
		int day = wheels[2] != null ? wheels[2].getValue() : date.get(Calendar.DAY_OF_MONTH);
		c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
		clamp(c);
		date.setTimeInMillis(c.getTimeInMillis());
		updateWheels();
	}

	private void updateWheels() {
		int[] min = {start != null ? start.get(Calendar.YEAR) : 1900, 1, 1, 0, 0, 0};
		int[] max = {end != null ? end.get(Calendar.YEAR) : 2100, 12, date.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59};
		for (int i = 0; i < 6; i++) {
			if (wheels[i] != null) {
				wheels[i].setMinValue(min[i]);
				wheels[i].setMaxValue(max[i]);
				wheels[i].setWrapSelectorWheel(cyclic);
				wheels[i].setValue(date.get(FIELDS[i]) + (i == 1 ? 1 : 0));
			}
		}
	}

	@Override
	void onSubmit() {
		if (listener != null) {
			listener.onTimeSelect(date.getTime(), null);
		}
	}

	public static class Builder extends PanelBuilder<Builder> {
		private final OnTimeSelectListener listener;
		private boolean[] type = {true, true, true, true, true, true};
		private String[] labels = {"年", "月", "日", "时", "分", "秒"};
		private boolean cyclic;
		private Calendar start;
		private Calendar end;
		private Calendar date;

		public Builder(Context context, OnTimeSelectListener listener) {
			super(context);
			this.listener = listener;
		}

		public Builder setType(Type t) {
			type = new boolean[]{true, true, true, false, false, false};
			return this;
		}

		public Builder setType(boolean[] t) {
			if (t != null && t.length == 6) {
				type = t.clone();
			}
			return this;
		}

		public Builder setDate(Calendar date) {
			this.date = date;
			return this;
		}

		public Builder setRangDate(Calendar start, Calendar end) {
			this.start = start;
			this.end = end;
			return this;
		}

		public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
			labels = new String[]{year, month, day, hours, mins, seconds};
			return this;
		}

		public Builder isCyclic(boolean cyclic) {
			this.cyclic = cyclic;
			return this;
		}

		public Builder setContentSize(int sp) {
			options.contentSize = sp;
			return this;
		}

		public Builder setTitleSize(int sp) {
			options.titleSize = sp;
			return this;
		}

		public Builder setSubCalSize(int sp) {
			options.subCalSize = sp;
			return this;
		}

		public Builder gravity(int gravity) {
			options.gravity = gravity;
			return this;
		}

		public TimePickerView build() {
			return new TimePickerView(this);
		}
	}
}
