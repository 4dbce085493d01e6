/*
 * A ListView with a fixed header at position 0 and an optional footer text row that shows the
 * load-more state. Callers switch the footer on with setCanLoadMore and change its text as a page
 * loads.
 */
package com.coder.wyzc_formal_edition_mibox_tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.wyzc_formal_edition_mibox_tv.R;

/**
 * 头部行（位置0）和“加载更多”底部行的列表；电视上用遥控器点底部行加载下一页
 */
public class CustomListView extends ListView {
	private TextView mFooterText;
	private boolean mCanRefresh;
	private boolean mCanLoadMore;
	private boolean mAutoLoadMore;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The header is not selectable, and it moves every adapter row down by one, so list
		// position n is adapter item n - 1.
		addHeaderView(inflater.inflate(R.layout.head, this, false), null, false);
		mFooterText = (TextView) inflater.inflate(R.layout.listfooter_more, this, false);
		mFooterText.setText(R.string.p2refresh_end_click_load_more);
	}

	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		// Adds or removes only on a real change, so repeated calls with the same value never add
		// the footer twice.
		if (canLoadMore && !mCanLoadMore) {
			addFooterView(mFooterText);
		} else if (!canLoadMore && mCanLoadMore) {
			removeFooterView(mFooterText);
		}
		mCanLoadMore = canLoadMore;
	}

	/** 正在加载下一页 */
	public void setTVloadMore() {
		mFooterText.setText(R.string.p2refresh_doing_end_refresh);
	}

	/** 下一页加载完成 */
	public void onLoadMoreComplete() {
		mFooterText.setText(R.string.p2refresh_end_click_load_more);
	}

	/** 已是最后一页 */
	public void onLoadMoreComplete_full() {
		mFooterText.setText(R.string.p2refresh_doing_full);
	}
}
