package com.zenlevio.ivd.component.ptr;

import android.view.View;
import android.widget.AbsListView;

/**
 * The usual test for checkCanDoRefresh: the content cannot scroll up any further.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

	public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return !content.canScrollVertically(-1);
	}
}
