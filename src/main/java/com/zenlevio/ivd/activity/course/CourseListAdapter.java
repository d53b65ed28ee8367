/*
 * Adapter for the sticky-header course list. It keeps its own list of courses, filled in bulk by
 * the activity, and draws each row and section header from it. Rows and headers both use
 * UtilsAssist.judgeDate to split courses into a recent-live group and an expert-video group.
 * getHeaderId returns the section label as the id, so adjacent rows with the same label share one
 * header.
 */
package com.zenlevio.ivd.activity.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.component.SelectableRoundedImageView;
import com.zenlevio.ivd.component.UtilsAssist;
import com.zenlevio.ivd.component.stickylistheaders.StickyListHeadersAdapter;
import com.zenlevio.ivd.entity.course.CourseStylla;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CourseListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Owned by the adapter; addAll copies the caller's elements in, so the caller's list can be
     * cleared later without emptying the rows.
     */
    private List<CourseStylla> list = new ArrayList<CourseStylla>();
    private Context context;

    public CourseListAdapter(Context context) {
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
        // Ids are just positions, so they change whenever the list is rebuilt.
        return position;
    }

    public void addAll(List<CourseStylla> list) {
        this.list.addAll(list);
        // Each mutator calls notifyDataSetChanged so the list redraws right away.
        notifyDataSetChanged();
    }

    public void add(CourseStylla course) {
        this.list.add(course);
        notifyDataSetChanged();
    }

    class ViewHolder {
        public TextView titleTV;
        public TextView beginDateTv;
        private TextView expertTv;
        private SelectableRoundedImageView imageUrlIv;
        private TextView organTv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Row views are inflated once and reused with their holder kept in the tag, so every field
        // below must be set on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_course_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageUrlIv = (SelectableRoundedImageView) convertView.findViewById(R.id.item_course_imageurl);
            viewHolder.titleTV = (TextView) convertView.findViewById(R.id.item_course_title);
            viewHolder.beginDateTv = (TextView) convertView.findViewById(R.id.item_course_beginDate);
            viewHolder.expertTv = (TextView) convertView.findViewById(R.id.item_course_expert);
            viewHolder.organTv = (TextView) convertView.findViewById(R.id.item_course_organ);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CourseStylla item = list.get(position);
        viewHolder.titleTV.setText(item.getTheme());
        ImageLoader.getInstance().displayImage(item.getImageUrl(), viewHolder.imageUrlIv);
        // The text stays empty when the course has no expert, so a recycled row never keeps old
        // date, expert or organ text.
        String date = "";
        String expert = "";
        String organ = "";
        if(item.getExpert() != null){
            // Recent courses show month, day and time in the date view and the expert in the
            // expert view. Other courses put the full date in the expert view and the expert name
            // and qualification in the date view.
            if(UtilsAssist.judgeDate(item.getBeginDate(),item.getDuration())){
                //近期直播
                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                date = format.format(item.getBeginDate());
                expert = item.getExpert().getName() + " " + item.getExpert().getQualification().getName();
            }else {
                //专家专题
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                expert = format.format(item.getBeginDate());
                date = item.getExpert().getName() + " " + item.getExpert().getQualification().getName();
            }
            // The organ text stays empty when the expert has no organ.
            if(item.getExpert().getOrgan() != null){
                organ = item.getExpert().getOrgan().getRouteName();
            }

        }
        viewHolder.beginDateTv.setText(date);
        viewHolder.expertTv.setText(expert);
        viewHolder.organTv.setText(organ);
        return convertView;
    }

    class HeaderViewHolder {
        TextView text;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.my_report_header_item, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The label is picked with the same test as getHeaderId, so each header's text matches its
        // id.
        CourseStylla item = list.get(position);
        if(UtilsAssist.judgeDate(item.getBeginDate(),item.getDuration())){
            //近期直播
            holder.text.setText("近期直播");
        }else {
            //专家专题
            holder.text.setText("专家视频");
        }
        return convertView;
    }

    @Override
    public String getHeaderId(int position) {
        // The two label strings are the ids, and neighbouring courses with the same label fall
        // under one header; the grouping therefore depends on the activity placing recent courses
        // first.
        CourseStylla item = list.get(position);
        String header = "";
        if(UtilsAssist.judgeDate(item.getBeginDate(),item.getDuration())){
            //近期直播
            header = "近期直播";
        }else {
            //专家专题
           header = "专家视频";
        }
        return header;
    }

    public void removeAll() {
        list.clear();
        notifyDataSetChanged();
    }

    public void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
