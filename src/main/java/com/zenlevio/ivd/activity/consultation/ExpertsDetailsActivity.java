/*
 * Shows one expert's profile, taken from the launching intent, and lets the user favorite or
 * unfavorite that expert. The screen is rebuilt in onResume, so it picks up a login made elsewhere
 * and rechecks the favorite state each time it comes to the front. All three network calls follow
 * the same pattern: a worker thread schedules a 20-second TIME_OUT message, runs the request, then
 * posts SUCCESS or ERROR to a Handler on the UI thread, which cancels the pending timeout. The
 * action button either returns the expert as the activity result or opens the project reservation
 * screen.
 */
package com.zenlevio.ivd.activity.consultation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lornenia.net.mode.Response;
import com.lornenia.rms.net.transitory.link.action.base.ExpertAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.LoginActivity;
import com.zenlevio.ivd.activity.SystemBarActivity;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.component.ImageGet;
import com.zenlevio.ivd.entity.base.Expert;

public class ExpertsDetailsActivity extends SystemBarActivity implements OnClickListener {

	private TextView expertName, expertProfessional, expertHospital, expertDivision, expertPosition, expertAllowance,
			expertAbstract, expertBegoodat, collectText;
	private ImageView expertPhoto;
	private Button expertReservation;
	private Expert experts;
	private String userId;
	/**
	 * Mirrors the server's favorite state; the collect label's click handler uses it to choose
	 * between adding and cancelling.
	 */
	private boolean isCollect;
	/**
	 * Filled from preferences on each resume; when it is false, tapping collect opens the login
	 * screen instead.
	 */
	private boolean online = false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consultation_expertsdetails);
	}

	protected void onResume() {
		super.onResume();
		try {
			// If any step in this block throws, the error is logged and the screen stays partly
			// filled rather than crashing.
			online = getSharedPreferences("MobileRemoteMedical-AWD", Context.MODE_PRIVATE).getBoolean("online", false);
			initView();
			initData();
		} catch (Exception e) {
			Log.e(ExpertsDetailsActivity.class.getSimpleName(), e.getMessage());
		}
	}

	private void initData() {
		// Expects the same "flag" convention as the booking flow: "course" means JSON, anything
		// else means Serializable.
		if (getIntent().getStringExtra("flag").equals("course")) {
			String expert = getIntent().getStringExtra("expert");
			Gson gson = new Gson();
			experts = gson.fromJson(expert, Expert.class);
		} else {
			experts = (Expert) getIntent().getSerializableExtra("expert");
		}

		// Starts the favorite lookup in the background; the label changes later, once the Handler
		// receives the answer.
		isOrNoCollect();
		expertName.setText(experts.getName());
		expertProfessional.setText(experts.getQualification().getName());
		// The first path segment is the hospital and the last is the division. For example,
		// "H/Dept/Sub" gives "H" and "Sub", and a path with no slash puts the same text in both.
		String routeParts[] = experts.getOrgan().getRouteName().split("/");
		String hospital = routeParts[0];
		String sec = routeParts[routeParts.length - 1];
		expertHospital.setText(hospital);
		expertDivision.setText(sec);
		expertPosition.setText(experts.getDuty().getName());
		expertAbstract.setText(experts.getDutyDescribe());
		expertBegoodat.setText(experts.getProfessionalSkill());

		ImageGet.getInstance().getImage(experts.getId(), "PersonAction", null, new ImageGet.OnImageGetListener() {
			@Override
			public void onImageGet(Bitmap bitmap, String id) {
				expertPhoto.setImageBitmap(bitmap);
			}
		});

		// The subsidy label is shown only when the allowance is exactly "is".
		if ("is".equals(experts.getAllowance())) {
			expertAllowance.setVisibility(View.VISIBLE);
			expertAllowance.setText("国务院津贴");
		} else {
			expertAllowance.setVisibility(View.GONE);
		}

		expertBegoodat.setText(experts.getProfessionalSkill());
	}

	public void hasBeenCollecting() {

		collectText.setTextColor(Color.RED);

		Drawable nav_up = getResources().getDrawable(R.drawable.expert_like_icon);
		// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
		// minimum size first; without bounds the icon would not appear.
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
		collectText.setText("已收藏");
		collectText.setCompoundDrawables(nav_up, null, null, null);

	}

	public void noCollect() {

		collectText.setTextColor(Color.WHITE);

		Drawable nav_up = getResources().getDrawable(R.drawable.expert_collect_icon);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
		collectText.setText("收藏");
		collectText.setCompoundDrawables(nav_up, null, null, null);

	}

	private void initView() {
		expertPhoto = (ImageView) findViewById(R.id.civ_expertsdetails_photo);
		expertName = (TextView) findViewById(R.id.tv_expertsdetails_expertname);
		expertProfessional = (TextView) findViewById(R.id.tv_expertsdetails_professional);
		expertHospital = (TextView) findViewById(R.id.tv_expertsdetails_hospital);
		expertDivision = (TextView) findViewById(R.id.tv_expertsdetails_division);
		expertPosition = (TextView) findViewById(R.id.tv_expertsdetails_position);
		expertAllowance = (TextView) findViewById(R.id.tv_expertsdetails_allowance);
		expertAbstract = (TextView) findViewById(R.id.tv_expertdetails_abstract);
		expertBegoodat = (TextView) findViewById(R.id.tv_expertsdetails_begoodat);
		expertReservation = (Button) findViewById(R.id.bt_expertsdetails_reservation);
		collectText = (TextView) findViewById(R.id.tv_expert_detail_collect);
		// With no "intentId" extra the value is 0, which matches neither pick-mode case.
		int intentId = getIntent().getIntExtra("intentId", 0);
		// The booking's expert pick, or -1, wants a pick result: only then is the button shown,
		// labelled "确定" for -1. In all other cases the button is hidden.
		if (intentId == R.id.con_app_expert_add_layout || intentId == -1) {
			if (intentId == -1) {
				expertReservation.setText("确定");
			}
			expertReservation.setVisibility(View.VISIBLE);
			expertReservation.setOnClickListener(this);
		} else {
			if (!Expert.class.getSimpleName().equals(MyApplication.getInstance().getCurrentType())) {
				expertReservation.setVisibility(View.GONE);
			} else {
				expertReservation.setVisibility(View.GONE);
			}
		}

		// Read on each resume, so a login done in between is used by the favorite calls.
		userId = MyApplication.getInstance().getCurrentUserId();
		findViewById(R.id.ib_consulation_expertsdetails_top_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.tv_expert_detail_collect).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (online) {
					// Only for an online user: a favorited expert is unfavorited, otherwise
					// favorited.
					if (true == isCollect) {
						cancelCollect();
					} else {
						addExpertCollect();
					}
				}else {
					startActivity(new Intent(ExpertsDetailsActivity.this, LoginActivity.class));
				}
			}
		});
	}

	/**
	 * addExpertCollect 收藏专家
	 */
	public void addExpertCollect() {
		final CustomDialog dialog = new CustomDialog(this, R.style.MyDialog, R.layout.tip_wait_dialog);
		dialog.setText("收藏中...");
		dialog.show();
		// 连接超时的handler
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The wait dialog is dismissed for every outcome, including the timeout.
				dialog.dismiss();
				switch (msg.what) {
				case ThreadState.TIME_OUT:
					showToast("网络超时，请重试！");
					break;
				case ThreadState.ERROR:
					removeMessages(ThreadState.TIME_OUT);
					showToast("收藏失败，请重试！");
					break;
				case ThreadState.SUCCESS:
					removeMessages(ThreadState.TIME_OUT);
					Response response = (Response) msg.obj;
					if (response != null) {
						// Only a response message of exactly "success" counts as done. A null
						// response closes the dialog without any toast.
						if ("success".equals(response.getMessage())) {
							showToast("收藏成功");
							isCollect = true;
							hasBeenCollecting();
							// Tells receivers registered for this action that the favorites
							// changed.
							sendBroadcast(new Intent().setAction("com.android.broadcast.myreceiver.action"));
						} else {
							showToast("收藏失败");
						}
					}
					break;
				default:
					break;
				}
			}
		};

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// The timeout is scheduled before the request, so the 20 seconds cover the
					// network call itself.
					handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 20000);
					ExpertAction action = new ExpertAction();
					Response response = action.addExpertCollect(userId, experts.getId());
					handler.obtainMessage(ThreadState.SUCCESS, response).sendToTarget();
				} catch (Exception e) {
					// Any exception in the request, including a failed lookup of the expert id,
					// ends up here.
					handler.sendEmptyMessage(ThreadState.ERROR);
				}
			}
		};
		new Thread(runnable).start();

	}

	/**
	 * 判断是否被收藏
	 */
	public void isOrNoCollect() {
		// 连接超时的handler
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ThreadState.TIME_OUT:
					showToast("网络超时，请重试！");
					break;
				case ThreadState.ERROR:
					removeMessages(ThreadState.TIME_OUT);
					showToast("ThreadState.ERROR");
					break;
				case ThreadState.SUCCESS:
					removeMessages(ThreadState.TIME_OUT);
					String collected = (String) msg.obj;
					// An empty answer leaves the label as the layout set it. "true" marks the
					// expert as favorited, and any other non-empty text marks it as not favorited.
					if (!"".equals(collected)) {
						if ("true".equals(collected)) {
							isCollect = true;
							hasBeenCollecting();
						} else {
							isCollect = false;
							noCollect();
						}
					}
					break;
				default:
					break;
				}
			}
		};

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// This lookup shows no wait dialog, so a timeout shows only the toast.
					handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 20000);
					ExpertAction action = new ExpertAction();
					String collected = action.isCollect(userId, experts.getId());
					handler.obtainMessage(ThreadState.SUCCESS, collected).sendToTarget();
				} catch (Exception e) {
					handler.sendEmptyMessage(ThreadState.ERROR);
				}
			}
		};
		new Thread(runnable).start();
	}

	public void cancelCollect() {
		final CustomDialog dialog = new CustomDialog(this, R.style.MyDialog, R.layout.tip_wait_dialog);
		dialog.setText("取消收藏...");
		dialog.show();
		// 连接超时的handler
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				switch (msg.what) {
				case ThreadState.TIME_OUT:
					showToast("网络超时，请重试！");
					break;
				case ThreadState.ERROR:
					removeMessages(ThreadState.TIME_OUT);
					showToast("取消失败，请重试！");
					break;
				case ThreadState.SUCCESS:
					removeMessages(ThreadState.TIME_OUT);
					Response response = (Response) msg.obj;
					if (response != null) {
						if ("success".equals(response.getMessage())) {

							showToast("已取消收藏");
							isCollect = false;
							// Updates state and label only after the server confirms, keeping
							// isCollect in step with the server.
							noCollect();
							sendBroadcast(new Intent().setAction("com.android.broadcast.myreceiver.action"));

						} else {
							showToast("取消失败");
						}
					}
					break;
				default:
					break;
				}
			}
		};

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 20000);
					ExpertAction action = new ExpertAction();
					Response response = action.cancelExpertCollect(userId, experts.getId());
					handler.obtainMessage(ThreadState.SUCCESS, response).sendToTarget();
				} catch (Exception e) {
					handler.sendEmptyMessage(ThreadState.ERROR);
				}
			}
		};
		new Thread(runnable).start();

	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bt_expertsdetails_reservation:
			int intentId = getIntent().getIntExtra("intentId", 0);
			// Pick mode returns the expert as a Serializable with RESULT_OK, so the caller reads
			// it from the "expert" extra.
			if (intentId == R.id.con_app_expert_add_layout || intentId == -1) {
				intent.putExtra("expert", experts);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				// Sends the expert as JSON with flag "course", the form that the parsers keyed on
				// "course" expect.
				intent.setClass(ExpertsDetailsActivity.this, ReservationExpertProjectActivity.class);
				Gson gson = new Gson();
				String json = gson.toJson(experts);
				intent.putExtra("flag", "course");
				intent.putExtra("expert", json);

				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * 显示吐司提示
	 * 
	 * @param text
	 */
	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
