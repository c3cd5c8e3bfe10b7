/*
 * Callbacks for when a wheel's scrolling starts and when it finishes.
 */
package com.zennevan.courier.util.widget.wheel;

public interface OnWheelScrollListener
{
  public void onScrollingFinished(WheelView wheel);

  public void onScrollingStarted(WheelView wheel);
}
