/*
 * The pager shows Bimp.tempSelectBitmap and starts at index "ID". The title reads "current/total"
 * and is refreshed on each page change and after each removal. delete removes the current picture
 * from the shared list and sets RESULT_OK. It closes the screen when the list is empty; otherwise
 * it refreshes the pager, which rebuilds every page because getItemPosition always answers
 * POSITION_NONE.
 */
package com.zenlevio.ivd.component.photo.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.component.photo.util.Bimp;
import com.zenlevio.ivd.component.photo.zoom.PhotoView;

/**
 * Shows the picked pictures (Bimp.tempSelectBitmap) from number "ID" on; the top bar's 删除
 * removes the one shown. After a removal it returns RESULT_OK, so the caller redraws its list.
 */
public class GalleryActivity extends TopActivity {
	private ViewPager mPager;
	private GalleryAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallery_activity);
		initTopbar("", "删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete();
			}
		});
		mPager = (ViewPager) findViewById(R.id.gallery_pager);
		mAdapter = new GalleryAdapter();
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle();
			}
		});
		// ViewPager keeps the requested index within the adapter's range.
		mPager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		// The title is set here as well, because selecting the first page does not raise
		// onPageSelected.
		showTitle();
	}

	/**
	 * For example, the third of five pictures shows "3/5".
	 */
	private void showTitle() {
		((TextView) findViewById(R.id.top_title)).setText((mPager.getCurrentItem() + 1) + "/" + Bimp.tempSelectBitmap.size());
	}

	private void delete() {
		// Removes by index, from the list shared with the calling screen.
		Bimp.tempSelectBitmap.remove(mPager.getCurrentItem());
		// The result is set before the empty check, so the caller also sees RESULT_OK when the
		// last picture is removed and the screen closes.
		setResult(RESULT_OK);
		if (Bimp.tempSelectBitmap.isEmpty()) {
			finish();
			return;
		}
		mAdapter.notifyDataSetChanged();
		showTitle();
	}

	class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Bimp.tempSelectBitmap.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView view = new PhotoView(GalleryActivity.this);
			// Each page decodes its picture again from the stored path at full size, rather than
			// using the item's bitmap.
			view.setImageBitmap(BitmapFactory.decodeFile(Bimp.tempSelectBitmap.get(position).getImagePath()));
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/** 删除后所有页重建 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
