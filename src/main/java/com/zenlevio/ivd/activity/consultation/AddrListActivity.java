/*
 * Shows the current user's pickup addresses in a swipe list. The list is fetched on a background
 * thread and handed to the UI through a Handler, while a 30-second TIME_OUT message races the
 * result. Swiping a row reveals a delete button; after a pop-window confirmation the delete runs
 * on another thread and, on success, the list is cleared and reloaded. Tapping a row returns that
 * address to the caller. The row's edit button and the add button open AddrEditActivity, whose
 * result is either passed back to the caller or, when flag is "myFragment", triggers a reload.
 */
package com.zenlevio.ivd.activity.consultation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lornenia.net.mode.Response;
import com.lornenia.rms.net.transitory.link.action.base.AddressAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.component.CustomPopWindow;
import com.zenlevio.ivd.component.UtilsAssist;
import com.zenlevio.ivd.component.swipelistview.SwipeMenu;
import com.zenlevio.ivd.component.swipelistview.SwipeMenuCreator;
import com.zenlevio.ivd.component.swipelistview.SwipeMenuItem;
import com.zenlevio.ivd.component.swipelistview.SwipeMenuListView;
import com.zenlevio.ivd.entity.base.Address;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class AddrListActivity extends TopActivity {

	private SwipeMenuListView mListView;
	private MyAdapter mAdapter;
	private View loadingView;
	
	/**
	 * Request code for every AddrEditActivity launch; onActivityResult reacts only to this code
	 * paired with RESULT_OK.
	 */
	private static final int RESULT_EDIT=1000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addr_list);
		initTopbar("取件地址");
		
		// Only a true "lock" extra calls setIsOpenLock; a false or missing extra leaves the
		// inherited setting as it is.
		boolean isOpenLock = getIntent().getBooleanExtra("lock", false);
		if(isOpenLock){
			setIsOpenLock(true);
		}
		
		mListView = (SwipeMenuListView)findViewById(R.id.addr_list);
		
		loadingView = getLayoutInflater().inflate(R.layout.list_loading_view,
				null); // 正在加载的文字显示处理
		// The footer is added before setAdapter, which older ListView versions require for
		// footers; passing false keeps the loading row from being selectable.
		mListView.addFooterView(loadingView, null, false);
		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);
		
		findViewById(R.id.addr_list_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddrListActivity.this, AddrEditActivity.class);
				intent.putExtra("flag", getIntent().getStringExtra("flag"));
				startActivityForResult(intent, RESULT_EDIT);
			}
		});
		
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Each row's menu holds one delete item 60dp wide, so index 0 in onMenuItemClick
				// always means delete.
				int width = UtilsAssist.dip2px(AddrListActivity.this, 60);
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(AddrListActivity.this);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb( 249,
						63, 37)));
				// set item width
				deleteItem.setWidth(width);
				// set a icon
				deleteItem.setIcon(R.drawable.swipemenu_list_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);
		mListView.setCloseInterpolator(new AccelerateDecelerateInterpolator());
		
		// step 2. listener item click event
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The Address is taken straight from the adapter's list because getItem returns
				// null.
				final Address obj = mAdapter.list.get(position);
				switch (index) {
				case 0:
					final CustomPopWindow popWindow = new CustomPopWindow(
								AddrListActivity.this, R.id.body_bg_view, true,
								R.style.PopWindowAnimationFade,0); // 初始化控件
					popWindow.addText("是否删除“" + obj.getName() + "”？",
								0xff999999);
					popWindow.addButtonForGroup1("删除", 0xffff0000,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The pop window is dismissed first so it does not stay on
										// screen over the wait dialog that delete shows.
										popWindow.dismiss();
										delete(obj);
									}
								});
					popWindow.addButtonForGroup2("取消", 0xff0079ff, null);
					popWindow.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});
		
		loadData();
	}
	
	
	/**
	 * Appends to the rows already shown and never clears them, so a caller wanting a fresh list
	 * must call removeAll first.
	 */
	public void loadData() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any real result cancels the pending TIME_OUT, so the timeout toast does not
				// follow a finished load.
				if (msg.what != ThreadState.TIME_OUT) {
					removeMessages(ThreadState.TIME_OUT);
				}
				switch (msg.what) {
				case ThreadState.SUCCESS: // 成功
					mListView.removeFooterView(loadingView);
					@SuppressWarnings("unchecked")
					List<Address> list = (List<Address>) msg.obj;
					// A null list leaves the rows unchanged, but the loading footer is still
					// removed.
					if(list!=null)
						mAdapter.addAll(list);
					break;
				case ThreadState.NET_ERROR: // 网络异常
					mListView.removeFooterView(loadingView);
					showToast("网络异常，请检查网络后重试！");
					break;
				case ThreadState.TIME_OUT:// 后台超时
				case ThreadState.ERROR:      // 操作失败
					mListView.removeFooterView(loadingView);
					showToast("操作失败，请稍后重试！");
					break;
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The timeout is queued before the network call, so it fires 30000 ms (30 s)
					// later unless a result arrives first.
					handler.sendEmptyMessageDelayed(
							ThreadState.TIME_OUT, 30000);
					AddressAction action = new AddressAction();
					String userId = MyApplication.getInstance().getCurrentUserId();
					List<Address> list = action.getList(userId);
					handler.obtainMessage(ThreadState.SUCCESS, list).sendToTarget();
				} catch (ExecutionException e) {
					handler.sendEmptyMessage(ThreadState.NET_ERROR);
					return;
				} catch (Exception e) {
					handler.sendEmptyMessage(ThreadState.ERROR);
				}

			}
		}).start();
	}
	
	/**
	 * Shows a blocking wait dialog, deletes on a background thread with the same 30-second timeout
	 * scheme as loadData, and reloads the whole list on success.
	 */
	public void delete(final Address address) {
		final CustomDialog waitDialog = new CustomDialog(AddrListActivity.this,R.style.MyDialog, R.layout.tip_wait_dialog);
		waitDialog.setText("删除中...");
		waitDialog.show();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every outcome, timeout included, closes the wait dialog.
				waitDialog.dismiss();
				if (msg.what != ThreadState.TIME_OUT) {
					removeMessages(ThreadState.TIME_OUT);
				}
				switch (msg.what) {
				case ThreadState.SUCCESS:
					// Clears the rows, then removes and re-adds the footer so one loading row is
					// shown before loadData appends the fresh list.
					mAdapter.removeAll();
					mListView.setAdapter(mAdapter);
					mListView.removeFooterView(loadingView);
					mListView.addFooterView(loadingView, null, false);
					loadData();
					break;
				case ThreadState.NET_ERROR: // 网络异常
					showToast("网络异常，请检查网络后重试！");
					break;
				case ThreadState.TIME_OUT:// 后台超时
				case ThreadState.ERROR://操作失败
					showToast("操作失败，请稍后重试！");
					break;
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					handler.sendEmptyMessageDelayed(
							ThreadState.TIME_OUT, 30000);
					AddressAction action = new AddressAction();
					Response response = action.delete(address);
					if (response != null) {
						// Success needs both message "success" and code "clientDelete"; any other
						// pair, or a null response, is treated as ERROR.
						if ("success".equals(response.getMessage())&& "clientDelete".equals(response.getCode())) {
							handler.sendEmptyMessage(ThreadState.SUCCESS);
						} else {
							handler.sendEmptyMessage(ThreadState.ERROR);
						}
					} else {
						handler.sendEmptyMessage(ThreadState.ERROR);
					}
				} catch (ExecutionException e) {
					handler.sendEmptyMessage(ThreadState.NET_ERROR);
					return;
				} catch (Exception e) {
					handler.sendEmptyMessage(ThreadState.ERROR);
				}
			}
		}).start();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==RESULT_EDIT && resultCode==RESULT_OK){
			// Any flag other than "myFragment", including no flag, forwards the edit result to
			// this screen's caller and closes it.
			if (! "myFragment".equals(data.getStringExtra("flag"))) {
				setResult(RESULT_OK, data);
				finish();
			} else {
				// Rows are cleared first, since the reload appends to the rows already shown.
				mAdapter.removeAll();
				mListView.addFooterView(loadingView, null, false);
				loadData();
			}
		}
	}
	
	public void showToast(String text){
		Toast.makeText(AddrListActivity.this, text, Toast.LENGTH_SHORT).show();
	}
	

	
	/**
	 * Holds the rows in its own list field; the activity's handlers read that list directly, while
	 * getItem and getItemId return fixed placeholders.
	 */
	public class MyAdapter extends BaseAdapter {
		private Activity context;
		private List<Address> list = new ArrayList<Address>();

		public MyAdapter(Activity context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused.
			View view = context.getLayoutInflater().inflate(R.layout.addr_list_item, null);
			final Address obj = list.get(position);
			// The "addr" extra marks the currently chosen address; a row shows the check mark only
			// when its id equals that address's id.
			Address selectObj = (Address)getIntent().getSerializableExtra("addr");
			if(selectObj!=null && obj.getId().equals(selectObj.getId())){
				view.findViewById(R.id.addr_list_item_check).setVisibility(View.VISIBLE);
			}
			// Name and mobile are joined by four spaces, so name "A" and mobile "123" display as
			// "A    123".
			String name = obj.getName() + "    " + obj.getMobile();
			((TextView)view.findViewById(R.id.addr_list_item_name)).setText(name);
			// Province, city and county are joined with no separator.
			String citys = obj.getProvince() + obj.getCity() + obj.getCounty();
			((TextView)view.findViewById(R.id.addr_list_item_addr)).setText(citys);
			((TextView)view.findViewById(R.id.addr_list_item_detailAddress)).setText(obj.getDetailAddress());
			
			view.findViewById(R.id.addr_list_item_info_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Choosing a row returns the Address under "obj" with flag "addr" and closes
					// this screen.
					Intent data = new Intent();
					data.putExtra("obj", list.get(position));
					data.putExtra("flag", "addr");
					setResult(RESULT_OK, data);
					finish();
				}
			});
			// Editing passes the row's Address and this screen's own "flag" extra on to the
			// editor, under the same request code as adding.
			view.findViewById(R.id.addr_list_item_edit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("obj", list.get(position));
					intent.putExtra("flag", getIntent().getStringExtra("flag"));
					intent.setClass(AddrListActivity.this, AddrEditActivity.class);
					startActivityForResult(intent, RESULT_EDIT);
				}
			});
			return view;
		}

		/**
		 * Appends without removing duplicates, then refreshes the list view.
		 */
		public void addAll(List<Address> list) {
			this.list.addAll(list);
			this.notifyDataSetChanged();
		}

		/**
		 * Empties the rows and refreshes the view; the loading footer is not touched.
		 */
		public void removeAll() {
			list.clear();
			this.notifyDataSetChanged();
		}
	}
}
