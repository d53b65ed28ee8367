/*
 * Builds a remote-call request (module, method, parameter types and values) and posts it over
 * HTTP, then turns the reply into a string, raw bytes or beans of type T. getMessage serializes
 * the shared Request to JSON, and each send method posts it with the "attached" string, either
 * form-encoded or as multipart with an optional bzip2-compressed bin part. Every send runs its
 * work on a new thread through a FutureTask, but returns ft.get(), so the caller still blocks
 * until the reply arrives. The text sends inflate deflate-compressed replies, the download send
 * bzip2-decompresses and the image send returns bytes untouched. Every call reads the one mutable
 * Request, so the setters must run before the send, and two threads sharing an instance would mix
 * their parameters.
 */
package com.lornenia.net.transitory.link.action;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.ForeignCollection;
import com.lornenia.config.AppConfig;
import com.lornenia.gson.exclusionstrategy.JsonKit;
import com.lornenia.gson.typeadapter.DateTypeAdapter;
import com.lornenia.net.mode.Request;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.CharsetUtils;

/**
 * T is the bean type that replies are parsed into, and claszz supplies it at runtime.
 */
public class BaseAction<T> {

	/**
	 * Target of every send: the config property "url" in the first constructor, or the value
	 * passed to the second.
	 */
	protected String url;
	protected AppConfig config;
	/**
	 * The single Request that the setters mutate; it is serialized again on every send.
	 */
	private Request request;
	private Class<T> claszz;
	/**
	 * Holds the bzip2-compressed form of the bytes given to setBin, not the raw bytes.
	 */
	private byte[] bin;
	/**
	 * Sent with every request as the "attached" form field or multipart part.
	 */
	private String attached;
	/**
	 * In this class it is used only to parse replies into T, and never to build the request JSON.
	 */
	protected Gson gson;

