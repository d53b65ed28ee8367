/*
 * Payment screen for three order kinds, chosen by the "flag" extra: a reservation fee, a
 * reservation's remaining consultation amount fetched from the server, or a registration hold. pay
 * sends the request for the checked method on a worker thread. mHandler turns the reply into
 * toasts, a sticky PAY_SUCCESS event and finish. Leaving by back or by the top-left button posts a
 * sticky PAY_BACK_CANCEL instead.
 */
package com.zenlevio.ivd.activity.consultation.pay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.lornenia.net.mode.Response;
import com.lornenia.rms.net.transitory.link.action.pay.AlipaymentAction;
import com.lornenia.rms.net.transitory.link.action.pay.WechatpayAction;
import com.lornenia.rms.net.transitory.link.action.reservation.ReservationAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.component.MessageEvent;
import com.zenlevio.ivd.entity.reservation.Reservation;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.ExecutionException;

/**
 * 订单支付：flag "app"（预约费用）、"confirm"（确认预约，会诊尾款）带 Reservation（obj），
 * "guahao" 带 holdId 和 price。结果以 sticky MessageEvent 通知等待的界面：
 * PAY_SUCCESS，或离开时 PAY_BACK_CANCEL。
 */
public class ConsultationPayActivity extends TopActivity {

	private CheckBox mAlipayCk;
	private CheckBox mWeChatCk;
	private CustomDialog mDialog;
	private String mFlag;
	/**
	 * Set only for flags other than "guahao"; mHoldId is set only for "guahao".
	 */
	private Reservation mObj;
	private String mHoldId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.con_pay);
		initTopbar("订单支付");
		mFlag = getIntent().getStringExtra("flag");
		if ("guahao".equals(mFlag)) {
			mHoldId = getIntent().getStringExtra("holdId");
			showCost("挂号费用", getIntent().getStringExtra("price"));
		} else {
			mObj = (Reservation) getIntent().getSerializableExtra("obj");
			if ("confirm".equals(mFlag)) {
				// The amount is not known yet; the cost fields fill in when message 1001 arrives.
				loadAmountOfTail();
			} else {
				showCost("预约费用", mObj.getExpertCost());
			}
		}
		mAlipayCk = (CheckBox) findViewById(R.id.con_pay_alipay_ck);
		mWeChatCk = (CheckBox) findViewById(R.id.con_pay_wechat_ck);
		listener();
	}

	/**
	 * Writes the label, the amount with a ￥ sign, and the same amount on the confirm button.
	 */
	private void showCost(String text, String cost) {
		((TextView) findViewById(R.id.con_pay_cost_text)).setText(text);
		((TextView) findViewById(R.id.con_pay_cost)).setText("￥" + cost);
		((Button) findViewById(R.id.con_pay_confrim)).setText(getResources().getString(R.string.confirm_payment) + "  ￥" + cost);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The wait dialog exists only after pay, so messages from the amount load find it
			// null.
			if (mDialog != null) {
				mDialog.dismiss();
			}
			switch (msg.what) {
			case 1000:
				Response response = (Response) msg.obj;
				// "paid" posts a sticky event, which a screen that subscribes later still
				// receives.
				if ("paid".equals(response.getMessage())) {
					Toast.makeText(ConsultationPayActivity.this, "支付成功", Toast.LENGTH_LONG).show();
					EventBus.getDefault().postSticky(new MessageEvent(MessageEvent.EventType.PAY_SUCCESS));
					finish();
				} else if ("unpaid".equals(response.getMessage())) {
					// 订单仍未支付：留在本页，可重新支付或返回
					Toast.makeText(ConsultationPayActivity.this, "订单未支付", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ConsultationPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1001:
				// The amount string is shown as returned, under the consultation label.
				showCost("会诊费用", (String) msg.obj);
				break;
			// -1 is any other failure, including a null reply; 6010 follows an ExecutionException.
			// Failures of the amount load use the same codes and toasts.
			case -1:
				Toast.makeText(ConsultationPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				break;
			case 6010:
				Toast.makeText(ConsultationPayActivity.this, "网络连接失败，支付失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public void listener() {
		findViewById(R.id.con_pay_alipay_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two rows act as a radio pair, with one box checked at a time.
				mAlipayCk.setChecked(true);
				mWeChatCk.setChecked(false);
			}
		});
		findViewById(R.id.con_pay_wechat_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlipayCk.setChecked(false);
				mWeChatCk.setChecked(true);
			}
		});
		findViewById(R.id.con_pay_confrim).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any state other than Alipay checked pays with WeChat.
				pay(mAlipayCk.isChecked());
			}
		});
		findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routed through onBackPressed so the cancel event is posted here as well.
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Sticky so the waiting screen still gets the cancel after this one finishes.
		EventBus.getDefault().postSticky(new MessageEvent(MessageEvent.EventType.PAY_BACK_CANCEL));
		finish();
	}

	/**
	 * 确认预约时的应付金额（会诊尾款）
	 */
	private void loadAmountOfTail() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String amount = new ReservationAction().getAmountOfTail(mObj.getId());
					mHandler.obtainMessage(1001, amount).sendToTarget();
				} catch (ExecutionException e) {
					mHandler.sendEmptyMessage(6010);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	/**
	 * 向服务器发起支付：预约用 ReservationAction，挂号用支付宝/微信的 reserPay
	 */
	public void pay(final boolean alipay) {
		// A new dialog is created per attempt; the handler dismisses the latest one.
		mDialog = new CustomDialog(ConsultationPayActivity.this, R.style.MyDialog, R.layout.tip_wait_dialog);
		mDialog.setText("加载中...");
		mDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Response re;
					if ("guahao".equals(mFlag)) {
						// Registration pays by hold id through the payment service's own action;
						// reservations pay by reservation id.
						re = alipay ? new AlipaymentAction().guahaoPay(mHoldId) : new WechatpayAction().guahaoPay(mHoldId);
					} else {
						ReservationAction action = new ReservationAction();
						re = alipay ? action.alliPay(mObj.getId()) : action.wechatPay(mObj.getId());
					}
					if (re != null) {
						mHandler.obtainMessage(1000, re).sendToTarget();
					} else {
						mHandler.sendEmptyMessage(-1);
					}
				} catch (ExecutionException e) {
					mHandler.sendEmptyMessage(6010);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}
}
