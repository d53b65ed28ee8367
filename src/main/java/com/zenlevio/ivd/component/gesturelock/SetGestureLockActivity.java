/*
 * Sets a new gesture pattern in two rounds. The first accepted drawing is shown in the preview
 * grid and set as the view's expected key. The second must match it, and then it is saved under
 * "gesture_key" and the screen closes. The view is given a minimum of limitNum points. A failed
 * drawing shows either a mismatch or a too-few-points message, with a red shake.
 */
package com.zenlevio.ivd.component.gesturelock;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;

public class SetGestureLockActivity extends TopActivity {

	private LockAdapter lockAdapter;
	private GridView gv_lock;
	private GestureLockView gestureLockView;
	private TextView gv_textview;
	/**
	 * False until the first drawing is accepted. It decides whether a success is the first round
	 * or the confirmation.
	 */
	private boolean isSetting;
	/**
	 * Minimum size passed to the view, and also the length threshold that picks the failure
	 * message below.
	 */
	private int limitNum = 4;
	private TranslateAnimation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_gesturelock);
		initTopbar("设置手势密码");
		initView();
		addListener();
	}

	private void initView() {
		gv_lock = (GridView)findViewById(R.id.gv_lock);
		lockAdapter = new LockAdapter(SetGestureLockActivity.this);
		gv_lock.setAdapter(lockAdapter);
		gv_textview = (TextView)findViewById(R.id.gv_textview);
		gv_textview.setText("请绘制手势密码");
		gv_textview.setVisibility(View.VISIBLE);
		gv_textview.setTextColor(getResources().getColor(R.color.albumback));
		gestureLockView = (GestureLockView)findViewById(R.id.gestureLockView);
		gestureLockView.setLimitNum(limitNum);
	}

	private void addListener() {
		animation = new TranslateAnimation(-20, 20, 0, 0);
		animation.setDuration(50);
		animation.setRepeatCount(2);
		animation.setRepeatMode(Animation.REVERSE);
		gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {

			@Override
			public void OnGestureFinish(boolean success, String key) {

				if (success) {
					// Passes each accepted drawing to the grid adapter for the preview.
					lockAdapter.setKey(key);
					if (!isSetting) {
						gv_textview.setText("再次绘制");
						// Giving the view the first drawing as its key makes it compare the next
						// drawing against that one.
						gestureLockView.setKey(key);
						isSetting = true;
					}else {
						gv_textview.setTextColor(getResources().getColor(R.color.white));
						gv_textview.setText("绘制成功");
						// Saved only after the second drawing matches. Leaving earlier stores
						// nothing and keeps any old pattern.
						LockPatternUtils.saveLockPattern(getApplicationContext(), "gesture_key", key);
						finish();
					}
				}else {
					// A failed key at least limitNum long is treated as not matching the first
					// drawing. A shorter key gets the minimum-count message.
					if (key.length()>=limitNum) {
						gv_textview.setText("绘制的密码与上次不一致！");
					}else {
						gv_textview.setText("绘制的个数不能低于"+ limitNum +"个");
					}
					gv_textview.startAnimation(animation);
					gv_textview.setTextColor(getResources().getColor(R.color.red));
				}
			}
		});
	}
}
