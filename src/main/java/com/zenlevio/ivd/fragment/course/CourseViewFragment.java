/*
 * Fills the course detail screen with the title, the start time with duration, and the description
 * of the CourseStylla held by the hosting CourseViewActivity.
 */
package com.zenlevio.ivd.fragment.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.course.CourseViewActivity;
import com.zenlevio.ivd.component.UtilsAssist;
import com.zenlevio.ivd.entity.course.CourseStylla;

import java.text.SimpleDateFormat;

public class CourseViewFragment extends Fragment{

    private View mView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_course_view,null);
        initView();
        return mView;

    }

    private void initView(){
        try {
            // The host must be a CourseViewActivity whose mObj is set. Any exception here, a wrong
            // host included, is logged and leaves the remaining text views as inflated.
            CourseStylla mStylla = ((CourseViewActivity)getActivity()).mObj;

            ((TextView) mView.findViewById(R.id.course_view_title)).setText(mStylla.getTheme());

            SimpleDateFormat fmt=new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Without a begin date, the date view is left untouched.
            if (mStylla.getBeginDate() != null){
                String time = mStylla.getDuration() + "分钟";
                // When UtilsAssist.judgeDate returns true for this start and duration, the length
                // is marked as estimated: a duration of 45 shows 预计45分钟 instead of 45分钟.
                if (UtilsAssist.judgeDate(mStylla.getBeginDate(),mStylla.getDuration())){
                    time = "预计" + mStylla.getDuration() + "分钟";
                }
                String beginDate = fmt.format(mStylla.getBeginDate()) + "  " + "时长：" + time;
                ((TextView) mView.findViewById(R.id.course_view_date)).setText(beginDate);
            }

            ((TextView) mView.findViewById(R.id.course_view_info)).setText(mStylla.getInfo());
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
