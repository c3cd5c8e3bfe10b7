/*
 * Removes underlining from linked text by overriding updateDrawState without calling super. The
 * other paint settings are left untouched.
 */
package com.zennevan.courier.util;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * 去掉自动链接（电话号码）的下划线
 */
public class NoUnderlineSpan extends UnderlineSpan {

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}
}
