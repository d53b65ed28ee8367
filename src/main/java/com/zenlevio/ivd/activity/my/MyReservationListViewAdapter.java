/*
 * Binds reservations to list rows under date-based sticky headers, and routes taps on each row's
 * buttons to payment, video consultation or report screens. Rows come from two index-aligned
 * lists, one of reservations and one of expert lists, which addAll and removeAll change together.
 * getView writes per-row state into tags on the buttons, and the shared onClick reads those tags
 * back to choose an action. Joining a consultation fetches a room address on a background thread
 * and reports back through a main-thread Handler while a waiting dialog is shown.
 */
package com.zenlevio.ivd.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornenia.rms.net.transitory.link.action.reservation.ReservationAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.common.AllFileDownLoaderListActivity;
import com.zenlevio.ivd.activity.consultation.pay.ConsultationPayActivity;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.component.ExpertInforLayout;
import com.zenlevio.ivd.component.UtilPermission;
import com.zenlevio.ivd.component.stickylistheaders.StickyListHeadersAdapter;
import com.zenlevio.ivd.component.mibevo.MibevoTeleRoomActivity;
import com.zenlevio.ivd.entity.base.Expert;
import com.zenlevio.ivd.entity.reservation.Reservation;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * The adapter is also the click listener for three buttons in every row and tells them apart by
 * view id.
 */
