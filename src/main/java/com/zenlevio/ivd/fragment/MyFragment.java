/*
 * Builds the "my" tab of the main screen. It inflates the layout, then sets up pull-to-refresh and
 * a broadcast receiver, so that either a pull or a broadcast with MY_FRAGMENT_ACTION reruns
 * initView. initView reads the login state from shared preferences. When offline it shows zeros
 * and a login prompt; when online it fetches four counts on a background thread and posts each one
 * through a Handler, which updates its TextView and ends the refresh animation. listener attaches
 * click handlers that open feature pages when the shared online flag is true and otherwise send
 * the user to login. A hidden tap sequence on the top area opens a dialog for changing the server
 * address.
 */
package com.zenlevio.ivd.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lornenia.rms.net.transitory.link.action.base.ExpertAction;
import com.lornenia.rms.net.transitory.link.action.reservation.ReservationAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.LoginActivity;
import com.zenlevio.ivd.activity.MainActivity;
import com.zenlevio.ivd.activity.MoreActivity;
import com.zenlevio.ivd.activity.PersonalInfoActivity;
import com.zenlevio.ivd.activity.SetActivity;
import com.zenlevio.ivd.activity.consultation.AddrListActivity;
import com.zenlevio.ivd.activity.consultation.imageText.InquiryListActivity;
import com.zenlevio.ivd.activity.guahao.GuaHaoRecordsAcitivity;
import com.zenlevio.ivd.activity.my.ConsultAddressActivity;
import com.zenlevio.ivd.activity.my.ExpertCollectActivity;
import com.zenlevio.ivd.activity.my.MedicalRecordsAcitivity;
import com.zenlevio.ivd.activity.my.MyReservationActivity;
import com.zenlevio.ivd.activity.my.MyWalletActivity;
import com.zenlevio.ivd.activity.my.ReportListActivity;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.android.ShareConfig;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.component.CircleImageView;
import com.zenlevio.ivd.component.ImageGet;
import com.zenlevio.ivd.component.ptr.PtrClassicFrameLayout;
import com.zenlevio.ivd.component.ptr.PtrDefaultHandler;
import com.zenlevio.ivd.component.ptr.PtrFrameLayout;
import com.zenlevio.ivd.component.ptr.PtrHandler;
import com.zenlevio.ivd.entity.base.Expert;
import com.zenlevio.ivd.entity.base.Patient;
import com.zenlevio.ivd.entity.base.Person;
import com.zenlevio.ivd.entity.reservation.ExpertConsultation;
import com.zenlevio.ivd.entity.reservation.TeleConsultation;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

