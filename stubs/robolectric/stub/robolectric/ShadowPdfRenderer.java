/* Robolectric shadow standing in for android.graphics.pdf.PdfRenderer, whose native PDF engine doesn't run here (robolectric.properties
   names it): reads a plain, uncompressed PDF's pages (their MediaBox and the text their content stream shows) and draws that text. */
package stub.robolectric;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

	private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+0\\s+obj(.*?)endobj", Pattern.DOTALL);
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-z])");
	private static final Pattern STREAM = Pattern.compile("stream\\r?\\n(.*?)endstream", Pattern.DOTALL);
	private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)");
	private static final Pattern CONTENTS = Pattern.compile("/Contents\\s+(\\d+)\\s+0\\s+R");
	private static final Pattern TEXT_OP = Pattern.compile("([-\\d.]+)\\s+([-\\d.]+)\\s+Td|([-\\d.]+)\\s+Tf|\\((.*?)(?<!\\\\)\\)\\s*Tj");

	@RealObject
	private PdfRenderer mRealRenderer;

	private final List<PageData> mPages = new ArrayList<PageData>();

	/** One page: its size in points and the lines of text with where they start (points, from the bottom left). */
	static class PageData {
		int width;
		int height;
		final List<Object[]> lines = new ArrayList<Object[]>();
	}

	@Implementation
	protected void __constructor__(ParcelFileDescriptor input) throws IOException {
		// The renderer owns the descriptor and closes it once read.
		String pdf;
		InputStream in = new FileInputStream(input.getFileDescriptor());
		try {
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				all.write(buffer, 0, n);
			}
			pdf = new String(all.toByteArray(), "ISO-8859-1");
		} finally {
			// Closes the descriptor as soon as it is read, whereas Android's PdfRenderer keeps it
			// until the renderer itself is closed.
			input.close();
		}
		if (!pdf.startsWith("%PDF-")) {
			throw new IOException("file not in PDF format or corrupted");
		}
		Map<String, String> objects = new HashMap<String, String>();
		List<String> pages = new ArrayList<String>();
		Matcher object = OBJECT.matcher(pdf);
		while (object.find()) {
			objects.put(object.group(1), object.group(2));
			if (PAGE.matcher(object.group(2)).find()) {
				pages.add(object.group(2));
			}
		}
		for (String page : pages) {
			PageData data = new PageData();
			Matcher box = MEDIA_BOX.matcher(page);
			boolean hasBox = box.find();
			data.width = hasBox ? (int) (Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))) : 612;
			data.height = hasBox ? (int) (Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2))) : 792;
			Matcher contents = CONTENTS.matcher(page);
			if (contents.find() && objects.containsKey(contents.group(1))) {
				Matcher stream = STREAM.matcher(objects.get(contents.group(1)));
				if (stream.find()) {
					readText(stream.group(1), data);
				}
			}
			mPages.add(data);
		}
		if (mPages.isEmpty()) {
			throw new IOException("file not in PDF format or corrupted");
		}
	}

	/** The text shown by Tj, at the place the Td moves before it lead to, in the size Tf set. */
	private static void readText(String content, PageData data) {
		float x = 0, y = 0, size = 12;
		Matcher op = TEXT_OP.matcher(content);
		while (op.find()) {
			if (op.group(1) != null) {
				x += Float.parseFloat(op.group(1));
				y += Float.parseFloat(op.group(2));
			} else if (op.group(3) != null) {
				size = Float.parseFloat(op.group(3));
			} else {
				data.lines.add(new Object[] {op.group(4).replaceAll("\\\\(.)", "$1"), x, y, size});
			}
		}
	}

	@Implementation
	protected int getPageCount() {
		return mPages.size();
	}

	/**
	 * Unlike Android, this stub never tracks an open page, so several pages may be open at once
	 * without an IllegalStateException.
	 */
	@Implementation
	protected PdfRenderer.Page openPage(int index) {
		if (index < 0 || index >= mPages.size()) {
			throw new IllegalArgumentException("Invalid page index");
		}
		PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
				ClassParameter.from(PdfRenderer.class, mRealRenderer), ClassParameter.from(int.class, index));
		((ShadowPage) Shadow.extract(page)).mData = mPages.get(index);
		return page;
	}

	@Implementation
	protected void close() {
		// This only empties the page list, so getPageCount then gives 0 and openPage throws the
		// index error; Android's PdfRenderer instead throws IllegalStateException on use after
		// close.
		mPages.clear();
	}

	@Implements(PdfRenderer.Page.class)
	public static class ShadowPage {

		private PageData mData;

		@Implementation
		protected void __constructor__(PdfRenderer renderer, int index) {
		}

		@Implementation
		protected int getWidth() {
			return mData.width;
		}

		@Implementation
		protected int getHeight() {
			return mData.height;
		}

		/** Draws the page's text scaled to the bitmap (the page's whole area; no clip or transform is asked for here). */
		@Implementation
		protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
			// Ignores destClip, transform and renderMode, and draws only text, scaled by width on
			// both axes; Android's render uses the clip and matrix and stretches the page to fit
			// the bitmap when they are null.
			Canvas canvas = new Canvas(destination);
			float scale = (float) destination.getWidth() / mData.width;
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			for (Object[] line : mData.lines) {
				paint.setTextSize((Float) line[3] * scale);
				canvas.drawText((String) line[0], (Float) line[1] * scale, (mData.height - (Float) line[2]) * scale, paint);
			}
		}

		@Implementation
		protected void close() {
		}
	}
}
