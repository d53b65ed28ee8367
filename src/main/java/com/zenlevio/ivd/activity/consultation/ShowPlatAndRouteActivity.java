/*
 * Shows an organization's place on a map and finds driving, transit or walking routes between it
 * and the device's location. onCreate reads the organization from the intent and starts location
 * updates. It then marks the organization's stored coordinates, or geocodes its address over HTTP.
 * The device point and the organization point are kept as tags on the findRoute view. findRoute
 * resets the route state and starts one search; the result callbacks turn route lines into
 * mAllRouteDate rows and mNodeLocationList step points, which feed the route pager, the map
 * overlays and the detail activity. The fields index, nodeIndex and mark are shared by the pagers,
 * the overlays and onActivityResult, so they must agree with the lists built for the current
 * search.
 */
package com.zenlevio.ivd.activity.consultation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine.DrivingStep;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption.DrivingPolicy;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine.WalkingStep;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.SystemBarActivity;
import com.zenlevio.ivd.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.zenlevio.ivd.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.zenlevio.ivd.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.entity.base.Organ;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 展示机构位置，并搜索交通换乘、步行、驾车路线
 */
public class ShowPlatAndRouteActivity extends SystemBarActivity implements
		OnMapClickListener, OnGetRoutePlanResultListener {

	/**
	 * Receives location updates from mLocClient; it is registered in onCreate before the client
	 * starts.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();

	// 地图相关
	private BaiduMap mBaiduMap;

	// 浏览路线节点相关
	private int nodeIndex = -1; // 节点索引,供浏览节点时使用
	/**
	 * Position of the chosen route in mAllRouteDate and mNodeLocationList. Pager swipes, transit
	 * row checks and the detail activity's result set it, and findRoute resets it to 0.
	 */
	private int index;// 所选择的路线索引
	/**
	 * One list per route holding the entrance point of each of its steps, in the same order as
	 * mAllRouteDate; a node position picks one point from the index-th list.
	 */
	private List<List<LatLng>> mNodeLocationList = new ArrayList<List<LatLng>>();
	/**
	 * Step titles of the route at index, rebuilt from its routeDetail text when a node is opened
	 * from the detail activity.
	 */
	private List<String> mNodeTitleList = new ArrayList<String>();
	private MapView mMapView = null; // 地图View
	private ListView listView;
	/**
	 * Page indicator dots, one per route page; initViewPager creates a new array only when there
	 * are at least two pages.
	 */
	private ImageView[] imageViews;
	// 搜索相关
	private RoutePlanSearch mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	/**
	 * Location client; the listener stops it on the second update, and onDestroy stops it again.
	 */
	private LocationClient mLocClient;
	/**
	 * Transit list adapter; the route pager also reads its list to redraw the transit overlay for
	 * a swiped page.
	 */
	private ListAdapter adapter;
	/**
	 * 0 until the first location update has been stored, 1 afterwards.
	 */
	private int flag = 0;
	/**
	 * Wait dialog. onCreate creates it when geocoding, or findRoute creates it lazily, and the
	 * result callbacks dismiss it.
	 */
	private CustomDialog dialog = null;
	/**
	 * One row of strings per route: route and routeDetail, plus type for driving, or
	 * totalDistance, walkDistance and time for transit. The list is passed whole to the detail
	 * activity.
	 */
	private List<HashMap<String, String>> mAllRouteDate = new ArrayList<HashMap<String, String>>();
	/**
	 * Travel mode of the current results, one of driving, transit or walking; it picks the page
	 * layout and the overlay type.
	 */
	private String mark = "driving";
	/**
	 * Walking route lines from the last walking result, indexed like the route pages.
	 */
	private List<WalkingRouteLine> walkingRouteList = new ArrayList<WalkingRouteLine>();
	/**
	 * One entry per driving policy result in request order; only the first route line of each
	 * entry is shown.
	 */
	private List<List<DrivingRouteLine>> drivingRouteList = new ArrayList<List<DrivingRouteLine>>();
	/**
	 * Stage of the chained driving search, one of one, two or three; onGetDrivingRouteResult
	 * advances it and findRoute resets it.
	 */
	private String AllDataIsAvailable = "one";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化地图
		SDKInitializer.initialize(getApplicationContext());
		// The SDK initialisation just above runs before this layout is inflated, because the
		// layout holds a MapView.
		setContentView(R.layout.plat_show);
		mMapView = (MapView) findViewById(R.id.bmapView);
		listView = (ListView) findViewById(R.id.transitRouteView);
		mBaiduMap = mMapView.getMap();
		// Turns on the device-location layer that setMyLocationData feeds in the listener.
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		startMonitor();// 开启定位
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a location every 1000 ms; the listener uses the first reading and stops the
		// client on the next one.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// Expects an Organ extra named organ and a city string. organ must not be null, since its
		// fields are read at once below.
		Organ organ = (Organ) getIntent().getSerializableExtra("organ");
		String city = getIntent().getStringExtra("city");
		TextView title = (TextView) findViewById(R.id.nameText);
		title.setText(organ.getName());
		TextView addr = (TextView) findViewById(R.id.aarText);
		addr.setText(organ.getAddr());
		TextView terminal = (TextView) findViewById(R.id.terminal);
		terminal.setText(organ.getName());

		// A zero in either coordinate is taken as no stored position, and the address is geocoded
		// instead; the wait dialog stays open until the geocode handler runs.
		if (organ.getLatitude() != 0 && organ.getLongitude() != 0) {
			LatLng llA = new LatLng(organ.getLatitude(), organ.getLongitude());
			addOverlay(llA);
		} else {
			dialog = new CustomDialog(this, R.style.MyDialog,
					R.layout.tip_wait_dialog);
			dialog.setText("正在打开地图，请稍等...");
			dialog.show();
			// Whitespace of every kind is stripped from the address before it is URL-encoded in
			// the request.
			getLocationByAddr(organ.getAddr().replaceAll("\\s", ""), city);
		}
		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		// Route results arrive through this activity's OnGetRoutePlanResultListener methods below.
		mSearch.setOnGetRoutePlanResultListener(this);
		// Tapping a transit row toggles its check box, which runs the box's listener set in
		// ListAdapter.getView.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CheckBox ck = (CheckBox) view.findViewById(R.id.item_ck);
				ck.setChecked(!ck.isChecked());
			}
		});

		ImageView backRoute = (ImageView) findViewById(R.id.backRoute);
		backRoute.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView backDetail = (ImageView) findViewById(R.id.backDetail);
		backDetail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the detail activity for the route at index.
				jumpDetailPage();
			}
		});
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Only the first update is used. It shows the device point on the map and stores it as the
		 * startLocation tag on the findRoute view, which route searches read later. The next
		 * update stops the client.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null) {
				return;
			}
			// The direction is fixed at 100 degrees; the accuracy comes from the reading's radius.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			if (flag == 0) {
				mBaiduMap.setMyLocationData(locData);
				LatLng startLocation = new LatLng(location.getLatitude(),
						location.getLongitude());
				TextView routeText = (TextView) findViewById(R.id.findRoute);
				routeText.setTag(R.id.startLocation, startLocation);
				flag = 1;
			} else {
				mLocClient.stop();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Starts the client if it is not running, then requests a location. onCreate calls it before
	 * the options are set and before its own explicit start.
	 */
	public void startMonitor() {
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.requestLocation();
		}
	}

	/**
	 * Geocodes an address on a worker thread and marks the result on the map. The Handler is
	 * created on the calling thread, which is onCreate's main thread, so handleMessage can touch
	 * views. what 1 carries the response body; what 0 means a non-200 status or an exception.
	 */
	@SuppressLint("HandlerLeak")
	public void getLocationByAddr(final String addr, final String city) {
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Dismisses the wait dialog that onCreate created, on both outcomes.
				dialog.dismiss();
				if (msg.what == 0) {
					Toast.makeText(ShowPlatAndRouteActivity.this, "位置定位失败！",
							Toast.LENGTH_LONG).show();
				} else {
					try {
						String response = (String) msg.obj;
						// The request names a callback, so the answer is wrapped in one; the text
						// between the first ( and the last ) is the JSON object.
						response = response.substring(
								response.indexOf("(") + 1,
								response.lastIndexOf(")"));
						Gson gson = new Gson();
						HashMap<String, Object> map = new HashMap<String, Object>();
						map = gson.fromJson(response,
								new TypeToken<HashMap<String, Object>>() {
								}.getType());
						// Gson builds nested JSON objects as its own LinkedTreeMap when the
						// target is Object, and numbers as Double. That is why these casts apply;
						// any other shape falls to the catch.
						LinkedTreeMap<String, Object> result = (LinkedTreeMap<String, Object>) map
								.get("result");
						LinkedTreeMap<String, Object> location = (LinkedTreeMap<String, Object>) result
								.get("location");
						Double lng = (Double) location.get("lng");
						Double lat = (Double) location.get("lat");
						LatLng llA = new LatLng(lat, lng);
						// The geocoded point becomes the destination marker and the endLocation
						// tag, just as stored coordinates would.
						addOverlay(llA);
					} catch (Exception e) {
						showToast("位置定位失败！");
					}
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpClient httpCient = new DefaultHttpClient();
					StringBuffer url = new StringBuffer();
					// Asks for JSON wrapped in a callback, with precise matching; the address and
					// the city are appended URL-encoded as UTF-8. String.valueOf turns a null city
					// into the text null.
					url.append("http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&callback=renderOption&mcode=YOUR_MCODE&precise=1&output=json&address=");
					url.append(URLEncoder.encode(addr, "utf-8"));
					url.append("&city=");
					url.append(URLEncoder.encode(String.valueOf(city), "utf-8"));
					HttpGet httpGet = new HttpGet(url.toString());
					HttpResponse httpResponse = httpCient.execute(httpGet);
					int code = httpResponse.getStatusLine().getStatusCode();
					// Only status 200 delivers a body; any other status posts what 0, which the
					// handler shows as a failure toast.
					if (code == 200) {
						HttpEntity httpEntity = httpResponse.getEntity();
						String response = EntityUtils.toString(httpEntity,
								"utf-8");
						Message message = new Message();
						message.what = 1;
						message.obj = response.toString();
						// The message carries the whole body, and parsing happens on the handler
						// side.
						handler.sendMessage(message);

					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	@Override
	protected void onPause() {
		// MapView follows the activity lifecycle, so it is paused and resumed together with the
		// activity.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops location and destroys the map. mMapView is set to null so that a late location
		// callback returns early.
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		try {

			// Driving search runs as a chain of three requests driven by AllDataIsAvailable: "one"
			// marks the first, avoid-jam result; "two" the distance-first result; "three" the
			// time-first result. The wait dialog is dismissed once the third result arrives, or
			// on a failed result.
			if ("three".equals(AllDataIsAvailable)) {
				dialog.dismiss();
			}
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				// A failed request ends the chain, so the wait dialog closes here too.
				dialog.dismiss();
				Toast.makeText(ShowPlatAndRouteActivity.this, "抱歉，未找到结果",
						Toast.LENGTH_SHORT).show();
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				// 起终点或途经点地址有岐义
				showToast("抱歉，未找到结果!");
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// Each result's route lines are stored before the next request, so
				// drivingRouteList ends up in request order: avoid-jam, then distance-first, then
				// time-first.
				drivingRouteList.add(result.getRouteLines());
				TextView showFindRoute = (TextView) findViewById(R.id.findRoute);
				LatLng endLatLng = (LatLng) showFindRoute
						.getTag(R.id.startLocation);
				LatLng startLatLng = (LatLng) showFindRoute
						.getTag(R.id.endLocation);
				PlanNode stNode = PlanNode.withLocation(endLatLng);
				PlanNode enNode = PlanNode.withLocation(startLatLng);
				// After the first and second results a new search is sent and the method returns;
				// rows and the overlay are built only when the third result arrives.
				if ("one".equals(AllDataIsAvailable)) {
					AllDataIsAvailable = "two";
					mSearch.drivingSearch(new DrivingRoutePlanOption()
							.policy(DrivingPolicy.ECAR_DIS_FIRST).from(stNode)
							.to(enNode));
					return;
				}
				if ("two".equals(AllDataIsAvailable)) {
					AllDataIsAvailable = "three";
					mSearch.drivingSearch(new DrivingRoutePlanOption()
							.policy(DrivingPolicy.ECAR_TIME_FIRST)
							.from(stNode).to(enNode));
					return;
				}
				// Builds one row per policy from its first route line. Step entrance points go to
				// mNodeLocationList, and step instructions, each followed by >, go to routeDetail.
				for (int k = 0; k < drivingRouteList.size(); k++) {
					List<DrivingRouteLine> item = drivingRouteList.get(k);
					for (int i = 0; i < 1; i++) {
						List routes = item.get(i).getAllStep();
						Object[] objs = routes.toArray();
						StringBuilder routeDetail = new StringBuilder();
						List<LatLng> latLngList = new ArrayList<LatLng>();
						for (int j = 0; j < objs.length; j++) {
							DrivingStep aLine = (DrivingStep) objs[j];
							latLngList.add(aLine.getEntrance().getLocation());
							String instruction = aLine.getInstructions();
							routeDetail.append(instruction);
							routeDetail.append(">");
						}
						mNodeLocationList.add(latLngList);
						String time = transitionTime(item.get(i).getDuration());
						String totalDistance = countTotalDistance(item.get(i)
								.getDistance());
						HashMap<String, String> mAllRoute = new HashMap<String, String>();
						// route holds the time and then the distance; for example 1500 s and 12345
						// m give 约25分钟    12.3公里.
						mAllRoute.put("route", time + "    " + totalDistance);
						mAllRoute.put("routeDetail", routeDetail.toString());
						// Labels by policy position: 0 is the avoid-jam search, 1 the
						// distance-first search, 2 the time-first search.
						String type = "经济";
						if (k == 1) {
							type = "最短";
						} else if (k == 2) {
							type = "最快";
						}
						mAllRoute.put("type", type);
						// Rows are appended in policy order, so page k shows the k-th policy's
						// route.
						mAllRouteDate.add(mAllRoute);
					}

				}
				// Switches from the list to the map and shows the route pager in place of the
				// organization details.
				listView.setVisibility(View.GONE);
				mMapView.setVisibility(View.VISIBLE);
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.plat_detail);
				layout.setVisibility(View.GONE);
				LinearLayout initialPositionLayout = (LinearLayout) findViewById(R.id.initialPositionLayout);
				initialPositionLayout.setVisibility(View.GONE);
				RelativeLayout routeLayout = (RelativeLayout) findViewById(R.id.layout_viewPage);
				routeLayout.setVisibility(View.VISIBLE);
				// initViewPager reads mark, which findRoute set to driving, and so shows the type
				// labels.
				initViewPager();
				DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(
						mBaiduMap);
				mBaiduMap.setOnMarkerClickListener(overlay);
				// The avoid-jam line, page 0, is drawn first; swipes redraw the map through
				// MyOnPageChangeListener.
				overlay.setData(drivingRouteList.get(0).get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
			}

		} catch (Exception e) {
			showToast("查询路线失败，请重试！");
		}

	}

	@Override
	public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
	}

	/**
	 * Transit results are shown as a list first. Rows and step points are added in
	 * ListAdapter.getView as rows are drawn, and checking a row draws its overlay and builds the
	 * route pager.
	 */
	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		// The wait dialog closes before the result is checked.
		dialog.dismiss();
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast("抱歉，未找到结果!");
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			showToast("抱歉，未找到结果!");
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			try {
				// initialPositionLayout stays visible with the list and is hidden again when a row
				// is chosen.
				listView.setVisibility(View.VISIBLE);
				mMapView.setVisibility(View.GONE);
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.plat_detail);
				layout.setVisibility(View.GONE);
				LinearLayout initialPositionLayout = (LinearLayout) findViewById(R.id.initialPositionLayout);
				initialPositionLayout.setVisibility(View.VISIBLE);
				RelativeLayout routeLayout = (RelativeLayout) findViewById(R.id.layout_viewPage);
				routeLayout.setVisibility(View.GONE);
				// A new adapter replaces the old one, so list positions start at 0, in step with
				// the emptied mAllRouteDate and mNodeLocationList.
				adapter = new ListAdapter(this);
				listView.setAdapter(adapter);
				for (int i = 0; i < result.getRouteLines().size(); i++) {
					adapter.add(result.getRouteLines().get(i));
				}
			} catch (Exception e) {
				showToast("查询路线失败，请重试！");
			}
		}
	}

	@Override
	public void onGetMassTransitRouteResult(
			MassTransitRouteResult massTransitRouteResult) {

	}

	/**
	 * Walking results are handled like driving ones, with one row per route line and no type
	 * label, and the first line is drawn.
	 */
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		try {
			dialog.dismiss();
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				showToast("抱歉，未找到结果!");
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				// 起终点或途经点地址有岐义
				showToast("抱歉，未找到结果!");
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// The result's list replaces the previous one, so pager positions map straight
				// onto it.
				walkingRouteList = result.getRouteLines();
				for (int i = 0; i < walkingRouteList.size(); i++) {
					List routes = walkingRouteList.get(i).getAllStep();
					Object[] objs = routes.toArray();
					StringBuilder routeDetail = new StringBuilder();
					List<LatLng> latLngList = new ArrayList<LatLng>();
					for (int j = 0; j < objs.length; j++) {
						WalkingStep aLine = (WalkingStep) objs[j];
						latLngList.add(aLine.getEntrance().getLocation());
						String instruction = aLine.getInstructions();
						routeDetail.append(instruction);
						routeDetail.append(">");
					}
					mNodeLocationList.add(latLngList);
					String time = transitionTime(walkingRouteList.get(i)
							.getDuration());
					String totalDistance = countTotalDistance(walkingRouteList
							.get(i).getDistance());
					HashMap<String, String> mAllRoute = new HashMap<String, String>();
					mAllRoute.put("route", time + "    " + totalDistance);
					mAllRoute.put("routeDetail", routeDetail.toString());
					mAllRouteDate.add(mAllRoute);
				}
				listView.setVisibility(View.GONE);
				mMapView.setVisibility(View.VISIBLE);
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.plat_detail);
				layout.setVisibility(View.GONE);
				LinearLayout initialPositionLayout = (LinearLayout) findViewById(R.id.initialPositionLayout);
				initialPositionLayout.setVisibility(View.GONE);
				RelativeLayout routeLayout = (RelativeLayout) findViewById(R.id.layout_viewPage);
				routeLayout.setVisibility(View.VISIBLE);
				initViewPager();
				WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(
						mBaiduMap);
				mBaiduMap.setOnMarkerClickListener(overlay);
				// Draws the first walking line, which matches page 0 of the pager.
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
			}
		} catch (Exception e) {
			showToast("查询路线失败，请重试！");
		}
	}

	@Override
	public void onMapClick(LatLng point) {
		// A map tap closes an open info window.
		mBaiduMap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}

	/**
	 * Opens the mode bar and starts with driving: performClick toggles the drive box and runs its
	 * click handling, as a tap would.
	 */
	public void showFindRoute(View v) {
		RelativeLayout routeTypeLayout = (RelativeLayout) findViewById(R.id.routeTypeLayout);
		routeTypeLayout.setVisibility(View.VISIBLE);
		CheckBox checkBox = (CheckBox) findViewById(R.id.driveRoute);
		checkBox.performClick();
	}

	/**
	 * Starts a route search for the tapped mode box. Every derived list, the indicator dots and
	 * the driving stage are reset first, so the result callbacks build rows and pages from
	 * position 0.
	 */
	public void findRoute(View v) {
		try {
			if (dialog == null) {
				dialog = new CustomDialog(this, R.style.MyDialog,
						R.layout.tip_wait_dialog);
			}
			dialog.setText("正在查找路线，请稍等...");
			dialog.show();
			// Clears the markers and overlays, including the destination marker from addOverlay;
			// the endLocation tag is kept.
			mBaiduMap.clear();
			// index 0 and nodeIndex -1 mean the first route with no node chosen.
			index = 0;
			nodeIndex = -1;
			mNodeLocationList = new ArrayList<List<LatLng>>();
			mNodeTitleList = new ArrayList<String>();
			ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
			group.removeAllViews();
			mAllRouteDate = new ArrayList<HashMap<String, String>>();
			drivingRouteList = new ArrayList<List<DrivingRouteLine>>();
			// Restarts the driving chain; without this, a second driving search would begin at a
			// later stage.
			AllDataIsAvailable = "one";
			CheckBox currentRoute = (CheckBox) v;
			TextView showFindRoute = (TextView) findViewById(R.id.findRoute);
			LatLng startLatLng = (LatLng) showFindRoute
					.getTag(R.id.startLocation);
			LatLng endLatLng = (LatLng) showFindRoute.getTag(R.id.endLocation);

			// The search origin is the endLocation point, the organization, and the destination is
			// the startLocation point, the device location.
			PlanNode stNode = PlanNode.withLocation(endLatLng);
			PlanNode enNode = PlanNode.withLocation(startLatLng);
			// Each box searches on any click; the drive box stays checked when a click unchecks
			// it, and the other two boxes are unchecked so only one mode appears selected.
			if (currentRoute.getId() == R.id.driveRoute) {
				// 驾车线路搜索
				mark = "driving";
				currentRoute.setChecked(true);
				setCheck(R.id.transitRoute);
				setCheck(R.id.walkRoute);
				mSearch.drivingSearch(new DrivingRoutePlanOption()
						.policy(DrivingPolicy.ECAR_AVOID_JAM).from(stNode)
						.to(enNode));
			} else if (currentRoute.getId() == R.id.transitRoute) {
				// 公交路线搜索
				mark = "transit";
				setCheck(R.id.driveRoute);
				setCheck(R.id.walkRoute);
				// A transit search needs the city, taken from the same intent extra that geocoding
				// uses.
				mSearch.transitSearch(new TransitRoutePlanOption().from(stNode)
						.city(getIntent().getStringExtra("city")).to(enNode));
			} else if (currentRoute.getId() == R.id.walkRoute) {
				// 步行线路搜索
				mark = "walking";
				setCheck(R.id.transitRoute);
				setCheck(R.id.driveRoute);
				mSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode)
						.to(enNode));
			}

		} catch (Exception e) {
			// If a step after show() throws, the dialog is closed here.
			if (dialog != null) {
				dialog.dismiss();
			}
			showToast("抱歉，获取数据失败!");
		}
	}

	/**
	 * Steps through the nodes of the chosen route from the next and previous buttons. While
	 * nodeIndex is -1, a previous tap does nothing. Next moves up to the last step of
	 * mNodeLocationList.get(index), and previous moves down to 0. Any other view id just moves the
	 * node pager to nodeIndex.
	 */
	public void nodeClick(View v) {
		TextView nameView = (TextView) findViewById(R.id.nameText);
		if (mNodeLocationList == null) {
			nameView.setText("抱歉，未找到结果！");
			return;
		}
		if (nodeIndex != -1 || v.getId() != R.id.preLayout) {
			if (v.getId() == R.id.nextLayout) {
				if (nodeIndex < mNodeLocationList.get(index).size() - 1) {
					nodeIndex++;
				} else {
					return;
				}
			} else if (v.getId() == R.id.preLayout) {
				if (nodeIndex > 0) {
					nodeIndex--;
				} else {
					return;
				}
			}

			ViewPager detailVPager = (ViewPager) findViewById(R.id.route_node_vPage);
			// Moving the node pager to nodeIndex shows that step's title page.
			detailVPager.setCurrentItem(nodeIndex);
		}
	}

	/**
	 * Builds one summary page per mAllRouteDate row and shows the page at index. Pages read the
	 * row keys that match mark. Dots are appended to viewGroup, which this method never clears;
	 * findRoute and onActivityResult empty it beforehand.
	 */
	private void initViewPager() {
		ViewPager mPager = (ViewPager) findViewById(R.id.vPager);
		// viewpage数据集合
		List<View> listViews = new ArrayList<View>();
		// 将view添加到容器中
		for (int i = 0; i < mAllRouteDate.size(); i++) {
			// 获取路线合并值
			FrameLayout item = (FrameLayout) this.getLayoutInflater().inflate(
					R.layout.plat_viewpage_item, null);
			HashMap<String, String> map = mAllRouteDate.get(i);
			String route = map.get("route");
			TextView item_route = (TextView) item.findViewById(R.id.item_route);
			item_route.setText(route);
			// Driving and walking pages hide the transit fields, and driving pages also show the
			// type label.
			if (!"transit".equals(mark)) {
				LinearLayout layout = (LinearLayout) item
						.findViewById(R.id.item_layout);
				layout.setVisibility(View.GONE);
				if ("driving".equals(mark)) {
					LinearLayout drivingLayout = (LinearLayout) item
							.findViewById(R.id.item_driving_layout);
					drivingLayout.setVisibility(View.VISIBLE);
					TextView typeView = (TextView) item
							.findViewById(R.id.item_type);
					String type = map.get("type");
					typeView.setText(type);
				}
			} else {
				// 获取路线总长
				String totalDistance = map.get("totalDistance");
				// 获取步行长
				String walkDistance = map.get("walkDistance");
				// 获取时间
				String time = map.get("time");
				// Transit pages show the three strings that ListAdapter.getView stored.
				TextView item_distance = (TextView) item
						.findViewById(R.id.item_distance);
				item_distance.setText(totalDistance);
				TextView item_walk_distance = (TextView) item
						.findViewById(R.id.item_walk_distance);
				item_walk_distance.setText(walkDistance);
				TextView item_time = (TextView) item.findViewById(R.id.item_time);
				item_time.setText(time);
			}

			// Tapping a page opens the detail activity for the current index.
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					jumpDetailPage();
				}
			});
			listViews.add(item);
		}
		// A single page gets no dots, and imageViews keeps its previous array.
		if (listViews.size() > 1) {
			// 将点点加入到ViewGroup中
			imageViews = new ImageView[listViews.size()];
			ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
			for (int i = 0; i < listViews.size(); i++) {
				ImageView imageView = new ImageView(this);
				// Each dot is 20 by 20 pixels, with 20 pixels of padding on the left and right.
				imageView.setLayoutParams(new LayoutParams(20, 20));
				imageView.setPadding(20, 0, 20, 0);
				imageViews[i] = imageView;

				if (i == index) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}

				group.addView(imageViews[i]);
			}
		}
		MyPagerAdapter pagerAdapter = new MyPagerAdapter(listViews);
		mPager.setAdapter(pagerAdapter);
		// Shows the page for index, such as the route chosen in the detail activity.
		mPager.setCurrentItem(index);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	// 自定义路线起终点图标
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		/**
		 * Driving overlay with this activity's icons: icon_en at the route start and icon_st at
		 * its end.
		 */
		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		}
	}

	/**
	 * Transit overlay with icon_en at the route start and icon_st at its end.
	 */
	private class MyTransitRouteOverlay extends TransitRouteOverlay {

		public MyTransitRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		}
	}

	/**
	 * Walking overlay with icon_en at the route start and icon_st at its end.
	 */
	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		}
	}

	/**
	 * 计算路线总长度
	 */
	public String countTotalDistance(int distance) {
		// Formats metres. Above 1000 it gives kilometres with one decimal, cut and not rounded:
		// 2345 gives 2.3公里, 1999 gives 1.9公里 and 1050 gives 1.0公里. Up to 1000 it stays in metres,
		// so 1000 gives 1000米.
		String result = "";
		if (distance > 1000) {
			int distanceKm = distance / 1000;
			int distanceRemainder = distance % 1000;
			// 保留一位小数（百米位）
			String distanceRemainderString = (distanceRemainder / 100) + "";
			result = distanceKm + "." + distanceRemainderString + "公里";
		} else {
			result = distance + "米";
		}
		return result;
	}

	/**
	 * 计算步行总长度
	 */
	public String countWalkDistance(String walkDistance) {
		StringBuilder result = new StringBuilder();
		result.append("步行");
		// The input is comma-separated integers from the transit rows, for example "320,150" gives
		// "步行470米"; an empty input gives "步行0米".
		String[] walkDistanceString = walkDistance.length() > 0 ? walkDistance.split(",") : new String[0];
		int[] walkDistanceInt = new int[walkDistanceString.length];
		for (int i = 0; i < walkDistanceString.length; i++) {
			// Integer.parseInt throws NumberFormatException on a piece that is not a plain
			// integer, and the exception reaches the caller.
			walkDistanceInt[i] = Integer.parseInt(walkDistanceString[i]);
		}
		int total = 0;
		for (int i = 0; i < walkDistanceInt.length; i++) {
			total += walkDistanceInt[i];
		}
		result.append(total + "米");
		return result.toString();
	}

	/**
	 * 路线时间转化
	 */
	public String transitionTime(int second) {
		// Turns seconds into whole minutes and drops leftover seconds; hours appear only above 60
		// minutes. 4500 s gives 约1小时15分钟, 3600 s gives 约60分钟 and 59 s gives 约0分钟.
		StringBuilder time = new StringBuilder();
		time.append("约");
		int minute = second / 60;
		if (minute > 60) {
			int hours = minute / 60;
			time.append(hours + "小时");
			time.append(minute % 60 + "分钟");
		} else
			time.append(minute + "分钟");
		return time.toString();
	}

	/**
	 * 设置复选框不被选中
	 */
	public void setCheck(int id) {
		// The box must exist in the current layout; findRoute uses this to uncheck the two other
		// mode boxes.
		CheckBox checkBox = (CheckBox) findViewById(id);
		checkBox.setChecked(false);
	}

	/**
	 * 跳转到路线详情
	 */
	public void jumpDetailPage() {
		// Sends the route rows, the chosen index, the destination name and mark to the detail
		// activity. mAllRouteDate is an ArrayList of HashMaps of strings, so the Serializable cast
		// holds. Request code 100 is the one onActivityResult checks.
		Intent intent = new Intent(ShowPlatAndRouteActivity.this,
				PlatRouteDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("lines", (Serializable) mAllRouteDate);
		bundle.putInt("position", index);
		TextView terminal = (TextView) findViewById(R.id.terminal);
		bundle.putString("name", terminal.getText() + "");
		/**
		 * driving、transit、walking 用于区分来自于那个规划路线
		 */
		bundle.putSerializable("mark", mark);
		intent.putExtras(bundle);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The detail activity returns a route index and, for node, a step number; any other result
		// restores the route pager at that index.
		if (resultCode == RESULT_OK && requestCode == 100) {
			String node = data.getStringExtra("node");
			index = data.getIntExtra("index", 0);
			if ("node".equals(node)) {
				// The returned step number is one above its list position: 3 selects the third
				// step, which is position 2 of the index-th list in mNodeLocationList.
				nodeIndex = data.getIntExtra("nodeIndex", -1) - 1;
				LatLng nodeLocation = mNodeLocationList.get(index).get(
						nodeIndex);
				// Centres the map on the chosen step's entrance point before the node pages are
				// built.
				mBaiduMap
						.setMapStatus((MapStatusUpdateFactory
								.newLatLng(nodeLocation)));
				// Titles are the step instructions joined with '>' when the route was built.
				// mNodeTitleList holds the chosen route's titles alone, so a second node visit
				// starts it anew.
				String[] titles = mAllRouteDate.get(index).get("routeDetail")
						.split(">");
				// Titles are rebuilt for the chosen route alone, so their positions match the step
				// points.
				mNodeTitleList = new ArrayList<String>();
				for (String item : titles) {
					mNodeTitleList.add(item);
				}
				initDetailViewPage();
			} else {
				RelativeLayout detailLayout = (RelativeLayout) findViewById(R.id.plat_detail);
				detailLayout.setVisibility(View.GONE);
				RelativeLayout routeLayout = (RelativeLayout) findViewById(R.id.layout_viewPage);
				routeLayout.setVisibility(View.VISIBLE);
				RelativeLayout preLayout = (RelativeLayout) findViewById(R.id.preLayout);
				preLayout.setVisibility(View.GONE);
				RelativeLayout nextLayout = (RelativeLayout) findViewById(R.id.nextLayout);
				nextLayout.setVisibility(View.GONE);
				RelativeLayout addrLayout = (RelativeLayout) findViewById(R.id.addrLayout);
				addrLayout.setVisibility(View.GONE);
				RelativeLayout deatilNodeLayout = (RelativeLayout) findViewById(R.id.detailLayout);
				deatilNodeLayout.setVisibility(View.GONE);
				// Old dots are removed before initViewPager appends a new set.
				ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
				group.removeAllViews();
				initViewPager();
			}

		}
	}

	/**
	 * Switches the bottom area to the node pager: one page per step of the route at index, titled
	 * from mNodeTitleList and opened at nodeIndex. mNodeTitleList needs at least as many titles as
	 * the route has steps. split drops the empty piece after the last >, so the counts match.
	 */
	public void initDetailViewPage() {
		RelativeLayout detailLayout = (RelativeLayout) findViewById(R.id.plat_detail);
		detailLayout.setVisibility(View.VISIBLE);
		RelativeLayout routeLayout = (RelativeLayout) findViewById(R.id.layout_viewPage);
		routeLayout.setVisibility(View.GONE);
		RelativeLayout preLayout = (RelativeLayout) findViewById(R.id.preLayout);
		preLayout.setVisibility(View.VISIBLE);
		RelativeLayout nextLayout = (RelativeLayout) findViewById(R.id.nextLayout);
		nextLayout.setVisibility(View.VISIBLE);
		RelativeLayout addrLayout = (RelativeLayout) findViewById(R.id.addrLayout);
		addrLayout.setVisibility(View.GONE);
		// The organization name header is hidden while nodes are shown.
		TextView terminal = (TextView) findViewById(R.id.nameText);
		terminal.setVisibility(View.GONE);
		RelativeLayout deatilNodeLayout = (RelativeLayout) findViewById(R.id.detailLayout);
		deatilNodeLayout.setVisibility(View.VISIBLE);
		ViewPager detailVPager = (ViewPager) findViewById(R.id.route_node_vPage);
		// viewpage数据集合
		List<View> listViews = new ArrayList<View>();
		// 将view添加到容器中
		for (int i = 0; i < mNodeLocationList.get(index).size(); i++) {
			// 获取节点描述
			FrameLayout item = (FrameLayout) this.getLayoutInflater().inflate(
					R.layout.plat_route_detail_item, null);
			String nodeTitle = mNodeTitleList.get(i);
			TextView item_route = (TextView) item
					.findViewById(R.id.node_detail_text);
			item_route.setText(nodeTitle);
			listViews.add(item);
		}
		NodeAdapter nodeAdapter = new NodeAdapter(listViews);
		detailVPager.setAdapter(nodeAdapter);
		detailVPager.setCurrentItem(nodeIndex);
		detailVPager.setOnPageChangeListener(new MyOnNodePageChangeListener());
	}

	/*
	 * 路线节点viewpage选项卡监听事件
	 */
	public class MyOnNodePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Recentres the map on the selected step's entrance point, and moves nodeIndex to the
			// page, while nodeIndex is below the route's last step.
			if (nodeIndex < mNodeLocationList.get(index).size() - 1) {
				nodeIndex = position;
			} else {
				return;
			}
			LatLng nodeLocation = mNodeLocationList.get(index).get(nodeIndex);
			mBaiduMap.setMapStatus((MapStatusUpdateFactory
					.newLatLng(nodeLocation)));
		}
	}

	/**
	 * Transit route list. It holds the result's route lines, and getView also derives each row's
	 * summary, step points and detail text from the step instructions.
	 */
	public class ListAdapter extends BaseAdapter {

		List<RouteLine> list = new ArrayList<RouteLine>();
		Context context;

		public ListAdapter(Context ctx) {
			this.context = ctx;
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
			// Ids are not used, so every row returns 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so no row state
			// carries over between positions.
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			FrameLayout item = (FrameLayout) mInflater.inflate(
					R.layout.plat_transit_route_item, null);
			TextView routeView = (TextView) item.findViewById(R.id.item_route);
			TextView timeView = (TextView) item.findViewById(R.id.item_time);
			TextView distanceView = (TextView) item
					.findViewById(R.id.item_distance);
			TextView walkDistanceView = (TextView) item
					.findViewById(R.id.item_walk_distance);

			RouteLine line = list.get(position);
			List routes = line.getAllStep();
			Object[] objs = routes.toArray();
			StringBuilder route = new StringBuilder();
			StringBuilder distance = new StringBuilder();
			StringBuilder routeDetail = new StringBuilder();
			List<LatLng> latLngList = new ArrayList<LatLng>();
			// For each step, collects its entrance point, its instruction for routeDetail, the
			// ride names and the walk lengths.
			for (int i = 0; i < objs.length; i++) {
				TransitStep aLine = (TransitStep) objs[i];
				latLngList.add(aLine.getEntrance().getLocation());
				String instruction = aLine.getInstructions();
				routeDetail.append(instruction);
				routeDetail.append(">");
				// Ride segment: the text after 乘坐 up to the first comma of the instruction, with >
				// between consecutive rides.
				int rideIndex = instruction.indexOf("乘坐");
				if (rideIndex != -1) {
					String s = instruction.substring(rideIndex + 2, instruction.indexOf(","));
					if (route.length() > 0) {
						route.append(" > ");
					}
					route.append(s);
				}
				// Walk segment: the text after 步行 up to one character before the first comma,
				// collected comma-separated for countWalkDistance, which parses each piece as an
				// integer.
				int walkIndex = instruction.indexOf("步行");
				if (walkIndex != -1) {
					String s = instruction.substring(walkIndex + 2,
							instruction.indexOf(",") - 1);
					if (distance.length() > 0) {
						distance.append(",");
					}
					distance.append(s);
				}
			}
			// A row's entries go into mNodeLocationList and mAllRouteDate the first time it is
			// drawn, so their positions match the list's; redrawing or scrolling adds nothing.
			boolean first = position == mAllRouteDate.size();
			if (first) {
				mNodeLocationList.add(latLngList);
			}
			routeView.setText(route.toString());
			String time = transitionTime(line.getDuration());
			timeView.setText(time);
			String totalDistance = countTotalDistance(line.getDistance());
			distanceView.setText(totalDistance);
			// When no step contains 步行, distance is empty, and the walk is 0 米.
			String walkDistance = countWalkDistance(distance.toString());
			walkDistanceView.setText(walkDistance);
			HashMap<String, String> mAllRoute = new HashMap<String, String>();
			mAllRoute.put("route", route.toString());
			mAllRoute.put("totalDistance", totalDistance);
			mAllRoute.put("walkDistance", walkDistance);
			mAllRoute.put("time", time);
			mAllRoute.put("routeDetail", routeDetail.toString());
			if (first) {
				mAllRouteDate.add(mAllRoute);
			}
			CheckBox item_ck = (CheckBox) item.findViewById(R.id.item_ck);
			// Checking a row makes it the chosen route: the map is shown, its transit overlay is
			// drawn and the route pager is built at this position. Unchecking does nothing.
			item_ck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						// position matches this row's mAllRouteDate and mNodeLocationList entries,
						// because rows are recorded in position order.
						index = position;
						listView.setVisibility(View.GONE);
						mMapView.setVisibility(View.VISIBLE);
						RelativeLayout layout = (RelativeLayout) findViewById(R.id.plat_detail);
						layout.setVisibility(View.GONE);
						LinearLayout initialPositionLayout = (LinearLayout) findViewById(R.id.initialPositionLayout);
						initialPositionLayout.setVisibility(View.GONE);
						RelativeLayout routeLayout = (RelativeLayout) findViewById(R.id.layout_viewPage);
						routeLayout.setVisibility(View.VISIBLE);
						mBaiduMap.clear();
						TransitRouteOverlay overlay = new MyTransitRouteOverlay(
								mBaiduMap);
						mBaiduMap.setOnMarkerClickListener(overlay);
						// list holds lines taken from the transit result, so the cast to
						// TransitRouteLine holds.
						overlay.setData((TransitRouteLine) list.get(position));
						overlay.addToMap();
						overlay.zoomToSpan();
						initViewPager();
					}
				}
			});
			return item;
		}

		/**
		 * Appends a line and notifies the ListView, which then draws the new row; getView records
		 * the row's data at that point.
		 */
		public void add(RouteLine data) {
			list.add(data);
			notifyDataSetChanged();
		}

		/**
		 * Empties the list only; mAllRouteDate and mNodeLocationList are left as they are.
		 */
		public void removeAll() {
			list.clear();
			notifyDataSetChanged();
		}
	}

	/*
	 * viewpage 数据适配器
	 */
	class MyPagerAdapter extends PagerAdapter {

		/**
		 * Pages are prebuilt views. Each view is also the key that instantiateItem returns, and
		 * isViewFromObject compares keys by identity.
		 */
		public List<View> listFragments;// 存放页面View

		public MyPagerAdapter(List<View> listFragments) {
			this.listFragments = listFragments;
		}

		public View getItem(int position) {
			return listFragments.get(position);
		}

		@Override
		public int getCount() {
			return listFragments.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Removes the page view when the pager drops it; the view stays in the list and can be
		 * added again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listFragments.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(listFragments.get(position));
			return listFragments.get(position);
		}

	}

	/*
	 * viewpage选项卡监听事件
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Makes the swiped page the chosen route, moves the focused dot and redraws the overlay
		 * for mark. The line comes from the matching source: the transit adapter's lines,
		 * walkingRouteList, or the first line of the driving policy result at that position.
		 */
		@Override
		public void onPageSelected(int position) {
			index = position;
			// Only the dot at position ends up focused; the others are reset.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}
			}
			// Clearing first keeps a single route drawn on the map.
			mBaiduMap.clear();
			if ("transit".equals(mark)) {
				TransitRouteOverlay overlay = new MyTransitRouteOverlay(
						mBaiduMap);
				mBaiduMap.setOnMarkerClickListener(overlay);
				overlay.setData((TransitRouteLine) adapter.list.get(position));
				overlay.addToMap();
				overlay.zoomToSpan();
			} else if ("walking".equals(mark)) {
				WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(
						mBaiduMap);
				mBaiduMap.setOnMarkerClickListener(overlay);
				overlay.setData(walkingRouteList.get(position));
				overlay.addToMap();
				overlay.zoomToSpan();
			} else if ("driving".equals(mark)) {
				DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(
						mBaiduMap);
				mBaiduMap.setOnMarkerClickListener(overlay);
				overlay.setData(drivingRouteList.get(position).get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
			}
		}
	}

	/**
	 * Node pager adapter over prebuilt step pages; it works like MyPagerAdapter.
	 */
	public class NodeAdapter extends PagerAdapter {

		List<View> listViews = new ArrayList<View>();// 存放页面View

		public NodeAdapter(List<View> list) {
			this.listViews = list;
		}

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(listViews.get(position));
			return listViews.get(position);
		}

	}

	/**
	 * Marks the destination and stores it as the endLocation tag that route searches read. It then
	 * centres the map on the point and animates to zoom level 17.
	 */
	public void addOverlay(LatLng llA) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding);
		OverlayOptions ooA = new MarkerOptions().position(llA).icon(bitmap)
				.zIndex(9).draggable(true);
		mBaiduMap.addOverlay(ooA);
		TextView routeText = (TextView) findViewById(R.id.findRoute);
		routeText.setTag(R.id.endLocation, llA);
		MapStatusUpdate centreUpdate = MapStatusUpdateFactory.newLatLng(llA);
		mBaiduMap.setMapStatus(centreUpdate);
		MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(17);
		mBaiduMap.animateMapStatus(zoomUpdate);
		// Hides the map's zoom buttons.
		mMapView.showZoomControls(false);
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
