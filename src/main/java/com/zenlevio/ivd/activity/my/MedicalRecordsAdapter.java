/*
 * Feeds the sticky-header list with consultation records, one row per TeleConsultation, grouped
 * under headers by the formatted application date. Two parallel lists hold the records and the
 * per-record expert lists. addAll and removeAll fill and clear them together, and getView reads
 * both at the same position. Each row's state button follows the record's appState. Finished or
 * archived records open ReportViewActivity. Records in consultation show a join button; its click
 * asks for video-call permission, fetches a room from ReservationAction on a background thread and
 * enters MibevoTeleRoomActivity.
 */
package com.zenlevio.ivd.activity.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.component.ExpertInforLayout;
import com.zenlevio.ivd.component.UtilPermission;
import com.zenlevio.ivd.component.stickylistheaders.StickyListHeadersAdapter;
import com.zenlevio.ivd.component.mibevo.MibevoTeleRoomActivity;
import com.zenlevio.ivd.entity.base.Expert;
import com.zenlevio.ivd.entity.reservation.TeleConsultation;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class MedicalRecordsAdapter extends BaseAdapter implements StickyListHeadersAdapter, OnClickListener {

	private List<TeleConsultation> list = new ArrayList<TeleConsultation>();
	/**
	 * Kept aligned by index with list: entry i holds the experts for record i, and getView indexes
	 * both by position.
	 */
	private List<List<Expert>> expertList = new ArrayList<List<Expert>>();
	private Context mContext;

	public MedicalRecordsAdapter(Context context) {
		this.mContext = context;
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
	 * Appends both lists as given. Callers must pass lists of equal length, or rows will be paired
	 * with the wrong experts.
	 */
	public void addAll(List<TeleConsultation> list, List<List<Expert>> expertList){
		this.list.addAll(list);
		this.expertList.addAll(expertList);
		notifyDataSetChanged();
	}
	
	public void add(TeleConsultation consultation){
		list.add(consultation);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Views are looked up once per inflated row and cached in the tag. The cancel button is
		// hidden permanently here.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.reservation_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.codeTv = (TextView) convertView.findViewById(R.id.tv_reservation_item_code);
			viewHolder.reservationDete = (TextView) convertView.findViewById(R.id.tv_resvation_date);
			viewHolder.reservationName = (TextView) convertView.findViewById(R.id.tv_reservation_item_person);
			viewHolder.diseaseName = (TextView) convertView.findViewById(R.id.tv_reservation_item_disease);
			viewHolder.diseaseDescription = (TextView) convertView.findViewById(R.id.tv_reservation_item_diseasedescription);
			Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
			viewHolder.checkData = (Button) convertView.findViewById(R.id.bt_reservation_item_check);
			viewHolder.checkData.setTypeface(iconfont);
			viewHolder.confirmReservation = (Button) convertView.findViewById(R.id.bt_reservation_item_makesure);
			viewHolder.rotateImageView = (ImageView) convertView.findViewById(R.id.iv_reservation_item_ratoteimageview);
			viewHolder.expertLayout = (ExpertInforLayout) convertView.findViewById(R.id.ll_reservation_item_expertlayout);
			viewHolder.nullExLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_reservation_item_expertnull);
			viewHolder.rl_diseaseDescription = (RelativeLayout) convertView.findViewById(R.id.rl_reservation_item_ClinicalDiagnosis);
			viewHolder.affirm = (LinearLayout) convertView.findViewById(R.id.ll_reservation_item_affirm);
			viewHolder.stateBt = (Button) convertView.findViewById(R.id.bt_reservation_item_state);
			viewHolder.stateBt.setTypeface(iconfont);
			viewHolder.consultationBt = (Button) convertView.findViewById(R.id.bt_reservation_item_confirmReservation);
			convertView.findViewById(R.id.bt_reservation_item_cancel).setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Recycled rows reset their expert visibility here. The else branch only reveals the
		// placeholder, and the expert layout below is then cleared and given this row's list.
		if (expertList != null && expertList.get(position).size() > 0) {
			viewHolder.expertLayout.setVisibility(View.VISIBLE);
			viewHolder.nullExLinearLayout.setVisibility(View.GONE);
		} else {
			viewHolder.nullExLinearLayout.setVisibility(View.VISIBLE);
		}
		viewHolder.expertLayout.removeAllViews();
		final TeleConsultation teleConsultation = list.get(position);
		viewHolder.codeTv.setText(teleConsultation.getCode());
		viewHolder.diseaseName.setText(teleConsultation.getPrimaryDiagnosis());
		viewHolder.diseaseDescription.setText(teleConsultation.getClinicalDiagnosis());
		viewHolder.expertLayout.setExpertList(expertList.get(position));
		viewHolder.affirm.setVisibility(View.VISIBLE);
		// Defaults are applied first so that a recycled row keeps neither the text nor the
		// listener of a previous record. The appState checks below override them.
		viewHolder.stateBt.setText("正在处理...");
		viewHolder.stateBt.setOnClickListener(null);
		String appState = teleConsultation.getAppState();
		if ("cancel".equals(appState)) {
			viewHolder.stateBt.setText("会诊已取消");
		}
		if ("finish".equals(appState) || "archive".equals(appState)) {
			viewHolder.stateBt.setText(R.string.look_consultation_report);
			viewHolder.stateBt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ReportViewActivity.class);
					Bundle bundle = new Bundle();
					// Passes this row's experts, the record id, lock set to true and the
					// application way to the report screen.
					bundle.putSerializable("experts", (Serializable) expertList.get(position));
					bundle.putString("conId", teleConsultation.getId());
					bundle.putBoolean("lock", true);
					bundle.putString("appWay", teleConsultation.getAppWay());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
		}
		// In consultation, the join button replaces the state button. The record id and a display
		// name are stored in view tags and read back in onClick.
		if ("consultation".equals(appState)) {
			viewHolder.consultationBt.setVisibility(View.VISIBLE);
			viewHolder.stateBt.setVisibility(View.GONE);
			viewHolder.consultationBt.setText("进入会诊");
			viewHolder.consultationBt.setTag(R.id.reservationId, teleConsultation.getId()); 
			String mibevoDisplayName;
			// Experts appear as their real name plus the expert suffix. Other users appear as the
			// patient name, a dash and the current user's real name; for example, patient A viewed
			// by user B gives "A-B".
			if (Expert.class.getSimpleName().equals(MyApplication.getInstance().getCurrentType())) {
				mibevoDisplayName = MyApplication.getInstance().getCurrentRealName() + "-专家";
			} else {
				mibevoDisplayName = teleConsultation.getPatient().getName() + "-" + MyApplication.getInstance().getCurrentRealName();
			}
			viewHolder.consultationBt.setTag(R.id.reservationPatientName, mibevoDisplayName);
			viewHolder.consultationBt.setOnClickListener(this);
		} else {
			viewHolder.consultationBt.setVisibility(View.GONE);
			viewHolder.stateBt.setVisibility(View.VISIBLE);
		}
		viewHolder.confirmReservation.setOnClickListener(this);
		viewHolder.reservationName.setText("就诊人:" + teleConsultation.getPatient().getName());
		
		// Tapping the clinical-diagnosis area hands the description text and the arrow image to
		// RotateImageViewListener.
		RotateImageViewListener myRotateListener = new RotateImageViewListener(
				viewHolder.diseaseDescription, viewHolder.rotateImageView);
		viewHolder.rl_diseaseDescription.setOnClickListener(myRotateListener);
		viewHolder.checkData.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the file list for this record under the "TeleConsultation" type.
				AllFileDownLoaderListActivity.openSelf(mContext, "TeleConsultation", teleConsultation.getId(), null);
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		public TextView codeTv;
		public TextView reservationDete;
		public TextView reservationName;
		private LinearLayout affirm;
		private TextView diseaseName;
		private TextView diseaseDescription;
		private ImageView rotateImageView;
		private Button checkData;
		private Button confirmReservation;
		private ExpertInforLayout expertLayout;
		private LinearLayout nullExLinearLayout;
		private RelativeLayout rl_diseaseDescription;
		private Button stateBt;
		private Button consultationBt;
	}
	
	/**
	 * The header text is the application date in Chinese year-month-day format, or a zero-date
	 * placeholder when appTime is null.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.my_report_header_item, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy年MM月dd日", Locale.CHINA);
		if (list.get(position).getAppTime() != null) {
			holder.text.setText(simpleDateFormat.format(list.get(position).getAppTime()));
		} else {
			holder.text.setText("0000-00-00");
		}
		return convertView;
	}

	/**
	 * Rows with the same formatted date string share a header, so grouping is by calendar day. All
	 * rows with a null date fall under the placeholder header.
	 */
	@Override
	public String getHeaderId(int position) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy年MM月dd日", Locale.CHINA);
		String date = "0000-00-00";
		if (list.get(position).getAppTime() != null) {
			date = simpleDateFormat.format(list
					.get(position).getAppTime());
		}
		return date;
	}

	class HeaderViewHolder {
		TextView text;
	}
	
	/**
	 * Clears both parallel lists together so they stay aligned, then refreshes the list.
	 */
	public void removeAll() {
		this.list.clear();
		this.expertList.clear();
		notifyDataSetChanged();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {

		case R.id.bt_reservation_item_confirmReservation:
			// Video permission is requested first. The room is fetched only when onSucceed runs,
			// using the id and name from the clicked button's tags.
			UtilPermission.GetVideoCallPermission(mContext, new UtilPermission.OnSucceedPermission() {
				
				@Override
				public void onSucceed() {
					//视频会诊
					openVideo((String)v.getTag(R.id.reservationId),(String)v.getTag(R.id.reservationPatientName));
				}
			});
			break;
		
		}
	}
	
	/**
	 * Shows a waiting dialog, fetches the room info off the main thread under a 20-second timeout
	 * message, and enters the video room on success.
	 */
	private void openVideo(final String reservationId,final String consulationName) {
		final CustomDialog dialog = new CustomDialog(mContext, R.style.MyDialog,
				R.layout.tip_wait_dialog);
		dialog.setText("连接中...");
		dialog.show();
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// Every message dismisses the waiting dialog before it is handled.
				dialog.dismiss();
				switch (msg.what) {
				case ThreadState.SUCCESS:
					this.removeMessages(ThreadState.TIME_OUT);
					String roomInfo = (String) msg.obj;
					Map<String, String> roomInfoStrMap = new HashMap<String, String>();
					MibevoTeleRoomActivity.enterVideo(mContext, roomInfo, consulationName);
					break;
				case ThreadState.TIME_OUT:
					this.removeMessages(ThreadState.SUCCESS);
					showToast("网络超时，请重试！");
					break;
				case ThreadState.ERROR:
					this.removeMessages(ThreadState.TIME_OUT);
					showToast("获取数据失败，请重试！");
					break;
				}
			};
		};
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					// The timeout is armed before the network call. The SUCCESS and ERROR cases
					// remove it in handleMessage.
					handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 20000);
					ReservationAction action = new ReservationAction();
					String roomInfo = action.getRoomUrl(reservationId);
					handler.obtainMessage(ThreadState.SUCCESS, roomInfo).sendToTarget();
				} catch (ExecutionException e) {
					handler.sendEmptyMessage(ThreadState.NET_ERROR);
				} catch (Exception e) {
					handler.sendEmptyMessage(ThreadState.ERROR);
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Uses a short toast, shown in the adapter's context.
	 */
	public void showToast(String txt) {
		Toast.makeText(mContext, txt, Toast.LENGTH_SHORT).show();
	}
	
}
