/*
 * Shows the caller's alternative routes as swipeable pages, with a step list below them that runs
 * from the start, through each step of the selected route, to the destination. onCreate reads the
 * route maps and the starting position from the intent, builds one page per route in
 * initViewPager, and fills the list through addRouteListData. Swiping updates the shared index
 * field and refills the list. The jump button returns that index to the caller as an activity
 * result, and a tap on a middle step returns it along with the step's position.
 */
package com.zenlevio.ivd.activity.consultation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.SystemBarActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlatRouteDetailActivity extends SystemBarActivity{
	
	private ListView listView;
	/**
	 * Step list adapter; it is cleared and refilled whenever the selected route changes.
	 */
	private ListAdapter adapter;
	private ViewPager mPager;
	private MyPagerAdapter pagerAdapter;
	private ImageView imageView;
	/**
	 * One map per route, read from the lines extra; each map needs a routeDetail entry, and its
	 * route, type, totalDistance, walkDistance and time values are shown according to the mark
	 * extra.
	 */
	private List<HashMap<String, String>> lines;
	/**
	 * Page indicator dots, one per route; they are created only when there are two or more routes,
	 * and this stays null otherwise.
	 */
	private ImageView[] imageViews;
	/**
	 * Position of the route currently shown; it starts at the position extra, follows swipes, and
	 * is sent back in every result.
	 */
	private int index;
	int nodeIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plat_route_detaile);
		listView = (ListView)findViewById(R.id.route_detail_listView);
		adapter = new ListAdapter(this);
		listView.setAdapter(adapter);
		// The caller must pass the routes as a serializable list of string maps under lines;
		// without it the activity shows an error toast and closes.
		lines = (List<HashMap<String, String>>)getIntent().getSerializableExtra("lines");
		index = getIntent().getIntExtra("position", 0);
		if(lines != null){
			initViewPager();
		}else {
			Toast.makeText(this, "加载出错，请重试！", Toast.LENGTH_LONG).show();
			finish();
		}
		
		// finish() does not return early, so the buttons are wired in both branches.
		listener();
	}
	public void listener(){
		
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
				
		// Returns the current route index with an empty node value, which means the whole route
		// was chosen rather than one step.
		ImageView jump_plat = (ImageView)findViewById(R.id.jump_plat);
		jump_plat.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// Reuses the launching intent as the result, so its original extras travel back
				// together with the new ones.
				Intent intent = getIntent();
				intent.putExtra("index", index);
				intent.putExtra("node", "");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
	}
	
	/**
	 * Pages are all built up front in initViewPager. Each page's view is its own key, so
	 * isViewFromObject is an identity check, and instantiateItem and destroyItem just attach and
	 * detach the stored view.
	 */
	class MyPagerAdapter extends PagerAdapter {

		public List<View> listFragments;
		
		public MyPagerAdapter(List<View> views) {
			this.listFragments=views;
		}
		
		public View getItem(int index) {
			return listFragments.get(index);
		}
		
		@Override
		public int getCount() {
			return listFragments.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
		@Override
    	public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(listFragments.get(position));
    	}
		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(listFragments.get(position));
			return listFragments.get(position);
		}
		
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		/**
		 * Focuses the dot for the new page and resets all the others, then stores the position and
		 * rebuilds the step list for that route; for example, selecting page 2 of 3 focuses
		 * imageViews[2] and resets dots 0 and 1.
		 */
		@Override
		public void onPageSelected(int position) {
			int len = imageViews.length;
			for(int i = 0;i < len; i++) {
				imageViews[position].setBackgroundResource(R.drawable.page_indicator_focused);
				if(position != i) {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator);
				}
			}
			adapter.removeAll();
			index = position;
			addRouteListData(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
 
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
		
	}
	
	/**
	 * Builds every route page and the indicator dots, attaches the adapter at the starting
	 * position and fills the step list for it.
	 */
	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
        List<View> listViews = new ArrayList<View>();
        for (int i=0;i<lines.size();i++) {
        	FrameLayout frameLayout = (FrameLayout)getLayoutInflater().inflate(R.layout.plat_viewpage_item,null);
        	HashMap<String, String> 
			map = lines.get(i);
			String route = map.get("route");
			ImageView detailImage = (ImageView)frameLayout.findViewById(R.id.detail);
			detailImage.setVisibility(View.GONE);
			TextView item_route_deatil = (TextView)frameLayout.findViewById(R.id.item_route);
			item_route_deatil.setText(route);
			String mark = getIntent().getStringExtra("mark");
			// The mark extra selects the layout: transit keeps the distance, walking distance and
			// time block; driving hides that block and shows the route type; any other value,
			// including none, hides the block and leaves only the route text.
			if(!"transit".equals(mark)){
				LinearLayout transit_layout = (LinearLayout)frameLayout.findViewById(R.id.item_layout);
				transit_layout.setVisibility(View.GONE);
				if("driving".equals(mark)){
					LinearLayout driving_layout = (LinearLayout)frameLayout.findViewById(R.id.item_driving_layout);
					driving_layout.setVisibility(View.VISIBLE);
					TextView item_type = (TextView)frameLayout.findViewById(R.id.item_type);
					String type = map.get("type");
					item_type.setText(type);
				}
			}else{
				String totalDistance = map.get("totalDistance");
				String walkDistance = map.get("walkDistance");
				String time = map.get("time");
				TextView item_distance = (TextView)frameLayout.findViewById(R.id.item_distance);
				item_distance.setText(totalDistance);
				TextView item_walk_distance = (TextView)frameLayout.findViewById(R.id.item_walk_distance);
				item_walk_distance.setText(walkDistance);
				TextView item_time = (TextView)frameLayout.findViewById(R.id.item_time);
				item_time.setText(time);
			}
        	listViews.add(frameLayout);
        }
        /**pageviews 控制*/
        int len = listViews.size();
		// Dots appear only for two or more routes; with three routes and position 1, three 20 by
		// 20 pixel dots are added and the middle one is focused.
		if (len > 1) {
			imageViews = new ImageView[listViews.size()];
			ViewGroup viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
			for (int i = 0; i < len; i++) {
				imageView = new ImageView(this);
				ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(20,20);
				imageView.setLayoutParams(mLayoutParams);
				imageView.setPadding(20, 0, 20, 0);
				imageViews[i] = imageView;
				if (i == index) {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator);
				}
				viewGroup.addView(imageViews[i]);
			}
		}
		pagerAdapter = new MyPagerAdapter(listViews);
        mPager.setAdapter(pagerAdapter);
        // setCurrentItem runs before the page listener is registered, so the first list fill comes
        // from the explicit call below and not from onPageSelected.
        mPager.setCurrentItem(index);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        addRouteListData(index);
       
	}
	
	/**
	 * Holds the step labels as plain strings; add and removeAll notify the list view after every
	 * single change.
	 */
	public class ListAdapter extends BaseAdapter{

		List<String> list = new ArrayList<String>();
		Context context;
		List<HashMap<String, String>> mAllRouteDate = new ArrayList<HashMap<String, String>>();
		public ListAdapter(Context c){
			context = c;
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
			return 0;
		}

		/**
		 * Inflates a fresh row on every call without reusing convertView. Row 0 keeps the layout's
		 * default image, the last row shows the terminal image, and middle rows show their
		 * position number.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			FrameLayout frameLayout = (FrameLayout)inflater.inflate(R.layout.plat_route_detaile_item,null);
		
			
             TextView route_text = (TextView)frameLayout.findViewById(R.id.route_text);
             ImageView route_image = (ImageView)frameLayout.findViewById(R.id.route_image);
             TextView route_index = (TextView)frameLayout.findViewById(R.id.route_index);
             
             if(position == 0){
            	 route_image.setVisibility(View.VISIBLE);
            	 route_index.setVisibility(View.GONE);
             }else if(position == list.size() - 1){
            	 route_image.setVisibility(View.VISIBLE);
            	 route_image.setImageResource(R.drawable.terminal);
            	 route_index.setVisibility(View.GONE);
             }
             
             route_text.setText(list.get(position));
             
             route_index.setText(""+position);
             
             frameLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only middle rows are steps that can be chosen: with the labels start, A, B,
					// C, end, tapping B returns nodeIndex 2 with node set to node and the current
					// route index.
					if(position != 0 && position != list.size()-1){
						Intent intent = getIntent();
						intent.putExtra("nodeIndex", position);
						intent.putExtra("node", "node");
						intent.putExtra("index", index);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
			return frameLayout;
		}

		public void add(String routeString){
			list.add(routeString);
			notifyDataSetChanged();
		}
		
		public void removeAll(){
			list.clear();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends the start label, each part of the route's routeDetail split on '>', and an end label
	 * carrying the name extra, so A>B>C adds five rows. onPageSelected clears the list first when
	 * switching routes, and the parameter shadows the index field.
	 */
	public void addRouteListData(int index)
	{
		String routeDetail = lines.get(index).get("routeDetail");
		List<String> mAllRouteDetails = new ArrayList<String>();
		
		mAllRouteDetails.add("起点(我的位置)");
		String[] routeDetails = routeDetail.split(">");
		for(String detail : routeDetails){
			mAllRouteDetails.add(detail);
		}
		mAllRouteDetails.add("终点："+"(" +getIntent().getStringExtra("name")+")");
		for(String s : mAllRouteDetails)
		{
			adapter.add(s);
		}
	}
	
}
