/* Stand-in for ShareSDK's OnekeyShare (not served to these machines): keeps what is to be shared and logs it when shown. */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {

	private String mTitle;
	private String mTitleUrl;
	private String mText;
	private String mImageUrl;
	private String mUrl;

	/**
	 * Does nothing in this stub.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleUrl(String titleUrl) {
		mTitleUrl = titleUrl;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void show(Context context) {
		Log.i("OnekeyShare", "share title=" + mTitle + " titleUrl=" + mTitleUrl + " text=" + mText
				+ " image=" + mImageUrl + " url=" + mUrl);
	}
}
