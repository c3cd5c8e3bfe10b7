package com.zennevan.courier.util.widget.wheel;

public abstract interface OnWheelClickedListener
{
  /**
   * itemIndex is the position of the clicked wheel item.
   */
  public abstract void onItemClicked(WheelView wheel, int itemIndex);
}
