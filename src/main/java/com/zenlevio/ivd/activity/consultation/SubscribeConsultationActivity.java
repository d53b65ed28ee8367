/*
 * Hosts a web page for hospital appointment booking and links it to native features through a
 * JavaScript bridge. The page can open a chat, ask for the current city, and submit a booking. A
 * booking is sent on a background thread and, when the server returns a hold id, leads to the
 * payment screen. Back presses and payment results are forwarded to the page, and a patient chosen
 * on another screen is passed in through onActivityResult.
 */
package com.zenlevio.ivd.activity.consultation;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lornenia.net.mode.Response;
import com.lornenia.rms.net.transitory.link.action.peak.BespeakAction;
import com.zenlevio.ivd.activity.chatting.comm.CCPAppManager;
import com.zenlevio.ivd.activity.common.base.WebBaseActivity;
import com.zenlevio.ivd.activity.consultation.pay.ConsultationPayActivity;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.component.MessageEvent;
import com.zenlevio.ivd.component.UtilsLocation;
import com.zenlevio.ivd.entity.base.DiseaseCode;
import com.zenlevio.ivd.entity.base.Expert;
import com.zenlevio.ivd.entity.base.Organ;
import com.zenlevio.ivd.entity.base.Patient;
import com.zenlevio.ivd.entity.base.Person;
import com.zenlevio.ivd.entity.peak.Bespeak;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;
import com.orhanobut.logger.Logger;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscribeConsultationActivity extends WebBaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        String hostName = ClientAction.getWebHostName();
        int lastColon = hostName.lastIndexOf(":");
        if (lastColon > 9) {
            hostName = hostName.substring(0, lastColon);
        }
        if (!Expert.class.getSimpleName().equals(MyApplication.getInstance().getCurrentType())) {
            mUrl = hostName + ":8087/pages/User/userIndex.html";
        } else {
            mUrl = hostName + ":8087/pages/Expect/ExpertIndex.html";
        }
        mUrl = "http://cloud-clinic.example/mrm/guahao/hospital.html";
        mTitle = "云医网";

        super.onCreate(savedInstanceState);


    }

    /**
     * Does not call super, so back never closes the activity directly; the page's CloseTopPage
     * handler decides what happens.
     */
    @Override
    public void onBackPressed() {
        getmWebView().callHandler("CloseTopPage", null, null);

    }

    /**
     * Registered only while started; because the subscriber is sticky, a payment event posted
     * while stopped is delivered as soon as onStart registers again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Removes every sticky event, not just this one, so the same result is not delivered again on
     * the next onStart. Only PAY_SUCCESS and PAY_BACK_CANCEL reach the page through
     * BackFromPay_App; any other type returns first.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPayStateCallback(MessageEvent messageEvent) {
        Logger.d("onPayStateCallback:" + messageEvent.getEventType());
        EventBus.getDefault().removeAllStickyEvents();
        switch (messageEvent.getEventType()) {
            case PAY_SUCCESS:
                break;
            case PAY_BACK_CANCEL:
                break;
            default:
                return;
        }
        getmWebView().callHandler("BackFromPay_App", null, null);
        Logger.d("getmWebView().callHandler->BackFromPay_App");
    }

    /**
     * Adds this page's native handlers after the base class has registered its own.
     */
    @Override
    protected void registerHandler() {
        super.registerHandler();
        getmWebView().registerHandler("chat", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Passes the page's raw data to the chat screen; failures are only logged, and the
                // page gets no reply.
                Logger.d("chat, web response: " + data);

                try {
                    CCPAppManager.startChattingActionForTuWen(SubscribeConsultationActivity.this, data);
                } catch (Exception e) {
                    Logger.e(e.getLocalizedMessage());
                }

            }
        });
        getmWebView().registerHandler("getLocation", new BridgeHandler() {

            @Override
            public void handler(String data, final CallBackFunction function) {

                // Replies with the city of the first location fix. The listener unregisters at
                // once, so the request is one-shot, and a null fix leaves the page without a
                // reply.
                UtilsLocation.getLocation(SubscribeConsultationActivity.this, new BDLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation bdLocation) {
                        UtilsLocation.unregister();
                        if (bdLocation != null) {
                            String addr = bdLocation.getCity();
                            function.onCallBack(addr);
                            Logger.d(addr);
                        }
                    }
                });

            }
        });
        getmWebView().registerHandler("submitBespeak", new BridgeHandler() {

            // Validates the booking fields from the page, builds a Bespeak from them and the
            // logged-in user, and submits it. Validation failures, a null response and exceptions
            // reply through the callback, while a normal server answer is shown in a dialog
            // instead.
            @Override
            public void handler(String data, final CallBackFunction function) {
                // Checked before any parsing, so a logged-out user gets a reply straight away.
                if (!MyApplication.getInstance().getCurrentOnline()) {
                    function.onCallBack("未登录！");
                    return;
                }

                // The page must send a flat JSON object whose values are all strings.
                Map<String, String> mapData = new Gson().fromJson(data, new TypeToken<Map<String, String>>() {
                }.getType());
                Logger.d(mapData);
                // All eight keys must be present; disease is optional and is added only when sent.
                if (!(mapData.containsKey("deptId") && mapData.containsKey("doctId") && mapData.containsKey("patientId")
                        && mapData.containsKey("time") && mapData.containsKey("type") && mapData.containsKey("regFee")
                        && mapData.containsKey("visitType") && mapData.containsKey("payType"))) {
                    function.onCallBack("必要信息不完整！");
                    return;
                }

                Person curLoginPerson = new Person();
                curLoginPerson.setId(MyApplication.getInstance().getCurrentUserId());
                Organ organ = new Organ();
                organ.setId(mapData.get("deptId"));
                Expert expert = new Expert();
                expert.setId(mapData.get("doctId"));
                Patient patient = new Patient();
                patient.setId(mapData.get("patientId"));
                // time must split on single spaces into exactly three parts. The first becomes the
                // visit date and the third the clinic duration, and the middle part is not used; A
                // B C gives date A and duration C.
                final String[] timeArr = mapData.get("time").split(" ");
                if (timeArr.length != 3) {
                    function.onCallBack("请选择预约时间！");
                    return;
                }

                final Bespeak bespeak = new Bespeak();
                bespeak.setPerson(curLoginPerson);
                bespeak.setOrgan(organ);
                bespeak.setExpert(expert);
                bespeak.setPatient(patient);
                bespeak.setVerDate(timeArr[0]);
                bespeak.setClinicDuration(timeArr[2]);
                // Any type containing the word for expert is booked as exp, and anything else as
                // normal.
                bespeak.setOutType((mapData.get("type").contains("专家")) ? "exp" : "normal");

                bespeak.setCost(mapData.get("regFee"));
                bespeak.setConType(mapData.get("visitType"));
                bespeak.setPayType(mapData.get("payType"));
                if (mapData.containsKey("disease")) {
                    DiseaseCode diseaseCode = new DiseaseCode();
                    diseaseCode.setId(mapData.get("disease"));
                    bespeak.setDiseaseCode(diseaseCode);
                }


                // The request runs off the main thread, and each outcome is posted back with
                // runOnUiThread before it touches views or the callback.
                new Thread() {
                    @Override
                    public void run() {
                        BespeakAction action = new BespeakAction();
                        try {
                            final Response response = action.submitBespeak(bespeak);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (response != null) {
                                        if ("success".equals(response.getMessage())) {
                                            // A successful answer carries a list of hold id and
                                            // price; only a list of exactly two with a hold id
                                            // leads to payment.
                                            final List<String> params = (List<String>) response.getObject();
                                            if (params != null && params.size() == 2 && params.get(0) != null) {
                                                // The dialog asks for payment within 15 minutes, and
                                                // its button opens the payment screen and closes
                                                // this page.
                                                showAlertView("预约提交成功", "请在15分钟完成支付！", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        String holdId = params.get(0);
                                                        // Uses the server price when it is present and
                                                        // non-empty, and otherwise the regFee the page sent.
                                                        String price = (params.get(1) != null && params.get(1).length() > 0)
                                                                ? params.get(1)
                                                                : bespeak.getCost();
                                                        Intent intent = new Intent(SubscribeConsultationActivity.this, ConsultationPayActivity.class);
                                                        intent.putExtra("flag", "guahao");
                                                        intent.putExtra("holdId", holdId);
                                                        intent.putExtra("price", price);
                                                        startActivity(intent);
                                                        finish();

                                                    }
                                                });

                                            } else {
                                                // A success without a usable hold id tells the user
                                                // to pay later from their bookings list.
                                                showAlertView("预约提交成功！", "请至我的预约挂号支付！", null);

                                            }
                                        } else {
                                            // The server's own message is appended to the failure
                                            // text.
                                            showAlertView("预约提交失败", "请稍后重新提交！" + response.getMessage(), null);

                                        }
                                    } else {
                                        function.onCallBack("保存失败，请重试！");
                                    }
                                }
                            });

                        } catch (final Exception e) {
                            e.printStackTrace();
                            Logger.e(e.getLocalizedMessage());
                            // Exceptions reach the page as their message through the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    function.onCallBack(e.getLocalizedMessage());
                                }
                            });
                        }
                    }

                }.start();


            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3 with an OK result and data is handled. The patient string extra is
        // forwarded unchanged to the page's selectPatientComplete handler, and bridge errors are
        // only logged.
        if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
            try {
                getmWebView().callHandler("selectPatientComplete", data.getStringExtra("patient"), null);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(e.getLocalizedMessage());
            }
        }
    }
}
