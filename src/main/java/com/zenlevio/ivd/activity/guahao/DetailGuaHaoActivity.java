/*
 * Shows the details of one appointment registration, identified by the "id" intent extra. onCreate
 * first draws every row with "-" placeholders. loadData then fetches the record on a worker thread
 * and reports START, a 30-second TIME_OUT, and SUCCESS, FAILED or ERROR through mHandler. On
 * SUCCESS the rows are rebuilt from the fetched record. If the record is unpaid, the top bar gains
 * a pay button that opens the payment screen. A sticky EventBus event, received while the screen
 * is started, reports the payment result and reloads after a successful payment.
 */
package com.zenlevio.ivd.activity.guahao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornenia.rms.net.transitory.link.action.peak.BespeakAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.activity.chatting.common.utils.ToastUtil;
import com.zenlevio.ivd.activity.consultation.pay.ConsultationPayActivity;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.component.MessageEvent;
import com.zenlevio.ivd.component.UtilsAssist;
import com.zenlevio.ivd.entity.peak.Bespeak;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 预约挂号详情
 *
 */
public class DetailGuaHaoActivity extends TopActivity {
    /**
     * May be null if the extra is absent; it is passed unchanged to getDetail.
     */
    private String mId;

    /**
     * Found on the first createViews call and cleared on later calls, so each rebuild starts with
     * an empty container.
     */
    private LinearLayout mLayoutContent;

