/*
 * A GridView whose selected child, set by setCurrentPosition as an adapter position, is drawn
 * after all others so that it lies on top of its neighbours.
 */
package com.coder.wyzc.formal_edition_mibox_tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 选中的条目放大后画在相邻条目之上
 */
public class MyGridView extends GridView {
	private int currentPosition = -1;

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChildrenDrawingOrderEnabled(true);
	}

	public void setCurrentPosition(int position) {
		currentPosition = position;
		invalidate();
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int selected = currentPosition - getFirstVisiblePosition();
		if (selected < 0 || selected >= childCount) {
			return i;
		}
		// 选中的最后画，其后的条目前移一位
		if (i == childCount - 1) {
			return selected;
		}
		// Example: 5 children, first visible 10, current 12, so selected is 2, and i from 0 to 4
		// maps to 0, 1, 3, 4, 2.
		return i < selected ? i : i + 1;
	}
}
