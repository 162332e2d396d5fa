/*
 * Forces every child to the group's exact size and places child i at x = i × width. A page is
 * shown by scrolling the whole group, not by moving children. mCurrentScreen is the only page
 * state, read by layout and changed by setCurrentScreen. The intercept and touch handlers share
 * the down point: one claims horizontal drags, the other decides on release.
 */
package com.mivibex.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lays its children out as horizontal pages of its own size and shows one at a time. A
 * horizontal swipe moves to the next or previous page and tells the listener.
 */
public class WorkspaceView extends ViewGroup {

	public interface ViewChangedListener {
		public void onViewChange(int currentViewIndex);
	}

	private int mCurrentScreen = 0;
	/**
	 * Set by whichever handler sees ACTION_DOWN. When a child takes the tap, only
	 * onInterceptTouchEvent records it, and onTouchEvent measures the release from that point.
	 */
	private float mDownX;
	private float mDownY;
	private int mTouchSlop;
	private ViewChangedListener mListener;

	public WorkspaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewChangedListener(ViewChangedListener listener) {
		mListener = listener;
	}

	public int getCurrentViewIndex() {
		return mCurrentScreen;
	}

	public void setCurrentScreen(int index) {
		// Clamps to the existing pages, e.g. index 7 with 5 children gives 4 and -2 gives 0. With
		// no children the result is still 0.
		mCurrentScreen = Math.max(0, Math.min(index, getChildCount() - 1));
		scrollTo(mCurrentScreen * getWidth(), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// EXACTLY makes each child fill one page whatever its own layout params ask for.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// With a width of 480, child 2 spans 960 to 1440, and a scroll of 960 shows it.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// The width can change between layouts, so the offset is recomputed to keep the same page
		// in view.
		scrollTo(mCurrentScreen * width, 0);
	}

	/**
	 * Taps and vertical drags stay with the page; a horizontal drag is taken over as a swipe.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			return false;
		}
		float dx = Math.abs(ev.getX() - mDownX);
		// With a slop of 16, a move 30 right and 10 down is taken over, while 10 right and 30 down
		// stays with the child.
		return ev.getAction() == MotionEvent.ACTION_MOVE && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - mDownX;
			// A negative dx means the finger moved left, which advances to the next page.
			int next = mCurrentScreen + (dx < 0 ? 1 : -1);
			// Swipes past the first or last page and short drags change nothing, so the listener
			// hears only real page changes.
			if (Math.abs(dx) > mTouchSlop && next >= 0 && next < getChildCount()) {
				setCurrentScreen(next);
				if (mListener != null) {
					mListener.onViewChange(next);
				}
			}
		}
		// Returning true keeps the MOVE and UP events of this gesture coming here.
		return true;
	}
}
