/*
 * Holds application settings read from a bundled config.properties resource and uses them to
 * compare the installed app version with one published on an update server. Callers get the shared
 * object through getInstance, which loads the default file on first use, and loadConfig swaps in
 * another resource. Local version lookups read the packageName key, while the server version is
 * fetched as JSON over HTTP and parsed with Gson.
 */
package com.lornenia.config;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 应用程序配置类,单例模式实现
 * 
 */
public class AppConfig {

	private static AppConfig instance = null;
	private Properties property;

	private AppConfig() throws IOException {
		InputStream is = AppConfig.class.getResourceAsStream("config.properties");
		property = new Properties();
		property.load(is);
	}

	public static AppConfig getInstance() throws IOException {
		if (null == instance) {
			instance = new AppConfig();
		}
		return instance;
	}

	/**
	 * Replaces the whole property set instead of merging, so keys present only in the previous
	 * file are no longer found afterwards.
	 */
	public void loadConfig(String file) throws IOException {
		InputStream is = AppConfig.class.getResourceAsStream(file);
		property = new Properties();
		property.load(is);
	}

	public String getProperty(String key) {
		return property.getProperty(key);
	}

	/**
	 * 这里获取网络上程序的版本内容
	 * 
	 * @return
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	private String getContent(final String url) throws InterruptedException,
			ExecutionException {
		// The request runs on a new thread, but task.get blocks the caller until it finishes, so
		// the call is still synchronous for the caller; an exception inside the request surfaces
		// as ExecutionException.
		FutureTask<String> task = new FutureTask<String>(
				new Callable<String>() {
					@Override
					public String call() throws Exception {
						StringBuilder sb = new StringBuilder();
						final HttpClient client = new DefaultHttpClient();
						HttpParams httpParams = client.getParams();
						// Gives up after 3000 ms when connecting and after 5000 ms waiting for
						// data on the socket.
						HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
						HttpConnectionParams.setSoTimeout(httpParams, 5000);
						HttpResponse response = client.execute(new HttpGet(url));
						HttpEntity entity = response.getEntity();
						if (null != entity) {
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(
											entity.getContent(), "UTF-8"));
							String line = null;
							while ((line = reader.readLine()) != null) {
								// Each line gets a trailing newline, so the returned text ends
								// with one even when the body did not.
								sb.append(line + "\n");
							}
							reader.close();
							return sb.toString();
						}
						// A response with no body yields null, which getServerVerCode passes
						// straight to Gson.
						return null;
					}
				});
		new Thread(task).start();
		return task.get();
	}

	/**
	 * 得到本地当前的版本号
	 * 
	 * @param context
	 * @return
	 * @throws NameNotFoundException
	 */
	public int getLocalVerCode(Context context) throws NameNotFoundException {
		return context.getPackageManager()
				.getPackageInfo(property.getProperty("packageName"), 0).versionCode;
	}

	/**
	 * 得到本地当前的版本名
	 * 
	 * @param context
	 * @return
	 * @throws NameNotFoundException
	 */
	public String getLocalVerName(Context context) throws NameNotFoundException {
		return context.getPackageManager()
				.getPackageInfo(property.getProperty("packageName"), 0).versionName;
	}

	/**
	 * 得到服务器端最新的版本对象
	 * 
	 * @return
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	public Ver getServerVerCode() throws InterruptedException, ExecutionException {
		String verJson = getContent(property.getProperty("updateServer") + property.getProperty("updateVerJson"));
		return new Gson().fromJson(verJson, Ver.class);
	}

	/**
	 * 得到更新apk的地址
	 * 
	 * @return
	 */
	public String getUpdateUrl() {
		// The two values are joined directly with no separator added, so the server value must end
		// with one unless the apk name starts with one.
		return property.getProperty("updateServer")
				+ property.getProperty("updateApkName");
	}

	/**
	 * 得到更新后保存的apk名称
	 * 
	 * @return
	 */
	public String getUpdateSaveName() {
		return property.getProperty("updateSaveName");
	}

}
