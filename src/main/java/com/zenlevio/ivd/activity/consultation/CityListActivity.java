/*
 * Two-column picker that parses the bundled province XML into parallel lists, provinces and citys,
 * where citys.get(i) holds the city names of provinces.get(i). Tapping a province highlights it
 * and swaps the right column's adapter. Tapping a city returns that city together with the
 * province at index mProvince.
 */
package com.zenlevio.ivd.activity.consultation;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.component.MyListView;
import com.zenlevio.ivd.component.cascade.model.CityModel;
import com.zenlevio.ivd.component.cascade.model.ProvinceModel;
import com.zenlevio.ivd.component.cascade.service.XmlParserHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 选择城市：左侧省、右侧市，选中的市以 "city"（及所在省 "province"）返回
 */
public class CityListActivity extends TopActivity {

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

	/**
	 * Index of the province whose cities are showing; it starts at the first province.
	 */
	private int mProvince = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);
		initTopbar("选择城市");
		initData();
		MyListView listView = (MyListView) findViewById(R.id.listView);
		myAdapter = new MyListView.MyAdapter(this, provinces, null, null);
		listView.setAdapter(myAdapter);
		final MyListView subListView = (MyListView) findViewById(R.id.subListView);
		// The first province is selected up front so the city column is filled on open.
		selectProvince(subListView, 0);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				selectProvince(subListView, position);
			}
		});
		subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent data = new Intent();
				// Using mProvince pairs the city with the province whose list is on screen.
				data.putExtra("province", provinces.get(mProvince));
				data.putExtra("city", citys.get(mProvince).get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void selectProvince(MyListView subListView, int pos) {
		mProvince = pos;
		myAdapter.setSelectedPosition(pos);
		// Invalidating forces the province rows to redraw with the new highlight.
		myAdapter.notifyDataSetInvalidated();
		// A new adapter per tap replaces the whole city list; the province position is passed
		// along with the names.
		subAdapter = new MyListView.SubAdapter(this, citys.get(pos), pos);
		subListView.setAdapter(subAdapter);
	}

	/**
	 * 初始化省市数据
	 */
	public void initData() {
		AssetManager asset = getAssets();
		try {
			InputStream input = asset.open("province_data.xml");
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			// District elements are parsed too, but only province and city names are kept here.
			XmlParserHandler handler = new XmlParserHandler("province", "city", "district");
			parser.parse(input, handler);
			input.close();
			for (ProvinceModel province : handler.getDataList()) {
				provinces.add(province.getName());
				List<String> cityNames = new ArrayList<String>();
				for (CityModel city : province.getCityList()) {
					cityNames.add(city.getName());
				}
				citys.add(cityNames);
			}
		} catch (Throwable e) {
			// Any failure is only printed, so the lists keep whatever was added before it,
			// possibly nothing.
			e.printStackTrace();
		}
	}
}
