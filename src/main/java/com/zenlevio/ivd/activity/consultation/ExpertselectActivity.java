/*
 * Shows a paged list of experts, filtered by region, section and a search text, and lets the user
 * pick one. onCreate builds the list with a loading footer, starts the first load and wires the
 * listeners. Each load runs on its own thread and posts its reply to a main-thread Handler, which
 * appends rows and advances the page. Scrolling to the visible footer loads the next page, a
 * failure swaps the footer for a tap-to-retry view, and a new search clears the list and restarts
 * at page 1. Picking an expert opens the detail screen, and when that returns RESULT_OK this
 * activity finishes with the chosen expert as its result.
 */
package com.zenlevio.ivd.activity.consultation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornenia.net.mode.PageBean;
import com.lornenia.rms.net.transitory.link.action.base.ExpertAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.component.ImageGet;
import com.zenlevio.ivd.component.systembartint.SystemBarTintManager;
import com.zenlevio.ivd.entity.base.Expert;
import com.zenlevio.ivd.fragment.consultation.ExpertListRegionFragment;
import com.zenlevio.ivd.fragment.consultation.ExpertListSectionFragment;
import com.zenlevio.ivd.fragment.consultation.ExpertListSortFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ExpertselectActivity extends FragmentActivity {

	public ListView mListView;
	private View loadingView;
	/**
	 * Holds every loaded expert in list order; since no header is added, a list position is also
	 * an index into it.
	 */
	private MyAdapter mAdapter;

	/** 搜索界面标记 **/
	public static final int REQUEST_SEARCH_CODE = 1000;
	/** 判断搜索条件是否显示 **/
	public static Boolean isShow = false;

	/**
	 * Total match count from the latest page reply; once the adapter holds this many rows the
	 * loading footer is removed.
	 */
	private int resultSize = 0;
	/**
	 * Next page to request, starting at 1; only a successful reply advances it and a new search
	 * resets it to 1.
	 */
	public int page = 1;
	/**
	 * Number of loads started; a reply is used only while its load is still the most recent one.
	 */
	private int loadCount = 0;
	// 每页的最后一个条目在list中的位置
	private int pageLastIndex = 0;

	/**
	 * Filter values sent with every load; they start empty and are public so other code can change
	 * them before calling loadData.
	 */
	public String cityName = "";
	public String sectionName = "";
	public String searchValue = "";

	/**
	 * Created on first use by showSearchConditionsView and then kept, so a fragment's state
	 * survives switching tabs.
	 */
	Fragment expertListRegionFragment = null;
	Fragment expertListSectionFragment = null;
	Fragment expertListSortFragment = null;

	/**
	 * Fragment now shown in the conditions panel, the one switchFragment hides when another tab is
	 * opened.
	 */
	public Fragment mCurrentFragment;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initWindow();

		setContentView(R.layout.expert_select_list);

		mAdapter = new MyAdapter(this);

		// Inflated once and reused: removed when paging ends or fails, and added again by a retry
		// or a new search.
		loadingView = getLayoutInflater().inflate(R.layout.list_loading_view,
				null);

		mListView = (ListView) findViewById(R.id.expert_select_list);

		// Added before setAdapter, which older ListView versions require; passing false makes the
		// footer unselectable, so tapping it never reaches onItemClick.
		mListView.addFooterView(loadingView, null, false);

		mListView.setAdapter(mAdapter);

		loadData();

		listener();
	}

	/**
	 * 沉浸式状态栏方法
	 */
	@SuppressLint("ResourceAsColor")
	public void initWindow() {
		// The translucent status and navigation flags exist only from KitKat on; older versions
		// keep the default bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintColor(0xFF02B7EE);
			tintManager.setStatusBarTintEnabled(true);
		}
	}

	public void loadData() {
		// The page and the conditions are read here, on the main thread, for this load alone. A
		// newer load makes the replies of this one stale, and they are dropped.
		final int loadNo = ++loadCount;
		final int loadPage = page;
		final String loadCity = cityName, loadSection = sectionName, loadSearch = searchValue;
		// A Handler built without a Looper uses the calling thread's; every caller of loadData
		// runs on the main thread, so replies are handled on the UI thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (loadNo != loadCount)
					return;
				// A real reply cancels the pending timeout so that it cannot later replace the
				// footer with a retry view.
				if (msg.what != ThreadState.TIME_OUT)
					this.removeMessages(ThreadState.TIME_OUT);
				switch (msg.what) {

				case ThreadState.SUCCESS:
					PageBean<Expert> pageBean = (PageBean<Expert>) msg.obj;
					if (pageBean != null) {
						// Only a page that arrived moves paging on; a failed one is loaded again.
						page = loadPage + 1;
						resultSize = pageBean.getResultSize();
						for (Expert obj : pageBean.getContent()) {
							mAdapter.add(obj);
						}
						// Example: with resultSize 25, replies adding 10, 10 and 5 rows bring the
						// count to 25, so the footer goes and scrolling stops loading.
						if (resultSize == 0) {
							Toast.makeText(ExpertselectActivity.this,
											"未找到符合条件的专家！", Toast.LENGTH_SHORT).show();
						} else if (mAdapter.getCount() >= resultSize) {
							mListView.removeFooterView(loadingView);
						}
					} else {
						// A null page ends paging: without the footer, the scroll check never
						// matches again.
						mListView.removeFooterView(loadingView);
						Toast.makeText(ExpertselectActivity.this, "未找到符合条件的专家！",
								Toast.LENGTH_SHORT).show();
					}
					break;

				case ThreadState.NET_ERROR:
					createTipsTextView("网络异常，请点击重试！");
					break;
				case ThreadState.ERROR:
					createTipsTextView("加载失败，请点击重试！");
					break;
				// Reached when no reply came within 30 seconds; the thread may still deliver one
				// later.
				case ThreadState.TIME_OUT:
					createTipsTextView("网络异常，请点击重试！");
					break;
				}
			}
		};
		Runnable mRunnable = new Runnable() {

			public void run() {
				ExpertAction action = new ExpertAction();
				try {
					// Posted before the blocking request so the timeout runs even if the call
					// hangs.
					handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 30000);
					// The request uses the page and conditions read when the load began; the page
					// field moves on only when the page arrives.
					PageBean<Expert> pageBean = action.getPageBean(loadCity,//0.地区
							loadSection,//1.科室
							loadSearch, loadPage);//2.查询内容3.页码
					handler.obtainMessage(ThreadState.SUCCESS, pageBean).sendToTarget();
				} catch (ExecutionException e) {
					// An ExecutionException is reported as a network failure; any other exception
					// gets the generic failure text.
					handler.sendEmptyMessage(ThreadState.NET_ERROR);
				} catch (Exception e) {
					handler.sendEmptyMessage(ThreadState.ERROR);
				}
			}
		};
		new Thread(mRunnable).start();
	}

	/**
	 * 更改地区搜索选项名称
	 */
	public void setRegionText(String text) {
		((TextView) findViewById(R.id.expert_selelct_list_region_search))
				.setText(text);
	}

	/**
	 * 更改科室搜索选项名称
	 */
	public void setSectionText(String text) {
		((TextView) findViewById(R.id.expert_selelct_list_section_search))
				.setText(text);
	}

	/**
	 * All three tabs go through showView with the id of their own arrow icon; the dim overlay
	 * behind the panel only closes it.
	 */
	public void listener() {
		findViewById(R.id.expert_selelct_list_region_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showView(v, R.id.expert_selelct_list_region_iamge);
					}
		});
		findViewById(R.id.expert_selelct_list_section_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showView(v, R.id.expert_selelct_list_section_image);
					}
		});
		findViewById(R.id.expert_selelct_list_sort_layout).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showView(v, R.id.expert_selelct_list_sort_iamge);
							}
				});
		findViewById(R.id.expert_select_list_search_conditions_view).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								hideSearchConditions();
							}
				});
		mListView.setOnScrollListener(new ListViewOnScrollListener());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				if (findViewById(R.id.expert_select_list_search_conditions)
						.getVisibility() == View.VISIBLE) {
					hideSearchConditions();
				}
				// The caller's intentId is passed on unchanged to the detail screen.
				int intentId = getIntent().getIntExtra("intentId", 0);
				Intent intent = new Intent(ExpertselectActivity.this,ExpertsDetailsActivity.class);
				intent.putExtra("intentId", intentId);
				intent.putExtra("flag", "");
				// Position indexes the adapter directly, which holds because the only other row,
				// the footer, is not clickable.
				intent.putExtra("expert", mAdapter.list.get(position));
				// The result is set before the detail screen opens; when that screen returns
				// RESULT_OK, onActivityResult finishes this activity and the caller receives this
				// intent with the expert.
				setResult(RESULT_OK, intent);
				startActivityForResult(intent, 1001);
			}
		});
		findViewById(R.id.expert_selelct_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (findViewById(R.id.expert_select_list_search_conditions)
						.getVisibility() == View.VISIBLE) {
					hideSearchConditions();
				}
				Intent intent = new Intent(ExpertselectActivity.this,ExpertSelectSearchActivity.class);
				// Sends the current search text to the search screen; its reply arrives in
				// onActivityResult with REQUEST_SEARCH_CODE.
				intent.putExtra("searchValue", searchValue);
				startActivityForResult(intent, REQUEST_SEARCH_CODE);
			}
		});
		findViewById(R.id.top_back_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 *
	 * @param v
	 *            点击菜单
	 * @param ids
	 *            对应点击菜单的箭头ID
	 */
	public void showView(final View v,final int ids) {
		// While the panel is open, a tap on any tab only closes it, even a tab other than the one
		// that opened it.
		if (findViewById(R.id.expert_select_list_search_conditions).getVisibility() == View.VISIBLE) {
			hideSearchConditions();
		} else {
			isShow = true;
			// The fragment is switched at once, but the panel, overlay and up arrow appear only
			// after a 200 ms delay.
			showSearchConditionsView(v.getId());
			new Handler().postDelayed(new Runnable() {
				public void run() {
					findViewById(R.id.expert_select_list_search_conditions).setVisibility(
							View.VISIBLE);
					findViewById(R.id.expert_select_list_search_conditions_view).setVisibility(
							View.VISIBLE);
					findViewById(ids).setBackgroundResource(R.drawable.black_arrow_up);

				}
			}, 200);
		}
	}


	/**
	 * The footer is removed and added again so it is present after clearing even if the last page
	 * had removed it.
	 */
	public void removeAll() {
		mListView.removeFooterView(loadingView);
		mAdapter.removeAll();
		mListView.addFooterView(loadingView, null, false);

	}

	/**
	 * 隐藏搜索条件视图
	 */
	public void hideSearchConditions() {
		// isShow is static, so every instance of this activity shares the one flag.
		isShow = false;
		findViewById(R.id.expert_select_list_search_conditions).setVisibility(View.GONE);
		findViewById(R.id.expert_select_list_search_conditions_view).setVisibility(View.GONE);
		findViewById(R.id.expert_selelct_list_region_iamge).setBackgroundResource(
				R.drawable.black_arrow_down);
		findViewById(R.id.expert_selelct_list_section_image).setBackgroundResource(
				R.drawable.black_arrow_down);
		findViewById(R.id.expert_selelct_list_sort_iamge).setBackgroundResource(
				R.drawable.black_arrow_down);
	}

	/**
	 * 根据不同的ID显示不同的视图
	 * @param ids
	 */
	public void showSearchConditionsView(int ids) {
		WindowManager wm = this.getWindowManager();
		// Panel height is a share of the display height: on a 1920-pixel display the region panel
		// gets 960 pixels and the section panel 768.
		int height = wm.getDefaultDisplay().getHeight();
		RelativeLayout.LayoutParams params;
		FrameLayout layout = (FrameLayout) findViewById(R.id.expert_select_list_search_conditions);
		switch (ids) {
		case R.id.expert_selelct_list_region_layout:
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (height * 0.5));
			layout.setLayoutParams(params);
			if (expertListRegionFragment == null) {
				expertListRegionFragment = new ExpertListRegionFragment();
			}
			switchFragment(mCurrentFragment, expertListRegionFragment,
					"ExpertListRegionFragment");
			mCurrentFragment = expertListRegionFragment;
			break;
		case R.id.expert_selelct_list_section_layout:
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (height * 0.4));
			layout.setLayoutParams(params);
			if (expertListSectionFragment == null) {
				expertListSectionFragment = new ExpertListSectionFragment();
			}
			switchFragment(mCurrentFragment, expertListSectionFragment,
					"ExpertListSectionFragment");
			mCurrentFragment = expertListSectionFragment;
			break;
		case R.id.expert_selelct_list_sort_layout:
			// The sort panel keeps whatever layout params the panel already has.
			if (expertListSortFragment == null) {
				expertListSortFragment = new ExpertListSortFragment();
			}
			switchFragment(mCurrentFragment, expertListSortFragment,
					"ExpertListSortFragment");
			mCurrentFragment = expertListSortFragment;
			break;
		}
	}

	/**
	 * With no current fragment the target is simply added; otherwise the current one is hidden and
	 * the target is added the first time or shown again later, and choosing the current fragment
	 * changes nothing.
	 */
	public void switchFragment(Fragment from, Fragment to, String toTag) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		if (from == null) {
			transaction.add(R.id.expert_select_list_search_conditions, to,
					toTag);
		} else if (from != to) {
			if (!to.isAdded()) {
				transaction.hide(from)
						.add(R.id.expert_select_list_search_conditions, to,
								toTag);
			} else {
				transaction.hide(from).show(to);
			}
		}
		// Allows committing after the activity state is saved, at the cost of losing this change
		// if that state is restored.
		transaction.commitAllowingStateLoss();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SEARCH_CODE && resultCode == RESULT_OK) {
			// A confirmed search replaces the text, clears rows and footer like removeAll, and
			// reloads from page 1.
			searchValue = data.getStringExtra("searchValue");
			((TextView)findViewById(R.id.expert_selelct_search)).setText(searchValue);
			mListView.removeFooterView(loadingView);
			mAdapter.removeAll();
			mListView.addFooterView(loadingView, null, false);
			page = 1;
			// loadData bumps loadCount, so any reply still arriving for the previous search is
			// dropped.
			loadData();
		}else if(requestCode == 1001 && resultCode == RESULT_OK){
			// The detail screen's confirmation closes this list too, handing the result set in
			// onItemClick back to this activity's caller.
			finish();
		}
	}

	/**
	 * A fresh retry view is inflated for each failure; tapping it restores the loading footer and
	 * loads the same page again, since a failure leaves page unchanged.
	 */
	private void createTipsTextView(String text) {
		mListView.removeFooterView(loadingView);
		final View reloadView = getLayoutInflater().inflate(
				R.layout.list_reloading_view, null);
		final TextView tv = (TextView) reloadView
				.findViewById(R.id.list_reload_text);
		tv.setText(text);
		mListView.addFooterView(reloadView, null, false);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListView.removeFooterView(reloadView);
				mListView.addFooterView(loadingView, null, false);
				loadData();
			}
		});
	}
	class MyAdapter extends BaseAdapter {
		private List<Expert> list = new ArrayList<Expert>();
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			FrameLayout view = (FrameLayout) layoutInflater.inflate(
					R.layout.expert_list_item, null);
			Expert obj = list.get(position);

			((TextView) view.findViewById(R.id.expert_list_item_name)).setText(obj.getName());
			((TextView) view.findViewById(R.id.expert_list_item_qualification)).setText(obj.getQualification()!=null ? obj.getQualification().getName() : "");
			TextView allowance = ((TextView) view.findViewById(R.id.expert_list_item_allowance));
			// Calling equals on the literal keeps a null allowance from throwing; only the exact
			// value "yes" shows the label.
			if("yes".equals(obj.getAllowance())){
				allowance.setVisibility(View.VISIBLE);
				allowance.setText("国务院津贴");
			}else{
				allowance.setVisibility(View.GONE);
			}
			((TextView) view.findViewById(R.id.expert_list_item_duty)).setText(obj.getDuty()!=null ? obj.getDuty().getName() : "");
			((TextView) view.findViewById(R.id.expert_list_item_organ)).setText(obj.getOrgan()!=null ? obj.getOrgan().getRouteName() : "");
			((TextView) view.findViewById(R.id.expert_list_item_professionalSkill)).setText(obj.getProfessionalSkill());
			// An empty consultation count is shown as a dash.
			if("".equals(obj.getConCount())){
				((TextView) view.findViewById(R.id.expert_list_item_conCount)).setText("会诊量：-");
			}else{
				((TextView) view.findViewById(R.id.expert_list_item_conCount)).setText("会诊量："+obj.getConCount());
			}
			final ImageView iv = (ImageView) view.findViewById(R.id.expert_list_item_photo);

			// A non-null return is shown at once; the listener sets the photo whenever ImageGet
			// calls it back.
			Bitmap bitmap = ImageGet.getInstance().getImage(
					obj.getId() + "", "PersonAction",
					new Point(100, 100),
					new ImageGet.OnImageGetListener() {
						public void onImageGet(Bitmap photo, String fname) {
							iv.setImageBitmap(photo);
						}
					});

			if (bitmap != null) {
				iv.setImageBitmap(bitmap);
			}
			return view;
		}

		public void add(Expert obj) {
			list.add(obj);
			notifyDataSetChanged();
		}

		public void remove(int index) {
			// Only indexes above 0 are removed; 0 and negative indexes leave the list unchanged.
			if (index > 0) {
				list.remove(index);
				notifyDataSetChanged();
			}
		}

		public void removeAll() {
			list.clear();
			notifyDataSetChanged();
		}
	}

	class ListViewOnScrollListener implements AbsListView.OnScrollListener {

		public ListViewOnScrollListener() {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads only when scrolling stops with the footer as the last visible row, so a
			// removed footer ends paging.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& mAdapter.getCount() == pageLastIndex) {
				loadData();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			// Index of the last visible row, footer included: with 10 experts the footer sits at
			// 10, and first 3 plus 8 visible gives 3 + 8 - 1 = 10, which equals getCount and
			// starts a load.
			pageLastIndex = firstVisibleItem + visibleItemCount - 1;
		}

	}
}
