/*
 * Supplies wheel item text from an array. An item is used directly when it is a CharSequence;
 * otherwise its toString is used. setItems swaps the array and fires the data-invalidated event.
 */
package com.zennevan.courier.util.widget.wheel.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter
{
  private T[] items;

  public ArrayWheelAdapter(Context context, T[] items)
  {
    super(context);
    this.items = items;
  }

  public CharSequence getItemText(int index)
  {
    CharSequence text;
    // An index outside the array yields null text instead of throwing.
    if ((index >= 0) && (index < this.items.length))
    {
      T item = this.items[index];
      if ((item instanceof CharSequence))
        text = (CharSequence)item;
      else
        text = item.toString();
    }
    else
    {
      text = null;
    }
    return text;
  }

  public int getItemsCount()
  {
    int count;
    if (this.items == null)
      count = 0;
    else
      count = this.items.length;
    return count;
  }

  public void setItems(T[] items)
  {
    this.items = items;
    notifyDataInvalidatedEvent();
  }
}
