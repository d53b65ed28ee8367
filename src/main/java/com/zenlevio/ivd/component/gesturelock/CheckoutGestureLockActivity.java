/*
 * Checks a drawn gesture against the pattern stored under "gesture_key" and then acts on the
 * result. The stored pattern is handed to GestureLockView, which reports each finished gesture as
 * success or failure. On success the app is unlocked and toActivity routes by the "activityId"
 * extra the caller put in the intent. After five failures the login flag and stored pattern are
 * cleared and LoginActivity is opened. Going back broadcasts index 0 and returns to MainActivity.
 */
package com.zenlevio.ivd.component.gesturelock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.LoginActivity;
import com.zenlevio.ivd.activity.MainActivity;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.component.CircleImageView;
import com.zenlevio.ivd.component.ImageGet;

public class CheckoutGestureLockActivity extends TopActivity {

	private GestureLockView gestureLockView;
	private TextView textview;
	private Animation animation;
	/**
	 * Failed attempts made in this activity instance. It starts at zero each time the activity is
	 * created.
	 */
	private int errorNum;
	private CircleImageView mGestureLockPhoto;
	private TextView mGestureLockText;
	private int id;
	/**
	 * After this many failures the user is sent back to log in, so the fifth wrong gesture
	 * triggers it.
	 */
	private int limitErrorNum = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout_gesturelock);
		initTopbar("手势密码");
		init();
	}

	public void init(){

		gestureLockView = (GestureLockView)findViewById(R.id.gestureLockView);
		textview = (TextView)findViewById(R.id.textview);
		mGestureLockPhoto = (CircleImageView) findViewById(R.id.civ_gesturelock_photo);
		mGestureLockText = (TextView) findViewById(R.id.tv_gesturelock_text);
		// A short horizontal shake from -20 to 20 px over 50 ms per run. With repeat count 2 and
		// REVERSE mode it runs three times, going back and forth.
		animation = new TranslateAnimation(-20, 20, 0, 0);
		animation.setDuration(50);
		animation.setRepeatCount(2);
		animation.setRepeatMode(Animation.REVERSE);
		
		// Without the extra, the id defaults to fragment_my_personinfo. That matches no case in
		// toActivity, so success just finishes this screen.
		id = getIntent().getIntExtra("activityId",R.id.fragment_my_personinfo);
		// When opened from the settings screen (to turn the lock off or change it), a text label
		// is shown instead of the user's photo.
		if (id == R.id.tv_gesture_lock_change_password || id == R.id.check_gesture_lock_password) {
			mGestureLockPhoto.setVisibility(View.GONE);
			mGestureLockText.setVisibility(View.VISIBLE);
		} else {
			mGestureLockPhoto.setVisibility(View.VISIBLE);
			mGestureLockText.setVisibility(View.GONE);
		}

		// A null or empty stored pattern means no lock is set, so the screen closes instead of
		// verifying.
		String key = LockPatternUtils.getLockPattern(this, "gesture_key");
		if (TextUtils.isEmpty(key)) {
			finish();
		}else {
			gestureLockView.setKey(key);
		}

		String userId = MyApplication.getInstance().getCurrentUserId();
		// Loads the current user's photo and puts it in the round image view when it arrives.
		ImageGet.getInstance().getImage(userId, "PersonAction", null, new ImageGet.OnImageGetListener() {
			@Override
			public void onImageGet(final Bitmap bmp, String imageId) {
				CircleImageView mPhoto = (CircleImageView)findViewById(R.id.civ_gesturelock_photo);
				mPhoto.setImageBitmap(bmp);
			}
		});

		gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {

			@Override
			public void OnGestureFinish(boolean success,String key) {

				if (success) {
					textview.setTextColor(Color.parseColor("#FFFFFF"));
					textview.setVisibility(View.VISIBLE);
					textview.setText("密码正确");
					textview.startAnimation(animation);
					// The app is unlocked before routing so the next screen is not locked again.
					MyApplication.getInstance().unlock();
					toActivity();
				}else {
					errorNum ++;
					// The check is >=, so the fifth failure triggers the logout. It clears the
					// login flag and stores "" as the pattern, which the other screens treat as no
					// pattern set.
					if (errorNum >= limitErrorNum) {
						Toast.makeText(getApplicationContext(),"错误次数超过"+limitErrorNum+"次，请重新登录", Toast.LENGTH_SHORT).show();
						LockPatternUtils.setLogin(getApplicationContext(),false);
						LockPatternUtils.saveLockPattern(getApplicationContext(), "gesture_key", "");
						startActivity(new Intent(CheckoutGestureLockActivity.this,LoginActivity.class));
						finish();
					}
					
					// The red "wrong count" message and shake also run on the attempt that
					// triggered the logout.
					textview.setTextColor(Color.parseColor("#FF2525"));
					textview.setVisibility(View.VISIBLE);
					textview.setText("密码错误" + errorNum+"次");
					textview.startAnimation(animation);
				}

			}
		});
		
		findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                onBackPressed();
				
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears MainActivity's static fragment reference and broadcasts index 0 before returning.
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and removes the
		// activities above it.
		MainActivity.myFragment = null;
		Intent intentAction = new Intent();
		intentAction.setAction("com.android.broadcast.RECEIVER_ACTION");
		intentAction .putExtra("index", 0);
		sendBroadcast(intentAction);
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * 跳转页面
	 */
	public void toActivity(){
		// Routes by the caller's id. "Turn off" stores an empty pattern, which disables the lock.
		// "Change" opens the setup screen to draw a new one. Any other id just closes this screen.
		switch (id) {
		case R.id.check_gesture_lock_password:
			LockPatternUtils.saveLockPattern(this, "gesture_key", "");
			break;
		case R.id.tv_gesture_lock_change_password:
			startActivity(new Intent(this, SetGestureLockActivity.class));
			break;
		default:
			break;
		}
		finish();
	}
}
