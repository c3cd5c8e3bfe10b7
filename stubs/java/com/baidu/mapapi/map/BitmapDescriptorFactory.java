// Stand-in for the Baidu Map SDK's BitmapDescriptorFactory (com.baidu.mapapi.map): icons from resources and views.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {

	/** Decodes the drawable with the context SDKInitializer keeps (callers pass none). */
	public static BitmapDescriptor fromResource(int resId) {
		Bitmap bitmap = SDKInitializer.getContext() == null ? null
				: BitmapFactory.decodeResource(SDKInitializer.getContext().getResources(), resId);
		return new BitmapDescriptor(bitmap);
	}

	/** An info window's view: the stand-in map draws nothing, so no bitmap is made of it. */
	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor(null);
	}
}
