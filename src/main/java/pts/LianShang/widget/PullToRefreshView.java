/*
 * Vertical layout that wraps one content view with a refresh header above it and a footer below
 * it, both hidden by negative margins. Interception claims a move when the content sits at its top
 * and the finger goes down, or at its bottom and the finger goes up. onTouchEvent then drags the
 * header or footer out by half the finger's travel. A release past the full header or footer
 * height sets refreshing, swaps the label and calls the matching listener; otherwise the view
 * snaps back. No new pull starts until the matching completion call clears refreshing.
 */
package pts.LianShang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import pts.LianShang.yjtgw1268.R;

/** 下拉刷新、上拉加载更多，完成后调用对应的...RefreshComplete() */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	private View headerView;
	private View footerView;
	private TextView headerText;
	private TextView footerText;
	private View content;
	private int headerHeight;
	private int footerHeight;
	/**
	 * Raw screen Y of the last event, so margin changes that move this view do not distort the
	 * deltas.
	 */
	private int lastY;
	/** 1：下拉，-1：上拉，0：无 */
	private int pulling;
	/**
	 * Current offset in pixels: positive while the header is pulled out, negative while the footer
	 * is.
	 */
	private int pulled;
	/**
	 * While true, interception ignores moves and onTouchEvent defers to LinearLayout, so no second
	 * refresh can start.
	 */
	private boolean refreshing;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs before the header is added, so the first inflated child becomes content. With no
		// children, content stays null, and both atTop and atBottom then return true.
		for (int i = 0; i < getChildCount() && content == null; i++) {
			content = getChildAt(i);
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		headerView = inflater.inflate(R.layout.refresh_header, this, false);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		// measure(0, 0) means UNSPECIFIED in both directions, giving the natural height used as
		// the hidden offset and the release threshold.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		// Index 0 places the header above the content, and the footer is appended after it.
		addView(headerView, 0);
		footerView = inflater.inflate(R.layout.refresh_footer, this, false);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_refresh_text);
		footerView.measure(0, 0);
		footerHeight = footerView.getMeasuredHeight();
		addView(footerView);
		// Hides both header and footer and sets the pull labels.
		showPulled(0);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	protected void notifyHeaderRefresh() {
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	protected void notifyFooterRefresh() {
		if (footerListener != null) {
			footerListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
		showPulled(0);
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		showPulled(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		// lastY is recorded on down even though nothing is intercepted, so the first move can tell
		// the direction.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = y;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
			int dy = y - lastY;
			if (dy > 0 && atTop()) {
				pulling = 1;
			} else if (dy < 0 && atBottom()) {
				pulling = -1;
			} else {
				pulling = 0;
			}
			// Once this returns true, later events of the gesture go to onTouchEvent. A move
			// matching neither edge returns false, so the content scrolls normally.
			return pulling != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (refreshing || pulling == 0) {
			return super.onTouchEvent(e);
		}
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Half of the finger's travel in integer pixels: with pulled at 40 and a 30 px
			// downward move, the new offset is 55.
			showPulled(pulled + (y - lastY) / 2);
			lastY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With a 60 px header, releasing at pulled 60 or more refreshes, and 59 snaps back.
			boolean header = pulling == 1 && pulled >= headerHeight;
			boolean footer = pulling == -1 && -pulled >= footerHeight;
			// Cleared so the next gesture must be intercepted again before it can pull.
			pulling = 0;
			if (header || footer) {
				refreshing = true;
				setLabel(R.string.pull_to_refresh_refreshing_label, R.string.pull_to_refresh_footer_refreshing_label);
				if (header) {
					notifyHeaderRefresh();
				} else {
					notifyFooterRefresh();
				}
			} else {
				showPulled(0);
			}
			return true;
		}
		return true;
	}

	/** 正数拉出头部，负数拉出底部 */
	private void showPulled(int distance) {
		pulled = distance;
		LayoutParams params = (LayoutParams) headerView.getLayoutParams();
		// Header margin examples with a 60 px header: distance 0 gives -60 (hidden), 30 gives -30,
		// and 90 caps at 0 (flush). A negative distance pushes it further off screen.
		params.topMargin = Math.min(distance, headerHeight) - headerHeight;
		headerView.setLayoutParams(params);
		params = (LayoutParams) footerView.getLayoutParams();
		// Mirror of the header for the footer: -distance reveals it, and a positive distance keeps
		// it hidden.
		params.bottomMargin = Math.min(-distance, footerHeight) - footerHeight;
		footerView.setLayoutParams(params);
		// While refreshing, the refreshing labels set on release stay in place.
		if (!refreshing) {
			// Both views get the same state, and only the one on screen shows it.
			boolean release = distance >= headerHeight || -distance >= footerHeight;
			setLabel(release ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label,
					release ? R.string.pull_to_refresh_footer_release_label : R.string.pull_to_refresh_footer_pull_label);
		}
	}

	private void setLabel(int header, int footer) {
		headerText.setText(header);
		footerText.setText(footer);
	}

	private boolean atTop() {
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			// A list is at top when it is empty, or when its first item is visible and not
			// scrolled above the top padding.
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		// Content that is neither a list nor a ScrollView always counts as at the top. A
		// ScrollView counts when its scroll is 0.
		return !(content instanceof ScrollView) || content.getScrollY() <= 0;
	}

	private boolean atBottom() {
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			int count = list.getChildCount();
			// A list is at bottom when it is empty, or when its last adapter item is visible and
			// that item's bottom fits within the list height.
			return count == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(count - 1).getBottom() <= list.getHeight());
		}
		if (content instanceof ScrollView) {
			ScrollView scroll = (ScrollView) content;
			return scroll.getChildCount() == 0
					|| scroll.getScrollY() + scroll.getHeight() >= scroll.getChildAt(0).getHeight();
		}
		return true;
	}
}
