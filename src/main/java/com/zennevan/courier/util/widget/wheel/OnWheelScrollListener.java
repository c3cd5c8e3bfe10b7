package com.zennevan.courier.util.widget.wheel;

/**
 * Notified when scrolling of a wheel starts and when it finishes.
 */
public abstract interface OnWheelScrollListener
{
  public abstract void onScrollingFinished(WheelView wheel);

  public abstract void onScrollingStarted(WheelView wheel);
}
