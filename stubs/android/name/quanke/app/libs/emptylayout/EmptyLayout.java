/* Stand-in for the EmptyLayout library (not served to these machines): a frame that shows one of the loading, empty or error
   views it was given as layouts (spinning the loading view's animation view, wiring the buttons' listeners), or hides itself. */
package name.quanke.app.libs.emptylayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

public class EmptyLayout extends FrameLayout {

	private View mLoadingView;
	private View mEmptyView;
	private View mErrorView;
	private int mLoadingAnimationViewId;
	private int mEmptyViewButtonId;
	private int mErrorViewButtonId;

	public EmptyLayout(Context context) {
		super(context);
	}

	public EmptyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private View replace(View old, int layoutRes) {
		if (old != null) {
			removeView(old);
		}
		View view = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		view.setVisibility(View.GONE);
		addView(view);
		return view;
	}

	public void setLoadingViewRes(int layoutRes) {
		mLoadingView = replace(mLoadingView, layoutRes);
	}

	public void setEmptyViewRes(int layoutRes) {
		mEmptyView = replace(mEmptyView, layoutRes);
	}

	public void setErrorViewRes(int layoutRes) {
		mErrorView = replace(mErrorView, layoutRes);
	}

	public void setLoadingAnimationViewId(int id) {
		mLoadingAnimationViewId = id;
	}

	public void setEmptyViewButtonId(int id) {
		mEmptyViewButtonId = id;
	}

	public void setErrorViewButtonId(int id) {
		mErrorViewButtonId = id;
	}

	public View getEmptyView() {
		return mEmptyView;
	}

	public View getErrorView() {
		return mErrorView;
	}

	public void setEmptyButtonClickListener(OnClickListener listener) {
		mEmptyView.findViewById(mEmptyViewButtonId).setOnClickListener(listener);
	}

	public void setErrorButtonClickListener(OnClickListener listener) {
		mErrorView.findViewById(mErrorViewButtonId).setOnClickListener(listener);
	}

	public void showLoading() {
		show(mLoadingView);
		View spinner = mLoadingView == null ? null : mLoadingView.findViewById(mLoadingAnimationViewId);
		if (spinner != null) {
			RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(1000);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setInterpolator(new LinearInterpolator());
			spinner.startAnimation(rotate);
		}
	}

	public void showEmpty() {
		show(mEmptyView);
	}

	public void showError() {
		show(mErrorView);
	}

	public void hide() {
		show(null);
		setVisibility(View.GONE);
	}

	private void show(View shown) {
		if (mLoadingView != null && shown != mLoadingView) {
			View spinner = mLoadingView.findViewById(mLoadingAnimationViewId);
			if (spinner != null) {
				spinner.clearAnimation();
			}
		}
		View[] views = {mLoadingView, mEmptyView, mErrorView};
		for (View view : views) {
			if (view != null) {
				view.setVisibility(view == shown ? View.VISIBLE : View.GONE);
			}
		}
		setVisibility(View.VISIBLE);
	}
}
