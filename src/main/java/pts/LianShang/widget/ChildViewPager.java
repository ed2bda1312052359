/*
 * ViewPager for use inside a scrolling parent. On touch down it asks the parent chain not to
 * intercept, so horizontal swipes stay with the pager. On touch up it reports a tap when the
 * finger moved less than the system touch slop on both axes. Every event is still passed to
 * ViewPager afterwards, so paging works as usual.
 */
package pts.LianShang.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 嵌在可滚动的父控件里的ViewPager: 滑动不被父控件拦截, 单击时通知监听者
 */
public class ChildViewPager extends ViewPager {

	private float downX, downY;
	private int touchSlop;
	private OnSingleTouchListener onSingleTouchListener;

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Density-scaled distance in pixels below which a movement counts as a tap.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Requested again on every down, so the request covers each new gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			// With a slop of 16 px and a down at (100, 50), an up at (110, 60) is a tap, while an
			// up at (120, 50) is not.
			if (Math.abs(ev.getX() - downX) < touchSlop
					&& Math.abs(ev.getY() - downY) < touchSlop
					&& onSingleTouchListener != null) {
				onSingleTouchListener.onSingleTouch();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}
}
