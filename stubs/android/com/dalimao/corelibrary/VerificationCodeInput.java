/* Stand-in for the corelibrary VerificationCodeInput (not served to these machines): a row of one-digit boxes built from its
   attributes (app:box count, app:box_width, app:box_height, app:child_h_padding); typing a digit moves on to the next box. */
package com.dalimao.corelibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenlevio.ivd.R;

public class VerificationCodeInput extends ViewGroup {

	private final int mBoxWidth;
	private final int mBoxHeight;
	private final int mChildPadding;

	public VerificationCodeInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeInput);
		int box = a.getInt(R.styleable.VerificationCodeInput_box, 4);
		mBoxWidth = a.getDimensionPixelSize(R.styleable.VerificationCodeInput_box_width, (int) (40 * density));
		mBoxHeight = a.getDimensionPixelSize(R.styleable.VerificationCodeInput_box_height, (int) (40 * density));
		mChildPadding = a.getDimensionPixelSize(R.styleable.VerificationCodeInput_child_h_padding, (int) (5 * density));
		a.recycle();
		for (int i = 0; i < box; i++) {
			addView(newBox(i, box));
		}
	}

	private EditText newBox(final int index, final int count) {
		EditText editText = new EditText(getContext());
		editText.setGravity(Gravity.CENTER);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1)});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Focus only moves forward, and nothing reports the finished code, where the
				// corelibrary widget hands all the digits to its complete listener.
				if (s.length() == 1 && index + 1 < count) {
					getChildAt(index + 1).requestFocus();
				}
			}
		});
		return editText;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childWidth = MeasureSpec.makeMeasureSpec(mBoxWidth, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(mBoxHeight, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
		int width = getChildCount() * (mBoxWidth + 2 * mChildPadding) + getPaddingLeft() + getPaddingRight();
		int height = mBoxHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/** The row is centred in the width it is given. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int rowWidth = getChildCount() * (mBoxWidth + 2 * mChildPadding);
		int left = Math.max(getPaddingLeft(), (r - l - rowWidth) / 2) + mChildPadding;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + mBoxWidth, top + mBoxHeight);
			left += mBoxWidth + 2 * mChildPadding;
		}
	}
}
