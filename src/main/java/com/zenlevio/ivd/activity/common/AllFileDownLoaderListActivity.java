/*
 * Shows a two-tab pager of file lists, "病历文档" and "医学影像", that first waits for
 * FileServerAddrConfig to report a file-server address behind a non-cancelable wait dialog; a
 * timeout or failure toasts and closes the screen. The pages, tabs and toolbar are built only once
 * that callback continues. The inner adapter keeps parallel fragment and title lists and forwards
 * toolbar actions (select all, download, pause, delete, start) to whichever FileListFragment is
 * showing. A select mode slides in extra bars and locks paging, and back leaves that mode before
 * leaving the screen. Ten rapid title-bar taps add a hidden DICOM tab.
 */
package com.zenlevio.ivd.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.lornenia.net.mode.room.User;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.activity.chatting.common.utils.ToastUtil;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.component.CustomViewPager;
import com.zenlevio.ivd.component.viewpagerindicator.TabPageIndicator;
import com.zenlevio.ivd.entity.reservation.TeleConsultation;

import java.util.ArrayList;
import java.util.List;

public class AllFileDownLoaderListActivity extends TopActivity {
	
	/**
	 * Null until continueOnCreate runs, so code that can run before the server address arrives
	 * must check it.
	 */
	private ListViewPagerAdapter mAdapter;
	private TabPageIndicator mIndicator;
	private CustomViewPager mViewPager;
	/**
	 * Reset to 0 whenever a tap comes 300 ms or more after the previous one, and again once the
	 * DICOM tab has been added.
	 */
	private int count = 0; //连续点击标题栏次数
	private long preClickTime = 0; // 上一次点击标题栏的时间system time
	/**
	 * True while the select bars are showing; onBackPressed reads it to decide between leaving
	 * select mode and closing.
	 */
	private boolean mIsSelect;
	
