/*
 * Builds a two-column department picker from the bundled section_data.xml asset: the left list
 * holds sections, and the right list holds the items under the highlighted section. initData fills
 * two parallel lists, and onCreateView hands them to MyListView adapters. selectDefult rebuilds
 * the right-hand list when a section is picked. Choosing an item, a section or the top 全部科室 entry
 * writes sectionName into the hosting ExpertselectActivity, resets its page to 1 and asks it to
 * load again.
 */
package com.zenlevio.ivd.fragment.consultation;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.consultation.ExpertselectActivity;
import com.zenlevio.ivd.component.MyListView;
import com.zenlevio.ivd.component.cascade.model.CityModel;
import com.zenlevio.ivd.component.cascade.model.ProvinceModel;
import com.zenlevio.ivd.component.cascade.service.XmlParserHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ExpertListSectionFragment extends Fragment {
    /**
     * 科室
     */
    List<String> sections = new ArrayList<String>();
    /**
     * 各科室下的子项
     */
    List<List<String>> sectionItems = new ArrayList<List<String>>();

    private MyListView.MyAdapter myAdapter;

    private MyListView.SubAdapter subAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.expert_list_region_list, null);
        // Must run before the adapter is built and before selectDefult reads sectionItems.get(0).
        initData();
        final MyListView listView = (MyListView) view.findViewById(R.id.listView);

        myAdapter = new MyListView.MyAdapter(getActivity(), sections, null, null);
        listView.setAdapter(myAdapter);
        selectDefult(sectionItems, inflater, view, 0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                if (position > 0) {
                    selectDefult(sectionItems, inflater, view, position);
                } else {
                    //选择不限科室，去掉筛选条件
                    ExpertselectActivity activity = (ExpertselectActivity) getActivity();
                    activity.hideSearchConditions();
                    activity.setSectionText("全部科室");

                    //查询全部数据
                    activity.removeAll();
                    // An empty sectionName drops the department filter, and page returns to 1
                    // before loadData.
                    activity.sectionName = "";
                    activity.page = 1;
                    activity.loadData();

                    // Shows the empty item list of entry 0 again.
                    selectDefult(sectionItems, inflater, view, 0);
                }
            }
        });
        return view;
    }

    /**
     * 默认选中事件
     */
    private void selectDefult(final List<List<String>> subitems, final LayoutInflater inflater, final View view, final int pos) {
        final MyListView subListView = (MyListView) view.findViewById(R.id.subListView);
        myAdapter.setSelectedPosition(pos);
        myAdapter.notifyDataSetInvalidated();
        // Replaced on each section change; the listener reads the subAdapter field at click time,
        // while pos stays fixed per call.
        subAdapter = new MyListView.SubAdapter(getActivity(), subitems.get(pos), pos);

        subListView.setAdapter(subAdapter);
        subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                subAdapter.setSelectedPosition(position);
                subAdapter.notifyDataSetChanged();

                //设置选中的科室显示到筛选条件上
                String sectionName;
                // Position 0 maps to the section name rather than to that list's first item.
                // Example: with sections [全部科室, S] and sectionItems.get(1) [P, Q], position 1
                // gives Q and position 0 gives S.
                if (position > 0) {
                    sectionName = subitems.get(pos).get(position);
                } else {
                    sectionName = sections.get(pos);
                }

                //显示选中的科室
                ExpertselectActivity activity = (ExpertselectActivity) getActivity();
                activity.hideSearchConditions();
                activity.setSectionText(sectionName);

                //查询对应科室数据
                activity.removeAll();
                activity.sectionName = sectionName;
                activity.page = 1;
                activity.loadData();
            }
        });
    }


    /**
     * 初始化科室数据
     */
    public void initData() {
        AssetManager asset = getActivity().getAssets();
        try {
            InputStream input = asset.open("section_data.xml");
            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 解析xml
            SAXParser parser = spf.newSAXParser();
            // Parsed with only the section and item element names; sections come back as
            // ProvinceModel and their items as CityModel.
            XmlParserHandler handler = new XmlParserHandler("section", "item");
            parser.parse(input, handler);
            input.close();
            // 获取解析出来的数据
            List<ProvinceModel> provinceList = handler.getDataList();

            // Filled before the loop so that parsed section i lands at index i+1 in both lists.
            sections.add(0, "全部科室");
            sectionItems.add(0, new ArrayList<String>());

            for (int i = 0; i < provinceList.size(); i++) {
                sections.add(provinceList.get(i).getName());
                List<CityModel> cityModels = provinceList.get(i).getCityList();

                List<String> cityNames = new ArrayList<String>();

                for (int j = 0; j < cityModels.size(); j++) {
                    cityNames.add(cityModels.get(j).getName());
                }

                sectionItems.add(cityNames);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
