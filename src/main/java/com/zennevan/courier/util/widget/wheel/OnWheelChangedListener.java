/*
 * Callback receiving a wheel and its old and new values.
 */
package com.zennevan.courier.util.widget.wheel;

public interface OnWheelChangedListener
{
  public void onChanged(WheelView wheel, int oldValue, int newValue);
}
