/*
 * A RelativeLayout that inflates a photo-and-caption card on request and adds it as a child,
 * loading the photo asynchronously through the shared Universal Image Loader instance. Each
 * constructor only stores the context that setImageText later inflates from.
 */
package com.zenlevio.ivd.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.ivd.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HomeViewpagerRelativeLayout extends RelativeLayout {
	
	private Context mContext;

	public HomeViewpagerRelativeLayout(Context context) {
		super(context);
		this.mContext = context;
	}

	public HomeViewpagerRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public HomeViewpagerRelativeLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
	}
	
	@SuppressLint("NewApi")
	public HomeViewpagerRelativeLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.mContext = context;
	}
	
	/**
	 * Each call appends another card instead of replacing the previous one, so two calls stack two
	 * cards in this layout. The image loader must already be configured before this call, or
	 * displayImage fails.
	 */
	public void setImageText(String photoUrl, String content){
		// Inflating with a null parent drops the root's layout params from the XML, so addView
		// below gives the card this layout's default params.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.home_viewpager_relativelayout, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_home_viewpager_newsphoto);
		ImageLoader.getInstance().displayImage(photoUrl, imageView);
		TextView textView = (TextView) view.findViewById(R.id.tv_home_viewpager_newstext);
		textView.setText(content);
		addView(view);
	}
	
	
}
