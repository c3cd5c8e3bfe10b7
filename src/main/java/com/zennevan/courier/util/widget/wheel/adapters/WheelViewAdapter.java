package com.zennevan.courier.util.widget.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views by index, reusing convertView, and lets observers follow data changes.
 */
public abstract interface WheelViewAdapter
{
  public abstract View getEmptyItem(View convertView, ViewGroup parent);

  public abstract View getItem(int index, View convertView, ViewGroup parent);

  public abstract int getItemsCount();

  public abstract void registerDataSetObserver(DataSetObserver observer);

  public abstract void unregisterDataSetObserver(DataSetObserver observer);
}
