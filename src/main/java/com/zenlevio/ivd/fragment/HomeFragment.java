/*
 * Builds the home screen: it inflates the layout, starts a background fetch that fills an
 * auto-scrolling image carousel, and wires the feature buttons to their screens. Buttons for
 * reports, records and consultation check the "online" flag in shared preferences and send offline
 * users to the login screen. A broadcast with HOME_FRAGMENT_CHANGE_DATA_ACTION re-runs listener()
 * so the handlers pick up the current stored user type. getServiceList loads the service accounts
 * on a worker thread, then on the UI thread writes a local welcome or online notice into the chat
 * store and opens the chat.
 */
package com.zenlevio.ivd.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lornenia.net.mode.Response;
import com.lornenia.rms.net.transitory.link.action.front.ImageContentAction;
import com.lornenia.rms.net.transitory.link.action.sys.SysUserAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.HomePageSarchActivity;
import com.zenlevio.ivd.activity.LoginActivity;
import com.zenlevio.ivd.activity.MainActivity;
import com.zenlevio.ivd.activity.chatting.IMChattingHelper;
import com.zenlevio.ivd.activity.chatting.MessageBodyType;
import com.zenlevio.ivd.activity.chatting.comm.CCPAppManager;
import com.zenlevio.ivd.activity.chatting.storage.IMessageSqlManager;
import com.zenlevio.ivd.activity.chatting.view.BadgeView;
import com.zenlevio.ivd.activity.consultation.ExpertselectActivity;
import com.zenlevio.ivd.activity.my.MedicalRecordsAcitivity;
import com.zenlevio.ivd.activity.my.MessageViewActivity;
import com.zenlevio.ivd.activity.my.ReportListActivity;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.android.ShareConfig;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.component.AutoScrollViewPager;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.component.HomeViewpagerRelativeLayout;
import com.zenlevio.ivd.component.UnderlinePageIndicator;
import com.zenlevio.ivd.entity.base.Person;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Function: 首页
 */
@SuppressLint({ "ResourceAsColor", "InflateParams" })
public class HomeFragment extends Fragment {

	private View view;
	// Any broadcast with this action makes the receiver call listener() again, which re-reads the
	// user type that listener() captures once per wiring.
	public static final String HOME_FRAGMENT_CHANGE_DATA_ACTION = "com.android.broadcast.homefragment_changedata";
	// Created and registered at most once per instance, guarded by the null check in onCreateView,
	// and unregistered in onDestroy.
	private MyBroadcastReceiver receiver;
	
	// Assigned in initView during onCreateView, which runs before onStart and onStop use it to
	// start and stop auto-scrolling.
	private AutoScrollViewPager mAutoScrllViewPager;
	private PageAdapter mAdapter;
	private BadgeView badgeView;
	
