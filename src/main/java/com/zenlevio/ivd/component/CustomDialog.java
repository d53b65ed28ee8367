package com.zenlevio.ivd.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenlevio.ivd.R;

/**
 * A dialog showing one of the tip_* layouts: tip_title and tip_text for the words, tip_confirm_btn
 * and tip_cancel_btn for the buttons (the wait layout has only tip_text). A button without a
 * listener closes the dialog; an empty label keeps the layout's own text.
 */
public class CustomDialog extends Dialog {

	/**
	 * Kept so that setContentView can bind them again to a new layout's buttons.
	 */
	private View.OnClickListener mConfirmListener;
	private View.OnClickListener mCancelListener;
	private String mConfirmText;
	private String mCancelText;
	private boolean mCancelHidden;

	public CustomDialog(Context context, int theme, int layout) {
		super(context, theme);
		// This runs the override below. With nothing set yet, both buttons just close the dialog.
		setContentView(layout);
	}

	/**
	 * Shows another tip layout and binds the buttons' listeners and labels to it again.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		bindButton(R.id.tip_confirm_btn, mConfirmListener, mConfirmText, false);
		bindButton(R.id.tip_cancel_btn, mCancelListener, mCancelText, mCancelHidden);
	}

	public void setText(String text) {
		TextView view = (TextView) findViewById(R.id.tip_text);
		if (view != null) {
			view.setText(text);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		TextView view = (TextView) findViewById(R.id.tip_title);
		if (view != null) {
			view.setText(title);
		}
	}

	public void setConfirmBtnClickListener(View.OnClickListener listener, String text) {
		mConfirmListener = listener;
		mConfirmText = text;
		bindButton(R.id.tip_confirm_btn, listener, text, false);
	}

	public void setCancelBtnClickListener(View.OnClickListener listener, String text) {
		mCancelListener = listener;
		mCancelText = text;
		bindButton(R.id.tip_cancel_btn, listener, text, mCancelHidden);
	}

	/**
	 * Leaves the confirm button as the only one, closing the dialog.
	 */
	public void setConfirmBtnIsCloseWindow(String text) {
		// Stored so that the cancel button stays hidden after a later setContentView.
		mCancelHidden = true;
		bindButton(R.id.tip_cancel_btn, mCancelListener, mCancelText, true);
		// A null listener makes the confirm button close the dialog.
		setConfirmBtnClickListener(null, text);
	}

	private void bindButton(int id, final View.OnClickListener listener, String text, boolean hidden) {
		TextView button = (TextView) findViewById(id);
		// Layouts without this button, such as the wait layout, are skipped.
		if (button == null) {
			return;
		}
		// Null or empty text keeps the label from the layout.
		if (text != null && text.length() > 0) {
			button.setText(text);
		}
		button.setVisibility(hidden ? View.GONE : View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
	}
}
