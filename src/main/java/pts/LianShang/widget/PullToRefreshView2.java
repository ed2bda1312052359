/*
 * Same pulling behavior as PullToRefreshView, but with its own listener interfaces that receive a
 * PullToRefreshView2. It overrides both notify hooks, so on release the parent's gesture code
 * calls these listeners instead of its own.
 */
package pts.LianShang.widget;

import android.content.Context;
import android.util.AttributeSet;

/** 监听器参数为PullToRefreshView2（店铺详情用） */
public class PullToRefreshView2 extends PullToRefreshView {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView2 view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView2 view);
	}

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public PullToRefreshView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The parameter type differs, so this overloads the parent setter rather than overriding it. A
	 * listener passed through the parent's setter is never called, because the notify hooks below
	 * replace the parent's.
	 */
	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	@Override
	protected void notifyHeaderRefresh() {
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	@Override
	protected void notifyFooterRefresh() {
		if (footerListener != null) {
			footerListener.onFooterRefresh(this);
		}
	}
}
