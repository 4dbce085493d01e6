/*
 * Wraps another ListAdapter so that each row's toggle view shows or hides that row's expandable
 * view, with at most one row open at a time. Every data query goes straight to the wrapped
 * adapter; only getView adds visibility and click handling. The single openPosition field is the
 * shared state, and each change to it calls notifyDataSetChanged so the list rebinds its rows from
 * that value.
 */
package com.coder.wyzc.formal_edition_mibox_adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * 包装一个ListAdapter：点击条目的toggle视图展开它的expandable视图，同一时间只展开一个
 */
public class SlideExpandableListAdapter extends BaseAdapter {
	private final ListAdapter wrapped;
	private final int toggleId;
	private final int expandableId;
	/**
	 * Position, in this adapter's own numbering, of the open row, or -1 when no row is open.
	 */
	private int openPosition = -1;

	public SlideExpandableListAdapter(ListAdapter wrapped, int toggleId, int expandableId) {
		this.wrapped = wrapped;
		this.toggleId = toggleId;
		this.expandableId = expandableId;
		// Changes in the wrapped adapter are passed on, so a list bound to this wrapper redraws
		// too.
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public boolean isAnyItemExpanded() {
		return openPosition != -1;
	}

	public void collapseLastOpen() {
		openPosition = -1;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = wrapped.getView(position, convertView, parent);
		View expandable = view.findViewById(expandableId);
		// Set on every bind, not only when a row opens, because a recycled convertView may still
		// carry another row's state.
		expandable.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
		view.findViewById(toggleId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: row 2 is open and row 3's toggle is clicked, so openPosition becomes 3
				// and the rebind hides row 2; clicking row 3 again sets -1 and closes it.
				openPosition = position == openPosition ? -1 : position;
				notifyDataSetChanged();
			}
		});
		return view;
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrapped.isEnabled(position);
	}
}
