/*
 * A numeric EditText capped at six characters that paints its own look. It draws a bordered row of
 * six equal cells, with a filled dot in each cell up to the number of characters typed. The text
 * itself is never drawn, because onDraw does not call the superclass.
 */
package com.zennevan.courier.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 6位密码输入框：an EditText for a six-digit password, drawn as six boxes with a dot for each digit typed.
 */
public class PasswordInputView extends EditText {

	private static final int LENGTH = 6;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PasswordInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// The length filter keeps typed at six or fewer, so the dots never fall outside the cells.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
		setCursorVisible(false);
		setBackgroundColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		borderPaint.setColor(Color.parseColor("#999999"));
		dotPaint.setColor(Color.parseColor("#333333"));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getWidth() / (float) LENGTH;
		float h = getHeight();
		// Inset by one pixel so the 2-pixel stroke is not clipped at the view's edge.
		canvas.drawRect(1, 1, getWidth() - 1, h - 1, borderPaint);
		for (int i = 1; i < LENGTH; i++) {
			canvas.drawLine(cell * i, 0, cell * i, h, borderPaint);
		}
		int typed = getText().length();
		for (int i = 0; i < typed; i++) {
			// The dot radius is an eighth of the smaller of cell width and height; for example, a
			// 600×80 view gives cells of 100 and a radius of 10.
			canvas.drawCircle(cell * i + cell / 2, h / 2, Math.min(cell, h) / 8, dotPaint);
		}
	}
}
