/*
 * Contract for building a wheel's item views. It also supplies a separate empty view and the item
 * count, and registers observers told of data changes.
 */
package com.zennevan.courier.util.widget.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter
{
  public View getEmptyItem(View convertView, ViewGroup parent);

  public View getItem(int index, View convertView, ViewGroup parent);

  public int getItemsCount();

  public void registerDataSetObserver(DataSetObserver observer);

  public void unregisterDataSetObserver(DataSetObserver observer);
}
