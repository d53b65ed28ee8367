/*
 * Builds request addresses from a configured url or a typed domain, and sends form and multipart
 * posts whose replies are inflated. The static block splits the configured url into
 * scheme-plus-authority and path, then point() chooses hostName and HOST. setDomain and
 * setIsDomain run point() again, but only instances built later with the one-argument constructor
 * see the new address. Each request runs on a new thread while the caller blocks until the reply
 * or a 15-second timeout. Upload progress and the final reply are posted to progressSet on the
 * main thread.
 */
package com.zenlevio.ivd.rms.net.transitory.link.action;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lornenia.config.AppConfig;
import com.lornenia.net.transitory.link.action.BaseAction;
import com.zenlevio.ivd.android.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * The app's actions: the server address (from the configured url, or the domain typed in
 * MyFragment), the pooled request and the file uploads with progress.
 */
public class ClientAction<T> extends BaseAction<T> {

	/**
	 * 上传进度（百分比）和上传结束时服务端的应答，都在主线程回调
	 */
	public interface ProgressSet {
		void progress(int percent);

		void finished(String result);
	}

	/** 服务器主机名，如 localhost */
	public static String HOST;
	/** 配置的服务器地址，如 http://localhost:18080，及请求路径，如 /rms/action */
	private static String configured;
	/**
	 * The path part of the configured url, appended to whichever host is in use.
	 */
	private static String path;
	private static String domain;
	/**
	 * When true and a domain is set, the domain replaces the configured server.
	 */
	private static boolean isDomain;
	private static String hostName;

	static {
		// A malformed or missing url is only logged. configured and path then stay null, and
		// point() leaves HOST unset unless a domain is in use.
		try {
			URL u = new URL(AppConfig.getInstance().getProperty("url"));
			configured = u.getProtocol() + "://" + u.getAuthority();
			path = u.getPath();
		} catch (IOException e) {
			Log.e(ClientAction.class.getName(), "加载服务器地址失败！", e);
		}
		// Runs after parsing so that hostName starts from the configured address.
		point();
	}

	public ProgressSet progressSet;

	public ClientAction(Class<T> claszz) {
		super(claszz);
		// The address is copied now, so later setDomain or setIsDomain calls do not change this
		// instance.
		this.url = hostName + path;
	}

	public ClientAction(Class<T> claszz, String url, String dateFormat) throws UnknownHostException, IOException {
		super(claszz, url, dateFormat);
	}

	// 按是否使用域名，重新指向服务器
	private static void point() {
		hostName = isDomain && domain != null ? "http://" + domain : configured;
		if (hostName != null) {
			HOST = hostName.substring(hostName.indexOf("://") + 3).split("[:/]")[0];
		}
	}

	public static void setIsDomain(boolean isDomain) {
		ClientAction.isDomain = isDomain;
		point();
	}

	/**
	 * @param domain 主机和端口，不带 http://，如 192.168.1.5:18080
	 */
	public static void setDomain(String domain) {
		ClientAction.domain = domain;
		point();
	}

	public static String getHostName() {
		return hostName;
	}

	// 网页和文件与请求在同一服务器上
	public static String getWebHostName() {
		return hostName;
	}

	public static String getUrlWithIPAddress() {
		return hostName;
	}

	/**
	 * 报告地址：original 为原件图片，否则为电子报告网页
	 */
	public static String getReportUrl(boolean original, String conId, String expertId, String appWay) {
		// Values are appended without encoding, so they should hold only characters that are valid
		// in a URL query.
		return hostName + (original ? "/app!originalReport" : "/app!report") + "?conId=" + conId
				+ "&expertId=" + expertId + "&appWay=" + appWay;
	}

	// 以当前用户打开网页会话，之后的报告网页在此会话中
	public static String getWebViewSessionUrl() {
		return hostName + "/app!session?personId=" + MyApplication.getInstance().getCurrentUserId();
	}

