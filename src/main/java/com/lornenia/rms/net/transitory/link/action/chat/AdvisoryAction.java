/*
 * Uploads a local image for advisories: reportFileUpdate names the remote method "saveImage", then
 * passes the file path to the inherited upload2 call. No parameter types or values are set here.
 */
package com.lornenia.rms.net.transitory.link.action.chat;

import com.zenlevio.ivd.entity.chat.Advisory;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class AdvisoryAction extends ClientAction<Advisory>{

	
	public AdvisoryAction() {
		super(Advisory.class);
		setModule(AdvisoryAction.class.getName());
	}
	public AdvisoryAction(String ipUrl, String path) throws IOException {
		super(Advisory.class, ipUrl, path);
		setModule(AdvisoryAction.class.getName());
	}
	
	/**
	 * @param localPath 图片的路径
	 */
	public void reportFileUpdate(String localPath) throws InterruptedException, IOException, ExecutionException{
		setMethod("saveImage");
		upload2(localPath);
	}
	
}
