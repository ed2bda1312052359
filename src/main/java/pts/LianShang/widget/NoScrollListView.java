/*
 * A ListView that measures tall enough to show all its rows, for use inside a scrolling parent.
 */
package pts.LianShang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 显示全部行，用于滚动控件中 */
public class NoScrollListView extends ListView {

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A very large AT_MOST height lets the list measure every row. The value is shifted right
		// by 2 because a measure spec keeps its mode in the top two bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
