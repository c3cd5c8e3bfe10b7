/*
 * A vertical index strip that divides its height into 27 equal rows and draws one letter per row,
 * highlighting the row being touched. Each touch event maps the finger's y to a row. Each time the
 * row changes while the finger is down, the listener receives that letter. Lifting or cancelling
 * clears the highlight.
 */
package com.zennevan.courier.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条：the letters A–Z and # from top to bottom; touching or sliding over a letter reports it, so the list can
 * jump to the first entry of that letter.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	/**
	 * Index of the highlighted letter, or -1 when none is touched; it also stops repeat reports
	 * while the finger stays in one row.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
		listener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getHeight() / (float) LETTERS.length;
		// The text is 80% of the row height or of the width, whichever is smaller, so each letter
		// fits its row.
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#FF7F24") : Color.parseColor("#666666"));
			// The baseline sits 80% down each row; for example, a 540 px strip gives rows of 20,
			// so A's baseline is at 16.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For example, y = 270 in a 540 px strip gives 270 / 540 * 27 = 13.5, which truncates to
		// 13, the letter N. A finger dragged past either end gives an out-of-range index, which
		// the check below ignores.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			break;
		default:
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
			}
			break;
		}
		invalidate();
		// Always consumes the event, so the MOVE and UP events that follow keep reaching this
		// view.
		return true;
	}
}
