/*
 * Shows a one-entry sort list inside the expert search. Tapping the entry hides the condition
 * panel and reloads experts from page one through the hosting ExpertselectActivity, so this
 * fragment must be attached to that activity.
 */
package com.zenlevio.ivd.fragment.consultation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.consultation.ExpertselectActivity;
import com.zenlevio.ivd.component.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 排序：专家列表只有服务器给出的默认顺序，选中即按当前地区、科室、查询内容从第一页重新查询
 */
public class ExpertListSortFragment extends Fragment {
    /**
     * 排序方式
     */
    List<String> sorts = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.expert_list_sort_list, null);
        // Cleared first because onCreateView can run again on the same fragment, which would
        // otherwise add a second entry.
        sorts.clear();
        sorts.add("默认排序");
        MyListView listView = (MyListView) view.findViewById(R.id.expert_list_sort_list);
        listView.setAdapter(new MyListView.SubAdapter(getActivity(), sorts, 0));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // The cast fails with ClassCastException under any other activity.
                ExpertselectActivity activity = (ExpertselectActivity) getActivity();
                activity.hideSearchConditions();

                //按默认顺序重新查询
                activity.removeAll();
                // Old rows are removed and the page is reset before loadData runs.
                activity.page = 1;
                activity.loadData();
            }
        });
        return view;
    }
}
