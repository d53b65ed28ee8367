/*
 * Runs a multi-step consultation booking flow. It swaps step fragments inside
 * R.id.consultation_content and records each step on the back stack. The TimeLineView step
 * indicator is set to match the back stack depth whenever the user goes back. The booking data
 * (obj, expertList) lives in public fields of this activity, and the static Bimp image lists are
 * cleared when the flow starts and whenever it is closed. The flow ends by opening the payment
 * screen, and it finishes itself when a sticky pay-success or pay-cancel event arrives.
 */
package com.zenlevio.ivd.activity.consultation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.activity.consultation.pay.ConsultationPayActivity;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.component.CustomPopWindow;
import com.zenlevio.ivd.component.MessageEvent;
import com.zenlevio.ivd.component.TimeLineView;
import com.zenlevio.ivd.component.photo.util.Bimp;
import com.zenlevio.ivd.entity.base.Expert;
import com.zenlevio.ivd.entity.reservation.Reservation;
import com.zenlevio.ivd.fragment.consultation.ConPatientAddFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConsultationAppActivity extends TopActivity implements OnClickListener {

	/**
	 * Only fragment is assigned here, to the first step; all four fields are public, so the hosted
	 * fragments can reach them through the activity.
	 */
	public Fragment fragment, conExpertSelectFragment, conAddDoneFragment, conConsultationInfoAddFragment;
	public Reservation obj = new Reservation();
	public List<Expert> expertList = new ArrayList<Expert>();
	/**
	 * Set to "back" by showImageData; being static, it keeps its value across instances of this
	 * activity.
	 */
	public static String flag = "";// 用于图片界面返回

	/**
	 * Records the direction of the last navigation: onBackPressed sets it to "back" and
	 * switchFragment resets it to "".
	 */
	public static String mBack = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用SDK各组间之前初始化context信息，传入ApplicationContext
		// 注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_consultation_app);
		initTopbar("会诊预约");
		obj.setPresent("nothing");
		// The selected-image lists are static, so they are emptied here to keep earlier picks out
		// of a new booking.
		Bimp.selectBitmap.clear();
		Bimp.tempSelectBitmap.clear();

		initView();
	}

	public void initView() {
		setState("basic");
		if (getIntent() != null) {
			Expert expert;
			// A "flag" extra is required. "course" means the expert arrives as a Gson JSON string,
			// and any other value means it arrives as a Serializable.
			if (getIntent().getStringExtra("flag").equals("course")) {
				String expertString = getIntent().getStringExtra("expert");
				Gson gson = new Gson();
				expert = gson.fromJson(expertString, Expert.class);
			} else {
				expert = (Expert) getIntent().getSerializableExtra("expert");
			}
			// An expert with no id is skipped, so expertList stays empty and no expert is
			// preselected.
			if (expert != null && expert.getId() != null) {
				expertList.add(expert);
			}
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		 fragment = new ConPatientAddFragment();
		transaction.replace(R.id.consultation_content, fragment);
		// Putting the first step on the back stack makes the count 1 from the start; onBackPressed
		// reads a count of 1 as the first step.
		transaction.addToBackStack(ConPatientAddFragment.class.getName());
		transaction.commit();

		findViewById(R.id.top_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * 设置步骤状态
	 * 
	 * @param consultation
	 */
	public void setState(String consultation) {
		TimeLineView stepView = (TimeLineView) findViewById(R.id.consultation_step);
		stepView.setState(consultation);
	}

	@Override
	public void onClick(View v) {
		// Centers the popup with a fixed 130-pixel offset: on a 1080-pixel-wide display, x = 540 -
		// 130 = 410.
		int x = getWindowManager().getDefaultDisplay().getWidth() / 2 - 130;
		CustomPopWindow popWindow = new CustomPopWindow(this, 0, true, R.style.homePageBackAnimation, x);
		// Each of the three buttons dismisses the popup, finishes the booking and clears the image
		// lists, whatever type string it was given.
		popWindow.addButtonForGroup1("首页", 0, new ConfirmBtnClickListener("camera", popWindow));
		popWindow.addButtonForGroup1("动态", 0, new ConfirmBtnClickListener("album", popWindow));
		popWindow.addButtonForGroup1("消息", 0, new ConfirmBtnClickListener("album", popWindow));
		popWindow.showPopupWindow(v);
	}

	/**
	 * ConfirmBtnClickListener 确认按钮监听器
	 */
	class ConfirmBtnClickListener implements OnClickListener {
		private String mType = "camera";
		private CustomPopWindow mPopWindow;

		public ConfirmBtnClickListener(String type, CustomPopWindow popWindow) {
			mType = type;
			mPopWindow = popWindow;
		}

		@Override
		public void onClick(View arg0) {
			mPopWindow.dismiss();
			finish();
			Bimp.selectBitmap.clear();
			Bimp.tempSelectBitmap.clear();
		}
	}

	/**
	 * onBackPressed 返回
	 */
	@Override
	public void onBackPressed() {
		mBack = "back";
		findViewById(R.id.can_expert_view).setVisibility(View.GONE);
		// The count is read before the pop, so the state named is the step that is revealed. For
		// example, with 3 entries the pop leaves 2, and the indicator shows "consultation".
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {

			if (getSupportFragmentManager().getBackStackEntryCount() == 2) {
				setState("basic");
			}
			if (getSupportFragmentManager().getBackStackEntryCount() == 3) {
				setState("consultation");
			}
			if (getSupportFragmentManager().getBackStackEntryCount() == 4) {
				setState("expert");
			}

			getSupportFragmentManager().popBackStack();
		} else {
			final CustomDialog dialog = new CustomDialog(this, R.style.MyDialog, R.layout.tip_delete_dialog);
			dialog.setTitle("是否退出会诊申请？");
			dialog.setText("退出后所填资料将丢失");
			dialog.show();
			dialog.setCancelBtnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
					Bimp.selectBitmap.clear();
					Bimp.tempSelectBitmap.clear();
				}
			}, "退出");
			dialog.setConfirmBtnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			}, "继续填写");
		}
	}

	/**
	 * showImageData 显示图片展示数据
	 */
	public void showImageData() {
		// Pops two entries at once, skipping back over both image screens to the step beneath
		// them.
		getSupportFragmentManager().popBackStack();
		getSupportFragmentManager().popBackStack();
		flag = "back";
	} 

	/**
	 * 切换Fragment
	 */
	public void switchFragment(Fragment from, Fragment to, String toTag) {
		// Passing the same fragment does nothing and adds no back stack entry.
		if (from != to) {
			mBack = "";
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Hiding rather than replacing keeps the earlier step's views and input alive. The
			// target is added only once and is shown again on later visits.
			if (!to.isAdded()) {
				transaction.hide(from).add(R.id.consultation_content, to, toTag);
			} else {
				transaction.hide(from).show(to);
			}
			// Each switch adds an entry, so back reverses the hide/show and the depth tracks the
			// step for onBackPressed.
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	/**
	 * goToPayActivity 跳转支付界面
	 * 
	 * @param obj
	 */
	public void goToPayActivity(Reservation obj) {
		Intent intent = new Intent(ConsultationAppActivity.this, ConsultationPayActivity.class);
		// "app" tells the payment screen that it was opened from this booking flow.
		intent.putExtra("flag", "app");
		intent.putExtra("obj", obj);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
    protected void onStart() {
        super.onStart();
        // Subscribes only while the activity is visible. Because the subscriber is sticky, an
        // event posted while the payment screen was in front is delivered as soon as this activity
        // registers again in onStart.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPayStateCallback(MessageEvent messageEvent){
        // Clears every sticky event, not just this one, so a pay result is never delivered twice
        // on a later registration.
        EventBus.getDefault().removeAllStickyEvents();
        switch (messageEvent.getEventType()){
            case PAY_SUCCESS:
            case PAY_BACK_CANCEL:
                // Paying or cancelling out of payment ends the whole booking flow.
                finish();
                break;
            default:
                break;
        }
    }

}
