/*
 * Configures a third-party empty-state container with this app's empty, loading and error layouts,
 * and lets callers attach retry handlers and an error message that is written into the error view
 * before the base class shows it.
 */
package com.zenlevio.ivd.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zenlevio.ivd.R;

import name.quanke.app.libs.emptylayout.EmptyLayout;

public class EmptyDataLayout extends EmptyLayout {

	public EmptyDataLayout(Context context) {
		super(context);
	}

	public EmptyDataLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers the custom layouts and their button and animation ids with the base class; the
		// one- and three-argument constructors do not run this step.
		init();
	}

	public EmptyDataLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void init() {

		super.setEmptyViewRes(R.layout.layout_empty_view);
		super.setEmptyViewButtonId(R.id.btn_retry);
		super.setLoadingViewRes(R.layout.common_loading_diloag);
		super.setLoadingAnimationViewId(R.id.imageview);
		super.setErrorViewRes(R.layout.layout_empty_error_view);
		super.setErrorViewButtonId(R.id.btn_retry);

	}

	@Override
	public void setEmptyButtonClickListener(final OnClickListener onClickListener) {

		// The empty and error layouts both contain btn_retry, so the button is looked up inside
		// the specific view, and it is made visible before the listener is attached.
		View mEmptyButton = super.getEmptyView().findViewById(R.id.btn_retry);
		mEmptyButton.setVisibility(View.VISIBLE);
		mEmptyButton.setOnClickListener(onClickListener);

	}

	@Override
	public void setErrorButtonClickListener(final OnClickListener onClickListener) {

		View mErrorButton = super.getErrorView().findViewById(R.id.btn_retry);
		mErrorButton.setVisibility(View.VISIBLE);
		mErrorButton.setOnClickListener(onClickListener);
	}

	public void showError(String msg) {
		// The message goes into tv_msg of the error view first, then the container switches to the
		// error state.
		TextView tv_msg = (TextView) super.getErrorView().findViewById(R.id.tv_msg);
		tv_msg.setText(msg);
		super.showError();
	}

}
