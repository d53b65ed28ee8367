/*
 * Lists the upload records fetched for the current user, with the holdId and Module taken from the
 * launching Intent, and lets the user start, pause and delete each upload, plus a long-press
 * selection mode for batch upload and delete. RefreshListDataAsyncTask fetches BigFile records off
 * the main thread and builds one ViewHolder per record. ListViewAdapter keeps those holders and
 * re-attaches each holder's own views to a freshly inflated row. Each ViewHolder owns its upload
 * thread, run on a shared two-thread pool, and a Handler through which that thread reports
 * progress, completion and failure. Selection mode is tracked by mIsSelect and swaps the list's
 * click handlers until the cancel button restores them.
 */
package com.zenlevio.ivd.activity.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornenia.net.mode.Response;
import com.lornenia.rms.net.transitory.link.action.base.BigFileAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.asynctask.UploadConfigureAsyncTask;
import com.zenlevio.ivd.component.CircleImageView;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.component.NativeImageLoader;
import com.zenlevio.ivd.component.NativeImageLoader.NativeImageCallBack;
import com.zenlevio.ivd.component.NumberProgressBar;
import com.zenlevio.ivd.component.systembartint.SystemBarTintManager;
import com.zenlevio.ivd.entity.base.BigFile;
import com.zenlevio.ivd.thread.FileUploadThread;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import com.zenlevio.ivd.android.ThreadState;

/**
 * 上传文件列表
 */