    /**
     * The handler is built with the activity on the main thread, so every case below runs there
     * and may touch views.
     */
    private Handler mHandler = new Handler() {
        @SuppressLint("DefaultLocale")
        public void handleMessage(Message msg) {
            // Messages that arrive after the screen is destroyed are dropped.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case ThreadState.SUCCESS: {
                    // Cancels the pending 30-second timeout so no timeout toast follows a result.
                    removeMessages(ThreadState.TIME_OUT);

                    Bespeak bespeak = (Bespeak) msg.obj;

                    createViews(bespeak);
                    closeAllProgress();
                    break;
                }
                case ThreadState.FAILED: {
                    removeMessages(ThreadState.TIME_OUT);

                    ToastUtil.showMessage("未找到该预约信息，请重试！");
                    closeAllProgress();
                    break;
                }
                case ThreadState.START: {
                    showProgressWithWait();
                    break;
                }
                // The worker thread is not stopped; a later SUCCESS still rebuilds the rows.
                case ThreadState.TIME_OUT: {
                    ToastUtil.showMessage("获取数据超时，请重试！");
                    closeAllProgress();
                    break;
                }
                case ThreadState.ERROR: {
                    removeMessages(ThreadState.TIME_OUT);

                    // The message text can be null, and string concatenation turns that into
                    // "null".
                    ToastUtil.showMessage("" + msg.obj);
                    closeAllProgress();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_gua_hao);

        initTopbar("预约挂号详情");

        mId = getIntent().getStringExtra("id");
        Logger.d(mId);

        // With a null record, every getter throws inside its own try, so every row shows "-" and
        // no pay button is added.
        createViews(null);

        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop; the sticky flag means an event posted while stopped is
        // delivered here on return.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPayStateCallback(MessageEvent messageEvent) {
        Logger.d("onPayStateCallback:" + messageEvent.getEventType());
        // Clears every sticky event on the bus, not only this MessageEvent, so it cannot be
        // delivered again.
        EventBus.getDefault().removeAllStickyEvents();//移除所有sticky方式的事件
        switch (messageEvent.getEventType()) {
            case PAY_SUCCESS:
                ToastUtil.showMessage("支付成功，结果会有延迟，请稍后刷新页面查看", Toast.LENGTH_LONG);
                loadData();
                break;
            case PAY_BACK_CANCEL:
                ToastUtil.showMessage("取消支付");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending result or timeout is dropped with the screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Each call starts a new thread; a reload after payment therefore also schedules a fresh
     * timeout.
     */
    private void loadData() {
        new Thread() {
            public void run() {
                try {
                    mHandler.sendEmptyMessage(ThreadState.START);
                    // 1000 * 30 gives 30,000 ms before TIME_OUT fires, unless a result removes it
                    // first.
                    mHandler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 1000 * 30);

                    BespeakAction action = new BespeakAction();

                    // 获取数据
                    Bespeak bespeak = action.getDetail(mId);

                    // A null record is reported as FAILED; an exception thrown by getDetail is
                    // reported as ERROR with its message.
                    if (bespeak == null) {
                        mHandler.sendEmptyMessage(ThreadState.FAILED);
                    } else
                        mHandler.obtainMessage(ThreadState.SUCCESS, bespeak).sendToTarget();
                } catch (Exception e) {
                    Logger.e(e.getLocalizedMessage());
                    Message msg = mHandler.obtainMessage(ThreadState.ERROR, e.getLocalizedMessage());
                    msg.sendToTarget();
                }
            }
        }.start();
    }

    @SuppressLint("DefaultLocale")
    private void createViews(final Bespeak obj) {
        if (mLayoutContent == null)
            mLayoutContent = (LinearLayout) findViewById(R.id.layout_content);
        else
            mLayoutContent.removeAllViews();

        /**
         * 挂号信息
         */
        String orderState = "-";
        String hospital = "-";
        String dept = "-";
        String doctName = "-";
        String verDate = "-";
        String regFee = "-";
        String payState = "-";

        /**
         * 就诊人
         */
        String patientName = "-";
        String patientCareNo = "-";
        String patientMobile = "-";

        String clinicNumber = "-";
        String conType = "-";

        /**
         *  订单信息
         */
        String orderNo = "-";
        String orderNoForHospital = "-";
        String orderDate = "-";

        // Each field is read in its own try, so a missing nested object blanks only that field and
        // leaves it as "-".
        try {
            orderNo = obj.getOrderNumber();
            orderNoForHospital = obj.getHospitalNumber();
            orderDate = obj.getOrderDate();
            orderState = obj.getOrderStatuText();
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
        try {
            String routeHospital = obj.getOrgan().getRouteName();
            // Example: route "A/B/C" gives hospital "A" and department "C"; a route with no slash
            // gives the whole name for both.
            String[] levs = routeHospital.split("/");
            hospital = levs[0];
            dept = levs[levs.length - 1];
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
        try {
            doctName = obj.getExpert().getName();
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
        try {
            verDate = obj.getVerDate();
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
        try {
            // Appends the clinic time after a space; with a null record, both this line and the
            // line above leave "-".
            verDate += " " + obj.getClinicDuration();
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
        try {
            regFee = obj.getCost() + "元";
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
        try {
            payState = obj.getPayStatuText();
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
        /**
         *  就诊人
         */
        try {
            patientName = obj.getPatient().getName();
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
        try {
            patientCareNo = obj.getPatient().getCardId();
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
        try {
            patientMobile = obj.getPatient().getMobile();
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
        try {
            // Any value other than "first", including null, is shown as a follow-up visit.
            if ("first".equals(obj.getConType()))
                conType = "初诊";
            else
                conType = "复诊";
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }

        /**
         * 就诊信息
         */
        createItem("就诊医院：", hospital);
        createItem("就诊科室：", dept);
        createItem("就诊医生：", doctName);
        createItem("就诊时间：", verDate);
        // A 1 dp gap before the fee row and a 16 dp gap before the patient row split the list into
        // visual groups.
        createItem("挂号费用：", regFee, UtilsAssist.dip2px(this, 1));
        createItem("支付状态：", payState);
        createItem("就诊序号：", clinicNumber);
        createItem("就诊人：", patientName, UtilsAssist.dip2px(this, 16));//增加空白间距
        createItem("身份证号：", patientCareNo);
        createItem("手机号码：", patientMobile);
        createItem("就诊类型：", conType);

        TextView tvOrderState= (TextView) findViewById(R.id.tv_order_state);
        TextView tvOrderNo= (TextView) findViewById(R.id.tv_order_no);
        TextView tvOrderNoForHospital= (TextView) findViewById(R.id.tv_order_no_for_hospital);
        TextView tvOrderDate= (TextView) findViewById(R.id.tv_order_date);

        tvOrderState.setText(orderState);
        tvOrderNo.setText(orderNo);
        tvOrderNoForHospital.setText(orderNoForHospital);
        tvOrderDate.setText(orderDate);

        try {
            // The pay button is added only when the pay status is exactly "no"; it passes the
            // record id and cost to the payment screen.
            if ("no".equals(obj.getPayStatu())) {
                initTopbar("预约挂号详情", "去支付", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DetailGuaHaoActivity.this, ConsultationPayActivity.class);
                        intent.putExtra("flag", "guahao");
                        intent.putExtra("holdId", obj.getId());
                        intent.putExtra("price", obj.getCost());
                        startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createItem(String left, String right) {
        createItem(left, right, 0);
    }

    /**
     * The row is inflated with no parent, so explicit margins are set only when topSpace is
     * positive; otherwise the container's default layout params apply.
     */
    private void createItem(String left, String right, int topSpace) {
        LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.item_guahao_detail, null);
        if (topSpace > 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0,topSpace,0,0);
            item.setLayoutParams(lp);
        }

        TextView tvLeft = (TextView) item.findViewById(R.id.tv_left);
        TextView tvRight = (TextView) item.findViewById(R.id.tv_right);

        tvLeft.setText(left);
        tvRight.setText(right);

        mLayoutContent.addView(item);
    }

    private void createLine() {
        new View(this);
    }
}