	public HomeFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home, null);
		// The fetch result comes back through a Handler created on the main thread, so it is
		// handled only after this method returns, by which time initView below has created
		// mAdapter.
		getLatestContent();
		if(receiver == null){
			receiver = new MyBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(HOME_FRAGMENT_CHANGE_DATA_ACTION);
			getActivity().registerReceiver(receiver, intentFilter);
		}
		listener();
		initView();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		mAutoScrllViewPager.startAutoScroll();
	}

	@Override
	public void onStop() {
		mAutoScrllViewPager.stopAutoScroll();
		super.onStop();
	}

	/**
	 * 修改小红点显示
	 */
	public void showBadgeView(String badgeText, boolean isShow) {
		// Built lazily on the first call and anchored to the badge view in the inflated layout, so
		// onCreateView must have run and MainActivity.mMainUI must be set; toggle() makes it
		// visible once.
		if (badgeView == null) {
			badgeView = new BadgeView(MainActivity.mMainUI,view.findViewById(R.id.home_page_chat_badgeview));
			badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			badgeView.setTextColor(Color.WHITE);
			badgeView.setBadgeBackgroundColor(Color.RED);
			badgeView.setTextSize(12);
			badgeView.setBadgeMargin(0, 0);
			badgeView.toggle();
		}
		badgeView.setText(badgeText + "");
		// The text is updated on every call, even when the badge is then hidden.
		if (!isShow) {
			badgeView.setVisibility(View.GONE);
		} else {
			badgeView.setVisibility(View.VISIBLE);
		}
	}

	public void listener() {
		// userType is read once here and captured by the click handlers, while the "online" flag
		// is read again on every click, so login changes take effect without re-wiring.
		final SharedPreferences mySharedPreferences = getActivity().getSharedPreferences("MobileRemoteMedical-AWD", Context.MODE_PRIVATE);
		final String userType = mySharedPreferences.getString("type", "");
		
		//检索
		view.findViewById(R.id.home_page_search).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), HomePageSarchActivity.class);
				startActivity(intent);
			}
		});
		
		//专家查询
		view.findViewById(R.id.home_page_expert_check).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ExpertselectActivity.class);
				intent.putExtra("intentId", R.id.home_page_expert_check);
				startActivity(intent);
			}
		});
		
		//报告解读
		view.findViewById(R.id.home_page_report_interpretation).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mySharedPreferences.getBoolean("online", false)){
					Intent intent = new Intent(getActivity(),ReportListActivity.class);
					startActivity(intent);
				}
				else{
					// Offline users are sent to login through the activity with request code 1002,
					// so the result is delivered to the activity rather than to this fragment.
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("flag", "myFragment");
					getActivity().startActivityForResult(intent,1002);
				}
			} 
		});
		
		//查看病历
		view.findViewById(R.id.home_page_check_the_records).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mySharedPreferences.getBoolean("online", false)){
					Intent intent = new Intent(getActivity(), MedicalRecordsAcitivity.class);
					intent.putExtra("flag", "finish|archive");
					intent.putExtra("title", "查看病历");
					intent.putExtra("description", "本页面用于查看已结束的会诊病历资料");
					startActivity(intent);
				}
				else{
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("flag", "myFragment");
					getActivity().startActivityForResult(intent,1002);
				}
			}
		});
		
		//远程会诊
		view.findViewById(R.id.home_page_consultation_app).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starts empty and gets its target per branch: experts go to MessageViewActivity,
				// other logged-in users to the records list with flag "consultation", and offline
				// users to login through plain startActivity with no request code.
				Intent intent = new Intent();
				if(mySharedPreferences.getBoolean("online", false)){
					if("Expert".equals(userType)){
						intent.setClass(getActivity(), MessageViewActivity.class);
						intent.putExtra("flag", "consultation");
					}else{
						intent = new Intent(getActivity(), MedicalRecordsAcitivity.class);
						intent.putExtra("flag", "consultation");
						intent.putExtra("title", "远程会诊");
						intent.putExtra("description", "本页面显示内容为当前正在进行的会诊");
					}
				}else{
					intent.setClass(getActivity(), LoginActivity.class);
				}
				startActivity(intent);
			}
		});
	}
	
	// Linear scan over the global serviceList; it returns false on an empty list, and id must not
	// be null because equals is called on it.
	public boolean isService(String id){
		for(Person service : MyApplication.getInstance().serviceList){
			if(id.equals(service.getId())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断结束时间是否在开始时间之后24小时以内
	 */
	@SuppressLint("SimpleDateFormat") 
	public static boolean judgmentDate(String startDate,String endDate){
		// True only when end is at or after start and at most 24 hours later. For example, 10:00
		// to 09:00 the next day gives 23 hours and returns true, 25 hours returns false, and an
		// end before the start returns false. Parse errors are printed and also return false.
		boolean flag = false;
		try {
			double hour;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		//设置时间格式
			Date start = sdf.parse(startDate);
			Date end = sdf.parse(endDate);
			long cha = end.getTime() - start.getTime();
			// Milliseconds become fractional hours, so a gap of 24 hours 30 minutes gives 24.5 and
			// fails the check.
			hour = cha * 1.0 / (1000 * 60 * 60);
			if(cha>=0 && hour<=24){
				flag = true;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 获取客服列表
	 */
	public void getServiceList(){
		// Shown before the worker starts; every handler branch that does work dismisses it.
		final CustomDialog dialog = new CustomDialog(getActivity(), R.style.MyDialog,R.layout.tip_wait_dialog);
		dialog.setText("正在加载客服...");
		dialog.show();
		
		// Created on the calling UI thread, so handleMessage runs there and may touch the dialog
		// and start activities.
		final Handler handler = new Handler() {
			@SuppressWarnings("static-access")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ThreadState.ERROR:
					dialog.dismiss();
					Toast.makeText(getActivity(), "没有在线客服！", Toast.LENGTH_LONG).show();
					break;
				case ThreadState.SUCCESS:
					// A user who is a service account is not routed to chat; instead an index-1
					// RECEIVER_ACTION broadcast is sent.
					if(isService(MyApplication.getInstance().getCurrentUserId())){
						Intent intent = new Intent();
						intent.setAction("com.android.broadcast.RECEIVER_ACTION");
						intent.putExtra("index", 1);
						getActivity().sendBroadcast(intent);	
 						dialog.dismiss();
					}
					else{				
						dialog.dismiss();
						//获取数据源
						List<Person> serviceList = MyApplication.getInstance().serviceList;
						// This is the map from getCustomService: "person" holds a map with id and
						// name, and "online" is a string.
						Map mapData= (Map)msg.obj;
						if(mapData != null){
							Map person= (Map)mapData.get("person");
							String online= (String)mapData.get("online");
							if(person != null){
								String id = (String)person.get("id");
								String name = (String)person.get("name");
								// The stored ServiceId is passed to getCustomService on the next
								// call of this method.
								ShareConfig.setConfig(getActivity(),"ServiceId",id);
								ShareConfig.setConfig(getActivity(),"ServiceName",name);
								Cursor restulCursor = IMessageSqlManager.queryIMessageCursors(serviceList);
								long preMsgTime = 0;
								boolean isExceedFiveMintue = true;
								ECMessage preMessage = null;
								// The last row of the cursor gives the most recent stored message;
								// with no rows, isExceedFiveMintue stays true and preMessage stays
								// null.
								if (restulCursor.moveToLast()) {
									preMessage = IMessageSqlManager.packageMessage(restulCursor);
									preMsgTime = preMessage.getMsgTime();
									// 判断距上一条消息是否已超过一定时间
									if ((System.currentTimeMillis() - preMsgTime) >= 500000L) {
										isExceedFiveMintue = true;
									} else {
										isExceedFiveMintue = false;
									}
								}
								restulCursor.close();
								// When the service is offline, an online notice is inserted unless
								// the latest message is already that notice and lies inside the
								// window, which keeps repeat opens from stacking identical
								// notices.
								if ("no".equals(online)) {
									boolean isShow = true;
									if (!isExceedFiveMintue && (preMessage != null && preMessage.getUserData().equals("msgType:ServiceOnLine"))) {
										isShow = false;
									}
									if(isShow) {
										saveServiceOnLine(id);
									}
								}
								else{
									boolean isShow = true;
									// Same rule for the welcome message, matched by the
									// serviceMessage prefix that saveServiceMessage writes into
									// user data.
									if (!isExceedFiveMintue && (preMessage != null && preMessage.getUserData().startsWith(MessageBodyType.serviceMessage))) {
										isShow = false;
									}
									if(isShow) {
										// name must be non-empty for substring(0, 1); the shown
										// name is the character 小 followed by the name's first
										// character.
										saveServiceMessage(id,"小" + name.substring(0, 1));
									}
								}
								// The chat opens in both branches, after any notice has been
								// saved.
								CCPAppManager.startChattingAction(getActivity(), id, "快捷问诊  : 小" + name.substring(0, 1), true,"service");
							}
						}
					}
					break;
				default:
					break;
				}
			}
		};
		// The network calls run off the main thread; results go back only through handler
		// messages.
		new Thread(new Runnable() {
			public void run() {
				SysUserAction action = new SysUserAction();
				try {
					List<Person> list = action.getServiceList();
					if(list != null) {	
						// The global list is replaced before SUCCESS is posted, so isService in
						// the handler checks the fresh list.
						MyApplication.getInstance().serviceList = list;
						Map<String, Object> map = action.getCustomService(ShareConfig.getConfigString(getActivity(), "ServiceId", ""));
						handler.obtainMessage(ThreadState.SUCCESS, map).sendToTarget();
					} else {
						// A null list or any exception leads to ERROR, which dismisses the dialog
						// and shows the no-service toast.
						handler.sendEmptyMessage(ThreadState.ERROR);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(ThreadState.ERROR);
				}
			}
		}).start();	
	}
	
	/**
	 * 新建客服
	 */
	public void reCreateCustomService(List<Person> list) {
		// Stores the current time as the creation stamp and the first person as the service; list
		// must be non-empty, or get(0) throws.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	//设置时间格式
		ShareConfig.setConfig(getActivity(),"ServiceCreateDate",sdf.format(new Date()));
		ShareConfig.setConfig(getActivity(),"ServiceId",list.get(0).getId());
		ShareConfig.setConfig(getActivity(),"ServiceName",list.get(0).getName());
	}
	
	// Builds a welcome text message addressed to the session: the body is empty and the visible
	// text goes in user data behind the MessageBodyType.serviceMessage prefix. Errors are printed
	// and swallowed.
	private void saveServiceMessage(String sessionId, String name){
		try {
			ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
			msg.setTo(sessionId);
			msg.setSessionId(sessionId);
			ECTextMessageBody msgBody = new ECTextMessageBody("");
			msg.setUserData(MessageBodyType.serviceMessage + "示例平台：" + name + "为你服务");
			msg.setBody(msgBody);
			msg.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
			IMChattingHelper.saveECMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Builds an online marker sent from the service, with the exact user-data string that
	// getServiceList compares against. It is stamped with the current time, so a later query
	// returns it as the newest row.
	private void saveServiceOnLine(String sessionId){
		try {
			ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
			msg.setSessionId(sessionId);
			msg.setFrom(sessionId);
			ECTextMessageBody msgBody = new ECTextMessageBody("");
			msg.setBody(msgBody);
			msg.setUserData("msgType:ServiceOnLine");
			msg.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
			msg.setMsgTime(System.currentTimeMillis());
			IMessageSqlManager.insertIMessage(msg,1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取最新数据，填充轮播图
	 */
	public void getLatestContent(){

		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case ThreadState.SUCCESS:
					@SuppressWarnings("unchecked")
					List<List<String>> lists = (List<List<String>>) msg.obj;
					// Appends rather than replaces; each new view gets a fresh adapter from
					// initView, so entries do not carry over.
					mAdapter.addAll(lists);
					break;
				default:
					break;
				}	
			}
		};

		new Thread(new Runnable(){
			public void run() {
				try {
					ImageContentAction action = new ImageContentAction();
					Response re = action.getLatestContent();
					@SuppressWarnings({ "unchecked", "static-access" })
					List<List<String>> lists = (List<List<String>>) re.getObject();
					// A null result leaves the carousel empty, and exceptions are only printed.
					if(lists != null)
						handler.obtainMessage(ThreadState.SUCCESS, lists).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public class PageAdapter extends PagerAdapter {
		/**
		 * Starts empty and only grows, through addAll.
		 */
		List<List<String>> mUrls = new ArrayList<List<String>>();
		public PageAdapter() {
			super();
		}

		public void addAll(List<List<String>> urls) {
			mUrls.addAll(urls);
			notifyDataSetChanged();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own view, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A new layout is built for each page, and the click handler uses the captured
			// position to look up that page's URL.
			HomeViewpagerRelativeLayout layout = new HomeViewpagerRelativeLayout(getActivity());
			layout.setImageText(mUrls.get(position).get(0),mUrls.get(position).get(2));
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						Intent intent = new Intent(getActivity(), MessageViewActivity.class);
						intent.putExtra("URL", mUrls.get(position).get(1));
						startActivity(intent);
				}
			});
			container.addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
	
	private void initView(){
		mAutoScrllViewPager = (AutoScrollViewPager) view.findViewById(R.id.auto_scroll_viewpager);
		mAdapter = new PageAdapter();
		mAutoScrllViewPager.setAdapter(mAdapter);
		//自动滚动的间隔
	    mAutoScrllViewPager.setInterval(3000);
	    mAutoScrllViewPager.setScrollDurationFactor(4);
	    //设置初始位置
	    mAutoScrllViewPager.setCurrentItem(Integer.MAX_VALUE/2);
	    
	    UnderlinePageIndicator indicator = (UnderlinePageIndicator) view.findViewById(R.id.indicator);
	    indicator.setSelectedColor(ContextCompat.getColor(getActivity(), R.color.header_color));
	    indicator.setBackgroundColor(Color.parseColor("#E0F2FC"));
	    indicator.setFades(false);
	    // Binding the indicator to the pager makes its underline follow page changes.
	    indicator.setViewPager(mAutoScrllViewPager);
	}
	
	// onReceive runs on the main thread, so calling listener() may safely reattach click handlers
	// to the existing views.
	class MyBroadcastReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {
            //处理收到的广播  
            listener();
        }  
    } 
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregister errors are printed and swallowed so that destruction finishes.
		try{
			badgeView = null;
			if(receiver != null)
				getActivity().unregisterReceiver(receiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
