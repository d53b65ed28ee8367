/*
 * Settings screen for the gesture lock, with three controls: an on/off switch, a switch for
 * showing the drawn path, and a "change password" entry. Whether the lock is on comes only from
 * whether "gesture_key" holds a non-empty pattern. onResume reads that each time, so the switch
 * shows the result after the user returns from SetGestureLockActivity or
 * CheckoutGestureLockActivity. Turning the lock off or changing it first goes through
 * CheckoutGestureLockActivity, passing this screen's view id as "activityId".
 */
package com.zenlevio.ivd.component.gesturelock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.android.MyApplication;

/**
 * 手势密码设置
 *
 */
public class GestureLockActivity extends TopActivity implements View.OnClickListener {

	private ImageView check_GestureLock_Password_Switch,gestureLock_Path_Switch;
	private RelativeLayout Visiter_GestureLock_Path;
	private TextView Change_GestureLock_Password; /**修改手势密码*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_lock);
		setIsOpenLock(true);
		initTopbar("手势密码");
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Run in onResume rather than onCreate, so the switch and the rows below it follow the
		// stored pattern after setting or clearing it on another screen.
		if (TextUtils.isEmpty(LockPatternUtils.getLockPattern(this, "gesture_key"))) {
			check_GestureLock_Password_Switch.setSelected(false);
			Visiter_GestureLock_Path.setVisibility(View.GONE);
			Change_GestureLock_Password.setVisibility(View.GONE);
		} else {
			check_GestureLock_Password_Switch.setSelected(true);
			Visiter_GestureLock_Path.setVisibility(View.VISIBLE);
			Change_GestureLock_Password.setVisibility(View.VISIBLE);
		}
		// The listeners are set again on every resume. Setting one replaces the old one, so each
		// click still fires once.
		check_GestureLock_Password_Switch.setOnClickListener(this);
		gestureLock_Path_Switch.setOnClickListener(this);
		Change_GestureLock_Password.setOnClickListener(this);
	}
	
	private void initView() {
		Visiter_GestureLock_Path = (RelativeLayout) findViewById(R.id.rl_gesture_lock_visiter_path);
		Change_GestureLock_Password = (TextView) findViewById(R.id.tv_gesture_lock_change_password);
		check_GestureLock_Password_Switch = (ImageView) findViewById(R.id.check_gesture_lock_password);
		gestureLock_Path_Switch = (ImageView) findViewById(R.id.gesture_lock_path);
		// Matches the path switch to the application's stored setting and writes the same value
		// back.
		if(MyApplication.getInstance().getGesturesTrajectory()){
			gestureLock_Path_Switch.setSelected(true);
			MyApplication.getInstance().setGesturesTrajectory(true);
		}else{
			gestureLock_Path_Switch.setSelected(false);
			MyApplication.getInstance().setGesturesTrajectory(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_gesture_lock_password:

			Intent intent = new Intent();
			if (TextUtils.isEmpty(LockPatternUtils.getLockPattern(
					getApplicationContext(), "gesture_key"))) {
				// The switches are selected before the setup screen opens. If the user leaves
				// without saving, onResume resets them from the empty pattern.
				check_GestureLock_Password_Switch.setSelected(true);
				gestureLock_Path_Switch.setSelected(true);
				intent.setClass(this, SetGestureLockActivity.class);
			} else {
				check_GestureLock_Password_Switch.setSelected(false);
				// Turning the lock off needs the current pattern drawn first.
				// CheckoutGestureLockActivity clears it on success when given this id.
				intent.setClass(this, CheckoutGestureLockActivity.class);
				intent.putExtra("activityId", R.id.check_gesture_lock_password);
			}
			startActivity(intent);
			break;
		case R.id.gesture_lock_path:
			// Flips the show-path setting in the application and mirrors it on the switch.
			if(MyApplication.getInstance().getGesturesTrajectory()){
				gestureLock_Path_Switch.setSelected(false);
				MyApplication.getInstance().setGesturesTrajectory(false);
			}else{
				gestureLock_Path_Switch.setSelected(true);
				MyApplication.getInstance().setGesturesTrajectory(true);
			}
			break;
		case R.id.tv_gesture_lock_change_password:
			// With no pattern stored, "change" goes straight to setup. Otherwise the current
			// pattern must be verified first, and checkout then opens setup.
			if (TextUtils.isEmpty(LockPatternUtils.getLockPattern(
					getApplicationContext(), "gesture_key"))) {
				startActivity(new Intent(this, SetGestureLockActivity.class));
			} else {
				Intent intentChangeIntent = new Intent(this, CheckoutGestureLockActivity.class);
				intentChangeIntent.putExtra("activityId", R.id.tv_gesture_lock_change_password);
				startActivity(intentChangeIntent);
			}
			break;

		default:
			break;
		}
	}
}
