/*
 * show(position) closes the old document and empties the page list. It then sets the prev/next
 * buttons and posts GET_TITLE and SHOW for that position. onMessageEvent runs on the main thread
 * and ignores replies for any other position. It sets the title and the download percentage, and
 * on FINISH it opens the file with a PdfRenderer. mRenderer is shared by open, closeRenderer and
 * the adapter. While it is null the list has no pages; once it is set, the adapter renders each
 * visible page on demand.
 */
package com.zenlevio.ivd.component.pdfviewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.component.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.IOException;

/**
 * Shows the PDF at "position" of the file list (FileListFragment, "count" files) page by page,
 * and the list's other PDFs through the previous and next buttons. The list is asked over the
 * EventBus: SHOW downloads the file (PROGRESS while it comes, FINISH with its path), GET_TITLE
 * gives its name (RETURN_TITLE).
 */
public class PDFViewerActivity extends TopActivity {
	private int mPosition;
	private int mCount;
	private PdfRenderer mRenderer;
	private TextView mStateText;
	private PageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_viewer_activity);
		initTopbar(getIntent().getStringExtra("title"));
		// Without a "count" extra the list is taken to hold one file, so next stays disabled.
		mCount = getIntent().getIntExtra("count", 1);
		mStateText = (TextView) findViewById(R.id.pdf_state);
		mAdapter = new PageAdapter();
		((ListView) findViewById(R.id.pdf_pages)).setAdapter(mAdapter);
		findViewById(R.id.pdf_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(mPosition - 1);
			}
		});
		findViewById(R.id.pdf_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(mPosition + 1);
			}
		});
		// Registered before the first show, so the replies to its requests can be received.
		EventBus.getDefault().register(this);
		show(getIntent().getIntExtra("position", 0));
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		closeRenderer();
		super.onDestroy();
	}

	/**
	 * 显示列表中第 position 个文件：先清空页面，再向列表要标题和文件
	 */
	private void show(int position) {
		mPosition = position;
		// The old document is closed and the list emptied before the next file is requested. The
		// previous file's pages never show under the new title.
		closeRenderer();
		mAdapter.notifyDataSetChanged();
		// With a count of 5, position 0 disables prev and position 4 disables next. The buttons
		// therefore keep the position between 0 and count - 1.
		findViewById(R.id.pdf_prev).setEnabled(position > 0);
		findViewById(R.id.pdf_next).setEnabled(position < mCount - 1);
		mStateText.setText("正在加载...");
		mStateText.setVisibility(View.VISIBLE);
		// The title is requested before the file. Both requests carry the position that replies
		// are matched against.
		EventBus.getDefault().post(new MessageEvent(MessageEvent.EventType.GET_TITLE, position));
		EventBus.getDefault().post(new MessageEvent(MessageEvent.EventType.SHOW, position));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent event) {
		// 只处理当前文件的回复
		if (event.getValueInt() != mPosition) {
			return;
		}
		// For PROGRESS the percentage is read from getValueInt1, because getValueInt holds the
		// position. FINISH carries the downloaded path in getValueStr.
		switch (event.getEventType()) {
		case RETURN_TITLE:
			((TextView) findViewById(R.id.top_title)).setText(event.getValueStr());
			break;
		case PROGRESS:
			mStateText.setText("正在下载 " + event.getValueInt1() + "%");
			break;
		case FINISH:
			open(event.getValueStr());
			break;
		default:
			break;
		}
	}

	private void open(String path) {
		// Closes any renderer already open, for example if FINISH arrives twice for the same
		// position.
		closeRenderer();
		try {
			// The renderer owns the descriptor and closes it with itself.
			mRenderer = new PdfRenderer(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY));
			// The state text hides only on success. On failure it stays visible with the error,
			// and the list stays empty.
			mStateText.setVisibility(View.GONE);
		} catch (IOException | SecurityException e) {
			// SecurityException: a password-protected file
			e.printStackTrace();
			mStateText.setText("无法打开该文件");
		}
		// The refresh makes getCount read the new page count, which is 0 when opening failed.
		mAdapter.notifyDataSetChanged();
	}

	private void closeRenderer() {
		if (mRenderer != null) {
			mRenderer.close();
			mRenderer = null;
		}
	}

	/**
	 * 每页渲染成屏幕宽的图片
	 */
	class PageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With no document open the list has no rows, so getView never reaches mRenderer while
			// it is null.
			return mRenderer == null ? 0 : mRenderer.getPageCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = (ImageView) convertView;
			if (view == null) {
				view = new ImageView(PDFViewerActivity.this);
				view.setAdjustViewBounds(true);
			}
			// PdfRenderer allows only one page open at a time, so each page is closed as soon as
			// it has been rendered.
			PdfRenderer.Page page = mRenderer.openPage(position);
			int width = getResources().getDisplayMetrics().widthPixels;
			// The height keeps the page's aspect ratio, using integer division. On a
			// 1080-pixel-wide screen, a 595 × 842 page gives 1080 × 842 / 595 = 1528 pixels.
			Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
			// The page is rendered onto a white bitmap. Otherwise transparent parts of the page
			// would show the list's background.
			bitmap.eraseColor(Color.WHITE);
			page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			page.close();
			view.setImageBitmap(bitmap);
			return view;
		}
	}
}
