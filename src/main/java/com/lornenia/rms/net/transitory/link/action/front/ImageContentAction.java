/*
 * Fetches the latest image content as a Response: it names the remote method "getLatestContent"
 * with no parameter types or values, sends, and parses the reply with gson. A null, empty or
 * "NONE" reply returns null.
 */
package com.lornenia.rms.net.transitory.link.action.front;

import com.lornenia.net.mode.Response;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

import java.io.IOException;
import java.net.UnknownHostException;

public class ImageContentAction extends ClientAction<Object> {
	
	public ImageContentAction() {
		super(Object.class);
		setModule(ImageContentAction.class.getName());
	}
	
	public ImageContentAction(String ipUrl, String path) throws UnknownHostException, IOException {
		super(Object.class, ipUrl, path);
		setModule(ImageContentAction.class.getName());
	}
	
	/**
	 * This is declared to throw Exception, so callers must catch broadly.
	 */
	public Response getLatestContent() throws Exception{
		Response response = null;
		setMethod("getLatestContent");
		String result = sendRequest();
		if (result != null && !"".equals(result) && !"NONE".equals(result)) {
			response = gson.fromJson(result, Response.class);
		}
		return response;
	}

}
