package com.zenlevio.ivd.component.swipelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a row of a SwipeMenuListView shows, from left to right, when swiped left.
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
