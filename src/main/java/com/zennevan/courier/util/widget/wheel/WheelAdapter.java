/*
 * Gives a wheel its items as strings, their count and a maximum length.
 */
package com.zennevan.courier.util.widget.wheel;

public interface WheelAdapter
{
  public String getItem(int index);

  public int getItemsCount();

  public int getMaximumLength();
}
