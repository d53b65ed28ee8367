/*
 * Builds a two-column region picker: the left list holds provinces read from the bundled
 * province_data.xml asset, and the right list holds the cities of the highlighted province.
 * initData fills two parallel lists whose indexes line up. onCreateView hands those lists to
 * MyListView adapters, and selectDefult rebuilds the right-hand list whenever a province is
 * picked. Choosing a city, a whole province or the top 全部地区 entry writes the matching cityName
 * into the hosting ExpertselectActivity, resets its page to 1 and asks it to load again.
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

public class ExpertListRegionFragment extends Fragment{

    /**
     * 省
     */
    List<String> provinces = new ArrayList<String>();
    /**
     * 市
     */
    List<List<String>> citys = new ArrayList<List<String>>();

    private MyListView.MyAdapter myAdapter;

    private MyListView.SubAdapter subAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.expert_list_region_list,null);
        // Must run before the adapter is built and before selectDefult, which reads citys.get(0).
        initData();
        final MyListView listView = (MyListView) view.findViewById(R.id.listView);

        myAdapter = new MyListView.MyAdapter(getActivity(), provinces,null, null);
        listView.setAdapter(myAdapter);
        // Highlights entry 0 and shows its empty city list, so the right column starts blank.
        selectDefult(citys, inflater, view, 0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                if(position > 0) {
                    selectDefult(citys, inflater, view, position);
                }else{
                    //选择全部地区，去掉筛选条件
                    ExpertselectActivity activity = (ExpertselectActivity) getActivity();
                    activity.hideSearchConditions();
                    activity.setRegionText("全部地区");

                    //查询全部数据
                    activity.removeAll();
                    // An empty cityName drops the region filter, and page returns to 1 before
                    // loadData runs.
                    activity.cityName = "";
                    activity.page = 1;
                    activity.loadData();

                    selectDefult(citys, inflater, view, 0);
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
        // A new SubAdapter replaces the old one on each province change. The listener reads the
        // subAdapter field at click time, while pos is fixed per call.
        subAdapter = new MyListView.SubAdapter(getActivity(), subitems.get(pos),pos);

        subListView.setAdapter(subAdapter);
        subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                subAdapter.setSelectedPosition(position);
                subAdapter.notifyDataSetChanged();

                //设置选中的province/city显示到筛选条件上
                String regionName;
                // City position 0 is 全部地区 and stands for the whole province, so the province name
                // is used instead. Example: with provinces [全部地区, A] and citys.get(1) [全部地区, X,
                // Y], position 2 gives Y and position 0 gives A.
                if(position > 0){
                    regionName = subitems.get(pos).get(position);
                }else{
                    regionName = provinces.get(pos);
                }

                //显示选中的地区
                ExpertselectActivity activity = (ExpertselectActivity) getActivity();
                activity.hideSearchConditions();
                activity.setRegionText(regionName);

                //查询对应地区数据
                activity.removeAll();
                activity.cityName = regionName;
                activity.page = 1;
                activity.loadData();
            }
        });
    }


    /**
     * 初始化省市数据
     *
     */
    public void initData() {
        AssetManager asset = getActivity().getAssets();
        try {
            InputStream input = asset.open("province_data.xml");
            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 解析xml
            SAXParser parser = spf.newSAXParser();
            // The handler gets the province, city and district element names and returns the
            // provinces with their cities.
            XmlParserHandler handler = new XmlParserHandler("province", "city", "district");
            parser.parse(input, handler);
            input.close();
            // 获取解析出来的数据
            List<ProvinceModel> provinceList = handler.getDataList();

            // Filled before the loop so that parsed province i lands at index i+1 in both lists.
            provinces.add(0, "全部地区");
            citys.add(0, new ArrayList<String>());

            for (int i=0; i< provinceList.size(); i++) {
                provinces.add(provinceList.get(i).getName());
                List<CityModel> cityModels = provinceList.get(i).getCityList();

                List<String> cityNames = new ArrayList<String>();
                cityNames.add(0, "全部地区");

                for(int j=0; j<cityModels.size(); j++){
                    cityNames.add(cityModels.get(j).getName());
                }

                citys.add(cityNames);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