public class MyFragment extends Fragment {
	/**
	 * Login flag copied from shared preferences on each initView run. The click handlers read it
	 * at click time, so it reflects the most recent initView rather than the live preference.
	 */
	private boolean online = false;
	private ScrollView mScrollView;
	/**
	 * Message codes for the four count results; each one selects which TextView handleMessage
	 * writes the posted string into.
	 */
	private static final int REPORE_SIZE_SUCCESS = 1000;
	private static final int RESER_SIZE_SUCCESS = 1001;
	private static final int EXPERT_COLLECT_SIZE_SUCCESS = 1002;
	private static final int MEDICAL_RECORDS_SIZE_SUCCESS = 1003;
	private View view;
	/**
	 * Page argument for the count requests. It is post-incremented on every such call and never
	 * reset, so the value sent keeps growing across requests and refreshes. Example: a
	 * non-expert's first online refresh passes 1 and 2, so the next refresh starts at 3; an
	 * expert's first refresh passes 1, 2 and 3.
	 */
	private int mPage = 1;
	private PtrClassicFrameLayout refreshView;/*刷新控件*/
	public static final String MY_FRAGMENT_ACTION = "com.android.broadcast.myreceiver.action";/*广播的动作名*/
	/**
	 * Created and registered once. The null check in onCreateView keeps a recreated view from
	 * registering a second receiver, and onDestroy unregisters it.
	 */
	private MyBroadcastReceiver receiver;/*定义一个广播变量*/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Any exception during setup is only printed, so the returned view may be partly wired, or
		// null if inflation itself failed.
		try {
			// Inflated without a parent, so layout parameters from the XML root are not resolved
			// against the container.
			view = inflater.inflate(R.layout.fragment_my, null);
			refreshView = (PtrClassicFrameLayout) view
					.findViewById(R.id.fragment_my_refresh_view);
			mScrollView = (ScrollView) view
					.findViewById(R.id.fragment_my_scrollview);
			//初始化广播
			if(receiver==null) {
				// The field outlives the view, so this block runs only on the first view creation
				// of this fragment instance.
				receiver = new MyBroadcastReceiver();/*创建一个广播对象*/
				IntentFilter intentFilter = new IntentFilter(); /*定义一个意图过滤器*/
				intentFilter.addAction(MY_FRAGMENT_ACTION); /*把广播的动作名设置为字符串常量MY_FRAGMENT_ACTION进行注册*/
				getActivity().registerReceiver(receiver, intentFilter); /*第一个参数为实现创建的广播对象,第二个参数为意图过滤器*/
			}

			// 下拉刷新相关设置
			// 阻尼系数
			refreshView.setResistance(1.7f);
			// 触发刷新时头部高度的比例
			refreshView.setRatioOfHeaderHeightToRefresh(1.2f);
			// 刷新动画持续时间
			refreshView.setDurationToClose(200);
			// 刷新完成时停留在屏幕时间
			refreshView.setDurationToCloseHeader(1000);
			// 释放后才刷新
			refreshView.setPullToRefresh(false);
			// 是否保持Header在刷新时候
			refreshView.setKeepHeaderWhenRefresh(true);
			// 是否显示上次刷新的时间
			refreshView.setLastUpdateTimeRelateObject(this);
			// 设置回掉监听
			refreshView.setPtrHandler(new PtrHandler() {

				// Reloads everything. The header stays shown (keep-header is on) until
				// refreshComplete is called, either by the Handler on the first result or directly
				// in the offline branch.
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					initView();
				}

				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame,
						View content, View header) {
					// Allows the pull only when the scroll view cannot scroll further up, so a
					// downward drag in the middle of the page scrolls instead of refreshing.
					return PtrDefaultHandler.checkContentCanBePulledDown(frame,
							mScrollView, header);
				}
			});
			
			// Order matters: initView sets the online flag that listener's handlers read, and both
			// need the inflated view.
			initView();
			
			listener();
			
			// Arms the hidden tap sequence on the top area.
			enterTest();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Refreshes labels, avatar and counts from the current login state; it is called on view
	 * creation, on pull-to-refresh and on each broadcast. It must run on a thread with a Looper,
	 * because it creates a Handler bound to the calling thread and touches views directly.
	 */
	public void initView() {
		// Expert users get consultation wording on two labels; other users only get the patient
		// management label. The type here comes from the application object, while the count
		// requests below branch on the "type" preference.
		if (Expert.class.getSimpleName().equals(
					MyApplication.getInstance().getCurrentType())) {
			((TextView) view.findViewById(R.id.tv_medical_records_size_tv)).setText("会诊记录");
			((TextView) view.findViewById(R.id.fragment_my_reser_tv))
			.setText("等待会诊");
		} else {// 会员登录
			((TextView) view.findViewById(R.id.tv_medical_records_size_tv)).setText(R.string.patient_management);
		}
		SharedPreferences mySharedPreferences = getActivity()
				.getSharedPreferences("MobileRemoteMedical-AWD",
						Context.MODE_PRIVATE);
		// Missing keys default to offline and an empty type, and an empty type takes the
		// non-expert paths below.
		online = mySharedPreferences.getBoolean("online", false);
		final String userType = mySharedPreferences.getString("type", "");
		final String userId = MyApplication.getInstance().getCurrentUserId();
		// Bound to the thread calling initView, so messages posted from the worker thread are
		// handled there and can update views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs for every message, including the error message, so the pull header closes
				// on the first result or on failure; later messages only update their counts.
				refreshView.refreshComplete();
				// A null result is shown as the text "null" because of the string concatenation.
				// Codes other than the four count codes change no text.
				switch (msg.what) {
				case REPORE_SIZE_SUCCESS:
					((TextView) view.findViewById(R.id.fragment_my_report_size))
							.setText(msg.obj + "");
					break;
				case RESER_SIZE_SUCCESS:
					((TextView) view.findViewById(R.id.fragment_my_reser_size))
							.setText(msg.obj + "");
					break;
				case EXPERT_COLLECT_SIZE_SUCCESS:
					((TextView) view
							.findViewById(R.id.fragment_my_collect_expert_size))
							.setText(msg.obj + "");
					break;
				case MEDICAL_RECORDS_SIZE_SUCCESS:
					((TextView) view.findViewById(R.id.tv_medical_records_size))
							.setText(msg.obj + "");
					break;
				default:
					break;
				}
			}
		};
		// Makes the requests one after another and posts each result as soon as it arrives, so the
		// counts fill in one by one. An exception at any step skips the remaining requests and
		// posts only the error code; counts already posted stay shown.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				String resultStr = null;
				try {
					ReservationAction reservationAction = new ReservationAction();
					//获取报告数量
					resultStr = reservationAction.getReportSize(userId);
					
					handler.obtainMessage(REPORE_SIZE_SUCCESS, resultStr)
					.sendToTarget();
					
					//获取预约数量
					if (!"Expert".equals(userType)) {// 普通用户登录	
						// Non-expert users get their reservation count. Experts instead get the
						// number of consultations in the "consultation" state, which is what the
						// reservation entry opens for them.
						resultStr = reservationAction.getReserSize(userId);
					} else {// 专家登录
						ExpertConsultation expertConsultation = new ExpertConsultation();
						Person expert =new Person();
						expert.setId(userId);
						expertConsultation.setExpert(expert);
						TeleConsultation application = new TeleConsultation();
						application.setAppState("consultation");
						expertConsultation.setApplication(application);
						resultStr = reservationAction.getExpertConSize(
										expertConsultation, mPage++);
					}
					handler.obtainMessage(RESER_SIZE_SUCCESS, resultStr)
					.sendToTarget();
					
					//获取收藏专家数量
					ExpertAction expertAction = new ExpertAction();
					// Count of collected experts, requested the same way for both user types.
					resultStr = expertAction.getExpertSize(userId, mPage++);
					handler.obtainMessage(EXPERT_COLLECT_SIZE_SUCCESS,
							resultStr).sendToTarget();
					
					//获取专家会诊,会诊记录数量
					if (!"Expert".equals(userType)) {// 普通用户登录
						// Non-experts: the number of consultation applications filed with this
						// user as patient.
						TeleConsultation teleConsulatation = new TeleConsultation();
						Patient patient = new Patient();
						patient.setId(userId);
						teleConsulatation.setPatient(patient);
						// 获取该病人的会诊申请次数
						resultStr = reservationAction.getConSize(
								teleConsulatation, mPage++);
						
					} else {// 专家登录
						ExpertConsultation expertConsultation = new ExpertConsultation();
						Person expert =new Person();
						expert.setId(userId);
						expertConsultation.setExpert(expert);
						TeleConsultation application = new TeleConsultation();
						// Experts: the same request as the waiting count but with this state
						// value, used for the consultation record count.
						application.setAppState("e' or ec.application.appState != '1");
						expertConsultation.setApplication(application);
						
						resultStr = reservationAction.getExpertConSize(
								expertConsultation, mPage++);
					}
					handler.obtainMessage(
							MEDICAL_RECORDS_SIZE_SUCCESS, resultStr).sendToTarget();
				} catch (Exception e) {
					// Sent without a payload; handleMessage only closes the refresh header for it.
					handler.sendEmptyMessage(ThreadState.ERROR);
				}
			}
		};
		// Offline: no network work is started, so the refresh is completed here directly.
		if (!online) {
			((TextView) view.findViewById(R.id.fragment_my_report_size))
					.setText("0");
			((TextView) view.findViewById(R.id.fragment_my_reser_size))
					.setText("0");
			((TextView) view.findViewById(R.id.fragment_my_collect_expert_size))
					.setText("0");
			((TextView) view.findViewById(R.id.tv_medical_records_size))
			.setText("0");
			((CircleImageView) view.findViewById(R.id.fragment_my_head))
					.setImageResource(R.drawable.default_head_image_icon);
			((TextView) view.findViewById(R.id.fragment_my_phone)).setText("登录");
			refreshView.refreshComplete();
		} else {
			String userName = mySharedPreferences.getString("userName", "");
			String userMobile = mySharedPreferences.getString("userMobile", "");
			// An empty user name falls back to the mobile number, which may itself be empty.
			if (!"".equals(userName)) {
				((TextView) view.findViewById(R.id.fragment_my_phone))
						.setText(userName);
			} else {
				((TextView) view.findViewById(R.id.fragment_my_phone))
						.setText(userMobile);
			}
			// The worker starts after the name is shown; the avatar request below runs
			// independently of it.
			new Thread(runnable).start();
			ImageGet.getInstance().getImage(userId, "PersonAction", null,
					new ImageGet.OnImageGetListener() {

						@Override
						public void onImageGet(Bitmap bitmap, String fileName) {
							((CircleImageView) view
									.findViewById(R.id.fragment_my_head))
									.setImageBitmap(bitmap);

						}
					});
		}
	}

	/**
	 * Updates only the avatar and the phone text and leaves the counts unchanged; the caller
	 * supplies the text to show.
	 */
	public void refreshData(String phone) {
		String userId = MyApplication.getInstance()
				.getCurrentUserId();
		ImageGet.getInstance().getImage(userId, "PersonAction", null,
				new ImageGet.OnImageGetListener() {

					@Override
					public void onImageGet(Bitmap bitmap, String fileName) {
						((CircleImageView) view
								.findViewById(R.id.fragment_my_head))
								.setImageBitmap(bitmap);

					}
				});
		((TextView) view.findViewById(R.id.fragment_my_phone)).setText(phone);
	}

	/**
	 * Each entry that needs a login checks the online flag at click time and otherwise opens
	 * LoginActivity with flag "myFragment". Those login launches go through the host activity's
	 * startActivityForResult with request code 1002, so the result is delivered to the activity
	 * rather than to this fragment. Must run after the view is inflated.
	 */
	public void listener() {
		// 分享
		this.view.findViewById(R.id.my_btn_shared).setVisibility(View.GONE);
		// The share button is hidden just above but still gets a handler, so it works again if
		// made visible.
		this.view.findViewById(R.id.my_btn_shared).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Initializes the share library on each click, before opening its share
						// dialog with a fixed title, text, image and link.
						ShareSDK.initSDK(getActivity());
						OnekeyShare oks = new OnekeyShare();
						// 关闭sso授权
						oks.disableSSOWhenAuthorize();

						// 标题及标题链接
						oks.setTitle("健康网-示例集团远程会诊客户端");
						oks.setTitleUrl("http://share.example/app");
						// 分享文本
						oks.setText("手掌天下医，多专家同时会诊-权威专家，点名配置，轻问诊-服务指导");
						// 分享图片
						oks.setImageUrl("https://mmbiz.qlogo.cn/mmbiz/ibcOcvAfBPR4sOwm1rO4uo3ibFiaUzVtCG47LTpeMRDDwsNQRwSOs1MMHhdSMcC2ibQoyDVFbyRmrImezM8cRKPmKw/0?wx_fmt=png");
						// 分享链接
						oks.setUrl("http://share.example/app");

						// 启动分享GUI
						oks.show(getActivity());
					}
				});
		// 设置
		this.view.findViewById(R.id.my_btn_set).setOnClickListener(
				new View.OnClickListener() {
					// Settings opens without a login check and uses the same request code 1002 as
					// the login pages.
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								SetActivity.class);
						FragmentActivity activity = getActivity();
						MainActivity mainActivity = (MainActivity) getActivity();
						activity.startActivityForResult(intent, 1002);
					}
				});
		// 个人信息
		this.view.findViewById(R.id.fragment_my_personinfo)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (online) {
							Intent intent = new Intent(getActivity(),
									PersonalInfoActivity.class);
							FragmentActivity activity = getActivity();
							MainActivity mainActivity = (MainActivity) getActivity();
							// Personal info uses its own request code 1005, so the host activity
							// can tell its result apart.
							activity.startActivityForResult(intent, 1005);
						} else {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("flag", "myFragment");
							FragmentActivity activity = getActivity();
							MainActivity mainActivity = (MainActivity) getActivity();
							activity.startActivityForResult(intent, 1002);
						}
					}
				});
		// 我的钱包
		this.view.findViewById(R.id.my_btn_mywallet).setVisibility(View.GONE);
		// Hidden like the share button, but keeps its handler.
		this.view.findViewById(R.id.my_btn_mywallet).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (online) {
							Intent intent = new Intent(getActivity(),
									MyWalletActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("flag", "myFragment");
							FragmentActivity activity = getActivity();
							MainActivity mainActivity = (MainActivity) getActivity();
							activity.startActivityForResult(intent, 1002);
						}
					}
				});
		// 会诊地址
		this.view.findViewById(R.id.fragment_consult_addr_view)
				.setOnClickListener(new View.OnClickListener() {
					// Consultation addresses open without a login check.
					public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									ConsultAddressActivity.class);
							startActivity(intent);
					}
				});
		// 挂号管理
		this.view.findViewById(R.id.fragment_my_guahao).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (online) {
							// For a logged-in expert this click does nothing; only other users
							// reach the registration records.
							if (!Expert.class.getSimpleName().equals(
										MyApplication.getInstance().getCurrentType())) {
								Intent intent = new Intent(getActivity(),GuaHaoRecordsAcitivity.class);
								startActivity(intent);
							}
						} else {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("flag", "myFragment");
							FragmentActivity activity = getActivity();
							MainActivity mainActivity = (MainActivity) getActivity();
							activity.startActivityForResult(intent, 1002);
						}
					}
				});
		// 预约记录
		this.view.findViewById(R.id.fragment_my_reservation)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (online) {
							// Experts go to the consultation list filtered to ongoing
							// consultations, matching the waiting label set in initView; others
							// see their reservations.
							if (Expert.class.getSimpleName().equals(
									MyApplication.getInstance()
											.getCurrentType())) {
								Intent intent = new Intent(getActivity(),
										MedicalRecordsAcitivity.class);
								intent.putExtra("flag", "consultation");
								intent.putExtra("description", "本页面显示内容为您正在进行的会诊");
								startActivity(intent);
							} else {
								Intent intent = new Intent(getActivity(),MyReservationActivity.class);
								startActivity(intent);
							}
						} else {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("flag", "myFragment");
							FragmentActivity activity = getActivity();
							MainActivity mainActivity = (MainActivity) getActivity();
							activity.startActivityForResult(intent, 1002);
						}
					}
				});
		// 会诊记录
		this.view.findViewById(R.id.my_medical_records_view).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (online) {
							Intent intent = new Intent(getActivity(),MedicalRecordsAcitivity.class);
							// Flag "all" asks the records page for every consultation, unlike the
							// "consultation" flag used for experts above.
							intent.putExtra("flag", "all");
							intent.putExtra("description", "本页面显示内容为所有会诊记录");
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("flag", "myFragment");
							FragmentActivity activity = getActivity();
							MainActivity mainActivity = (MainActivity) getActivity();
							activity.startActivityForResult(intent, 1002);
						}
					}
				});
		// 问诊记录
		this.view.findViewById(R.id.my_Inquiry_view).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (online) {
							Intent intent = new Intent(getActivity(),
									InquiryListActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("flag", "myFragment");
							FragmentActivity activity = getActivity();
							MainActivity mainActivity = (MainActivity) getActivity();
							activity.startActivityForResult(intent, 1002);
						}
					}
				});
		// 我的报告
		this.view.findViewById(R.id.fragment_my_report).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (online) {
							Intent intent = new Intent(getActivity(),
									ReportListActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("flag", "myFragment");
							FragmentActivity activity = getActivity();
							MainActivity mainActivity = (MainActivity) getActivity();
							activity.startActivityForResult(intent, 1002);
						}
					}

				});

		// 专家收藏
		this.view.findViewById(R.id.ll_myfragment_expert_collect)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (online) {
							Intent intent = new Intent(getActivity(),
									ExpertCollectActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("flag", "myFragment");
							FragmentActivity activity = getActivity();
							MainActivity mainActivity = (MainActivity) getActivity();
							activity.startActivityForResult(intent, 1002);
						}
					}
				});
		// 地址管理
		view.findViewById(R.id.my_btn_address_administration)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (online) {
							Intent intent = new Intent(getActivity(),
									AddrListActivity.class);
							// Both extras tell the address list it was opened from this tab's
							// address management entry.
							intent.putExtra("lock", true);// 表明为地址管理menu
							intent.putExtra("flag", "myFragment");// 表明为addrList来源
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("flag", "myFragment");
							FragmentActivity activity = getActivity();
							MainActivity mainActivity = (MainActivity) getActivity();
							activity.startActivityForResult(intent, 1002);
						}
					}
				});
		// 更多
		this.view.findViewById(R.id.my_btn_more)
				.setOnClickListener(new View.OnClickListener() {
					// The More page opens without a login check.
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								MoreActivity.class);
						startActivity(intent);
					}
				});
	}

	/**
	 * [内部广播接受者]
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Runs on the main thread for each matching broadcast and reloads labels, avatar and
		 * counts through initView.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			initView();
		}
	}
	
	// 连续快速点击顶部区域打开测试地址输入框
	private static final long DOUBLE_INTERVAL = 300; // 单击事件间隔
	private long preClickTime = 0; // 上次点击的时间
	/**
	 * Number of consecutive taps on the top area spaced less than DOUBLE_INTERVAL apart.
	 */
	private int count = 0;
	/**
	 * Trace: the first tap only records the time. Each following tap within 300 ms of the previous
	 * one adds one, so taps two to nine raise count to 8. The tenth tap opens the dialog whatever
	 * its delay and resets count. A gap of 300 ms or more before count reaches 8 resets it to 0,
	 * and that tap becomes the new first tap.
	 */
	private void enterTest() {
		view.findViewById(R.id.top_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (count >= 8) {
							openInput();
							count = 0;
						} else {
							long curClickTime = System.currentTimeMillis();
							if ((curClickTime - preClickTime) < DOUBLE_INTERVAL) {
								preClickTime = curClickTime;
								count++;
							} else {
								count = 0;
								preClickTime = curClickTime;
							}
						}
					}
				});
	}
	
	/**
	 * Shows a dialog that cannot be cancelled by back press, titled with the current host and
	 * prefilled with the last saved test address. Confirming switches ClientAction to domain mode
	 * with the entered text and saves that text under "testUrl" for next time; Cancel changes
	 * nothing.
	 */
	private void openInput() {
		final EditText et = new EditText(getActivity());
		et.setText(ShareConfig.getConfigString(this.getActivity(), "testUrl",""));
		new AlertDialog.Builder(getActivity())
				.setTitle("当前地址:\n" + ClientAction.getWebHostName())
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(getView(et))
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String input = et.getText().toString();
								ClientAction.setIsDomain(true);
								ClientAction.setDomain(input);
								ShareConfig.setConfig(MyFragment.this.getActivity(),"testUrl", input);
							}})
				.setNegativeButton("取消", null)
				.setCancelable(false).show();
		}
	
	private View getView(EditText et) {
		TextView tv = new TextView(getActivity());
		tv.setText("http://");
		tv.setTextSize(20);
		
		LinearLayout ll = new LinearLayout(this.getActivity());
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ll.addView(tv);
		ll.addView(et,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		return ll;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// getActivity returns null once the fragment is detached, and unregistering is then
			// skipped. Any exception from unregistering is only printed.
			if(receiver!=null && getActivity()!=null) {
				/*取消广播对象的注册*/
				getActivity().unregisterReceiver(receiver);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
