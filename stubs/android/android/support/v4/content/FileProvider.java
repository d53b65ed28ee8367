/* Stand-in for the support library's FileProvider (newer than the served r7): gives a content URI for a file under the paths its
   manifest meta-data android.support.FILE_PROVIDER_PATHS names (external-path, files-path, cache-path, root-path) and serves that file. */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {

	private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

	/** Per authority: path name to root directory. */
	private static final Map<String, Map<String, File>> sRoots = new HashMap<String, Map<String, File>>();

	private Map<String, File> mRoots;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		// Unlike the support library's FileProvider, which throws SecurityException from
		// attachInfo when the provider is exported or does not grant URI permissions, this stub
		// checks neither and only loads the roots of the first authority listed.
		super.attachInfo(context, info);
		mRoots = getRoots(context, info.authority.split(";")[0]);
	}

	public static Uri getUriForFile(Context context, String authority, File file) {
		String path;
		try {
			path = file.getCanonicalPath();
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
		}
		// the most specific root that holds the file
		String bestName = null;
		String bestRelative = null;
		int bestLength = -1;
		for (Map.Entry<String, File> root : getRoots(context, authority).entrySet()) {
			String relative = relativeTo(path, root.getValue().getPath());
			if (relative != null && root.getValue().getPath().length() > bestLength) {
				bestName = root.getKey();
				bestRelative = relative;
				bestLength = root.getValue().getPath().length();
			}
		}
		if (bestName == null) {
			throw new IllegalArgumentException("Failed to find configured root that contains " + path);
		}
		return new Uri.Builder().scheme("content").authority(authority)
				.encodedPath(Uri.encode(bestName) + '/' + Uri.encode(bestRelative, "/")).build();
	}

	/** The path below rootPath, or null when it is not below it. */
	private static String relativeTo(String path, String rootPath) {
		String prefix = rootPath.endsWith("/") ? rootPath : rootPath + "/";
		if (path.equals(rootPath)) {
			return "";
		}
		return path.startsWith(prefix) ? path.substring(prefix.length()) : null;
	}

	private static synchronized Map<String, File> getRoots(Context context, String authority) {
		Map<String, File> roots = sRoots.get(authority);
		if (roots == null) {
			roots = parseRoots(context, authority);
			sRoots.put(authority, roots);
		}
		return roots;
	}

	private static Map<String, File> parseRoots(Context context, String authority) {
		ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
		if (info == null || info.metaData == null) {
			throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data for " + authority);
		}
		Map<String, File> roots = new HashMap<String, File>();
		XmlResourceParser in = context.getResources().getXml(info.metaData.getInt(META_DATA_FILE_PROVIDER_PATHS));
		try {
			int type;
			while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = in.getName();
				File base = null;
				if ("root-path".equals(tag)) {
					base = new File("/");
				} else if ("files-path".equals(tag)) {
					base = context.getFilesDir();
				} else if ("cache-path".equals(tag)) {
					base = context.getCacheDir();
				} else if ("external-path".equals(tag)) {
					base = Environment.getExternalStorageDirectory();
				}
				if (base != null) {
					String name = in.getAttributeValue(null, "name");
					String path = in.getAttributeValue(null, "path");
					roots.put(name, new File(base, path == null ? "" : path).getCanonicalFile());
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS + " meta-data", e);
		} finally {
			in.close();
		}
		return roots;
	}

	private File getFileForUri(Uri uri) throws FileNotFoundException {
		String path = uri.getEncodedPath();
		int split = path.indexOf('/', 1);
		File root = mRoots.get(Uri.decode(path.substring(1, split)));
		if (root == null) {
			throw new FileNotFoundException("Unable to find configured root for " + uri);
		}
		File file;
		try {
			file = new File(root, Uri.decode(path.substring(split + 1))).getCanonicalFile();
		} catch (IOException e) {
			throw new FileNotFoundException("Failed to resolve canonical path for " + uri);
		}
		if (relativeTo(file.getPath(), root.getPath()) == null) {
			throw new SecurityException("Resolved path jumped beyond configured root");
		}
		return file;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file;
		try {
			file = getFileForUri(uri);
		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		if (projection == null) {
			projection = new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
		}
		// Unlike the support library, whose query keeps only the display-name and size columns it
		// knows, this stub returns every requested column and leaves the unknown ones null.
		MatrixCursor cursor = new MatrixCursor(projection, 1);
		Object[] row = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) {
				row[i] = file.getName();
			} else if (OpenableColumns.SIZE.equals(projection[i])) {
				row[i] = file.length();
			}
		}
		cursor.addRow(row);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String name = uri.getLastPathSegment();
		int dot = name == null ? -1 : name.lastIndexOf('.');
		if (dot >= 0) {
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
			if (mime != null) {
				return mime;
			}
		}
		return "application/octet-stream";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("No external inserts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No external updates");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		try {
			return getFileForUri(uri).delete() ? 1 : 0;
		} catch (FileNotFoundException e) {
			return 0;
		}
	}
}
