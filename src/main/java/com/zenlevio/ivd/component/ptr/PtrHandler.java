package com.zenlevio.ivd.component.ptr;

import android.view.View;

/**
 * What a PtrFrameLayout asks of its screen: whether a pull may start now, and the refresh itself.
 */
public interface PtrHandler {

	/**
	 * @return true when the content is at its top, so that pulling down means a refresh
	 */
	boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

	/**
	 * Called when a refresh starts; the screen calls frame.refreshComplete() when it is done.
	 */
	void onRefreshBegin(PtrFrameLayout frame);
}
