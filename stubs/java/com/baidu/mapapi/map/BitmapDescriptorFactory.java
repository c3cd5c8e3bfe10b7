// Stand-in for the Baidu Map SDK's BitmapDescriptorFactory (com.baidu.mapapi.map): icons from resources and views.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {

	/** Decodes the drawable with the context SDKInitializer keeps (callers pass none). */
	public static BitmapDescriptor fromResource(int resId) {
		Bitmap bitmap = SDKInitializer.getContext() == null ? null
				: BitmapFactory.decodeResource(SDKInitializer.getContext().getResources(), resId);
		return new BitmapDescriptor(bitmap);
	}

	/** Draws a view that is attached to no window: it is measured and laid out first. */
	public static BitmapDescriptor fromView(View view) {
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		int width = Math.max(1, view.getMeasuredWidth());
		int height = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDescriptor(bitmap);
	}
}