public class MyReservationListViewAdapter extends BaseAdapter implements
        StickyListHeadersAdapter, View.OnClickListener {


    /**
     * Reservation at index i pairs with expertList entry i.
     */
    private List<Reservation> list = new ArrayList<Reservation>();
    private Context context;

    public MyReservationListViewAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * getView calls expertList.get(position) for every row, so this list must hold at least as
     * many entries as list.
     */
    private List<List<Expert>> expertList = new ArrayList<List<Expert>>();

    /**
     * Appends one page; the two arguments must be the same length so the index pairing holds.
     */
    public void addAll(List<Reservation> reservations,
                       List<List<Expert>> expertList) {
        list.addAll(reservations);
        this.expertList.addAll(expertList);
        notifyDataSetChanged();
    }

    public void add(Reservation reservation) {
        list.add(reservation);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row is inflated and its child views are looked up once, then cached in the tag;
        // recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.reservation_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.codeTv = (TextView) convertView
                    .findViewById(R.id.tv_reservation_item_code);
            viewHolder.reservationDete = (TextView) convertView
                    .findViewById(R.id.tv_resvation_date);

            viewHolder.reservationName = (TextView) convertView
                    .findViewById(R.id.tv_reservation_item_person);
            viewHolder.diseaseName = (TextView) convertView
                    .findViewById(R.id.tv_reservation_item_disease);
            viewHolder.diseaseDescription = (TextView) convertView
                    .findViewById(R.id.tv_reservation_item_diseasedescription);
            viewHolder.checkData = (Button) convertView
                    .findViewById(R.id.bt_reservation_item_check);
            // Icon font loaded from assets for each newly inflated row and applied to two buttons
            // so that icon glyphs in their text render.
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
                    "iconfont/iconfont.ttf");
            viewHolder.checkData.setTypeface(typeFace);
            viewHolder.confirmReservation = (Button) convertView
                    .findViewById(R.id.bt_reservation_item_makesure);
            viewHolder.confirmReservation.setTypeface(typeFace);
            viewHolder.rotateImageView = (ImageView) convertView
                    .findViewById(R.id.iv_reservation_item_ratoteimageview);
            viewHolder.expertLayout = (ExpertInforLayout) convertView
                    .findViewById(R.id.ll_reservation_item_expertlayout);
            viewHolder.nullExLinearLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_reservation_item_expertnull);
            viewHolder.rl_diseaseDescription = (RelativeLayout) convertView
                    .findViewById(R.id.rl_reservation_item_ClinicalDiagnosis);
            /*确认预约*/
            viewHolder.affirm = (LinearLayout) convertView.findViewById(R.id.ll_reservation_item_affirm);
            viewHolder.cancelReservation = (Button) convertView.findViewById(R.id.bt_reservation_item_cancel);
            viewHolder.confirm = (Button) convertView.findViewById(R.id.bt_reservation_item_confirmReservation);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A non-empty expert list shows the expert area and hides the empty-state layout; an empty
        // one shows the empty-state layout.
        if (expertList != null && expertList.get(position).size() > 0) {
            viewHolder.expertLayout.setVisibility(View.VISIBLE);
            viewHolder.nullExLinearLayout.setVisibility(View.GONE);
        } else {
            viewHolder.nullExLinearLayout.setVisibility(View.VISIBLE);
        }
        // Clears children first so a recycled row starts empty before this row's experts are set.
        viewHolder.expertLayout.removeAllViews();
        final Reservation obj = list.get(position);
        viewHolder.diseaseName.setText(obj.getPrimaryDiagnosis());
        viewHolder.diseaseDescription.setText(obj.getClinicalDiagnosis());
        viewHolder.expertLayout.setExpertList(expertList.get(position));

        String reserType = obj.getReserType();
        // Button text is chosen in stages: here by reserType submit or ready, otherwise by
        // appState finish. The blocks below may overwrite both the text and the reserType tag.
        if ("submit".equals(reserType)) {
            viewHolder.confirmReservation.setText("预约已提交");
        } else if ("ready".equals(reserType)) {
            viewHolder.confirmReservation.setText("等待会诊");
        } else if ("finish".equals(obj.getAppState())) {
            viewHolder.confirmReservation.setText("会诊结束");
        }
        /*为预约右侧按钮设置tag*/
        viewHolder.confirmReservation.setTag(R.id.reserType, reserType);
        // Colours are reset on every bind because rows are recycled and an earlier binding may
        // have changed them.
        viewHolder.confirmReservation.setBackgroundColor(context.getResources().getColor(R.color.white));
        viewHolder.confirmReservation.setTextColor(context.getResources().getColor(R.color.albumback));

        // Default layout is the single button visible and the two-button area hidden; the affirm
        // branch below flips this.
        viewHolder.affirm.setVisibility(View.GONE);
        viewHolder.confirmReservation.setVisibility(View.VISIBLE);

        // Example: reserType "ready" with appState "consultation" first gets the waiting text,
        // then this else-branch replaces it with the join text and overwrites the reserType tag
        // with "consultation", so a tap opens the video room.
        if ("app".equals(reserType)) {
            viewHolder.confirmReservation.setText("支付预约费用");
            viewHolder.confirmReservation.setBackgroundResource(R.drawable.bt_big_green_circular);
            viewHolder.confirmReservation.setTag(R.id.reservationId, obj);
        } else if ("consultation".equals(obj.getAppState())) {
            viewHolder.confirmReservation.setText("进入会诊");
            viewHolder.confirmReservation.setTag(R.id.reserType, obj.getAppState());
            viewHolder.confirmReservation.setTag(R.id.reservationId, obj);
            String videoCallerName;
            // The caller name depends on the logged-in type. An Expert user gets their real name
            // plus an expert suffix; anyone else gets the patient name with their own real name in
            // parentheses.
            if (Expert.class.getSimpleName().equals(MyApplication.getInstance().getCurrentType())) {
                videoCallerName = MyApplication.getInstance().getCurrentRealName() + "-专家";
            } else {
                videoCallerName = obj.getPatient().getName() + "(" + MyApplication.getInstance().getCurrentRealName() + ")";
            }
            viewHolder.confirmReservation.setTag(R.id.reservationPatientName, videoCallerName);
            viewHolder.confirmReservation.setBackgroundResource(R.drawable.bt_big_green_circular);
        }

        // finish or archive overrides any earlier text and tag regardless of reserType, and
        // attaches this row's expert list for the report screen.
        if ("finish".equals(obj.getAppState()) || "archive".equals(obj.getAppState())) {
            viewHolder.confirmReservation.setText(R.string.look_consultation_report);
            viewHolder.confirmReservation.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.confirmReservation.setTag(R.id.reserType, obj.getAppState());
            viewHolder.confirmReservation.setTag(R.id.reservationId, obj);
            viewHolder.confirmReservation.setTag(R.id.reservation_expert, expertList.get(position));
        }
        // affirm hides the single button and shows the cancel/confirm pair, tagging the confirm
        // button with the reservation.
        if ("affirm".equals(reserType)) { /*确认预约，显示左右两个按钮*/
            viewHolder.confirmReservation.setVisibility(View.GONE);
            viewHolder.affirm.setVisibility(View.VISIBLE);
            viewHolder.confirm.setTag(R.id.reservationId, obj);
        }
        // One listener serves all three buttons; onClick picks the action by view id and reads the
        // tags set above.
        viewHolder.confirmReservation.setOnClickListener(this);
        viewHolder.codeTv.setText(obj.getCode());
        viewHolder.reservationName.setText("就诊人:" + obj.getPatient().getName());
