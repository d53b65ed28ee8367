/*
 * Backs a sticky-header list of clinical reports. Each row shows the application code, the
 * patient, the expert and a diagnosis text, and rows are grouped under headers labelled with a
 * formatted date. Rows come from an internal list that addAll appends to and removeAll clears, and
 * both calls notify the list to redraw. getHeaderId and getHeaderView derive the date from the
 * same fields in the same order, so items that share a day share a header.
 */
package com.zenlevio.ivd.activity.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.component.stickylistheaders.StickyListHeadersAdapter;
import com.zenlevio.ivd.entity.base.Patient;
import com.zenlevio.ivd.entity.base.Person;
import com.zenlevio.ivd.entity.reservation.ExpertConsultation;
import com.zenlevio.ivd.entity.reservation.TeleClinicalReport;
import com.zenlevio.ivd.entity.reservation.TeleConsultation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReportAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private final Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The adapter owns this list. The positions passed to getItem, getView and the header methods
	 * index straight into it, so they must be below getCount().
	 */
	private List<TeleClinicalReport> reportList = new ArrayList<TeleClinicalReport>();

	public ReportAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return reportList.size();
	}

	@Override
	public Object getItem(int position) {
		return reportList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when rows are cleared or reloaded.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row reuses its cached TextViews through the tag, and a new row is inflated
		// only when none is passed in.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_report_item, parent, false);
			holder.codeTv = (TextView) convertView.findViewById(R.id.my_report_item_code);
			holder.patientTv = (TextView) convertView.findViewById(R.id.my_report_item_patient);
			holder.expertTv = (TextView) convertView.findViewById(R.id.my_report_item_expert);
			holder.diagnosisTv = (TextView) convertView.findViewById(R.id.my_report_item_diagnosis);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TeleClinicalReport report = reportList.get(position);
		// Follows report, then consultation, then application, then patient, checking for null at
		// each step. A missing link shows an empty code or "-" instead of failing.
		ExpertConsultation expertCon = report != null ? report.getConsultation() : null;
		TeleConsultation teleCon = expertCon != null ? expertCon.getApplication() : null;
		Patient patient = teleCon != null ? teleCon.getPatient() : null;
		Person expert = expertCon != null ? expertCon.getExpert() : null;

		holder.codeTv.setText(teleCon != null ? teleCon.getCode() : "");
		holder.patientTv.setText("就诊人：" + (patient != null ? patient.getName() : "-"));
		holder.expertTv.setText("专家姓名：" + (expert != null ? expert.getName() : "-"));

		// The opinion wins over the conclusion unless it equals the empty string, and the text
		// stays 无 when both equal it. For example, opinion "" and conclusion "X" shows X.
		String diagnosis = "无";
		if (report != null && !"".equals(report.getOpinion())) {
			diagnosis = report.getOpinion();
		} else if (report != null && !"".equals(report.getConclusion())) {
			diagnosis = report.getConclusion();
		}
		holder.diagnosisTv.setText(diagnosis);

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.my_report_header_item, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		// Same precedence as getHeaderId: the consultation start time first, then the application
		// time, else the 0000-00-00 placeholder.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
		ExpertConsultation expertCon = reportList.get(position).getConsultation();
		TeleConsultation teleCon = expertCon != null ? expertCon.getApplication() : null;
		if (expertCon != null && expertCon.getStartTime() != null) {
			holder.text.setText(format.format(expertCon.getStartTime()));
		} else if (teleCon != null && teleCon.getAppTime() != null) {
			holder.text.setText(format.format(teleCon.getAppTime()));
		} else {
			holder.text.setText("0000-00-00");
		}

		return convertView;
	}

	@Override
	public String getHeaderId(int position) {
		// The returned string is the header identity, so rows with equal strings share one header
		// and it must match what getHeaderView shows. All rows with no time fall into the single
		// 0000-00-00 group.
		ExpertConsultation expertCon = reportList.get(position).getConsultation();
		TeleConsultation teleCon = expertCon != null ? expertCon.getApplication() : null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
		String date = "0000-00-00";
		if (expertCon != null && expertCon.getStartTime() != null) {
			date = format.format(reportList.get(position).getConsultation().getStartTime());
		} else if (teleCon != null && teleCon.getAppTime() != null) {
			date = format.format(teleCon.getAppTime());
		}
		return date;
	}

	/**
	 * Row views are cached in the row's tag, so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		TextView codeTv;
		TextView patientTv;
		TextView expertTv;
		TextView diagnosisTv;
	}

	class HeaderViewHolder {
		TextView text;
	}

	/**
	 * Appends rather than replaces, which lets paging add page after page. To reload, call
	 * removeAll first.
	 */
	public void addAll(List<TeleClinicalReport> reports) {
		reportList.addAll(reports);
		notifyDataSetChanged();
	}

	public void removeAll() {
		reportList.clear();
		notifyDataSetChanged();
	}

}
