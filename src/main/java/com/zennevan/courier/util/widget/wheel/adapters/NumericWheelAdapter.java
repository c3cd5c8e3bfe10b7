/*
 * Shows a run of consecutive integers, with each item's index counted up from minValue.
 */
package com.zennevan.courier.util.widget.wheel.adapters;

import android.content.Context;

/**
 * The numbers minValue..maxValue: item i shows minValue + i.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public CharSequence getItemText(int index) {
		return Integer.toString(minValue + index);
	}

	public int getItemsCount() {
		// Counts both ends: 1..12 gives 12 items, and index 11 shows 12.
		return maxValue - minValue + 1;
	}
}