//圖片介紹動畫效果
        RotateImageViewListener myRotateListener = new RotateImageViewListener(
                viewHolder.diseaseDescription, viewHolder.rotateImageView);
        // A fresh listener is made on each bind so it acts on this row's description text and
        // rotate icon.
        viewHolder.rl_diseaseDescription.setOnClickListener(myRotateListener);
        viewHolder.checkData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the file list for this reservation's id under the "TeleConsultation" type.
                AllFileDownLoaderListActivity.openSelf(context, "TeleConsultation", obj.getId(), null);
            }
        });
//      确认预约，有左右两个按钮
        viewHolder.cancelReservation.setOnClickListener(this);
        viewHolder.confirm.setOnClickListener(this);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.my_report_header_item, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Header text uses the same Chinese year-month-day pattern as getHeaderId; a reservation
        // with no time shows the placeholder.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",
                Locale.CHINA);
        if (list.get(position).getAppTime() != null) {
            holder.text.setText(sdf.format(list.get(position).getAppTime()));
        } else {
            holder.text.setText("0000-00-00");
        }

        return convertView;
    }

    class HeaderViewHolder {
        TextView text;
    }

    @Override
    public String getHeaderId(int position) {
        // Rows whose app time formats to the same day share one header id and so one sticky
        // header. Every row without a time shares the placeholder id and is grouped together.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",
                Locale.CHINA);
        String date = "0000-00-00";
        if (list.get(position).getAppTime() != null) {
            date = sdf.format(list.get(position).getAppTime());
        }
        return date;
    }

    class ViewHolder {
        public TextView codeTv;
        public TextView reservationDete;
        private TextView reservationName;
        private TextView diseaseName;
        private TextView diseaseDescription;
        private Button checkData;
        private Button confirmReservation;
        private ExpertInforLayout expertLayout;
        private LinearLayout nullExLinearLayout;
        private ImageView rotateImageView;
        private RelativeLayout rl_diseaseDescription;
        private LinearLayout affirm; // 确认预约,左右按钮区域
        private Button cancelReservation; // 取消按钮
        private Button confirm; // 确认按钮

    }

    /**
     * Clears both lists together so the index pairing stays valid; the activity calls this when a
     * page-1 reply arrives.
     */
    public void removeAll() {
        list.clear();
        expertList.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_reservation_item_makesure: //按钮会根据状态显示不同内容：预约已提交、等待会诊、支付预约费用、会诊结束、进入会诊
                // Dispatch uses the reserType tag as last written by getView, not the button text.
                if ("app".equals(view.getTag(R.id.reserType))) {
                    Intent intent = new Intent(context,
                            ConsultationPayActivity.class);
                    intent.putExtra("flag", "app");
                    intent.putExtra("obj", (Reservation) view.getTag(R.id.reservationId));
                    context.startActivity(intent);
                } else if ("consultation".equals(view.getTag(R.id.reserType))) {
                    // The video room opens only inside the permission callback, after video-call
                    // permission is granted.
                    UtilPermission.GetVideoCallPermission(context, new UtilPermission.OnSucceedPermission() {
                        @Override
                        public void onSucceed() {
                            openVideo(((Reservation) view.getTag(R.id.reservationId)).getId(), (String) view.getTag(R.id.reservationPatientName));
                        }
                    });
                } else if ("finish".equals(view.getTag(R.id.reserType)) || "archive".equals(view.getTag(R.id.reserType))) {
                    // The report screen receives the experts, the reservation id as conId, a lock
                    // flag of true and the appointment way.
                    Reservation reservation = (Reservation) view.getTag(R.id.reservationId);
                    Intent intent = new Intent(context, ReportViewActivity.class);
                    List<Expert> experts = (List<Expert>) view.getTag(R.id.reservation_expert);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("experts", (Serializable) experts);
                    bundle.putString("conId", reservation.getId());
                    bundle.putBoolean("lock", true);
                    bundle.putString("appWay", reservation.getAppWay());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
                break;
            // Closes the hosting screen; the context must be an Activity for this cast to work.
            case R.id.bt_reservation_item_cancel: //确认预约中的取消按钮
                ((Activity) context).finish();
                break;
            // Opens the payment screen with flag "confirm", while the single-button pay path above
            // passes "app".
            case R.id.bt_reservation_item_confirmReservation: //确认预约中的确认按钮
                Intent intent = new Intent(context,
                        ConsultationPayActivity.class);
                intent.putExtra("obj", (Reservation) view.getTag(R.id.reservationId));
                intent.putExtra("flag", "confirm");
                ((Activity) context).startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a waiting dialog, fetches the room address off the main thread and opens the video
     * room with the given caller name.
     */
    private void openVideo(final String reservationId, final String consulationName) {
        //show dialog
        final CustomDialog dialog = new CustomDialog(context, R.style.MyDialog,
                R.layout.tip_wait_dialog);
        dialog.setText("连接中...");
        dialog.show();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The dialog closes on every message: success, error or timeout.
                dialog.dismiss();
                switch (msg.what) {
                    case ThreadState.SUCCESS:
                        // Success cancels the pending timeout so it cannot show a second message.
                        removeMessages(ThreadState.TIME_OUT);
                        String videoUrl = (String) msg.obj;
                        try {
                            // A failure to enter the room is only printed; the user gets no toast.
                            MibevoTeleRoomActivity.enterVideo(context, videoUrl, consulationName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case ThreadState.NET_ERROR:
                    case ThreadState.ERROR:
                        removeMessages(ThreadState.TIME_OUT);
                        showToast("获取数据失败，请重试！");
                        break;
                    case ThreadState.TIME_OUT:
                        showToast("网络超时，请重试！");
                        break;
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The timeout is queued before the blocking call; after 20000 ms (20 s)
                    // without a reply, the timeout toast is shown.
                    handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 20000);
                    ReservationAction action = new ReservationAction();
                    String videoUrl = action.getRoomUrl(reservationId);
                    Message msg = handler.obtainMessage(ThreadState.SUCCESS, videoUrl);
                    msg.sendToTarget();
                } catch (ExecutionException e) {
                    // ExecutionException becomes NET_ERROR and any other exception ERROR; both
                    // lead to the same toast.
                    handler.sendEmptyMessage(ThreadState.NET_ERROR);
                } catch (Exception e) {
                    handler.sendEmptyMessage(ThreadState.ERROR);
                }
            }
        }).start();
    }

    /**
     * Short-duration toast on the adapter's context, used by the video handler.
     */
    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