	/**
	 * Static, so it is shared by every instance and keeps the last launch's value;
	 * continueOnCreate sets it from the "isConsutation" extra.
	 */
	public static boolean IS_CONSUTATION = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.component_allfiles_downloader_list_activity);
		//连续快速点击标题栏时加入DICOM页
		enterTest();
		// Not cancelable, so the user waits until one of the config callbacks dismisses it and
		// continues or closes.
		final CustomDialog dialog = new CustomDialog(this, R.style.MyDialog, R.layout.tip_wait_dialog);
		dialog.setCancelable(false);
		dialog.setText("加载中...");
		FileServerAddrConfig.getInstance().initFileServerAdd(new FileServerAddrConfig.FileServerAddrConfigCallback() {
			
			@Override
			public void timeOut() {
				if (dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				ToastUtil.showMessage("获取文件服务器地址超时!");
				finish();
			}
			
			@Override
			public void started() {
				dialog.show();
			}
			
			// initiallzed and finished both dismiss the dialog and build the pages; finished
			// checks isShowing first because started may not have shown it.
			@Override
			public void initiallzed() {
				dialog.dismiss();
				continueOnCreate();
			}
			
			@Override
			public void finished() {
				if (dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				continueOnCreate();
			}
			
			@Override
			public void failure() {
				if (dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				ToastUtil.showMessage("获取文件服务器地址失败!");
				finish();
			}
		});
	}
	
	private void continueOnCreate() {
		// Must be read before initView, which uses it to decide whether btn_start is wired or
		// hidden.
		IS_CONSUTATION = getIntent().getBooleanExtra("isConsutation", false);
		mAdapter = new ListViewPagerAdapter(this.getSupportFragmentManager());
		mViewPager = (CustomViewPager)findViewById(R.id.vp_list);
		// A limit of 2 keeps both neighbours of the current page alive, so the two file tabs and
		// the optional DICOM tab are not torn down when swiping.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(mAdapter);
		
		mIndicator = (TabPageIndicator)findViewById(R.id.vp_indicator);
		mIndicator.setViewPager(mViewPager);
		
		initView();
		
		// Both tabs use the same FileListFragment class and differ only by the "position" argument
		// (0 or 1); holdId and Module come from the launching intent.
		for( int  i = 0; i < 2; i++ ){
			Fragment fragment = null;
			String title = null;
			if( i == 0 ){
				fragment = new FileListFragment();
				title = "病历文档";
			}else{
				fragment = new FileListFragment();
				title = "医学影像";
			}
			Bundle args = new Bundle();
			args.putInt("position", i);
			args.putString("holdId", getIntent().getStringExtra("holdId"));
			args.putString("Module", getIntent().getStringExtra("Module"));
			fragment.setArguments(args);
			mAdapter.addItem(fragment, title);
		}
		
		// Both the adapter and the indicator must be notified, or the tabs would not show the
		// pages just added.
		mAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();
	}
	
	public void addPageChangeListener() {
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Paging by swipe is disabled while page 1 is showing and enabled again on any
				// other page.
				if (position == 1) {
					mViewPager.setNoScroll(true);
				}else {
					mViewPager.setNoScroll(false);
				}
					
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	/**
	 * 切换为选择模式
	 */
	public void SwitchSelectMode() {
		// Both bars are found again by id on each call, so no view fields need to stay in sync.
		RelativeLayout selectMunuTitleBar = (RelativeLayout) findViewById(R.id.selecte_menu_titlebar);
		RelativeLayout selectMunuBottomBar = (RelativeLayout) findViewById(R.id.selecte_menu_bottombar);

		
		// TranslateAnimation takes pixel deltas (fromX, toX, fromY, toY): the title bar slides
		// down from 100 px above its place over 200 ms, and the bottom bar rises from 100 px
		// below.
		TranslateAnimation mshowAction = new TranslateAnimation(0.1f,0.1f,-100f,0.1f);
		mshowAction.setDuration(200);
		selectMunuTitleBar.startAnimation(mshowAction);
		selectMunuTitleBar.setVisibility(View.VISIBLE);
		
		mshowAction = new TranslateAnimation(0.1f,0.1f,100f,0.1f);
		mshowAction.setDuration(200);
		selectMunuBottomBar.startAnimation(mshowAction);
		selectMunuBottomBar.setVisibility(View.VISIBLE);
		
		
		// Hiding the tabs and locking the pager keeps selection actions tied to the page that was
		// current when select mode began.
		findViewById(R.id.vp_indicator).setVisibility(View.GONE);
		
		CustomViewPager mViewPager = (CustomViewPager) findViewById(R.id.vp_list);
		mViewPager.setNoScroll(true);
		mIsSelect = true;
	}

	private void initView() {
		 
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		CheckBox selectAll = (CheckBox)findViewById(R.id.select_all);
		selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Affects only the current page's fragment; the other page keeps its own selection
				// state.
				mAdapter.selectOrUnselect(isChecked);
			}
		});
		
		
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RelativeLayout selectMunuTitleBar = (RelativeLayout) findViewById(R.id.selecte_menu_titlebar);
				RelativeLayout selectMunuBottomBar = (RelativeLayout) findViewById(R.id.selecte_menu_bottombar);
				// Mirror of SwitchSelectMode's entry: each bar slides 100 px out over 100 ms and
				// is then hidden, and the tabs and swiping come back.
				TranslateAnimation mhiddenAction = new TranslateAnimation(0.1f,0.1f,0.1f,-100f);
				mhiddenAction.setDuration(100);
				selectMunuTitleBar.startAnimation(mhiddenAction);
				selectMunuTitleBar.setVisibility(View.GONE);
				
				mhiddenAction = new TranslateAnimation(0.1f,0.1f,0.1f,100f);
				mhiddenAction.setDuration(100);
				selectMunuBottomBar.startAnimation(mhiddenAction);
				selectMunuBottomBar.setVisibility(View.GONE);
				
				findViewById(R.id.vp_indicator).setVisibility(View.VISIBLE);
				
				CustomViewPager mViewPager = (CustomViewPager) findViewById(R.id.vp_list);
				mViewPager.setNoScroll(false);
				
				
				// Cancelling changes only the current page's fragment, the same one the select
				// actions used.
				mAdapter.cancelSelectMode();
				
				
				mIsSelect = false;
			}
			
		});
		
		findViewById(R.id.menu_download_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAdapter.downLoadSelect();
			}
		});
		
		findViewById(R.id.menu_pause_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAdapter.pauseSelect();
			}
		});
		
		findViewById(R.id.menu_delete_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAdapter.deleteSelect();
			}
		});
		
		// btn_start is wired only when launched through the overload that passes a user; otherwise
		// it is removed from the layout.
		if (IS_CONSUTATION) {
			findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAdapter.start();
				}
			});
			
		}else {
			findViewById(R.id.btn_start).setVisibility(View.GONE);
		}

	}
	
	/**
	 * 上传文件（标题栏按钮）：FileUploadListActivity 读同样的 holdId、Module
	 */
	public void upload(View view) {
		// putExtras copies the whole extras bundle, so isConsutation and user are passed along as
		// well.
		startActivity(new Intent(this, FileUploadListActivity.class).putExtras(getIntent()));
	}

	@Override
	protected void onDestroy() {
		if (mAdapter != null) {
			// mAdapter is null when the lookup timed out or failed before continueOnCreate ran.
			mAdapter.backPauseAll();  //还原暂停的Item状态
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		if (mIsSelect) {
			// Reuses the cancel button's handler, so leaving select mode by back or by the button
			// follows one path.
			findViewById(R.id.cancel).performClick();
		}else {
			super.onBackPressed();
		}
	}
	
	class ListViewPagerAdapter extends FragmentPagerAdapter {
		
		/**
		 * Index i in list and titles describes page i; both addItem overloads insert into the two
		 * lists together to keep them aligned.
		 */
		private List<Fragment>  list = new ArrayList<Fragment>();
		private  List<String>  titles = new ArrayList<String>();
		

		public ListViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		public void addItem(Fragment f, String title) {
			list.add(f);
			titles.add(title);
		}
		
		public void addItem(int location, Fragment f, String title) {
			list.add(location, f);
			titles.add(location, title);
		}
		
		public void refersh() {
			for (Fragment item : list) {
				if (item instanceof FileListFragment) {
				}
			}
		}
		
		public void backPauseAll() {  //还原暂停的Item状态
			for (Fragment item : list) {
				if (item instanceof FileListFragment) {
					((FileListFragment)item).backPauseAll();
				}
			}
		}
		
		public void cancelSelectMode() {
			FileListFragment f = getCurrentFileListFragment();
			if (f != null)
				f.cancelSelectMode();
		}
		
		public void selectOrUnselect(boolean isChecked) {
			FileListFragment f = getCurrentFileListFragment();
			if (f != null)
				f.selectOrUnselect(isChecked);
		}
				
		public void downLoadSelect() {
			FileListFragment f = getCurrentFileListFragment();
			if (f != null)
				f.downLoadSelect();
		}
		
		public void deleteSelect() {
			FileListFragment f = getCurrentFileListFragment();
			if (f != null)
				f.deleteSelect();
		}
		
		public void pauseSelect() {
			FileListFragment f = getCurrentFileListFragment();
			if (f != null)
				f.pauseSelect();
		}
		
		public void start() {
			FileListFragment f = getCurrentFileListFragment();
			if (f != null)
				f.start();
		}
		
		private FileListFragment getCurrentFileListFragment() {
			
			// Pages map one to one onto list indices, so the pager's current item picks the
			// fragment; the DICOM page yields null, and every forwarding method then does nothing.
			Fragment f = list.get(mViewPager.getCurrentItem());
			if (f instanceof FileListFragment) {
				f = (FileListFragment)f;
			}else {
				f = null;
			}
			
			return (FileListFragment) f;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
            // Because titles and list grow together, the modulo leaves any valid position
            // unchanged, for example 2 % 3 = 2.
            return titles.get(position % list.size()).toUpperCase();
        }

		@Override
		public int getCount() {
			return titles.size();
		}
	}
	
	/**
	 * The teleConsultation argument is not put on the intent; only module, holdId, the user and
	 * the consultation flag are sent.
	 */
	private static final void openSelf(Context context, String module, String holdId, User teacherUser, TeleConsultation teleConsultation, boolean isConsutation) {
		Intent intent = new Intent(context, AllFileDownLoaderListActivity.class);
		intent.putExtra("Module", module);  //fileList使用
		intent.putExtra("holdId", holdId);
		intent.putExtra("user", teacherUser);
		intent.putExtra("isConsutation", isConsutation);
		context.startActivity(intent);
	}
	
	public static final void openSelf(Context context, String module, String holdId, User teacherUser,
			TeleConsultation teleConsultation) {
		// The overload with a user always opens with isConsutation true, and the one below passes
		// a null user with false.
		openSelf(context, module, holdId, teacherUser, teleConsultation, true);
	}
	
	public static final void openSelf(Context context, String module, String holdId, TeleConsultation teleConsultation) {
		openSelf(context, module, holdId, null, teleConsultation, false);
	}

	private void enterTest() {
		// 进入test
		findViewById(R.id.titlebar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tracing from an idle state: tap 1 sees a large gap and sets count to 0, taps 2
				// to 9 each arrive within 300 ms and raise it to 8, and tap 10 adds the page. Any
				// slow tap starts the count over.
				if (count >= 8) {
					// With the page count capped at 2, the DICOM tab can be added at most once;
					// the listener is also removed from the title bar.
					if (mAdapter.getCount() <= 2) {
						v.setOnClickListener(null);
						Fragment fragment = new DicomFragment();
						String title = "  DICOM  ";
						Bundle args = new Bundle();
						// Position 2 matches the index the new page gets when it is appended after
						// the two file tabs.
						args.putInt("position", 2);
						args.putString("holdId", getIntent().getStringExtra("holdId"));
						args.putString("Module", getIntent().getStringExtra("Module"));
						fragment.setArguments(args);
						mAdapter.addItem(fragment, title);
						mAdapter.notifyDataSetChanged();
						mIndicator.notifyDataSetChanged();
					}
					count = 0;
				} else {
					long curClickTime = System.currentTimeMillis();
					if (curClickTime - preClickTime < 300) {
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
}
