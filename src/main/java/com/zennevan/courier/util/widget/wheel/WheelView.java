/*
 * A picker that lays out its adapter's views in an offscreen vertical LinearLayout and draws that
 * layout onto its own canvas. It rebuilds the items around currentItem on every draw, with five
 * rows filling the height and the current item in the middle. A drag adds pixels to
 * scrollingOffset, which shifts the drawing. Each whole row of drag becomes a change of
 * currentItem and is taken back out of the offset. Lifting the finger resets the offset, so the
 * wheel settles on the current item, and adapter invalidation through the observer does the same.
 */
package com.zennevan.courier.util.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zennevan.courier.util.widget.wheel.adapters.WheelViewAdapter;

/**
 * 滚轮选择器：a vertical wheel showing the adapter's item views, the current item in the middle. Dragging moves it an
 * item at a time and it settles on the nearest item when released; a cyclic wheel wraps around its ends.
 */
public class WheelView extends View {

	/**
	 * The number of rows the height is divided into; the item height is the view height divided by
	 * this.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private boolean isCyclic;
	/** Whether the middle (current) item is framed by two lines. */
	private boolean isShow = true;
	/**
	 * Pixels of drag not yet turned into item changes, positive when dragged down. After
	 * scrollByOffset it is within half a row of zero, or exactly zero when clamped at an end.
	 */
	private int scrollingOffset;
	private float lastY;

	/**
	 * Never attached to the window; onDraw measures, lays out and draws it by hand.
	 */
	private final LinearLayout itemsLayout;
	private final Paint linePaint = new Paint();

	/**
	 * Registered on the adapter by setViewAdapter and unregistered when the adapter is replaced,
	 * so a replaced adapter no longer redraws this view.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidate();
		}

		@Override
		public void onInvalidated() {
			scrollingOffset = 0;
			invalidate();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		linePaint.setColor(Color.parseColor("#238fd2"));
		linePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// A drag offset left over from the old items would misplace the new ones.
		scrollingOffset = 0;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Selects the item at index; out of range it wraps on a cyclic wheel and is ignored otherwise. */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Also wraps negative indexes: with a count of 12, -1 gives ((-1 % 12) + 12) % 12 =
			// 11, and 13 gives 1.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			currentItem = index;
			invalidate();
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		// At least 1, so a view not yet laid out, with height 0, never divides by zero in
		// scrollByOffset.
		return Math.max(getHeight() / VISIBLE_ITEMS, 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// 40 dp per row; for example, at density 2 that is 80 px per row, so 400 px when
			// unconstrained, or the parent's limit if it is smaller.
			int wanted = (int) (40 * getResources().getDisplayMetrics().density) * VISIBLE_ITEMS;
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		if (count > 0) {
			// the current item and VISIBLE_ITEMS/2 + 1 items on each side of it
			int half = VISIBLE_ITEMS / 2 + 1;
			itemsLayout.removeAllViews();
			// With half = 3 there are seven rows, from currentItem - 3 to currentItem + 3; the
			// extra row on each side fills the gap that a drag of up to half a row opens.
			for (int i = currentItem - half; i <= currentItem + half; i++) {
				View item;
				// Off the ends of a non-cyclic wheel, blank rows keep the current item centred.
				if (isCyclic || (i >= 0 && i < count)) {
					// No convert view is passed, since the layout was emptied above; the adapter
					// makes fresh views on every draw.
					item = viewAdapter.getItem(((i % count) + count) % count, null, itemsLayout);
				} else {
					item = viewAdapter.getEmptyItem(null, itemsLayout);
				}
				itemsLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
			}
			itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight * (2 * half + 1), MeasureSpec.EXACTLY));
			itemsLayout.layout(0, 0, getWidth(), itemHeight * (2 * half + 1));
			canvas.save();
			canvas.clipRect(0, 0, getWidth(), getHeight());
			// Puts row half, the current item, in the centre slot. For example, with height 400
			// and rows of 80: (400 - 80) / 2 + 0 - 240 = -80, so row 3, laid out at 240..320, is
			// drawn at 160..240.
			canvas.translate(0, (getHeight() - itemHeight) / 2 + scrollingOffset - half * itemHeight);
			itemsLayout.draw(canvas);
			canvas.restore();
		}
		if (isShow) {
			// The same slot the current item occupies at rest, so the two lines frame it.
			float top = (getHeight() - itemHeight) / 2f;
			canvas.drawLine(0, top, getWidth(), top, linePaint);
			canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Still returns true, so the gesture stays with this view but is ignored.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking the drag over once the finger starts
				// moving.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Adds only the movement since the last event; lastY moves along so each pixel counts
			// once.
			scrollingOffset += (int) (event.getY() - lastY);
			lastY = event.getY();
			scrollByOffset();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Dropping the remainder snaps the drawing back to the current item; currentItem
			// already holds every whole-row change.
			scrollingOffset = 0;
			invalidate();
			break;
		}
		return true;
	}

	/** Turns whole items of the drag into item changes: dragging down brings the earlier items to the middle. */
	private void scrollByOffset() {
		int itemHeight = getItemHeight();
		// Rounds to the nearest row: with rows of 80, an offset of 41 gives a shift of 1 and
		// leaves -39, while 39 gives 0.
		int shift = Math.round(scrollingOffset / (float) itemHeight);
		if (shift == 0) {
			return;
		}
		int count = getItemsCount();
		// A positive, downward offset moves the wheel to earlier items.
		int target = currentItem - shift;
		if (!isCyclic && (target < 0 || target >= count)) {
			// At the ends of a non-cyclic wheel the target is clamped and the offset dropped, so
			// the wheel does not drift past its first or last item.
			target = Math.max(0, Math.min(count - 1, target));
			scrollingOffset = 0;
		} else {
			// On a cyclic wheel an out-of-range target is wrapped by setCurrentItem.
			scrollingOffset -= shift * itemHeight;
		}
		setCurrentItem(target);
	}
}
