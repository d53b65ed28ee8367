/*
 * Client for deal and withdrawal calls on the DealAction module. Each public method sets the
 * remote method name, the parameter type list and the values in matching order, then sends the
 * request and decodes the reply with the inherited gson. A null, "NONE" or empty reply yields
 * null. The current user's id is read from the application instance rather than passed in.
 */
package com.lornenia.rms.net.transitory.link.action.pay;

import android.util.Base64;

import com.google.gson.reflect.TypeToken;
import com.lornenia.net.mode.Response;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.entity.pay.Deal;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DealAction extends ClientAction<Deal> {

	public DealAction() {
		super(Deal.class);
		this.setModule(DealAction.class.getName());
	}

	// 获取钱包明细
	public List<Deal> getMyWalletDetails() throws InterruptedException,
			ExecutionException, IOException, NoSuchAlgorithmException,
			InvalidKeyException {
		List<Deal> response = null;
		// Fetches the current user's deals as a list. The TypeToken keeps the List<Deal> element
		// type for gson, which a plain class literal would lose.
		this.setMethod("getDealListByExpId");
		this.setParamType(new String[] { "java.lang.String" });
		this.setParamValue(new String[] { MyApplication.getInstance()
				.getCurrentUserId() });
		String result = this.sendRequest();
		if (result != null) {
			if (!"NONE".equals(result) && !"".equals(result)) {
				response = gson.fromJson(result,
						new TypeToken<List<Deal>>() {
						}.getType());
			}
		}
		return response;
	}

	// HMAC-SHA256 签名, Base64 编码
	private String hmacSHA256(String data, String key)
			throws InvalidKeyException, NoSuchAlgorithmException {
		// Signs data with key using HMAC-SHA256. Both strings become bytes in the platform default
		// charset, and Base64.DEFAULT output ends with a newline, so anything comparing signatures
		// must produce the same form.
		String algorithm = "HmacSHA256";
		Mac mac = Mac.getInstance(algorithm);
		mac.init(new SecretKeySpec(key.getBytes(), algorithm));
		return Base64.encodeToString(mac.doFinal(data.getBytes()),
				Base64.DEFAULT);
	}

	// 申请提现
	public Response requestWD(String platform, String openid, String rname,
			String amount, String requestToken) throws InterruptedException,
			ExecutionException, IOException {
		Response response = null;
		this.setMethod("tempPos");
		this.setParamType(new String[] {"java.lang.String", 
				"java.lang.String", "java.lang.String", 
				"java.lang.String", "java.lang.String", "java.lang.String" });
		// Values go out in a different order from the Java parameters: rname, openid, amount,
		// platform, token, then the current user id. All six declared types are String, so the two
		// arrays stay aligned whatever the order.
		this.setParamValue(new String[] {rname, openid, amount, platform,
				requestToken, MyApplication.getInstance().getCurrentUserId()});
		
		String result = this.sendRequest();
		if (result != null) {
			if (!"NONE".equals(result) && !"".equals(result)) {
				response = gson.fromJson(result, Response.class);
			}
		}
		return response;
	}

	public Response handle(String code, String requestToken)
			throws InterruptedException, ExecutionException, IOException {
		Response response = null;
		// Sends code and requestToken to payCon and decodes the reply as a Response.
		this.setMethod("payCon");
		this.setParamType(new String[] { "java.lang.String", "java.lang.String" });
		this.setParamValue(new String[] { code, requestToken });
		String result = this.sendRequest();
		if (result != null) {
			if (!"NONE".equals(result) && !"".equals(result)) {
				response = gson.fromJson(result, Response.class);
			}
		}
		return response;
	}
}
