/*
 * Finds the user's position, lists the sites of the current city with their distance from a
 * reference point, and marks the nearest one. Startup runs isGps, which either asks the user to
 * turn GPS on or runs init and then listener; listener needs the map, geocoder and list that init
 * creates. The first location fix, a city picked in CityListActivity, or a map point confirmed by
 * the user each lead to loadData. loadData fetches the sites on a worker thread and hands them to
 * the adapter through a Handler. A site chosen in the detail screen or the address list is passed
 * back to this screen's caller as its result.
 */
package com.zenlevio.ivd.activity.consultation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lornenia.rms.net.transitory.link.action.base.OrganAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.component.ImageGet;
import com.zenlevio.ivd.component.UtilsLocation;
import com.zenlevio.ivd.entity.base.Organ;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ConNearbyOrganListActivity extends TopActivity implements
		OnGetGeoCoderResultListener, OnClickListener {
	// map
	private BaiduMap mBaiduMap;

	/**
	 * Footer row shown while a site list loads; the Handler in loadData removes it when a reply
	 * arrives.
	 */
	private View loadingView;

	private ListView mListView = null;

	private MyAdapter mAdapter;

	// 地址
	private String addr;

	private String city;

	/**
	 * Reference point for distances and for reverse geocoding: the first location fix, then the
	 * last map POI the user tapped.
	 */
	private LatLng latLng;

	private GeoCoder mSearch;

	private static final int RESULT_CITY = 1001;

	/**
	 * Request code for both the detail screen and the address list; an OK result from either is
	 * forwarded to this screen's caller in onActivityResult.
	 */
	private static final int RESULT_VIEW = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.con_app_organ_list);
		// This activity is passed in as the third argument; its onClick opens the city list.
		initTopbar("远程站点", "定位中...", this);
		loadingView = getLayoutInflater().inflate(R.layout.list_loading_view,null);
		isGps();
	}

	public void isGps() {
		// 判断gps是否开启
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// With GPS off, the dialog either quits or opens the location settings with request code
		// 1000. On return, onActivityResult calls isGps again, so init and listener run only once
		// GPS is on.
		if (!gps) {
			showMissingPermissionDialog();
		} else {
			init();
			// listener must come after init: it uses mBaiduMap, mSearch and mListView, which init
			// assigns.
			listener();
		}
	}

	/**
	 * 显示帮助信息
	 */
	public void showMissingPermissionDialog() {
		final CustomDialog dialog = new CustomDialog(this, R.style.MyDialog,
				R.layout.tip_delete_dialog);
		dialog.setTitle(getResources().getString(R.string.help));
		dialog.setText(getResources().getString(R.string.string_gps_help_text));
		dialog.setConfirmBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		}, getResources().getString(R.string.quit));
		dialog.setCancelBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 跳转GPS设置界面
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, 1000);
			}
		}, getResources().getString(R.string.settings));
		dialog.show();
	}

	public void listener() {
		findViewById(R.id.con_app_organ_no_addr).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reuses the intent that started this screen, so its extras reach
						// AddrListActivity together with flag=addr.
						Intent intent = getIntent();
						intent.putExtra("flag", "addr");
						intent.setClass(ConNearbyOrganListActivity.this,
								AddrListActivity.class);
						startActivityForResult(intent, RESULT_VIEW);
					}
				});
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi result) {
				// Tapping a POI clears the previous marker and info window, makes the POI the new
				// reference point and reverse geocodes it. While editing (isClick true), the
				// result only updates addr and city and does not reload.
				mBaiduMap.clear();
				Double startLongitude = result.getPosition().longitude;
				Double startLatitude = result.getPosition().latitude;
				latLng = new LatLng(startLatitude, startLongitude);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(latLng));
				BitmapDescriptor icon = BitmapDescriptorFactory
						.fromResource(R.drawable.gcoding_icon);
				MarkerOptions options = new MarkerOptions().position(latLng)
						.icon(icon).zIndex(0).period(10);
				options.animateType(MarkerOptions.MarkerAnimateType.grow);
				mBaiduMap.addOverlay(options);
				// infoWindow
				Button button = new Button(ConNearbyOrganListActivity.this);
				button.setBackgroundResource(R.drawable.popup_icon);
				button.setText(result.getName());
				button.setTextColor(Color.BLACK);
				button.setGravity(Gravity.CENTER_HORIZONTAL);
				InfoWindow mInfoWindow = new InfoWindow(
						BitmapDescriptorFactory.fromView(button), latLng, -47,
						null);
				mBaiduMap.showInfoWindow(mInfoWindow);
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
			}

		});
		findViewById(R.id.con_app_organ_list_update_addr).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The button toggles between edit (修改) and confirm (确认). Edit shows the
						// map for picking a POI. Confirm hides the map, shows the list and reloads
						// sites for city; when no city is known yet, it reverse geocodes latLng
						// instead, and that result loads the list because isClick is now false.
						if (((TextView) v).getText().equals("修改")) {
							isClick = true;
							((TextView) v).setText("确认");
							findViewById(R.id.plat_nearby_bmapView)
									.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						} else {
							isClick = false;
							if ("".equals(city) || city == null) {
								mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
							} else {
								loadData(city);
							}
							((TextView) v).setText("修改");
							((TextView) findViewById(R.id.con_app_organ_list_update_addr_tv))
									.setText(addr);
							findViewById(R.id.plat_nearby_bmapView)
									.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
					}
				});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int i, long l) {
				Intent intent = new Intent(ConNearbyOrganListActivity.this,
						ConNearbyOrganViewActivity.class);
				// Reads the adapter's list directly by position; the Organ sent as obj carries the
				// distance that getView stored on it.
				intent.putExtra("obj", mAdapter.list.get(i));
				intent.putExtra("city", city);
				startActivityForResult(intent, RESULT_VIEW);
			}
		});
	}

	public void init() {
		// Location results arrive in MyLocationListenner, which acts only on the first fix.
		UtilsLocation.getLocation(this,new MyLocationListenner());

		// map
		MapView mMapView = (MapView) findViewById(R.id.plat_nearby_bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);

		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// list
		mListView = (ListView) findViewById(R.id.plat_nearby_list);
		// The loading footer is not selectable, so item clicks only reach the organ rows.
		mListView.addFooterView(loadingView, null, false);
		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setVisibility(View.VISIBLE);
	}

	/**
	 * isFirstLoc makes the location listener act once; minIndex is the row of the nearest site,
	 * found during the adapter's first drawing pass.
	 */
	private boolean isFirstLoc = true;
	private int minIndex = 0;

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Only the first fix sets the reference point, address and city and starts the first
			// load. The listener then unregisters, so later fixes do not move the reference point.
			if (isFirstLoc) {
				isFirstLoc = false;
				latLng = new LatLng(location.getLatitude(),location.getLongitude());
				addr = location.getAddress().address;
				((TextView)findViewById(R.id.top_right_text)).setText(location.getCity());
				findViewById(R.id.top_right_text_image).setVisibility(View.VISIBLE);
				city = location.getCity();
				loadData(location.getCity());
				mBaiduMap.setMyLocationData(locData);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
				mBaiduMap.animateMapStatus(u);
				((TextView) findViewById(R.id.con_app_organ_list_update_addr_tv)).setText(addr);
				UtilsLocation.unregister();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Holds "one" while the adapter's first drawing pass searches for the nearest site; it is
	 * cleared once the last row is drawn.
	 */
	private String flag = "one";

	/**
	 * Counts loadData calls; each Handler keeps the number of its own load.
	 */
	private int loadCount = 0;

	public void loadData(String city) {
		flag = "one";
		minIndex = 0;
		// Only the latest load may fill the list; replies of an earlier city's load are dropped.
		final int loadNo = ++loadCount;
		mAdapter.removeAll();
		findViewById(R.id.con_app_organ_no_layout).setVisibility(View.GONE);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (loadNo != loadCount) {
					return;
				}
				mListView.removeFooterView(loadingView);
				// A reply that is not the timeout cancels this load's pending TIME_OUT, so the
				// timeout toast appears only if getSiteList takes more than 30 seconds. The fetch
				// is not stopped then, and a later SUCCESS still fills the list.
				if (msg.what != ThreadState.TIME_OUT) {
					this.removeMessages(ThreadState.TIME_OUT);
				}
				switch (msg.what) {
					case ThreadState.SUCCESS:
						List<Organ> list = (List<Organ>) msg.obj;
						// An empty or null result hides the list and shows the "no site" layout. A
						// later successful load makes the list visible again.
						if (list != null && list.size() > 0) {
							mAdapter.addAll(list);
							mAdapter.notifyDataSetChanged();
							mListView.setVisibility(View.VISIBLE);
						} else {
							mListView.setVisibility(View.GONE);
							findViewById(R.id.con_app_organ_no_layout).setVisibility(View.VISIBLE);
						}
						break;
					case ThreadState.ERROR:
					case ThreadState.TIME_OUT:
						showToast("操作失败，请稍后重试！");
						break;
					case ThreadState.NET_ERROR:
						showToast("网络异常，请检查网络后重试！");
						break;
				}
			};
		};
		new Thread(new Runnable() {
			public void run() {
				try {
					// Schedules the timeout before the fetch starts; 30000 ms is the limit handled
					// above.
					handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 30000);
					OrganAction action = new OrganAction();
					List<Organ> list = action.getSiteList(city);
					handler.obtainMessage(ThreadState.SUCCESS, list).sendToTarget();
				} catch (ExecutionException e) {
					// An ExecutionException is reported as a network error; any other exception is
					// reported as a general error.
					handler.sendEmptyMessage(ThreadState.NET_ERROR);
				} catch (Exception e) {
					handler.sendEmptyMessage(ThreadState.ERROR);
				}
			}
		}).start();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed search leaves addr and city unchanged. On success, addr becomes the first POI's
		// name and city the address city. An empty POI list throws before city is set, and the
		// error is only printed.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

		} else {
			try {
				addr = result.getPoiList().get(0).name;
				city = result.getAddressDetail().city;
				if (!isClick) {
					loadData(city);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1000 is the return from the location settings, so GPS is checked again.
		if (requestCode == 1000) {
			isGps();
		} else {
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
					case RESULT_CITY:
						// A city picked in CityListActivity replaces city and reloads. latLng
						// stays the same, so distances are still measured from it.
						city = data.getStringExtra("city");
						((TextView)findViewById(R.id.top_right_text)).setText(city);
						findViewById(R.id.top_right_text_image).setVisibility(View.VISIBLE);
						loadData(city);
						break;
					case RESULT_VIEW:
						// Forwards the chosen site, from the detail screen or the address list, to
						// this screen's caller.
						setResult(RESULT_OK, data);
						finish();
						break;
				}
			}
		}
	}

	public void showToast(String text) {
		Toast.makeText(this, text,Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// The map view and the geocoder are set up only once init ran (GPS on).
		if (mBaiduMap != null) {
			((MapView) findViewById(R.id.plat_nearby_bmapView)).onDestroy();
		}
		if (mSearch != null) {
			mSearch.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Opens the city list; its OK result is handled under RESULT_CITY.
		Intent intent = new Intent();
		intent.setClass(this, CityListActivity.class);
		startActivityForResult(intent, RESULT_CITY);
	}

	/**
	 * Starts true, so geocode results reload the list only after the edit button has been
	 * confirmed; the first fix calls loadData directly.
	 */
	private Boolean isClick = true;

	private class MyAdapter extends BaseAdapter {

		/**
		 * Rows in server order, filled by addAll and cleared by removeAll at the start of each
		 * loadData.
		 */
		List<Organ> list = new ArrayList<Organ>();

		private Activity context;

		private MyAdapter(Activity context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// A new row view is inflated on every call, so the image callback below writes to this
			// row's own ImageView.
			view = context.getLayoutInflater().inflate(R.layout.con_app_organ_list_item, null);
			Organ organ = list.get(i);
			String distanceText = "";
			// Sites with both coordinates at 0.0 get no distance text and take no part in the
			// nearest-site search. Otherwise, the distance in metres from latLng is stored on the
			// Organ for the detail screen.
			if (!(organ.getLatitude() == 0.0 && organ.getLongitude() == 0.0)) {
				LatLng ll = new LatLng(organ.getLatitude(), organ.getLongitude());
				int distance = (int) DistanceUtil.getDistance(latLng, ll);
				organ.setDistance(distance);
				if ("one".equals(flag)){
					// Row 0 seeds minDistance; minIndex starts at 0 for each new list (loadData),
					// and a nearer row replaces it.
					if (i == 0) {
						minDistance = distance;
					}
					else if(minDistance > distance){
						minIndex = i;
						minDistance = distance;
					}
				} else {
					if (i == minIndex)
						view.findViewById(R.id.list_item_organ_recently).setVisibility(View.VISIBLE);
				}
				// Above 1000 m, the text is whole kilometres, truncated: 1999 m gives "1km", while
				// 1000 m stays "1000m".
				if (distance>1000){
					distanceText = (distance /1000) + "km";
				} else {
					distanceText = distance + "m";
				}
			}
			((TextView) view.findViewById(R.id.list_item_organ_distance)).setText(distanceText);
			((TextView) view.findViewById(R.id.list_item_organ_name)).setText(organ.getName());
			((TextView) view.findViewById(R.id.list_item_organ_addr)).setText(organ.getAddr());
			// Drawing the last row clears flag and requests a redraw; in that redraw, the row at
			// minIndex shows the nearest badge.
			if (i == list.size() -1) {
				flag = "";
				this.notifyDataSetChanged();
			}
			final ImageView iv =(ImageView) view.findViewById(R.id.list_item_organ_image);
			Bitmap bitmap = ImageGet.getInstance().getImage(organ.getId()+"","OrganAction", new Point(100,100),
					new ImageGet.OnImageGetListener() {
						@Override
						public void onImageGet(Bitmap bm, String url) {
							iv.setImageBitmap(bm);
						}
					});
			// If getImage returns null, the placeholder is shown until onImageGet sets the fetched
			// bitmap.
			if (bitmap != null){
				iv.setImageBitmap(bitmap);
			} else {
				iv.setImageResource(R.drawable.default_pictures_none);
			}
			return view;
		}

		public void addAll(List<Organ> list) {
			this.list.addAll(list);
		}

		public void removeAll() {
			this.list.clear();
			this.notifyDataSetChanged();
		}

		public void notifyList() {
			this.notifyDataSetChanged();
		}

		/**
		 * Distance of the nearest site seen so far in the first drawing pass.
		 */
		private double minDistance;
	}
}
