/*
 * Supplies the wheel's rows as single-line, centred TextViews styled with this adapter's colour
 * and sp text size; subclasses supply only the text for each index. It keeps its own list of
 * data-set observers, which the wheel registers, and subclasses call notifyDataInvalidatedEvent
 * when their items change.
 */
package com.zennevan.courier.util.widget.wheel.adapters;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the wheel's text adapters: each item is a centred TextView showing getItemText(index), in the colour and
 * size set here. Observers (the wheel) are told when the items are replaced.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	private int textColor = 0xFF585858;
	/**
	 * Applied in sp, so it scales with the user's font size setting.
	 */
	private int textSize = 18;
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	protected abstract CharSequence getItemText(int index);

	public void setTextColor(int textColor) {
		// Applied in getTextView, so it shows on the next getItem call; nothing here triggers a
		// redraw.
		this.textColor = textColor;
	}

	/** Text size in sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView);
		view.setText(getItemText(index));
		return view;
	}

	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView);
		view.setText("");
		return view;
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	protected void notifyDataInvalidatedEvent() {
		// Iterates over a copy, so an observer can unregister itself from inside the callback
		// without a ConcurrentModificationException.
		for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
			observer.onInvalidated();
		}
	}

	private TextView getTextView(View convertView) {
		// A convert view is reused only if it is a TextView; the style is set on every call, so a
		// reused view picks up the current settings.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setTextColor(textColor);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setGravity(Gravity.CENTER);
		view.setLines(1);
		return view;
	}
}
