/*
 * Backs the registration records list: it holds Bespeak entries in arrival order and binds each
 * one to a row showing date, patient, hospital, department, fee and order state. Rows are grouped
 * under sticky headers keyed by the visit date reformatted to a Chinese-style pattern. The owning
 * screen calls addAll to append a page, removeAll before reloading page 1, and getObjId to open a
 * record's detail. Rows whose pay status is "no" get a pay button that opens the payment screen
 * with the record id and cost.
 */
package com.zenlevio.ivd.activity.guahao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.consultation.pay.ConsultationPayActivity;
import com.zenlevio.ivd.component.stickylistheaders.StickyListHeadersAdapter;
import com.zenlevio.ivd.entity.peak.Bespeak;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GuaHaoRecordsAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context mContext;
    /**
     * Owned by the adapter; the items of each page passed to addAll are copied into it, and each
     * change calls notifyDataSetChanged.
     */
    private List<Bespeak> list = new ArrayList<Bespeak>();

    public GuaHaoRecordsAdapter(Context mContext) {
        this.mContext = mContext;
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
        // Ids are positions, so they are not stable across a reload.
        return position;
    }

    public void addAll(List<Bespeak> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void add(Bespeak bespeak) {
        list.add(bespeak);
        notifyDataSetChanged();
    }

    /**
     * Throws if position is outside the list, for example if it ever points at a footer row.
     */
    public String getObjId(int position) {
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is given; otherwise the holder stored
        // in its tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.guahao_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvVerDate = (TextView) convertView.findViewById(R.id.tv_verdate);
            viewHolder.tvPatientName = (TextView) convertView.findViewById(R.id.tv_patient_name);
            viewHolder.tvHospitalName = (TextView) convertView.findViewById(R.id.tv_hospital_name);
            viewHolder.tvDeptName = (TextView) convertView.findViewById(R.id.tv_dept_name);
            viewHolder.tvRegFee = (TextView) convertView.findViewById(R.id.tv_regfee);
            Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
            viewHolder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
            viewHolder.btnPay = (Button) convertView.findViewById(R.id.btn_pay);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ViewHolder viewHolde = viewHolder;
        final Bespeak bespeak = list.get(position);
        // Placeholders stay in place for any field whose getter throws, because each field below
        // is read in its own try block.
        String verDate = "-";
        String patientName = "-";
        String hospital = "-";
        String dept = "";
        String regFee = "-";
        final String orderState = bespeak.getOrderStatuText();
        try {
            // The route name is split on "/": the first part is the hospital and the rest form the
            // department. For "A/B/C", the hospital is "A" and the department is "B C ", with a
            // trailing space.
            String routeHospital = bespeak.getOrgan().getRouteName();
            String[] levs = routeHospital.split("/");
            hospital = levs[0];
            for (int i = 1; i < levs.length; i++) {
                dept = dept + levs[i] + " ";
            }
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
        // Kept apart from the clinic-duration step, so a failure here still lets the duration be
        // appended to the "-" placeholder.
        try {
            verDate = bespeak.getVerDate();
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
        try {
            verDate = verDate + " " + bespeak.getClinicDuration();
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
        try {
            // The cost is followed by the yuan sign, for example 15 becomes "15元".
            regFee = bespeak.getCost() + "元";
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
        try {
            patientName = bespeak.getPatient().getName();
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
        viewHolder.tvVerDate.setText(verDate);
        viewHolde.tvPatientName.setText("就诊人：" + patientName);
        viewHolde.tvHospitalName.setText(hospital);
        viewHolder.tvDeptName.setText(dept);
        viewHolder.tvRegFee.setText(regFee);
        viewHolder.tvState.setText(orderState);
        // The listener is set again on every bind because row views are recycled. A recycled row
        // then pays for its current record, not for an earlier one.
        if ("no".equals(bespeak.getPayStatu())) {
            viewHolde.btnPay.setVisibility(View.VISIBLE);
            viewHolde.btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ConsultationPayActivity.class);
                    // "flag" tells the payment screen the payment is for a registration; "holdId"
                    // and "price" carry the record id and cost.
                    intent.putExtra("flag", "guahao");
                    intent.putExtra("holdId", bespeak.getId());
                    intent.putExtra("price", bespeak.getCost());
                    mContext.startActivity(intent);
                }
            });
        } else {
            viewHolde.btnPay.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            // Inflated with the parent but not attached to it, so the layout's params apply while
            // the list adds the view itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_report_header_item, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // An empty or missing date shows the same "0000-00-00" text that getHeaderId uses, so the
        // label matches the group.
        if (list.get(position).getVerDate() == null || "".equals(list.get(position).getVerDate())) {
            holder.text.setText("0000-00-00");
        } else {
            try {
                // Turns a "yyyy-MM-dd" visit date into the "yyyy年MM月dd日" form. If parsing fails,
                // the header keeps whatever text it showed before.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
                holder.text.setText(dateFormat.format(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(list.get(position).getVerDate())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    @Override
    public String getHeaderId(int position) {
        String date = "0000-00-00";
        if (list.get(position).getVerDate() != null && !"".equals(list.get(position).getVerDate())) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
                // Uses the same parse and format as getHeaderView, so the group key and the header
                // label agree for each date that parses.
                date = dateFormat.format(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(list.get(position).getVerDate()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    class HeaderViewHolder {
        TextView text;
    }

    class ViewHolder {
        public TextView tvVerDate;
        private TextView tvPatientName;
        private TextView tvHospitalName;
        private TextView tvDeptName;
        private TextView tvRegFee;
        private TextView tvState;
        private Button btnPay;
    }

    public void removeAll() {
        list.clear();
        notifyDataSetChanged();
    }

    public void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

}
