/*
 * Shows one course, parsed from the JSON "obj" extra, in one of three ways: a live web page with a
 * loading dialog, a not-started placeholder with the start time, or a replay video player. Below
 * that it builds a two-tab pager (course view and discussion list) and fills in the expert's
 * avatar, name, title and organisation. A global layout listener watches the window's visible
 * height to tell when the soft keyboard opens or closes. On open it shows the discussion input
 * bar, and on close it hides the bar and broadcasts the typed text. onDestroy blanks the WebView
 * and removes that listener.
 */
package com.zenlevio.ivd.activity.course;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.activity.consultation.ExpertsDetailsActivity;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.component.CircleImageView;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.component.ImageGet;
import com.zenlevio.ivd.component.TabPageIndicator;
import com.zenlevio.ivd.component.UtilsAssist;
import com.zenlevio.ivd.component.player.JCVideoPlayer;
import com.zenlevio.ivd.entity.base.Expert;
import com.zenlevio.ivd.entity.course.CourseStylla;
import com.zenlevio.ivd.fragment.course.CourseViewFragment;
import com.zenlevio.ivd.fragment.course.DiscussListFragment;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CourseViewActivity extends TopActivity {
	/**
	 * Set once in initView from the intent extra and read again by the consultation click handler.
	 */
	public CourseStylla mObj;

	private ViewPager viewPager;
	private TabPageIndicator indicator;

	/**
	 * Only created in the live branch; the chrome client dismisses it when loading reaches 100.
	 */
	private CustomDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_view);
		initView();
		addKeyboardStateListeners();
	}

	@SuppressLint("SimpleDateFormat")
	public void initView() {
		Gson gson = new Gson();
		// Precondition: the intent must carry an "obj" extra holding CourseStylla JSON, since the
		// next line reads from the result directly.
		mObj = gson.fromJson(getIntent().getStringExtra("obj"), CourseStylla.class);
		initTopbar(mObj.getTheme());

		// A true result from judgeDate picks live or not-started by comparing the begin time with
		// now; a false result falls through to replay.
		if (UtilsAssist.judgeDate(mObj.getBeginDate(), mObj.getDuration())) {
			// Both sides are epoch milliseconds; a begin time strictly earlier than now counts as
			// already started.
			if (mObj.getBeginDate().getTime() < new Date().getTime()) {
				// 视频播放，正在进行
				mDialog = new CustomDialog(this, R.style.MyDialog, R.layout.tip_wait_dialog);
				mDialog.setText("加载中...");
				mDialog.show();
				// The placeholder layout is hidden so the WebView takes its place.
				findViewById(R.id.course_view_not_start_player_layout).setVisibility(View.GONE);
				WebView webView = (WebView) findViewById(R.id.course_view_webView);
				webView.setVisibility(View.VISIBLE);
				WebSettings webSettings = webView.getSettings();
				// Wide viewport plus overview mode make the page lay out at full width and scale
				// to fit the screen.
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);

				webSettings.setJavaScriptEnabled(true);
				// 加载需要显示的网页
				webView.loadUrl(mObj.getVideoUrl());
				// Pinch zoom is enabled after loadUrl; the settings object applies to the same
				// WebView either way.
				webSettings.setBuiltInZoomControls(true);
				webSettings.setSupportZoom(true);

				// Each requested link is loaded into this same WebView rather than handed to
				// another app.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return super.shouldOverrideUrlLoading(view, url);
					}
				});

				webView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// Progress callbacks can arrive many times; only the final 100 closes the
						// dialog.
						if (newProgress == 100) {
							// 网页加载完成
							mDialog.dismiss();
						}
					}
				});
			} else {
				// 图片展示，即将开始
				ImageView view = (ImageView) findViewById(R.id.course_view_not_start_player_image);
				// The placeholder image is fetched from the server base address plus a fixed path,
				// not from the course object.
				String urlAddress = ClientAction.getUrlWithIPAddress();
				ImageLoader.getInstance().displayImage(urlAddress + "/app!classRoomBackImg", view);
				((TextView) findViewById(R.id.course_view_not_start_player_title)).setText(mObj.getTheme());
				// The pattern yields year, month, day, hour and minute with Chinese unit
				// characters; two spaces and the word for "start" are appended next.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");

				String date = sdf.format(mObj.getBeginDate()) + "  开始";
				((TextView) findViewById(R.id.course_view_not_start_player_beginDate)).setText(date);
			}
		} else {
			// 视频回放
			findViewById(R.id.course_view_not_start_player_layout).setVisibility(View.GONE);
			// Replay branch: the placeholder is hidden and the player is shown with the course's
			// video, cover and theme.
			JCVideoPlayer videoPlayer = (JCVideoPlayer) findViewById(R.id.course_view_player);
			videoPlayer.setVisibility(View.VISIBLE);

			videoPlayer.setUp(mObj.getVideoUrl(), mObj.getCoverUrl(), mObj.getTheme(), false);
		}
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// Tab count comes from the adapter's titles array, and each tab's fragment comes from
		// createForNoExpand.
		BasePagerAdapter adapter = new BasePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// The indicator is bound only after the pager has its adapter, so it can read the page
		// titles.
		indicator.setViewPager(viewPager);
		setTabPagerIndicator();

		Expert expert = mObj.getExpert();
		// With no expert, the avatar, name, title and organisation views keep their layout
		// defaults.
		if (expert != null) {
			// The avatar arrives asynchronously by expert id; the callback sets the returned
			// bitmap on the circular image view.
			ImageGet.getInstance().getImage(expert.getId(), "PersonAction", null, new ImageGet.OnImageGetListener() {
				@Override
				public void onImageGet(Bitmap bitmap, String path) {
					((CircleImageView) findViewById(R.id.course_view_expert_image)).setImageBitmap(bitmap);
				}
			});
			((TextView) findViewById(R.id.course_view_expert_name)).setText(expert.getName());
			((TextView) findViewById(R.id.course_view_expert_duty))
					.setText(expert.getQualification() != null ? expert.getQualification().getName() : "");
			((TextView) findViewById(R.id.course_view_expert_organ))
					.setText(expert.getOrgan() != null ? expert.getOrgan().getRouteName() : "");
		}

		listener();
	}

	/**
	 * Wires the consultation button, which opens expert details with the expert as JSON and flag
	 * "course", and the discussion send button.
	 */
	private void listener() {
		/**
		 * 咨询
		 */
		findViewById(R.id.course_view_consultation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CourseViewActivity.this, ExpertsDetailsActivity.class);
				Gson gson = new Gson();
				String json = gson.toJson(mObj.getExpert());
				intent.putExtra("flag", "course");
				intent.putExtra("expert", json);
				startActivity(intent);
			}
		});

		/** 点击发送讨论 **/
		findViewById(R.id.activity_course_discuss_send_input_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Broadcasts the text with action "send". Hiding the keyboard afterwards lets the
				// layout listener see it close, and that triggers a second broadcast with action
				// "text".
				inputViewGone("send");
				UtilsAssist.hideSoftInput(CourseViewActivity.this);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any video the player class is holding when the screen leaves the foreground.
		JCVideoPlayer.releaseAllVideos();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is looked up in every mode; loading about:blank stops whatever page it was
		// showing.
		WebView webView = (WebView) findViewById(R.id.course_view_webView);

		webView.loadUrl("about:blank");
		// The removeOnGlobalLayoutListener name exists from API 16; older devices need the
		// deprecated removeGlobalOnLayoutListener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutChangeListener);
		} else {
			getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutChangeListener);
		}
	}

	/**
	 * 设置TabPagerIndicator属性
	 */
	private void setTabPagerIndicator() {
		indicator.setIndicatorMode(TabPageIndicator.IndicatorMode.MODE_WEIGHT_NOEXPAND_SAME);
		indicator.setIndicatorColor(Color.parseColor("#01B6EE"));
		indicator.setIndicatorHeight(UtilsAssist.dip2px(MyApplication.getInstance(), 3));
		indicator.setTextColorSelected(Color.parseColor("#01B6EE"));
		indicator.setTextColor(Color.parseColor("#4A4A4B"));
		indicator.setTextSize(UtilsAssist.sp2px(MyApplication.getInstance(), 16));
	}

	/**
	 * 等比例填充的Fragment列表创建类
	 */
	public static Fragment createForNoExpand(int position) {
		// Position 0 is the course view and 1 the discussion list; any other position returns
		// null, so the titles array must not hold more than two entries.
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new CourseViewFragment();
			break;

		case 1:
			fragment = new DiscussListFragment();
			break;

		}
		return fragment;
	}

	/**
	 * 创建等比列填充的标题 Adapter
	 */
	class BasePagerAdapter extends FragmentPagerAdapter {
		/**
		 * Read once when the adapter is built; its length is the page count and its entries are
		 * the tab titles.
		 */
		String[] titles = UtilsAssist.getStringArray(R.array.no_expand_titles);

		public BasePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return CourseViewActivity.createForNoExpand(position);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

	}

	/*************************************** 监听输入框开关的代码 ******************************************************/
	private boolean mIsSoftKeyboardShowing;
	/**
	 * Kept in a field so onDestroy can remove the same instance that was added.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;

	/**
	 * Shows the input bar and moves focus to its text field.
	 */
	public void inputViewShow() {
		((LinearLayout) findViewById(R.id.activity_course_discuss_send_input_layout)).setVisibility(View.VISIBLE);

		EditText et = (EditText) findViewById(R.id.activity_course_discuss_send_input_et);
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		et.findFocus();
	}

	/**
	 * Hides the bar and broadcasts the field's current text with the given action; the field is
	 * not cleared here.
	 */
	public void inputViewGone(String type) {
		((LinearLayout) findViewById(R.id.activity_course_discuss_send_input_layout)).setVisibility(View.GONE);

		// Prefixing "" turns the Editable into a plain String for the extra.
		String text = "" + ((EditText) findViewById(R.id.activity_course_discuss_send_input_et)).getText();
		Intent intent = new Intent();
		intent.putExtra("text", text);
		intent.setAction(type);
		sendBroadcast(intent);
	}

	public void addKeyboardStateListeners() {
		mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {

				Rect r = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				int screenHeight = wm.getDefaultDisplay().getHeight();

				// Example: a 1920 px screen with a visible frame of 1080 px gives a difference of
				// 840, which is above 640 (one third), so the keyboard counts as showing.
				int heightDifference = screenHeight - (r.bottom - r.top);
				boolean isKeyboardShowing = heightDifference > screenHeight / 3;

				// Acts only on a change of state, so repeated layout passes with the keyboard
				// still open or still closed do nothing.
				if ((mIsSoftKeyboardShowing == true) && (isKeyboardShowing == false)) {
					mIsSoftKeyboardShowing = isKeyboardShowing;
					inputViewGone("text");
				} else if ((mIsSoftKeyboardShowing == false) && (isKeyboardShowing == true)) {
					mIsSoftKeyboardShowing = isKeyboardShowing;
					inputViewShow();
				}
			}
		};

		// Registered once from onCreate after initView, and removed in onDestroy.
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);

	}
}
