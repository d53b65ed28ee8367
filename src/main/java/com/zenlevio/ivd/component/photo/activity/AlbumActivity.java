/*
 * onCreate reads the mode, sets up the grid and asks for storage permission. Only when permission
 * is granted does loadImages fill mPaths, and the grid then redraws. In multi-select, taps toggle
 * a path in mSelected; in single-select, a tap adds the path and returns at once.
 * finishWithSelected decodes each selected file and appends it to both Bimp lists before setting
 * RESULT_OK. Each grid cell gets its thumbnail from NativeImageLoader, and a view tag prevents a
 * late thumbnail from landing in a cell that now shows another path.
 */
package com.zenlevio.ivd.component.photo.activity;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.component.NativeImageLoader;
import com.zenlevio.ivd.component.UtilPermission;
import com.zenlevio.ivd.component.photo.util.Bimp;
import com.zenlevio.ivd.component.photo.util.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks pictures of the device into Bimp and returns RESULT_OK. With "isMultiSelect" false a tap
 * picks one and returns; otherwise (the default) taps check several and the top bar's 完成 returns.
 */
public class AlbumActivity extends TopActivity {
	/**
	 * mPaths holds the grid's paths in display order. mSelected holds the selected paths in tap
	 * order, which is also the order in which they reach Bimp.
	 */
	private List<String> mPaths = new ArrayList<String>();
	private List<String> mSelected = new ArrayList<String>();
	private boolean mIsMultiSelect;
	private AlbumAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_album_activity);
		// Multi-select is the default when the extra is absent.
		mIsMultiSelect = getIntent().getBooleanExtra("isMultiSelect", true);
		if (mIsMultiSelect) {
			initTopbar("选择图片", "完成", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishWithSelected();
				}
			});
		} else {
			initTopbar("选择图片");
		}

		GridView grid = (GridView) findViewById(R.id.album_grid);
		grid.setEmptyView(findViewById(R.id.album_empty));
		mAdapter = new AlbumAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPaths.get(position);
				if (!mIsMultiSelect) {
					mSelected.add(path);
					finishWithSelected();
				} else {
					// A second tap unchecks the picture. remove receives a String, so it removes
					// that path rather than an index.
					if (mSelected.contains(path)) {
						mSelected.remove(path);
					} else {
						mSelected.add(path);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		// Pictures are loaded only after permission is granted. Until then the grid shows its
		// empty view.
		UtilPermission.GetWriteSDPermission(this, new UtilPermission.OnSucceedPermission() {
			@Override
			public void onSucceed() {
				loadImages();
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 手机图片（新的在前），再加上本应用拍照存放的目录（头像拍照、会诊拍照）中尚未列出的图片
	 */
	private void loadImages() {
		// Clearing first means a second load does not list the pictures twice.
		mPaths.clear();
		// Only the file path column is read, sorted by DATE_ADDED descending so the newest
		// pictures come first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mPaths.add(cursor.getString(0));
			}
			cursor.close();
		}
		// The app's own pictures folder and the public DCIM folder are scanned after the media
		// store. Files already listed are skipped, and new ones are appended to the end of the
		// list.
		addImageFiles(getExternalFilesDir(Environment.DIRECTORY_PICTURES));
		addImageFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
	}

	private void addImageFiles(File dir) {
		// A null folder or a null listing (not a directory, or unreadable) adds nothing. Only
		// files directly inside the folder are checked, not subfolders.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Extensions are compared in lower case with Locale.US, so "IMG.JPG" and "a.Png" both
			// match.
			String name = file.getName().toLowerCase(Locale.US);
			if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
					&& !mPaths.contains(file.getPath())) {
				mPaths.add(file.getPath());
			}
		}
	}

	/**
	 * 选中的图片放入 Bimp：头像页读 selectBitmap，会诊资料页读 tempSelectBitmap
	 */
	private void finishWithSelected() {
		// Each selected file is decoded at full size. A file that fails to decode is skipped, so
		// Bimp can receive fewer pictures than were checked. Entries are appended and the existing
		// ones are kept.
		for (String path : mSelected) {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap == null) {
				continue;
			}
			Bimp.selectBitmap.add(bitmap);
			ImageItem item = new ImageItem();
			item.setImagePath(path);
			item.setBitmap(bitmap);
			Bimp.tempSelectBitmap.add(item);
		}
		// The result is OK even if nothing was added, for instance when 完成 is tapped with no
		// picture checked.
		setResult(RESULT_OK);
		finish();
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.photo_album_item, parent, false);
			}
			final ImageView image = (ImageView) convertView.findViewById(R.id.album_item_image);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.album_item_check);
			String path = mPaths.get(position);
			// In single-select mode the checkbox is hidden, because a tap returns straight away.
			check.setVisibility(mIsMultiSelect ? View.VISIBLE : View.GONE);
			check.setChecked(mSelected.contains(path));

			// 缩略图异步生成，回来时该格可能已显示别的图片，以 tag 核对
			image.setTag(path);
			// A non-null return is shown at once. On null the placeholder shows until the callback
			// delivers a thumbnail, which is applied only if the cell's tag still holds this path.
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, new Point(200, 200),
					new NativeImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							if (bitmap != null && path.equals(image.getTag())) {
								image.setImageBitmap(bitmap);
							}
						}
					});
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			} else {
				image.setImageResource(R.drawable.default_pictures_none);
			}
			return convertView;
		}
	}
}
