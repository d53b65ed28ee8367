/*
 * Home screen fragment. onCreateView inflates the layout, starts a background load of banner
 * entries, registers a receiver, wires the tile click handlers and sets up an auto-scrolling
 * banner pager. The click handlers capture the login flag and user type from SharedPreferences
 * when listener() runs, and a HOME_FRAGMENT_CHANGE_DATA_ACTION broadcast reruns listener() to
 * refresh them. For a non-expert, the chat tile fetches the customer-service list on a worker
 * thread. A main-thread Handler then chooses or keeps a service id in ShareConfig, asks ECDevice
 * which services are online, stores a greeting message and opens the chat.
 */
package com.zenlevio.ivd.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.zenlevio.ivd.activity.consultation.ConsultationAppActivity;
import com.zenlevio.ivd.activity.consultation.ExpertselectActivity;
import com.zenlevio.ivd.activity.consultation.SubscribeConsultationActivity;
import com.zenlevio.ivd.activity.course.CourseListActivity;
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
import com.zenlevio.ivd.entity.base.Expert;
import com.zenlevio.ivd.entity.base.Person;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECUserState;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExpertHomeFragment extends Fragment {

	/**
	 * Root inflated in onCreateView. listener, showBadgeView and initView all look up their
	 * children in it, so none of them can run before onCreateView.
	 */
	private View view;
	/** 快捷问诊图标   */
	private BadgeView badgeView;
	/**
	 * Created and registered only once per fragment instance, while still null; onDestroy
	 * unregisters it.
	 */
	private MyBroadcastReceiver receiver;
	//首页轮播的viewpager
	private PageAdapter mAdapter;
	/**
	 * Sending this action makes MyBroadcastReceiver rerun listener(), so the click handlers pick
	 * up changed login values.
	 */
	public static final String HOME_FRAGMENT_CHANGE_DATA_ACTION = "com.android.broadcast.homefragment_changedata";

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		
		this.view = inflater.inflate(R.layout.fragment_expert_home, null);
		// Called before initView assigns mAdapter. This works because the result Handler is bound
		// to the main thread, which cannot process the message until onCreateView has returned and
		// mAdapter is set.
		getLatestContent();
		if(receiver == null) {
			receiver = new MyBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(HOME_FRAGMENT_CHANGE_DATA_ACTION);
			getActivity().registerReceiver(receiver, intentFilter);
		}
		this.listener();
		initView();
		return view;
	}

	/**
	 * Builds the badge lazily on first call, anchored to the chat tile. Later calls only change
	 * its text and visibility. It needs the inflated view and MainActivity.mMainUI to exist.
	 */
	public void showBadgeView(String badgeText, boolean isShow) {
		if (badgeView == null) {
			badgeView = new BadgeView(MainActivity.mMainUI,
					view.findViewById(R.id.home_page_chat_badgeview));
			badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			badgeView.setTextColor(Color.WHITE);
			badgeView.setBadgeBackgroundColor(Color.RED);
			badgeView.setTextSize(12);
			badgeView.setBadgeMargin(0, 0);
			badgeView.toggle();
		}
		// Concatenating an empty string turns a null text into the literal text null instead of
		// throwing.
		badgeView.setText(badgeText + "");
		if (!isShow) {
			badgeView.setVisibility(View.GONE);
		} else {
			badgeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reruns on every refresh broadcast, replacing each tile's listener so that new ones capture
	 * the current preference values.
	 */
	public void listener(){
		final SharedPreferences mySharedPreferences = this.getActivity()
				.getSharedPreferences("MobileRemoteMedical-AWD",
						Activity.MODE_PRIVATE);
		// Read once here and captured by the handlers below. Except for the records tile, a login
		// change has no effect until listener() runs again.
		final boolean online = mySharedPreferences.getBoolean("online", false);  
		final String userType = mySharedPreferences.getString("type", "");
		
		/** 快问快答 */
		 view.findViewById(R.id.home_page_consultation_app).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();  
				// Online experts go to the waiting consultation records, other online users go to
				// ConsultationAppActivity, and offline users go to login.
				if(online) {
					if("Expert".equals(userType)) {
						intent.setClass(ExpertHomeFragment.this.getActivity(), MedicalRecordsAcitivity.class);
						intent.putExtra("flag", "consultation");
						intent.putExtra("title", "远程诊断");
						intent.putExtra("description", "本页面显示内容为正在等待的会诊记录");
					} else {
						intent.putExtra("flag", "");
						intent.setClass(ExpertHomeFragment.this.getActivity(),  ConsultationAppActivity.class);
					}
				} else 
					intent.setClass(ExpertHomeFragment.this.getActivity(),  LoginActivity.class);
				ExpertHomeFragment.this.startActivity(intent); 
			}
		});
		 
		//搜索 
		view.findViewById(R.id.home_page_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExpertHomeFragment.this.getActivity(),  HomePageSarchActivity.class);
				startActivity(intent);
			}
		});
		
		//图文 
		view.findViewById(R.id.home_page_chat).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(online) {
					// The user kind here comes from MyApplication, not from the captured type
					// preference. Experts only broadcast RECEIVER_ACTION with index 1, and
					// everyone else starts the customer-service lookup.
					if(Expert.class.getSimpleName().equals(MyApplication.getInstance().getCurrentType())) {
						Intent intent = new Intent(); 
						intent.setAction("com.android.broadcast.RECEIVER_ACTION");
						intent.putExtra("index", 1);
						ExpertHomeFragment.this.getActivity().sendBroadcast(intent);
					} else {
						getServiceList();
					}
				} else
					ExpertHomeFragment.this.startActivity(new Intent(ExpertHomeFragment.this.getActivity(), LoginActivity.class));
				
			}
		});
		
		//专家 
		view.findViewById(R.id.home_page_expert_check).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExpertHomeFragment.this.getActivity(),  ExpertselectActivity.class);
				intent.putExtra("intentId",R.id.home_page_expert_check);
				ExpertHomeFragment.this.startActivity(intent);
			}
		});
		
		//远程门诊
		view.findViewById(R.id.home_page_remote_clinics).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(online){/**登录*/
					Intent intent = new Intent(ExpertHomeFragment.this.getActivity(),  SubscribeConsultationActivity.class);
					ShareConfig.getConfigString(ExpertHomeFragment.this.getActivity(), "userfileNo", "");
					ExpertHomeFragment.this.startActivity(intent); 
				}else{/**未登录*/
					// Started through the host activity with request code 1002, so the login
					// result goes to that activity's onActivityResult, not to this fragment.
					Intent intent = new Intent(ExpertHomeFragment.this.getActivity(),  LoginActivity.class);
					intent.putExtra("flag","myFragment");
					MainActivity mainActivity = (MainActivity) ExpertHomeFragment.this.getActivity();
					/**跳转到登录界面(LoginActivity)结束之后返回到MainActivity页面*/
					ExpertHomeFragment.this.getActivity().startActivityForResult(intent,1002);
				} 
			}
		});
		
		//图文阅读
		view.findViewById(R.id.home_page_reading_piece).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExpertHomeFragment.this.startActivity(new Intent(
						ExpertHomeFragment.this.getActivity(),CourseListActivity.class));
			}
		});
		
		//报告解读
		view.findViewById(R.id.home_page_report_interpretation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(online) {
					Intent intent = new Intent(ExpertHomeFragment.this.getActivity(), ReportListActivity.class);
					ExpertHomeFragment.this.startActivity(intent);
				} else {
					Intent intent = new Intent(ExpertHomeFragment.this.getActivity(),  LoginActivity.class);
					intent.putExtra("flag","myFragment");
					MainActivity mainActivity = (MainActivity) ExpertHomeFragment.this.getActivity();
					/**跳转到登录界面(LoginActivity)结束之后返回到MainActivity页面*/
					ExpertHomeFragment.this.getActivity().startActivityForResult(intent,1002);
				}
			}
		});
		
		//查看病历
		view.findViewById(R.id.home_page_check_the_records).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other tiles, this one reads the login flag at click time, so it is
				// current even without a refresh broadcast.
				if(mySharedPreferences.getBoolean("online", false)) {
					Intent intent = new Intent(ExpertHomeFragment.this.getActivity(),  MedicalRecordsAcitivity.class);
					intent.putExtra("title", "查看病历");
					intent.putExtra("description", "本页面用于查看已结束的会诊病历资料");
					ExpertHomeFragment.this.startActivity(intent);
				} else {
					Intent intent = new Intent(ExpertHomeFragment.this.getActivity(),  LoginActivity.class);
					intent.putExtra("flag","myFragment");
					MainActivity mainActivity = (MainActivity) ExpertHomeFragment.this.getActivity();
					/**跳转到登录界面(LoginActivity)结束之后返回到MainActivity页面*/
					ExpertHomeFragment.this.getActivity().startActivityForResult(intent,1002);
				}
			}
		});
	}
	
	/**
	 * Linear scan of the service list last stored by getServiceList's worker thread. It returns
	 * false when that list is empty.
	 */
	public boolean isService(String Id) {
		for (Person p : MyApplication.getInstance().serviceList) {
			if (Id.equals(p.getId())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True only when both strings parse in the given pattern and end falls from 0 to 24 hours
	 * after start. For example, start 10:00 and end 09:00 the next day gives 23 hours, so true; 25
	 * hours or a negative gap gives false. A parse failure is caught and also leaves false.
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean judgmentDate(String startDate,String endDate){
		boolean flag =false;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date start=sdf.parse(startDate);
			Date end=sdf.parse(endDate);
			
			long diff=end.getTime()-start.getTime();//这样得到的差值是毫秒级别
			// Converts milliseconds to hours, dividing by 3,600,000.
			double diffrence=diff*1.0/(1000*60*60);
			if(diff>=0 && diffrence <= 24)
				flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Shows a wait dialog, then fetches the service list off the main thread. The Handler, created
	 * on the calling thread, receives SUCCESS with a non-empty list or ERROR.
	 */
	public void getServiceList() {
		final CustomDialog dialog=new CustomDialog(this.getActivity(), R.style.MyDialog, R.layout.tip_wait_dialog);
		dialog.setText("正在加载客服...");
		dialog.show();
		final Handler handler = new Handler(){
			@SuppressLint("SimpleDateFormat")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ThreadState.SUCCESS:
					final List<Person> list = (List<Person>) msg.obj;
					// A user who is a service member is treated like an expert: only the
					// RECEIVER_ACTION broadcast is sent, and no chat target is chosen.
					if (isService(MyApplication.getInstance()
							.getCurrentUserId())) {
						Intent intent = new Intent();
						intent.setAction("com.android.broadcast.RECEIVER_ACTION");
						intent.putExtra("index", 1);
						ExpertHomeFragment.this.getActivity().sendBroadcast(intent);
						dialog.dismiss();
						return;
					}

					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.CHINA);// 设置日期格式
					final String newDate = df.format(new Date());
					// Falls back to the first listed service when the stored ServiceId is no
					// longer in the list, when no creation date is stored, or when serviceLstDate
					// is not within 24 hours before now.
					if (!isService(ShareConfig.getConfigString(ExpertHomeFragment.this.getActivity(),
							"ServiceId", ""))) { 
						reCreateCustomService(list);
					} else {
						if ("".equals(ShareConfig.getConfigString(ExpertHomeFragment.this.getActivity(),
								"ServiceCreateDate", ""))) { 
							reCreateCustomService(list);
						} else if (!judgmentDate(ShareConfig.getConfigString(ExpertHomeFragment.this.getActivity(),
								"serviceLstDate", ""), newDate)) {
							reCreateCustomService(list);
						} else if (!judgmentDate(ShareConfig.getConfigString(ExpertHomeFragment.this.getActivity(),
								"ServiceCreateDate", ""), newDate) && "".equals(ShareConfig.getConfigString(ExpertHomeFragment.this.getActivity(),
								"serviceLstDate", ""))) {
							reCreateCustomService(list);
						}
					}
					// Collects every listed id so their online states can be queried in one call.
					String[] serviceIds = new String[list.size()];
					for (int i = 0; i < list.size(); i++) {
						serviceIds[i] = (list.get(i).getId());
					}
					ECDevice.getUsersState(serviceIds,
							new ECDevice.OnGetUsersStateListener() {
								@Override
								public void onGetUsersState(ECError error,
										ECUserState... userState) {
									try {
										String serviceId;
										boolean createcustom = false;
										boolean iscustomonline = false;
										// Marks for reassignment only when the stored service is
										// reported offline.
										for (ECUserState state : userState) { 
											if(state.getUserId().equals(ShareConfig.getConfigString(ExpertHomeFragment.this.getActivity(),
											"ServiceId", ""))){
												if (!state.isOnline()) {
													createcustom = true;
													break;
												}
											}
										}
										if (createcustom) {
											// Takes the first online service in the order
											// returned, stores it with a fresh creation date and
											// name, and saves its greeting. If none is online,
											// iscustomonline stays false.
											for (ECUserState state : userState) {
												if (state.isOnline()) {
													iscustomonline = true;
													SimpleDateFormat df = new SimpleDateFormat(
															"yyyy-MM-dd HH:mm:ss",
															Locale.CHINA);// 设置日期格式
													ShareConfig.setConfig(ExpertHomeFragment.this.getActivity(),
															"ServiceCreateDate",
															df.format(new Date()));
													ShareConfig.setConfig(ExpertHomeFragment.this.getActivity(),
															"ServiceId",
															state.getUserId());
													for (Person p : list) {
														if (p.getId().equals(
																state.getUserId())) {
															ShareConfig
																	.setConfig(ExpertHomeFragment.this.getActivity(),
																			"ServiceName",
																			p.getName());
															saveServiceMessage(
																	state.getUserId(),
																	"小"
																			+ p.getName()
																					.substring(
																							0,
																							1));
															break;
														}
													}
													break;
												}
											}
										} else {
											// The stored service stays. Its name is refreshed from
											// the shared list before the greeting is saved.
											serviceId = ShareConfig
													.getConfigString(ExpertHomeFragment.this.getActivity(),
															"ServiceId", "");
											for (Person p : MyApplication
													.getInstance().serviceList) {
												if (p.getId().equals(serviceId)) {
													ShareConfig.setConfig(ExpertHomeFragment.this.getActivity(),
															"ServiceName",
															p.getName());
												}
											}
											String serviceName = ShareConfig
													.getConfigString(ExpertHomeFragment.this.getActivity(),
															"ServiceName", "");
											saveServiceMessage(serviceId, "小"
													+ serviceName.substring(0, 1));

										}
										// No replacement was online, so an online-status marker is
										// stored for the old service.
										if (!iscustomonline && createcustom) {
											serviceId = ShareConfig
													.getConfigString(ExpertHomeFragment.this.getActivity(),
															"ServiceId", "");
											saveServiceOnLine(serviceId);
										}
										serviceId = ShareConfig
												.getConfigString(ExpertHomeFragment.this.getActivity(),
														"ServiceId", "");
										String serviceName = ShareConfig
												.getConfigString(ExpertHomeFragment.this.getActivity(), "ServiceName",
														"");
										// Opens the chat with whatever service id and name
										// ShareConfig now holds. An empty name makes substring
										// throw; the catch below then only prints the trace and no
										// chat opens.
										CCPAppManager.startChattingAction(ExpertHomeFragment.this.getActivity(),
												serviceId, "快捷问诊  : "
														+ "小"
														+ serviceName.substring(
																0, 1), true,
												"service");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
					// Dismissed as soon as the state query is issued, without waiting for its
					// callback.
					dialog.dismiss();
					break;
				case ThreadState.ERROR:
					dialog.dismiss();
					Toast.makeText(ExpertHomeFragment.this.getActivity(), "没有在线客服！", Toast.LENGTH_LONG)
							.show();
					break;
				}
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				SysUserAction action = new SysUserAction();
				try {
					List<Person> list = action.getServiceList();
					// Stores the list on MyApplication before posting, so isService in the Handler
					// sees this fresh list. A null or empty list counts as an error.
					if (list != null && !list.isEmpty()) {
						MyApplication.getInstance().serviceList = list;
						handler.obtainMessage(ThreadState.SUCCESS, list).sendToTarget();
					} else
						handler.sendEmptyMessage(ThreadState.ERROR);

				} catch (Exception e) {
					handler.sendEmptyMessage(ThreadState.ERROR); 
				}
			}
		}).start();

	}
	
	/**
	 * Always takes element 0. The worker thread only posts SUCCESS for a non-empty list, so that
	 * element exists here.
	 */
	@SuppressLint("SimpleDateFormat")
	public void reCreateCustomService (List<Person> list){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ShareConfig.setConfig(ExpertHomeFragment.this.getActivity(),
				"ServiceCreateDate", df.format(new Date()));
		ShareConfig.setConfig(ExpertHomeFragment.this.getActivity(),
				"ServiceId", list.get(0).getId());
		ShareConfig.setConfig(ExpertHomeFragment.this.getActivity(),
				"ServiceName", list.get(0).getName());
	}

	/**
	 * Builds a text message to sendId with an empty body, puts the greeting in its user data after
	 * the MessageBodyType.serviceMessage prefix, marks it SUCCESS and hands it to
	 * IMChattingHelper.saveECMessage. Failures are only printed.
	 */
	private void saveServiceMessage(String sendId, String name) {

		try {
			ECMessage mMsg = ECMessage.createECMessage(ECMessage.Type.TXT);
			mMsg.setTo(sendId);
			mMsg.setSessionId(sendId);
			ECTextMessageBody msgBody = new ECTextMessageBody("");
			mMsg.setUserData(MessageBodyType.serviceMessage + "云医网：" + name
					+ "为你服务"); 
			mMsg.setBody(msgBody);
			mMsg.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
			IMChattingHelper.saveECMessage(mMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a message from sendId tagged ServiceOnLine in its user data and stamped with the
	 * current time, through IMessageSqlManager.insertIMessage with 1.
	 */
	private void saveServiceOnLine(String sendId) {

		try {
			ECMessage mMsg = ECMessage.createECMessage(ECMessage.Type.TXT);
			mMsg.setSessionId(sendId);
			mMsg.setFrom(sendId);
			ECTextMessageBody msgBody = new ECTextMessageBody("");
			mMsg.setBody(msgBody);
			mMsg.setUserData("msgType:ServiceOnLine");
			mMsg.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
			mMsg.setMsgTime(System.currentTimeMillis());
			IMessageSqlManager.insertIMessage(mMsg, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches banner entries on a worker thread and posts them to a Handler bound to the calling
	 * thread, which appends them to mAdapter.
	 */
	public void getLatestContent() {
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ThreadState.SUCCESS:
					List<List<String>> lists = (List<List<String>>) msg.obj;
					mAdapter.addAll(lists);
					break;

				default:
					break;
				}
			}
		};
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ImageContentAction action = new ImageContentAction();
					Response re = action.getLatestContent();
					List<List<String>> lists = (List<List<String>>) re.getObject();
					// When the response carries no list, nothing is posted and the banner keeps
					// its current entries; exceptions are only printed.
					if (lists != null)
						handler.obtainMessage(ThreadState.SUCCESS, lists).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	} 
	
	/**
	 * Sets up the banner pager with a fresh PageAdapter and ties the underline indicator to it.
	 */
	private void initView() {
		
		//轮播图
		AutoScrollViewPager autoScrllViewPager = (AutoScrollViewPager)view.findViewById(R.id.auto_scroll_viewpager);
		mAdapter = new PageAdapter();
		autoScrllViewPager.setAdapter(mAdapter);
		// Advances every 3000 ms, with the page scroll slowed by a factor of 4.0.
		autoScrllViewPager.setInterval(3000);
		autoScrllViewPager.setScrollDurationFactor(4.0);
		autoScrllViewPager.startAutoScroll();
		autoScrllViewPager.setCurrentItem(Integer.MAX_VALUE/2);
		UnderlinePageIndicator indicator = (UnderlinePageIndicator)view.findViewById(R.id.indicator);
		indicator.setSelectedColor(Color.parseColor("#02B7EE"));
		indicator.setBackgroundColor(Color.parseColor("#E0F2FC"));
		indicator.setFades(false);
		indicator.setViewPager(autoScrllViewPager);
	}

	/**
	 * Each entry is a string list. Elements 0 and 2 go to the layout's image and text, and element
	 * 1 is the URL opened on tap.
	 */
	public class PageAdapter extends PagerAdapter {

		List<List<String>> mUrls = new ArrayList<List<String>>();


        /**
         * Appends rather than replaces, so repeated loads add to the pages already present.
         */
        public void addAll(List<List<String>> images){
			mUrls.addAll(images);
			notifyDataSetChanged();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public int getCount() {
			return mUrls.size();
		}

		/**
		 * Creates a new layout for each position and adds it to the container; destroyItem removes
		 * it again.
		 */
		@Override
		public Object instantiateItem(ViewGroup container,  final int position) {
			HomeViewpagerRelativeLayout layout = new HomeViewpagerRelativeLayout(ExpertHomeFragment.this.getActivity());
			layout.setImageText(mUrls.get(position).get(0),mUrls.get(position).get(2));
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ExpertHomeFragment.this.getActivity(), MessageViewActivity.class);
					// Reads the URL through the captured position when tapped, so it uses whatever
					// entry sits at that index then.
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

	/**
	 * Clears the badge so showBadgeView rebuilds it. The catch also covers unregisterReceiver
	 * throwing if the receiver was never registered.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			this.badgeView = null;
			if (this.receiver != null)
				getActivity().unregisterReceiver(this.receiver);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ignores the intent's contents and simply rewires every click handler.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			listener();
		}
	}
}
