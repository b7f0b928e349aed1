/*
 * Shows one adapter view at a time, filling the whole frame, and can advance automatically on a
 * timer. setSelection wraps the position, and showCurrent swaps the child while keeping a small
 * cache of built views. An attached CircleFlowIndicator is updated on every change. The timer runs
 * on the main looper until the adapter is set to null, the list is empty, or the view is detached.
 */
package com.example.imageview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ViewFlow extends AdapterView<Adapter> {

	private Adapter adapter;
	private int current;
	private View shown;
	private int sideBuffer = 2;
	private long timeSpan = 3000;
	private CircleFlowIndicator indicator;
	private final SparseArray<View> views = new SparseArray<View>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable advance = new Runnable() {
		@Override
		public void run() {
			// With no items the runnable does not repost itself, so the timer stays stopped until
			// startAutoFlowTimer is called again.
			if (count() > 0) {
				setSelection(current + 1);
				handler.postDelayed(this, timeSpan);
			}
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		views.clear();
		current = 0;
		if (adapter == null) {
			handler.removeCallbacks(advance);
		}
		showCurrent();
	}

	@Override
	public View getSelectedView() {
		return shown;
	}

	@Override
	public void setSelection(int position) {
		int n = count();
		// Wraps in both directions: with 3 items, position 3 becomes 0 and -1 becomes 2.
		current = n == 0 ? 0 : (position % n + n) % n;
		showCurrent();
	}

	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		// The indicator must be non-null; it is synced at once.
		indicator.update(count(), current);
	}

	public void startAutoFlowTimer() {
		handler.removeCallbacks(advance);
		handler.postDelayed(advance, timeSpan);
	}

	private void showCurrent() {
		removeAllViewsInLayout();
		shown = null;
		if (count() > 0) {
			shown = views.get(current);
			if (shown == null) {
				// The cache holds at most max(sideBuffer, 1) views, and once it is full, showing
				// an uncached position drops the whole cache first. For example, with sideBuffer 2
				// and positions 0 and 1 cached, showing 2 leaves only 2 cached.
				if (views.size() >= Math.max(sideBuffer, 1)) {
					views.clear();
				}
				// A null convertView is passed, so the adapter builds a new view for each uncached
				// position.
				shown = adapter.getView(current, null, this);
				views.put(current, shown);
			}
			addViewInLayout(shown, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		if (indicator != null) {
			indicator.update(count(), current);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (shown != null) {
			shown.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (shown != null) {
			shown.layout(0, 0, r - l, b - t);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(advance);
		super.onDetachedFromWindow();
	}
}