	/**
	 * The same form post as sendRequest; the reply is read whole before it is inflated.
	 */
	public String sendRequest_() throws InterruptedException, ExecutionException, IOException {
		// Uses the same two fields, json and attached, that sendFile sends as text parts.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("json", getMessage()));
		nameValuePairs.add(new BasicNameValuePair("attached", getAttached()));
		return post(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	}

	/**
	 * 上传文件：参数为 id、personId 和文件（"bin"，bzip2压缩）
	 */
	public void upload(String filePath, String id, String personId) throws InterruptedException, ExecutionException, IOException {
		// Types and values pair by position; the third slot names the file part that sendFile
		// fills.
		setParamType(new String[] { "java.lang.String", "java.lang.String", "bin" });
		setParamValue(new Object[] { id, personId, "bin" });
		sendFile(filePath);
	}

	/**
	 * 上传文件：唯一的参数为文件（"bin"，bzip2压缩）
	 */
	public void upload2(String filePath) throws InterruptedException, ExecutionException, IOException {
		setParamType(new String[] { "bin" });
		setParamValue(new Object[] { "bin" });
		sendFile(filePath);
	}

	/**
	 * Sends json, attached (the file's name) and bin as multipart, reports the bytes sent through
	 * progressSet, then hands it the reply.
	 */
	private void sendFile(String filePath) throws InterruptedException, ExecutionException, IOException {
		// The whole file is read into memory before sending, so memory use grows with file size.
		File file = new File(filePath);
		InputStream is = new FileInputStream(file);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) != -1) {
				baos.write(buffer, 0, count);
			}
		} finally {
			is.close();
		}
		// bin and attached must be set before the parts are built, since the parts read them back
		// through getBin and getAttached.
		setBin(baos.toByteArray());
		setAttached(file.getName());
		ContentType text = ContentType.create("text/plain", "UTF-8");
		// The file part is always named part; the real file name travels in the attached field.
		HttpEntity multipart = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
				.addTextBody("json", getMessage(), text).addTextBody("attached", getAttached(), text)
				.addPart("bin", new ByteArrayBody(getBin(), "part")).build();
		// Wrapping the entity lets every byte written to the connection pass through the counter
		// below.
		final String result = post(new HttpEntityWrapper(multipart) {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				final long total = getContentLength();
				wrappedEntity.writeTo(new FilterOutputStream(out) {
					private long written;
					private int percent = -1;

					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						// Writes go straight to the wrapped stream; FilterOutputStream's own array
						// write would send each byte through write(int) one at a time.
						out.write(b, off, len);
						written += len;
						// For example, 2,500 bytes written of 10,000 gives 25.
						final int p = (int) (written * 100 / total);
						// A callback is posted only when the whole percent changes, so there is
						// about one update per percent rather than one per chunk.
						if (p != percent) {
							percent = p;
							onMain(new Runnable() {
								public void run() {
									progressSet.progress(p);
								}
							});
						}
					}

					@Override
					public void write(int b) throws IOException {
						// Single bytes take the array path so they are counted too.
						write(new byte[] { (byte) b }, 0, 1);
					}
				});
			}
		});
		// Posted after post returns, so it runs after every progress callback already queued on
		// the main looper. result is null when the status was not 200.
		onMain(new Runnable() {
			public void run() {
				progressSet.finished(result);
			}
		});
	}

	private void onMain(Runnable r) {
		// Without a progressSet nothing is posted, so uploads also run with no listener.
		if (progressSet != null) {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	/**
	 * Posts to url on a worker thread and waits; the reply body is deflate-compressed like
	 * sendRequest's. Null when the status is not 200.
	 */
	private String post(final HttpEntity entity) throws InterruptedException, ExecutionException {
		// ft.get below blocks the caller until this ends, and any exception thrown inside arrives
		// wrapped in ExecutionException.
		FutureTask<String> ft = new FutureTask<String>(new Callable<String>() {
			public String call() throws Exception {
				HttpPost post = new HttpPost(url);
				post.setEntity(entity);
				// A new client for each call, with 15-second connect and read timeouts.
				HttpClient httpClient = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15 * 1000);
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15 * 1000);
				HttpResponse httpResponse = httpClient.execute(post);
				// Any status other than 200 gives null rather than an exception, so callers must
				// check for null.
				if (httpResponse.getStatusLine().getStatusCode() != 200) {
					return null;
				}
				byte[] body = EntityUtils.toByteArray(httpResponse.getEntity());
				// InflaterInputStream expects zlib deflate data, which it expands into the UTF-8
				// reply text.
				InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(body));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buff = new byte[1024];
				int rc;
				while ((rc = in.read(buff)) > 0) {
					out.write(buff, 0, rc);
				}
				in.close();
				return new String(out.toByteArray(), "UTF-8");
			}
		});
		new Thread(ft).start();
		return ft.get();
	}
}