	/**
	 * If AppConfig throws IOException, the error is only logged, and the fields assigned after the
	 * failing call stay null.
	 */
	public BaseAction(Class<T> claszz) {
		this.claszz = claszz;
        try {
            this.config = AppConfig.getInstance();
            this.url = this.config.getProperty("url");
            this.request = new Request();
            // These names go to JsonKit, which becomes gson's exclusion strategy.
            String[] fields={"popedomCollection","children","userCollection","personCollection"};
			gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).setExclusionStrategies(new JsonKit(fields)).create();
        } catch (IOException e) {
            Log.e(BaseAction.class.getName(), e.getMessage(), e.getCause());
        }
	}
	
	/**
	 * Unlike the first constructor, this one lets config errors propagate, takes the url directly,
	 * hands JsonKit the ForeignCollection type instead of field names, and sets an explicit date
	 * format.
	 */
	public BaseAction(Class<T> claszz,String url,String dateFormat) throws UnknownHostException, IOException {
		this.claszz = claszz;
		this.config = AppConfig.getInstance();
		this.url=url;
		this.request = new Request();
		Class[] typeArray={ForeignCollection.class};
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).setExclusionStrategies(new JsonKit(typeArray)).setDateFormat(dateFormat).create();
	}

	public String getModule() {
		return request.getModule();
	}

	public void setModule(String module) {
		request.setModule(module);
	}

	public String getMethod() {
		return request.getMethod();
	}

	public void setMethod(String method) {
		request.setMethod(method);
	}

	public String[] getParamType() {
		return request.getParamType();
	}

	public void setParamType(String[] paramType) {
		request.setParamType(paramType);;
	}

	public Object[] getParamValue() {
		return request.getParamValue();
	}

	public void setParamValue(Object[] paramValue) {
		request.setParamValue(paramValue);
	}
	
	public String getAttached() {
		return attached;
	}

	public void setAttached(String attached) {
		this.attached = attached;
	}

	public byte[] getBin() {
		return bin;
	}

	// Stores the content bzip2-compressed for the multipart upload.
	public void setBin(byte[] content) throws IOException {
		// A null argument clears bin, so sendMultiPartRequest then omits the "bin" part entirely.
		if (content != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(content);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			BZip2CompressorOutputStream bzip2 = new BZip2CompressorOutputStream(
					baos);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = bais.read(buffer)) != -1) {
				bzip2.write(buffer, 0, count);
			}
			// finish must write the bzip2 trailer before the bytes are taken; otherwise
			// toByteArray would return an incomplete stream.
			bzip2.finish();
			bzip2.flush();
			bzip2.close();
			this.bin = baos.toByteArray();
			baos.flush();
			baos.close();
		} else {
			this.bin = null;
		}
	}

	/**
	 * A plain Gson is used here, so the date adapter and exclusions configured on gson do not
	 * shape the outgoing JSON.
	 */
	public String getMessage() {
		return new Gson().toJson(request,Request.class);
	}

	/**
	 * Posts "json" and "attached" form-encoded in UTF-8 with 15-second timeouts. It returns null
	 * unless the status is 200 and a content stream exists, and any failure inside call surfaces
	 * as ExecutionException.
	 */
	public String sendRequest() throws InterruptedException, IOException,ExecutionException {
		FutureTask<String> ft=new FutureTask<>(new Callable<String>() {
			public String call() throws Exception {
				HttpPost post = new HttpPost(url);
				HttpClient httpClient = new DefaultHttpClient();
				HttpParams httpParams=httpClient.getParams();
				// Both timeouts are in milliseconds: 15 * 1000 = 15000, that is 15 seconds.
				HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
			    HttpConnectionParams.setSoTimeout(httpParams, 15 * 1000);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("json", getMessage()));
				nameValuePairs.add(new BasicNameValuePair("attached", attached));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(post);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream is = httpResponse.getEntity().getContent();
					if (is != null) {
						ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
				        byte[] buff = new byte[1024]; 
				        int rc = 0;
				        // Copies the whole body into memory until read returns a value of 0 or
				        // less.
				        while ((rc = is.read(buff, 0, 1024)) > 0) {
				            swapStream.write(buff, 0, rc);
				        }
				        byte[] in2b = swapStream.toByteArray();
				        System.out.println("++++++++++++++++++++++压缩大小："+in2b.length);
				        // The response body is deflate-compressed.
			            Inflater decompresser = new Inflater();   
			            decompresser.reset();   
			            decompresser.setInput(in2b);   
			            ByteArrayOutputStream out = new ByteArrayOutputStream(); 
			            // Loops until the inflater reports the end of the stream, and fails when the
			            // body ends before it; the same 1024-byte buffer is reused for output once the
			            // raw read is done.
			            while (!decompresser.finished()) {
			            	int i = decompresser.inflate(buff);
			            	// needsDictionary is included because no preset dictionary is ever
			            	// supplied here, so inflate would keep returning 0 and the loop would
			            	// never end.
			            	if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
			            		throw new DataFormatException("incomplete deflate data");
			            	}
			            	out.write(buff, 0, i);  
			            }
			            in2b = out.toByteArray();
			            swapStream.close(); 
			            out.close();  
			            decompresser.end();   
			            System.out.println("++++++++++++++++++++++解压大小："+in2b.length);   
			            // The inflated bytes are decoded as UTF-8 to form the JSON reply.
			            return new String(in2b, "UTF-8");  
					}
				}
				return null;
			}
		});
		new Thread(ft).start();
		return ft.get();
	}
	
	/**
	 * Same reply handling as sendRequest, but the request is multipart and no timeouts are set on
	 * this client.
	 */
	public String sendMultiPartRequest() throws InterruptedException, IOException,ExecutionException {
		FutureTask<String> ft=new FutureTask<>(new Callable<String>() {
			
			public String call() throws Exception {
				HttpClient httpClient = new DefaultHttpClient();   
				HttpPost httpPost = new HttpPost(url);
				HttpEntity reqEntity;
				StringBody jsonBody = new StringBody(getMessage(),
				                ContentType.create("text/plain", Consts.UTF_8));
						
				StringBody attachedBody = new StringBody(attached,
				                ContentType.create("text/plain", Consts.UTF_8));
				
				if (bin != null) {
					// "part" becomes the file name in the bin part's header, and the bytes are the
					// already-compressed bin.
					ByteArrayBody binBody = new ByteArrayBody(bin, "part");
					reqEntity = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE).addPart("bin", binBody)
					        .addPart("json", jsonBody).setCharset(CharsetUtils.get("UTF-8")).addPart("attached", attachedBody).setCharset(CharsetUtils.get("UTF-8")).build();
				}else{
					// Without bin, only the "json" and "attached" text parts are sent.
					reqEntity = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
					        .addPart("json", jsonBody).setCharset(CharsetUtils.get("UTF-8")).addPart("attached", attachedBody).setCharset(CharsetUtils.get("UTF-8")).build();
				}
				httpPost.setEntity(reqEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					 InputStream is = httpResponse.getEntity().getContent();
					if (is != null) {
						ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
				        byte[] buff = new byte[1024]; 
				        int rc = 0;
				        while ((rc = is.read(buff, 0, 1024)) > 0) {
				            swapStream.write(buff, 0, rc);
				        }
				        byte[] in2b = swapStream.toByteArray();
			            Inflater decompresser = new Inflater();   
			            decompresser.reset();   
			            decompresser.setInput(in2b);   
			            ByteArrayOutputStream out = new ByteArrayOutputStream(); 
			            while (!decompresser.finished()) {
			            	int i = decompresser.inflate(buff);
			            	if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
			            		throw new DataFormatException("incomplete deflate data");
			            	}
			            	out.write(buff, 0, i);  
			            }
			            in2b = out.toByteArray();
			            swapStream.close(); 
			            out.close();  
			            decompresser.end();
			            return new String(in2b, "UTF-8");  
					}
				}
				return null;
			}
		});
		new Thread(ft).start();
		return ft.get();
	}
	

	/**
	 * Form-encoded like sendRequest but with shorter timeouts (6 s to connect, 10 s to read). The
	 * body is bzip2-decompressed as it streams, and null is returned unless the status is 200.
	 */
	public byte[] sendDownloadRequest() throws ClientProtocolException, IOException, InterruptedException, ExecutionException {
		FutureTask<byte[]> ft=new FutureTask<>(new Callable<byte[]>() {
			
			public byte[] call() throws Exception {
				HttpPost post = new HttpPost(url);
				HttpClient httpClient = new DefaultHttpClient();
				HttpParams httpParams=httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 6 * 1000);
			    HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("json", getMessage()));
				nameValuePairs.add(new BasicNameValuePair("attached", attached));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(post);
				byte[] bs=null;
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
				   InputStream is = httpResponse.getEntity().getContent();
				   if (is != null) {
						BZip2CompressorInputStream bzip2 = new BZip2CompressorInputStream(
								is);
						ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
				        byte[] buff = new byte[1024];
				        int rc = 0;
				        // Reads through the bzip2 stream, so swapStream collects the decompressed
				        // bytes.
				        while ((rc = bzip2.read(buff, 0, 1024)) > 0) {
				            swapStream.write(buff, 0, rc);
				        }
				        bs = swapStream.toByteArray();
						bzip2.close();
				        swapStream.close();
					}
				}
				return bs;
			}
		});
		new Thread(ft).start();
		return ft.get();
	}
	
	/**
	 * The request matches sendDownloadRequest, but the body is returned exactly as received, with
	 * no decompression; the result is null unless the status is 200.
	 */
	public byte[] sendImageRequest() throws ClientProtocolException, IOException, InterruptedException, ExecutionException {
		FutureTask<byte[]> ft=new FutureTask<>(new Callable<byte[]>() {
		
			public byte[] call() throws Exception {
				HttpPost post = new HttpPost(url);
				HttpClient httpClient = new DefaultHttpClient();
				HttpParams httpParams=httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 6 * 1000);
				HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("json", getMessage()));
				nameValuePairs.add(new BasicNameValuePair("attached", attached));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(post);
				byte[] bs = null;
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
				   InputStream is = httpResponse.getEntity().getContent();
				   if (is != null) {
						ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
				        byte[] buff = new byte[1024];
				        int rc = 0;
				        while ((rc = is.read(buff, 0, 1024)) > 0) {
				            swapStream.write(buff, 0, rc);
				        }
				        bs = swapStream.toByteArray();
					}
				}
				return bs;
			}
		});
		new Thread(ft).start();
		return ft.get();
	}
	
	/**
	 * Only the method name is set, so any parameter types and values left from an earlier call on
	 * this instance are sent again. A null reply makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public int getSizeForAll() throws IOException, InterruptedException, ExecutionException {
		setMethod("getSizeForAll");
		String json = sendRequest();
		return Integer.valueOf(json);
	}

	/**
	 * The type names are fully qualified strings in the same order as the values, for example
	 * index 3 with orderBy "id" pairs java.lang.Integer with 3 and java.lang.String with "id".
	 */
	public T getBeanByRowIndex(int index, String orderBy)
			throws IOException, InterruptedException, ExecutionException {
		T t = null;
		setMethod("getBeanByRowIndex");
		setParamType(new String[] { "java.lang.Integer", "java.lang.String" });
		setParamValue(new Object[] { index, orderBy });
		String json = sendRequest();
		// A null reply (non-200), the literal "NONE" or an empty string all leave the result null
		// instead of parsing.
		if (json != null && !"NONE".equals(json) && !"".equals(json)) {
			t = gson.fromJson(json, claszz);
		}
		return t;
	}

	/**
	 * The four type names line up one to one with index, pageSize, orderBy and isAsc in the value
	 * array.
	 */
	public List<T> getBeanListByPageSize(Integer index, Integer pageSize,
			String orderBy, Boolean isAsc) throws IOException, InterruptedException, ExecutionException {
		List<T> list = null;
		setMethod("getBeanListByPageSize");
		setParamType(new String[] { "java.lang.Integer", "java.lang.Integer",
				"java.lang.String","java.lang.Boolean" });
		setParamValue(new Object[] { index, pageSize, orderBy ,isAsc});
		String json = sendRequest();
		// The element type is taken from claszz, since T is erased at runtime.
		if (json != null && !"NONE".equals(json)&&!"".equals(json)) {
			// For example, if claszz is User.class, this builds the type List<User>, so gson
			// creates User elements rather than generic maps.
			list = gson.fromJson(json,
					TypeToken.getParameterized(List.class, claszz).getType());
		}
		// This is null for a null, "NONE" or empty reply, so callers must check before iterating.
		return list;
	}

}
