/*
 * Converts images among camera bytes, Bitmap and base64 text. handlerImage decodes a JPEG, crops
 * it centrally to the preview's aspect ratio and rotates the result. The other two methods
 * round-trip a Bitmap through JPEG-compressed base64 text.
 */
package com.zennevan.courier.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片转换：拍照数据处理、Bitmap 与 base64 互转
 */
public class ImgaeConvertUtils {

	/**
	 * 处理拍照得到的jpg：按预览的宽高比（scale = 宽/高）居中裁剪，再转为竖屏（预览旋转了90度，前置摄像头成像需转270度）。
	 */
	public static Bitmap handlerImage(byte[] data, float scale) {
		Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (src == null) {
			// Undecodable bytes give null rather than an exception, and callers must check for it.
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		// Keeps the largest centred region of ratio scale. For a 1600x1200 image and scale 0.75: w
		// = min(1600, 900) = 900 and h = min(1200, 2133) = 1200, so a 900x1200 crop starting at x
		// 350, y 0. A scale of 0 or less skips cropping.
		if (scale > 0) {
			w = Math.min(w, Math.round(src.getHeight() * scale));
			h = Math.min(h, Math.round(src.getWidth() / scale));
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(270);
		// The crop and the rotation happen in one createBitmap call; the 270-degree turn swaps the
		// dimensions, so the 900x1200 crop comes out 1200x900, and the filter flag smooths the
		// rotated pixels.
		return Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h, matrix, true);
	}

	/**
	 * Bitmap 压缩为jpg后转为 base64
	 */
	public static String bitmaptoString(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Base64.DEFAULT inserts line breaks into the output, so the text contains newlines.
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * base64 转 Bitmap（图片验证码）
	 */
	public static Bitmap stringtoBitmap(String string) {
		// Base64.decode throws IllegalArgumentException on malformed input; well-formed base64
		// that is not an image decodes to null.
		byte[] bytes = Base64.decode(string, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
