/*
 * Shows a course's cost, lets the user pick a payment method, and requests a course order on a
 * background thread. The course arrives as JSON in the "obj" extra from the course list. The two
 * method check boxes are toggled together by their row clicks, and only the Alipay choice leads to
 * an order request. Failures of that request are posted to mHandler, which closes the wait dialog
 * and shows a toast; for SDK_PAY_FLAG messages it reads a pay result string instead.
 */
package com.zenlevio.ivd.activity.course;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lornenia.net.mode.Response;
import com.lornenia.rms.net.transitory.link.action.course_M.McourseManageAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.activity.consultation.pay.PayResult;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.entity.course.CourseStylla;

import java.util.concurrent.ExecutionException;

public class CoursePayActivity extends TopActivity {
    /**
     * What code of a pay result message, whose obj is the result string that PayResult parses.
     */
    private static final int SDK_PAY_FLAG = 1;

    private CheckBox mAlipayCk;
    private CheckBox mWeChatCk;
    /**
     * Created anew on each order attempt in alipay; mHandler dismisses it when any message
     * arrives.
     */
    private CustomDialog mDialog;
    private CourseStylla mObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.con_pay);
        initTopbar("订单支付");
        Gson gson = new Gson();
        // Parses the JSON that the course list put under "obj"; the cost and id used below come
        // from it.
        mObj = gson.fromJson(getIntent().getStringExtra("obj"), CourseStylla.class);

        ((TextView) findViewById(R.id.con_pay_cost_text)).setText("课程费用");
        ((TextView) findViewById(R.id.con_pay_cost)).setText("￥" + mObj.getCost());

        ((Button) findViewById(R.id.con_pay_confrim)).setText(getResources().getString(R.string.confirm_payment) + "  ￥" + mObj.getCost());


        mAlipayCk = (CheckBox) findViewById(R.id.con_pay_alipay_ck);
        mWeChatCk = (CheckBox) findViewById(R.id.con_pay_wechat_ck);
        listener();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog closes before any case is checked, including unhandled codes.
            if (mDialog != null) {
                mDialog.dismiss();
            }
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                        Toast.makeText(CoursePayActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(CoursePayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败
                            Toast.makeText(CoursePayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
                // -1 covers a reply whose code is not "success", a null reply, or any other
                // exception in alipay; 6010 covers an ExecutionException.
                case -1:
                    Toast.makeText(CoursePayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
                case 6010:
                    Toast.makeText(CoursePayActivity.this, "网络连接失败，支付失败", Toast.LENGTH_SHORT).show();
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
                // Tapping either row flips both boxes together, so after any tap exactly one
                // method is checked.
                if (mAlipayCk.isChecked()) {
                    mAlipayCk.setChecked(false);
                    mWeChatCk.setChecked(true);
                } else {
                    mAlipayCk.setChecked(true);
                    mWeChatCk.setChecked(false);
                }
            }
        });
        findViewById(R.id.con_pay_wechat_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWeChatCk.isChecked()) {
                    mAlipayCk.setChecked(true);
                    mWeChatCk.setChecked(false);
                } else {
                    mAlipayCk.setChecked(false);
                    mWeChatCk.setChecked(true);
                }
            }
        });
        findViewById(R.id.con_pay_confrim).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only Alipay starts an order; with WeChat checked, the button does nothing.
                if (mAlipayCk.isChecked()) {
                    alipay();
                }
            }
        });
        findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving this way returns RESULT_OK whether or not payment went through, just as
                // the back key does.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 创建课程订单，失败时通知 mHandler
     */
    public void alipay() {
        mDialog = new CustomDialog(CoursePayActivity.this, R.style.MyDialog, R.layout.tip_wait_dialog);
        mDialog.setText("加载中...");
        mDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    McourseManageAction action = new McourseManageAction();
                    // Blocking call kept off the main thread; it sends the id from the parsed
                    // course and the current user id.
                    Response re = action.getCourseOrder(mObj.getId(), MyApplication.getInstance().getCurrentUserId());
                    if (re != null) {
                        // Only a code of "success" counts as success, and then no message is
                        // posted; any other code is posted as -1.
                        if (!"success".equals(re.getCode())) {
                            mHandler.sendEmptyMessage(-1);
                        }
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
