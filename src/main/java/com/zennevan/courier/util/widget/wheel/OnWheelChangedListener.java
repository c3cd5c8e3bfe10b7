package com.zennevan.courier.util.widget.wheel;

public abstract interface OnWheelChangedListener
{
  /**
   * Receives the wheel's value before and after a change.
   */
  public abstract void onChanged(WheelView wheel, int oldValue, int newValue);
}