public class FileUploadListActivity extends ListActivity implements
		OnItemLongClickListener, OnItemClickListener {
	/**
	 * Holds the ViewHolders for the rows; it is created in onCreate before refreshListData, whose
	 * task fills it on success.
	 */
	private ListViewAdapter mAdapter;
	/**
	 * True while selection mode is active: onItemLongClick sets it and the cancel button clears
	 * it. The handler and initData check it so that a finished row does not show its delete button
	 * over the selection checkbox.
	 */
	private boolean mIsSelect;
	/**
	 * Request code sent with the file chooser and matched again in onActivityResult.
	 */
	private final int REQUEST_CODE_CHOOSE_FILE = 1000;
	/**
	 * Shared by every row's handler: it is assigned on the first ERROR message, and it is checked
	 * for null before any later error toast is made.
	 */
	private Toast toast = null;
	/** 线程池，用于管理和执行上传线程 */
	private ExecutorService mThreadPool = Executors.newFixedThreadPool(2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWindow();
		setContentView(R.layout.component_files_uploader_list_activity);
		initListener();
		mAdapter = new ListViewAdapter(this);
		setListAdapter(mAdapter);
		// Loads asynchronously, so the adapter stays empty until the task's onPostExecute fills
		// it.
		refreshListData();
	}

	/**
	 * 初始化窗口属性
	 */
	@SuppressLint("ResourceAsColor")
	public void initWindow() {
		// Translucent status and navigation bars need API 19 (KitKat); on older versions the
		// window is left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			// The manager paints a tinted view behind the now translucent status bar; the color is
			// ARGB with full alpha.
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintColor(0xff02b7ee);
			tintManager.setStatusBarTintEnabled(true);
		}
	}

	/** 初始化监听器 */
	private void initListener() {
		// 返回按钮初始化事件
		findViewById(R.id.imageBtn_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes the activity directly, even in selection mode, unlike the back
						// key handled in onBackPressed.
						FileUploadListActivity.this.finish();
					}
				});

		// 绑定子列表的选择事件
		getListView().setOnItemLongClickListener(this);
		// A long press enters selection mode; the plain click listener does nothing until
		// selection mode replaces it with a checkbox toggle.
		getListView().setOnItemClickListener(this);

		// 初始化全选CheckBox的选中事件
		CheckBox selectAll = (CheckBox) findViewById(R.id.cb_select_all);
		// Checking each row's box also fires that row's own listener, which recounts; the final
		// showSelectCount still updates the title when the list is empty and no row listener runs.
		selectAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				for (ViewHolder item : mAdapter.holders) {
					item.checkBox.setChecked(isChecked);
				}
				mAdapter.showSelectCount();
			}
		});

		// 选择模式中的取消按钮的点击事件
		findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						RelativeLayout selectMunuTitleBar = (RelativeLayout) findViewById(R.id.relative_selecte_menu_titlebar);
						RelativeLayout selectMunuBottomBar = (RelativeLayout) findViewById(R.id.relative_selecte_menu_bottombar);
						// TranslateAnimation takes fromX, toX, fromY, toY in pixels: the title bar
						// moves from its place to 100 px above over 100 ms, and the bottom bar
						// below moves 100 px down.
						TranslateAnimation titleBarAnimation = new TranslateAnimation(
								0.1f, 0.1f, 0.1f, -100f);
						// 动画效果为100ms
						titleBarAnimation.setDuration(100);
						selectMunuTitleBar.startAnimation(titleBarAnimation);
						selectMunuTitleBar.setVisibility(View.GONE);

						TranslateAnimation bottomBarAnimation = new TranslateAnimation(
								0.1f, 0.1f, 0.1f, 100f);
						bottomBarAnimation.setDuration(100);
						selectMunuBottomBar
								.startAnimation(bottomBarAnimation);
						selectMunuBottomBar.setVisibility(View.GONE);
						// 所有条目退出选择模式并取消选中
						for (ViewHolder item : mAdapter.holders) {
							// changeSelectMode(false) hides each checkbox and brings back the
							// start, pause or delete button that matches the row's state.
							item.changeSelectMode(false);
						}
						CheckBox cb = (CheckBox) findViewById(R.id.cb_select_all);
						// Unchecking the select-all box fires its listener, which unchecks every
						// row. When it is already unchecked, setChecked(false) fires nothing, so
						// the rows are unchecked one by one instead.
						if (cb.isChecked()) {
							cb.setChecked(false);
						} else {
							for (ViewHolder item : mAdapter.holders) {
								item.checkBox.setChecked(false);
							}
						}
						mIsSelect = false;

						// 恢复子列表的选择事件
						getListView()
								.setOnItemClickListener(
										FileUploadListActivity.this);
						// Makes the activity both listeners again, replacing the checkbox-toggle
						// click listener and re-enabling the long press, which selection mode had
						// set to null.
						getListView().setOnItemLongClickListener(
								FileUploadListActivity.this);
					}
				});
	}

	@Override
	protected void onDestroy() {
		// After super.onDestroy, every row still transmitting is paused by clicking its pause
		// button, so its upload thread gets pause(); waiting, failed and finished rows are left
		// alone.
		super.onDestroy();
		// 暂停所有正在上传的文件
		mAdapter.pauseAll();
	}

	/** 捕获用户点击返回键的处理事件 */
	@Override
	public void onBackPressed() {
		// In selection mode the back key acts like the cancel button and the activity stays open.
		if (mIsSelect) {
			// 当前在选择模式下则应退出选择模式
			findViewById(R.id.btn_cancel).performClick();
		} else {
			// 不在选择模式下则直接退出页面
			super.onBackPressed();
		}
	}

	/**
	 * 选择要上传的文件
	 * 
	 * @param view
	 */
	public void chooseFile(View view) {
		// The chooser is started for a result; onActivityResult receives the chosen paths under
		// REQUEST_CODE_CHOOSE_FILE.
		Intent intent = new Intent(FileUploadListActivity.this,
				ChooseFileListActivity.class);
		String[] suffixes = { "dcm", "jpeg", "jpg", "gif", "bmp", "png" };
		startActivityForResult(intent, REQUEST_CODE_CHOOSE_FILE);
	}

	/**
	 * 刷新列表数据
	 */
	public void refreshListData() {
		// Each call builds a new task, and that task shows its own blocking wait dialog from its
		// constructor, so this must be called on the main thread.
		RefreshListDataAsyncTask asyncTask = new RefreshListDataAsyncTask(this);
		asyncTask.execute();
	}

	/** 适配器 */
	class ListViewAdapter extends BaseAdapter {
		Context context;
		/**
		 * The activity also reads and iterates this list directly (select-all, cancel, pauseAll,
		 * onPostExecute), not only through the adapter's methods.
		 */
		private List<ViewHolder> holders;

		public ListViewAdapter(Context context) {
			this.context = context;
			holders = new ArrayList<ViewHolder>();
		}

		@Override
		public int getCount() {
			return holders.size();
		}

		@Override
		public Object getItem(int position) {
			return holders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = holders.get(position);
			// A new row is inflated on every call and convertView is not reused. The lasting
			// controls live in the ViewHolder, so a row's progress and buttons survive scrolling.
			RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(
					R.layout.component_files_download_list_item, null);
			// 获得布局的各个容器,这些容器将要装子控件
			FrameLayout layoutFileImage = (FrameLayout) view
					.findViewById(R.id.framelayout_file_image);
			FrameLayout layoutRightBtn = (FrameLayout) view
					.findViewById(R.id.downlaod_right_menu);
			FrameLayout layoutProgress = (FrameLayout) view
					.findViewById(R.id.framelayout_download_progressBar);
			FrameLayout layoutFileSize = (FrameLayout) view
					.findViewById(R.id.framelayout_fileSizeTV);
			FrameLayout layoutFileInfo = (FrameLayout) view
					.findViewById(R.id.framelayout_file_info);
			FrameLayout layoutFileState = (FrameLayout) view
					.findViewById(R.id.framelayout_fileState);

			// 移除所有已有子布局，然后添加到当前布局中
			viewHolder.removeAllChild();
			// The holder's views were just detached from any row built by an earlier getView call,
			// because a View that already has a parent cannot be added to another.
			layoutFileImage.addView(viewHolder.fileImage);
			// The four control views share one container; at any time only one is visible, chosen
			// by the setXState methods or by changeSelectMode.
			layoutRightBtn.addView(viewHolder.checkBox);
			layoutRightBtn.addView(viewHolder.deleteBtn);
			layoutRightBtn.addView(viewHolder.pauseBtn);
			layoutRightBtn.addView(viewHolder.startBtn);
			layoutProgress.addView(viewHolder.progressBar);
			layoutFileSize.addView(viewHolder.fileSizeTV);
			layoutFileInfo.addView(viewHolder.fileInfoLayout);
			layoutFileState.addView(viewHolder.fileState);
			// The row view's tag holds the holder that supplied its controls.
			view.setTag(viewHolder);
			return view;
		}

		/** 添加多条数据 */
		public void addAll(List<ViewHolder> holders) {
			// Appends, so a caller that wants to replace the rows clears holders first, as
			// onPostExecute does.
			this.holders.addAll(holders);
			notifyDataSetChanged();
		}

		/** 移除全部数据 */
		public void removeAll() {
			holders.clear();
			notifyDataSetChanged();
		}

		/** 移除某条数据 */
		public void remove(ViewHolder viewHolder) {
			holders.remove(viewHolder);
			notifyDataSetChanged();
		}

		/** 显示已选择的项数 */
		public void showSelectCount() {
			// Counts checked boxes across all holders, including rows scrolled off screen, so the
			// title shows every selected row.
			int count = 0;
			for (ViewHolder item : holders) {
				if (item.checkBox.isChecked()) {
					count++;
				}
			}
			TextView selectedTitle = (TextView) findViewById(R.id.tv_selected_count);
			selectedTitle.setText(count + "");

			// 当选择的项数为0时将上传和删除按钮置为不可用状态
			Button uploadBtn = (Button) findViewById(R.id.menu_upload_btn);
			Button deleteBtn = (Button) findViewById(R.id.menu_delete_btn);
			// Enabled buttons get white text and disabled ones grey, so with 0 selected both menu
			// buttons are greyed and cannot be clicked.
			if (count > 0) {
				uploadBtn.setEnabled(true);
				deleteBtn.setEnabled(true);
				uploadBtn.setTextColor(Color.parseColor("#ffffff"));
				deleteBtn.setTextColor(Color.parseColor("#ffffff"));
			} else {
				uploadBtn.setEnabled(false);
				deleteBtn.setEnabled(false);
				uploadBtn.setTextColor(Color.parseColor("#777777"));
				deleteBtn.setTextColor(Color.parseColor("#777777"));
			}
		}

		/** 获取已选择的项 */
		public List<ViewHolder> getSelectItem() {
			// Returns a new list in adapter order, which callers can keep while holders changes.
			List<ViewHolder> list = new ArrayList<ViewHolder>();
			for (ViewHolder viewHolder : holders) {
				if (viewHolder.checkBox.isChecked()) {
					list.add(viewHolder);
				}
			}
			return list;
		}

		/** 暂停所有正在上传的文件 */
		public void pauseAll() {
			for (ViewHolder vh : holders) {
				// Clicking the pause button reuses its listener: it calls thread.pause(), shows
				// the start button and sets the state back to waiting.
				if (vh.state == vh.FILE_STATE_TRANSMISSION) {
					vh.pauseBtn.performClick();
				}
			}
		}
	}

	/** 列表使用的视图 */
	private class ViewHolder {
		/** 文件正等待上传 */
		private final short FILE_STATE_WAIT = 0;
		/** 文件正在上传传输 */
		private final short FILE_STATE_TRANSMISSION = 1;
		/** 文件已上传完成 */
		private final short FILE_STATE_FINISH = 2;
		/** 文件上传失败 */
		private final short FILE_STATE_FAILED = 3;
		/** 当前文件的状态 */
		private int state;
		/** 上下文 */
		private Context context;
		/** 当前要上传的具体文件信息 */
		private BigFile file;
		/** 文件类型图片或文件类型对应图标 */
		private CircleImageView fileImage;
		/** 用于选择上传文件的checkbox */
		private CheckBox checkBox;
		/** 删除已创建的文件 */
		private ImageView deleteBtn;
		/** 暂停正在上传的文件按钮 */
		private ImageView pauseBtn;
		/** 开始上传文件的按钮 */
		private ImageView startBtn;
		/** 上传进度条 */
		private NumberProgressBar progressBar;
		/** 上传文件大小信息显示 */
		private TextView fileSizeTV;
		/**
		 * The upload task last started by this row's start button; it is null until then, and the
		 * pause button does nothing while it is null.
		 */
		private FileUploadThread thread;
		/** 显示上传文件的详细信息的布局 */
		private RelativeLayout fileInfoLayout;
		/** 显示上传文件的名称 */
		private TextView fileNameInfoTV;
		/** 显示上传文件的上传时间 */
		private TextView fileUploadTiemTV;
		/** 显示上传文件的当前状态 */
		private TextView fileState;

		/** 接收文件上传进度数据的消息处理句柄 */
		private Handler handler = new Handler() {
			// The holder is built on the main thread in onProgressUpdate, so this no-argument
			// Handler delivers the upload thread's messages on the main thread, where views may be
			// changed.
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ThreadState.ERROR:
					if(toast == null){
						toast = Toast.makeText(
								FileUploadListActivity.this, msg.obj + "",
								Toast.LENGTH_SHORT);
						toast.show();
					}
					break;
				case ThreadState.FINISHED:
					// In selection mode only the state changes here; changeSelectMode(false) shows
					// the delete button when selection mode ends.
					state =  FILE_STATE_FINISH;
					if(!mIsSelect){		setFinishState();					}
					refreshStateShow();
					// Both sides use the file size, so the row reads as fully sent whatever the
					// last progress update showed.
					fileSizeTV.setText(file.getFileSizeShow() + "/" + file.getFileSizeShow());
					break;
				case ThreadState.PROGRESSION_UPDATE:
					state = FILE_STATE_TRANSMISSION;
					// msg.obj is cast to a BigFile here; progress is clamped, so a reported 105
					// shows as 100.
					BigFile progressFile = (BigFile) msg.obj;
					int progress = progressFile.getProgress();
					String sizeState = progressFile.getTransmitSizeShow() + "/"+ progressFile.getFileSizeShow();
					fileSizeTV.setText(sizeState);
					progressBar.setProgress(progress > 100 ? 100 : progress);
					break;
				case ThreadState.FAILED:
					state = FILE_STATE_FAILED;
					refreshStateShow();
					break;
				default:
					break;
				}
			}
		};

		/**
		 * 列表使用的视图
		 * 
		 * @param context
		 *            上下文
		 * @param file
		 *            当前正要上传的文件
		 */
		public ViewHolder(Context context, BigFile file) {
			// The order matters: initView attaches listeners to the views that findView creates,
			// and initData fills those same views.
			this.context = context;
			this.file = file;
			findView();
			initView();
			initData();
		}

		/** 寻找视图控件 */
		private void findView() {
			// Each control is inflated from its own layout with no parent, so getView can place it
			// into any row's container.
			LayoutInflater inflater = LayoutInflater.from(context);
			fileImage = (CircleImageView) inflater.inflate(
					R.layout.file_download_imageview, null);
			checkBox = (CheckBox) inflater.inflate(
					R.layout.file_download_checkbox, null);
			deleteBtn = (ImageView) inflater.inflate(
					R.layout.file_download_finish_btn, null);
			// The delete and start buttons reuse the download layouts with the upload drawables
			// swapped in.
			deleteBtn.setImageResource(R.drawable.files_upload_delete_bg);
			pauseBtn = (ImageView) inflater.inflate(
					R.layout.file_download_pause_btn, null);
			startBtn = (ImageView) inflater.inflate(
					R.layout.file_download_start_btn, null);
			startBtn.setImageResource(R.drawable.files_upload_btn_bg);
			progressBar = (NumberProgressBar) inflater.inflate(
					R.layout.file_download_progress, null);
			fileSizeTV = (TextView) inflater.inflate(
					R.layout.file_download_filesize_textview, null);
			fileInfoLayout = (RelativeLayout) inflater.inflate(
					R.layout.file_download_fileinfo_layout, null);
			fileNameInfoTV = (TextView) fileInfoLayout
					.findViewById(R.id.file_name);
			fileUploadTiemTV = (TextView) fileInfoLayout
					.findViewById(R.id.file_upload_time);
			// fileState reuses the file-size text layout, which gives a second, independent
			// TextView.
			fileState = (TextView) inflater.inflate(
					R.layout.file_download_filesize_textview, null);
		}

		/** 控件事件初始化 */
		private void initView() {
			fileImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the thumbnail toggles the name and time panel: showing it fades from
					// 0.1 to full alpha over one second, while hiding it is immediate.
					if (fileInfoLayout.getVisibility() == View.GONE) {
						AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f,
								1.0f);
						alphaAnimation.setDuration(1000);
						fileInfoLayout.setAnimation(alphaAnimation);
						fileInfoLayout.setVisibility(View.VISIBLE);
					} else {
						fileInfoLayout.setVisibility(View.GONE);
					}
				}
			});

			startBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each start builds a new FileUploadThread bound to this holder's handler and
					// replaces any earlier one in thread. The fixed pool of two runs at most two
					// uploads at once and queues the rest, while the row already shows
					// transmitting.
					thread = new FileUploadThread(file, 2, handler);
					mThreadPool.execute(thread);
					state = FILE_STATE_TRANSMISSION;
					refreshStateShow();
					setPauseState();
				}
			});

			pauseBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (thread != null) {
						thread.pause();
						setStartState();
						state = FILE_STATE_WAIT;
						refreshStateShow();
					}
				}
			});

			deleteBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final CustomDialog dialog = new CustomDialog(
							FileUploadListActivity.this, R.style.MyDialog,
							R.layout.tip_delete_dialog);

					dialog.setConfirmBtnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The same dialog switches to the wait layout while the deletion runs.
							dialog.setContentView(R.layout.tip_wait_dialog);
							dialog.setText("正在删除,请稍候...");
							// This click arrives on the main thread, so runOnUiThread runs the
							// Runnable at once, and delete() returns before the dialog is
							// dismissed.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// In either case the list is reloaded from the server, so the
									// row disappears only if the server dropped the record.
									if (delete()) {
										showToast("已删除1项", Toast.LENGTH_SHORT);
									} else {
										showToast("已删除0项", Toast.LENGTH_SHORT);
									}
									dialog.dismiss();
									refreshListData();
								}
							});
						}
					}, "");
					dialog.setCancelBtnClickListener(null, "");
					dialog.show();
				}
			});

			// 选择模式中的复选框的事件
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				// Each change of the checked state, whether from a tap, select-all or cancel,
				// recounts the selection.
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// 刷新选中项的数目
					mAdapter.showSelectCount();
				}
			});
		}

		/** 初始化数据 */
		private void initData() {
			// 计算文件当前的上传进度
			int progress = (int) (file.getTransmitCount()
					/ (file.getPackageCount() + 0.0) * 100);
			// Progress is packages sent over the total, computed as a double so the division is
			// not truncated: 30 of 120 gives 0.25 × 100 = 25. With zero packages, 0/0.0 is NaN and
			// casts to 0, while a positive count over 0.0 is infinity and casts to
			// Integer.MAX_VALUE, which marks the row finished.
			progressBar.setProgress(progress);
			if (progress >= 100) {
				state = FILE_STATE_FINISH;
				if(!mIsSelect){
					if(thread != null){thread.pause();}
					setFinishState();
				}
			}
			refreshStateShow();
			// Image files get a 50×50 thumbnail of the local saved file, and other files get a
			// generic icon.
			if (isImage(file.getFileName())) {
				Bitmap bitmap = NativeImageLoader.getInstance()
						.loadNativeImage(file.getSavePath(),
								new Point(50, 50),
								new NativeImageCallBack() {
									@Override
									public void onImageLoader(Bitmap bitmap,
											String path) {
										if (bitmap == null) {
											fileImage
													.setImageResource(R.drawable.image_file_icon);
										} else {
											fileImage.setImageBitmap(bitmap);
										}
									}
								});
				// The loader's return value is applied at once and the callback handles a bitmap
				// delivered later; a null in either place shows the generic image icon.
				if (bitmap == null) {
					fileImage.setImageResource(R.drawable.image_file_icon);
				} else {
					fileImage.setImageBitmap(bitmap);
				}
			} else {
				fileImage.setImageResource(R.drawable.other_file_icon);
			}
			fileNameInfoTV.setText(file.getFileName());
			fileUploadTiemTV.setText(formatTime(file.getUploadTime(),
					"yyyy-MM-dd HH:mm:ss"));
			// The initial text comes from raw byte counts, so 1536 of 1048576 bytes shows
			// "1.50KB/1.00MB". Later handler messages replace it with the BigFile's own display
			// strings.
			fileSizeTV.setText(FormetFileSize(file.getTransmitSize()) + "/"
					+ FormetFileSize(file.getFileSize()));
		}

		/** 刷新文件当前状态显示 */
		private void refreshStateShow() {
			// The array is indexed by state, so state must stay between 0 and 3 to match the
			// FILE_STATE constants; for example, FILE_STATE_FAILED (3) shows the fourth label.
			String[] stateStr = { "等待", "传输", "完成", "失败" };
			fileState.setText(stateStr[state]);
		}

		/** 删除文件数据 */
		private boolean delete() {
			// Makes a server call; single delete runs it on the main thread and batch delete runs
			// it in an AsyncTask.
			try {
				BigFileAction bigFileAction = new BigFileAction();
				Response response = bigFileAction.delete(file.getId());
				// Success needs both the code "delete" and the message "success"; any other
				// response, or any exception (which is logged), returns false.
				if ("delete".equals(response.getCode())
						&& "success".equals(response.getMessage())) {
					return true;
				}
			} catch (Exception e) {
				Log.e(FileUploadListActivity.class.getName(), e.getMessage(),
						e.getCause());
			}
			return false;
		}

		/** 移除全部子控件 */
		private void removeAllChild() {
			removeChild(fileImage);
			removeChild(checkBox);
			removeChild(deleteBtn);
			removeChild(pauseBtn);
			removeChild(startBtn);
			removeChild(progressBar);
			removeChild(fileSizeTV);
			removeChild(fileInfoLayout);
			removeChild(fileState);
		}

		/** 移出某个子控件 */
		private void removeChild(View v) {
			// A view with no parent is skipped, so this does nothing for a holder whose views were
			// never attached.
			ViewGroup vg = (ViewGroup) v.getParent();
			if (vg != null) {
				vg.removeView(v);
			}
		}

		/** 控制正常模式和选择模式的切换 */
		private void changeSelectMode(boolean isSelect) {
			if (isSelect) {
				// 选择模式
				startBtn.setVisibility(View.GONE);
				pauseBtn.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.GONE);
				checkBox.setVisibility(View.VISIBLE);

				// 是否己点击全选checkBox
				CheckBox cb = (CheckBox) findViewById(R.id.cb_select_all);
				// When select-all is already on, rows entering selection mode start out checked.
				if (cb.isChecked()) {
					checkBox.setChecked(true);
				}
			} else {
				// 正常模式
				checkBox.setVisibility(View.GONE);
				// In normal mode the visible button follows state: waiting and failed rows show
				// start, a transmitting row shows pause, and a finished row shows delete.
				switch (state) {
				case FILE_STATE_WAIT:
				case FILE_STATE_FAILED:
					setStartState();
					break;
				case FILE_STATE_TRANSMISSION:
					setPauseState();
					break;
				case FILE_STATE_FINISH:
					setFinishState();
					break;
				default:
					break;
				}
			}
		}

		/** 切换控制按钮为可启动状态 */
		private void setStartState() {
			// Each of the three setters shows exactly one of start, pause and delete; only
			// changeSelectMode touches the checkbox.
			startBtn.setVisibility(View.VISIBLE);
			pauseBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
		}

		/** 切换控制按钮为可暂停状态 */
		private void setPauseState() {
			startBtn.setVisibility(View.GONE);
			pauseBtn.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.GONE);
		}

		/** 切换控制按钮为可删除状态 */
		private void setFinishState() {
			startBtn.setVisibility(View.GONE);
			pauseBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.VISIBLE);
		}
	}

	/** 异步更新列表数据 */
	private class RefreshListDataAsyncTask extends
			AsyncTask<Void, BigFile, String> {
		private Context mContext;
		/**
		 * Holds the holders built during the load; they reach the adapter only if the load
		 * succeeds.
		 */
		private List<ViewHolder> mListData;
		private CustomDialog mDialog;

		public RefreshListDataAsyncTask(Context context) {
			mContext = context;
			mListData = new ArrayList<ViewHolder>();
			// The dialog is shown from the constructor and cannot be cancelled, so the screen
			// stays blocked until onPostExecute dismisses it or turns it into a retry prompt.
			mDialog = new CustomDialog(context, R.style.MyDialog,
					R.layout.tip_wait_dialog);
			mDialog.setText("正在加载文件列表,请稍等...");
			mDialog.setCancelable(false);
			mDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// A null result means success; each caught exception sets a retry message for
			// onPostExecute instead.
			String errorText = null;
			try {
				// 获取已上传的文件信息
				BigFileAction action = new BigFileAction();
				// holdId and Module come from the Intent that launched this activity;
				// onActivityResult passes the same extras on.
				String holdId = getIntent().getStringExtra("holdId");
				String module = getIntent().getStringExtra("Module");
				String personId = MyApplication.getInstance().getCurrentUserId();
				List<BigFile> list = null;
				list = action.getBigFileList(holdId, module, personId);

				// 加载所有上传的文件，生成列表
				if (list != null) {
					for (BigFile file : list) {
						// Only records in state "wait" need their local file, so a waiting record
						// whose file is gone from the device is left out, while records in other
						// states are listed even without one.
						if ("wait".equals(file.getState())) {
							// 等待上传的文件需验证本地文件是否存在
							String path = file.getSavePath();
							File localFile = new File(path);
							if (localFile.exists()) {
								// publishProgress hands each BigFile to onProgressUpdate on the
								// main thread, where its ViewHolder and Handler are built.
								publishProgress(file);
							}
						} else {
							// 其它状态的文件直接显示
							publishProgress(file);
						}
					}
				}
			} catch (ClientProtocolException e) {
				// 返回加载失败的原因，由用户确认后重新加载
				errorText = "操作异常,请重试...";
				Log.e(FileUploadListActivity.class.getName(), "操作异常！",
						e.getCause());
			} catch (IOException e) {
				errorText = "读取文件出错,请重试...";
				Log.e(FileUploadListActivity.class.getName(), "读取文件出错！",
						e.getCause());
			} catch (InterruptedException e) {
				errorText = "网络访问中断,请重试...";
				Log.e(FileUploadListActivity.class.getName(), "网络访问中断！",
						e.getCause());
			} catch (ExecutionException e) {
				errorText = "您的网络状况不佳,请重试...";
				Log.e(FileUploadListActivity.class.getName(), "网络提交出错！",
						e.getCause());
			}
			return errorText;
		}

		@Override
		protected void onProgressUpdate(BigFile... values) {
			// Only the first value is used; each publishProgress call here passes one BigFile.
			ViewHolder viewHolder = new ViewHolder(mContext, values[0]);
			mListData.add(viewHolder);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				// A row still uploading is kept in place of its new row, so its thread goes on
				// showing in the list; one whose file is no longer listed is paused. The old
				// holders are then cleared without notifying the adapter. addAll then notifies
				// once with the new list.
				for (ViewHolder old : mAdapter.holders) {
					if (old.state == old.FILE_STATE_TRANSMISSION) {
						// Scans the new holders backwards for the same file id, so with duplicate
						// ids the last one is replaced; i ends at -1 when the server no longer
						// returned the file.
						int i = mListData.size() - 1;
						while (i >= 0 && !old.file.getId().equals(mListData.get(i).file.getId())) {
							i--;
						}
						if (i >= 0) {
							mListData.set(i, old);
						} else {
							old.pauseBtn.performClick();
						}
					}
				}
				mAdapter.holders.clear();
				mAdapter.addAll(mListData);
				mDialog.dismiss();
			} else {
				// 执行异常
				mDialog.setContentView(R.layout.tip_delete_dialog);
				// On failure the wait dialog is reused as a confirm dialog that shows the error
				// text. Confirming dismisses it and starts a new load, and the current list stays
				// as it was.
				mDialog.setText(result);
				mDialog.setCancelBtnClickListener(null, "");
				mDialog.setConfirmBtnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						refreshListData();
					}
				}, "");
			}
		}
	}

	/**
	 * 选择项目监听器,此功能未用到
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * 长按激活选择模式
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		ViewHolder viewHolder = (ViewHolder) mAdapter.getItem(position);
		// 激活选择模式
		RelativeLayout selectMunuTitleBar = (RelativeLayout) findViewById(R.id.relative_selecte_menu_titlebar);
		RelativeLayout selectMunuBottomBar = (RelativeLayout) findViewById(R.id.relative_selecte_menu_bottombar);
		// The title bar slides in from 100 px above and the bottom bar from 100 px below, each
		// over 200 ms.
		TranslateAnimation titleBarAnimation = new TranslateAnimation(0.1f,
				0.1f, -100f, 0.1f);
		titleBarAnimation.setDuration(200);
		selectMunuTitleBar.startAnimation(titleBarAnimation);
		selectMunuTitleBar.setVisibility(View.VISIBLE);

		TranslateAnimation bottomBarAnimation = new TranslateAnimation(0.1f,
				0.1f, 100f, 0.1f);
		bottomBarAnimation.setDuration(200);
		selectMunuBottomBar.startAnimation(bottomBarAnimation);
		selectMunuBottomBar.setVisibility(View.VISIBLE);
		// 激活所有item的checkbox
		for (ViewHolder holder : mAdapter.holders) {
			// Every row, not only the pressed one, hides its control buttons and shows its
			// checkbox.
			holder.changeSelectMode(true);
		}

		// 将被触发的条目勾上
		viewHolder.checkBox.setChecked(true);
		mIsSelect = true;

		// 选择模式中点击条目切换其复选框
		getListView().setOnItemClickListener(new OnItemClickListener() {
			// In selection mode, tapping a row clicks that row's checkbox, found by its id in the
			// row view, which toggles it through the normal check listener.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.findViewById(R.id.download_checkBox).performClick();
			}
		});
		// The long press stays off until cancel restores it, so selection mode cannot be entered a
		// second time.
		getListView().setOnItemLongClickListener(null);

		// 选择模式中的上传按钮点击事件
		findViewById(R.id.menu_upload_btn).setOnClickListener(
				new OnClickListener() {
					// The upload and delete menu handlers are reattached each time selection mode
					// is entered, replacing the previous ones.
					@Override
					public void onClick(View v) {
						List<ViewHolder> list = mAdapter.getSelectItem();
						int count = 0;
						for (ViewHolder item : list) {
							if (item.state != item.FILE_STATE_FINISH
									&& item.state != item.FILE_STATE_TRANSMISSION) {
								// 只有处于等待和失败状态的文件才开始上传
								item.startBtn.performClick();
								// Only waiting and failed rows start: with three selected, one
								// finished and two waiting, two start and the toast reports 2.
								count++;
							}
						}
						showToast("开始上传" + count + "项", Toast.LENGTH_SHORT);
						// Then leaves selection mode through cancel, which also unchecks every
						// row.
						findViewById(R.id.btn_cancel).performClick();
					}
				});

		// 选择模式中的删除按钮的点击事件
		findViewById(R.id.menu_delete_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						final CustomDialog dialog = new CustomDialog(
								FileUploadListActivity.this, R.style.MyDialog,
								R.layout.tip_delete_dialog);

						dialog.setConfirmBtnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.setContentView(R.layout.tip_wait_dialog);
										dialog.setText("正在删除,请稍候...");
										// Deletion runs in doInBackground off the main thread; the
										// selected list is taken when execute is called, so later
										// changes to the selection do not affect it.
										new AsyncTask<List<ViewHolder>, Void, Integer>() {
											@Override
											protected Integer doInBackground(
													List<ViewHolder>... params) {
												int count = 0;
												for (ViewHolder item : params[0]) {
													if (item.delete()) {
														count++;
													}
												}
												return count;
											}

											@Override
											protected void onPostExecute(
													Integer result) {
												showToast("已删除" + result
														+ "项",
														Toast.LENGTH_SHORT);
												dialog.dismiss();
												// Leaves selection mode before reloading, so the new
												// rows are built with mIsSelect false.
												findViewById(R.id.btn_cancel)
														.performClick();
												refreshListData();
											}
										}.execute(mAdapter.getSelectItem());
									}
								}, "");
						dialog.setCancelBtnClickListener(null, "");
						dialog.show();
					}
				});
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	/** 返回处理结果 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return goes on; cancelling the chooser does nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CHOOSE_FILE:
				// Running uploads are paused, then the wait dialog is handed to
				// UploadConfigureAsyncTask together with the chosen paths and this screen's holdId
				// and Module.
				if (data != null) {
					// 暂停所有正在上传的文件
					mAdapter.pauseAll();

					final CustomDialog dialog = new CustomDialog(this,
							R.style.MyDialog, R.layout.tip_wait_dialog);
					dialog.setText("请稍候，正在生成文件配置...");
					dialog.show();

					// 获取返回选择的文件,并且创建上传文件配置
					List<String> selected = data
							.getStringArrayListExtra("selectedPath");
					String holdId = getIntent().getStringExtra("holdId");
					String module = getIntent().getStringExtra("Module");
					UploadConfigureAsyncTask asyncTask = new UploadConfigureAsyncTask(
							this, dialog, holdId, module);
					asyncTask.execute(selected);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 转换文件字节单位并填充
	 * 
	 * @param fileS 文件字节数
	 * @return 带单位的文件大小
	 */
	private String FormetFileSize(long fileS) {// 转换文件字节单位
		// The thresholds are powers of 1024: below 1024 it shows B, below 1048576 KB, below
		// 1073741824 MB, and otherwise GB. "#.00" always prints two decimals, so 500 gives
		// "500.00B" and 1536 gives "1.50KB"; exactly 0 gives "0B".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "0B";
		if (fileS != 0) {
			if (fileS < 1024) {
				fileSizeString = df.format((double) fileS) + "B";
			} else if (fileS < 1048576) {
				fileSizeString = df.format((double) fileS / 1024) + "KB";
			} else if (fileS < 1073741824) {
				fileSizeString = df.format((double) fileS / 1048576) + "MB";
			} else {
				fileSizeString = df.format((double) fileS / 1073741824) + "GB";
			}
		}
		return fileSizeString;
	}

	/**
	 * 将时间转为字符串
	 * 
	 * @param date 时间
	 * @param pattern 格式
	 * @return 格式化后的时间，失败时为"未知"
	 */
	private String formatTime(Date date, String pattern) {
		// Any exception from formatting, such as one for a null date, leaves this fallback text.
		String time = "未知";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
		try {
			time = sdf.format(date);
		} catch (Exception e) {
		}
		return time;
	}

	/**
	 * 判断文件是图片还是其它文件
	 * 
	 * @param filename 文件名称
	 * @return 是否为图片
	 */
	private boolean isImage(String filename) {
		// The name is lowercased before matching, so "A.PNG" matches through ".png"; the leading
		// .+ needs at least one character before the extension.
		String reg = ".+(.JPEG|.jpeg|.JPG|.jpg|.GIF|.gif|.BMP|.bmp|.PNG|.png)$";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(filename.toLowerCase());
		return matcher.find();
	}

	/** 显示通知消息提示 */
	private void showToast(String text, int duration) {
		// Unlike the shared toast field, each call makes and shows a new toast.
		Toast.makeText(FileUploadListActivity.this, text, duration).show();
	}
}
