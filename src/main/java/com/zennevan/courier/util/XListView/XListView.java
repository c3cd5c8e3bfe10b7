/*
 * Drives a ListView with a collapsible header and a tappable footer. Touch moves resize the header
 * through its container's layout height, and a release past the measured height calls onRefresh.
 * An upward scroll that settles at the last row calls onLoadMore. mPullRefreshing and mPullLoading
 * block repeats until the listener calls stopRefresh or stopLoadMore. A load is also refused while
 * a refresh is running.
 */
package com.zennevan.courier.util.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.util.SharedValueUtil;
import com.zennevan.courier.util.StringUtil;

/**
 * 下拉刷新、上拉加载的ListView。
 * The header is always row 0 (callers offset positions by one); it opens as the list is pulled down at its top and
 * a release past its full height calls onRefresh. The footer (shown only with load enabled) calls onLoadMore when
 * tapped or when the list is pulled up at its end. The last refresh time is kept in the preference "UPDATETIME",
 * which logout clears.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Called once a row slid out by autoLeftMoveDisAppear has left, so the caller can drop it. */
	public interface InterfaceLeftMoveDelete {
		void moveDeleteView(int position);
	}

	private static final String UPDATETIME = "UPDATETIME";
	/** The header opens by the finger's travel divided by this. */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	private InterfaceLeftMoveDelete mLeftMoveDelete;

	private LinearLayout mHeaderContainer;
	private View mHeaderContent, mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	/**
	 * The header's natural height, measured once. It is both the size of the open header and the
	 * threshold a pull must pass to refresh.
	 */
	private int mHeaderViewHeight;

	private View mFooterContent, mFooterProgress;
	private TextView mFooterHint;

	/**
	 * mPullRefreshing is true from startRefresh until stopRefresh; while it is set, touch no
	 * longer resizes the header.
	 */
	private boolean mEnablePullRefresh = true, mPullRefreshing;
	/**
	 * Load starts disabled, so the footer stays hidden until setPullLoadEnable(true).
	 */
	private boolean mEnablePullLoad, mPullLoading;
	/**
	 * -1 means no drag is being tracked; it is reset on every up or cancel.
	 */
	private float mLastY = -1;
	/**
	 * The direction of the last nonzero move, read and cleared once the scroll goes idle.
	 */
	private boolean mMovedUp;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout header = new LinearLayout(context);
		mHeaderContainer = (LinearLayout) inflater.inflate(R.layout.xlistview_header, header, false);
		// The container sits inside an extra LinearLayout so its params are
		// LinearLayout.LayoutParams, which setHeaderVisibleHeight casts to. A height of 0 starts
		// it collapsed.
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		// Non-selectable header, so it is always row 0 and adapter positions are shifted by one.
		addHeaderView(header, null, false);
		// Measured now so the pull threshold is known before the first touch. Callers can call
		// isHeaderViewHeight again if it came out 0.
		isHeaderViewHeight();

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Hidden until load is enabled; the footer row still exists and counts in getCount.
		mFooterContent.setVisibility(View.GONE);
		addFooterView(footer, null, false);

		// Registers itself as the scroll listener. A later setOnScrollListener from outside would
		// replace it and stop load-at-end.
		super.setOnScrollListener(this);
	}

	/**
	 * Shows the last refresh time in the header. "auto" also refreshes once the list is on screen, for a screen that
	 * loads nothing by itself (posted, so the screen's own setup has run first).
	 */
	public void initUI(String mode) {
		showRefreshTime();
		if ("auto".equals(mode)) {
			post(new Runnable() {
				@Override
				public void run() {
					autoPullRefresh();
				}
			});
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the content's space, and mEnablePullRefresh false stops touch from
		// opening the header anyway.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Clears any loading state so a footer re-enabled mid-load does not stay stuck showing
		// progress.
		mPullLoading = false;
		setFooterLoading(false);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** Whether the header's full height is known; it is measured here if it isn't yet. */
	public boolean isHeaderViewHeight() {
		if (mHeaderViewHeight <= 0) {
			// UNSPECIFIED in both directions gives the content's natural size, regardless of the
			// list's size.
			mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mHeaderViewHeight = mHeaderContent.getMeasuredHeight();
		}
		return mHeaderViewHeight > 0;
	}

	/** Scrolls the list back to its top, where the header is. */
	public void setMScrollBack() {
		setSelection(0);
	}

	/** Opens the header in its refreshing state and calls onRefresh, as a full pull would. */
	public void autoPullRefresh() {
		// Does not check mEnablePullRefresh or mPullRefreshing, so callers decide whether a
		// refresh is allowed.
		setHeaderVisibleHeight(mHeaderViewHeight);
		startRefresh();
	}

	public void stopRefresh() {
		// The timestamp is saved only when a refresh was running; the header collapses either way.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// Minute precision in yyyy-MM-dd HH:mm, read back by showRefreshTime.
			SharedValueUtil.saveSharedString(getContext(), UPDATETIME,
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			showRefreshTime();
		}
		setHeaderVisibleHeight(0);
		setHeaderState(false, false);
	}

	public void stopLoadMore() {
		// The listener must call this when onLoadMore's work ends, or startLoadMore keeps
		// returning early.
		mPullLoading = false;
		setFooterLoading(false);
	}

	public void setOnMoveLeftDeleteListener(InterfaceLeftMoveDelete l) {
		mLeftMoveDelete = l;
	}

	/** Slides the row of the given item (adapter position, header not counted) out to the left, then calls back. */
	public void autoLeftMoveDisAppear(final int position) {
		// Captured now, so a listener set during the animation does not receive this callback.
		final InterfaceLeftMoveDelete listener = mLeftMoveDelete;
		// getChildAt counts only rows on screen. With one header, position 5 and first visible 3,
		// the row is child 3. Off-screen rows give null.
		final View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		Runnable end = new Runnable() {
			@Override
			public void run() {
				if (row != null) {
					row.setTranslationX(0);
				}
				if (listener != null) {
					listener.moveDeleteView(position);
				}
			}
		};
		if (row == null) {
			// Posted so the callback is asynchronous whether or not the row is visible.
			post(end);
		} else {
			// Slides the row by its own width over 300 ms. The end action resets translation
			// because the list will reuse that view for another item.
			row.animate().translationX(-row.getWidth()).setDuration(300).withEndAction(end);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A gesture can reach here without ACTION_DOWN, so tracking starts from the first event
		// seen.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A zero move keeps the previous direction instead of resetting it.
			if (deltaY != 0) {
				mMovedUp = deltaY < 0;
			}
			int visible = getHeaderVisibleHeight();
			// Resizes only at the top and only when the header is already open or the finger moves
			// down. Moving up while open shrinks the header before the list scrolls.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0 && (visible > 0 || deltaY > 0)) {
				// The finger's travel is damped. For example, 40 px visible plus a 36 px move
				// gives 40 + 20 = 60 px.
				setHeaderVisibleHeight(visible + (int) (deltaY / OFFSET_RADIO));
				setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight, false);
				// Keeps the list pinned at row 0 so the growing header stays on screen.
				setSelection(0);
			}
			break;
		// Covers up, cancel and any other action, all of which end the drag.
		default:
			mLastY = -1;
			if (!mPullRefreshing && getHeaderVisibleHeight() > 0) {
				// Released past full height: snap back to full height and refresh; otherwise
				// collapse without refreshing.
				if (mEnablePullRefresh && getHeaderVisibleHeight() > mHeaderViewHeight) {
					setHeaderVisibleHeight(mHeaderViewHeight);
					startRefresh();
				} else {
					setHeaderVisibleHeight(0);
					setHeaderState(false, false);
				}
			}
			break;
		}
		// The list still handles the event itself, so normal scrolling continues alongside the
		// header logic.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// a drag or fling upwards that ends with the footer on screen
		if (scrollState == SCROLL_STATE_IDLE) {
			// getCount includes header and footer, so with 10 items the last index is 11, the
			// footer row.
			boolean atEnd = mMovedUp && getLastVisiblePosition() == getCount() - 1;
			// Cleared so a later idle with no upward move does not load again.
			mMovedUp = false;
			if (atEnd) {
				startLoadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(false, true);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Refuses a load while disabled, already loading or refreshing, so footer taps and
		// scroll-ends cannot start a second one.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		setFooterLoading(true);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		// The container's layout height is the visible height; 0 means fully collapsed.
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Clamped so an upward drag cannot set a negative height.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(boolean releaseToRefresh, boolean refreshing) {
		mHeaderProgress.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(refreshing ? "正在刷新..." : releaseToRefresh ? "松开刷新" : "下拉刷新");
	}

	private void setFooterLoading(boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterHint.setText(loading ? "正在加载..." : "查看更多");
	}

	private void showRefreshTime() {
		String time = SharedValueUtil.getSharedString(getContext(), UPDATETIME);
		// Hidden until the first refresh has saved a time, and again after the key is cleared.
		if (StringUtil.isEmpty(time)) {
			mHeaderTime.setVisibility(View.GONE);
		} else {
			mHeaderTime.setText("最后更新：" + time);
			mHeaderTime.setVisibility(View.VISIBLE);
		}
	}
}
