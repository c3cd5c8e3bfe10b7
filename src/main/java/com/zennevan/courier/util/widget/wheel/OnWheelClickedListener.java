/*
 * Callback receiving a wheel and the index of the clicked item.
 */
package com.zennevan.courier.util.widget.wheel;

public interface OnWheelClickedListener
{
  public void onItemClicked(WheelView wheel, int itemIndex);
}
