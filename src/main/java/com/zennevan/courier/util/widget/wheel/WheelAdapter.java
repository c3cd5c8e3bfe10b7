package com.zennevan.courier.util.widget.wheel;

/**
 * Text item source giving items by index, a count and a maximum length.
 */
public abstract interface WheelAdapter
{
  public abstract String getItem(int index);

  public abstract int getItemsCount();

  public abstract int getMaximumLength();
}
