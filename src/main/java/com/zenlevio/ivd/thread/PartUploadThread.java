/*
 * Uploads the parts of one BigFile that the server still lists as pending, reading each part's
 * bytes from a local file at its begin position. run picks a page size from the part count between
 * the two indexes, and upload then fetches that many pages of pending parts. After each part the
 * server accepts, bf is refreshed from the server, its progress is recomputed and the same bf
 * object is posted to the handler. pause clears a flag that upload checks before each part, and
 * network errors post a ThreadState.ERROR message and stop the thread.
 */
package com.zenlevio.ivd.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lornenia.net.mode.Response;
import com.lornenia.rms.net.transitory.link.action.base.BigFileAction;
import com.lornenia.rms.net.transitory.link.action.base.PartAction;
import com.zenlevio.ivd.entity.base.BigFile;
import com.zenlevio.ivd.entity.base.Part;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.ExecutionException;
import com.zenlevio.ivd.android.ThreadState;

public class PartUploadThread extends Thread {
	/**
	 * 文件内容
	 */
	private BigFile bf;
	/**
	 * 生片文件
	 */
	private File file;
	/**
	 * 开始位置
	 */
	private int beginIndex;
	/**
	 * 结束位置
	 */
	private int endIndex;
	/**
	 * 运行标识
	 */
	private boolean runable;
	/**
	 * 与Handler交互消息
	 */
	private Handler mHandler;
	/**
	 * 分块Action对象
	 */
	private PartAction partAction;
	/**
	 * 文件Action对象
	 */
	private BigFileAction bigFileAction;

	/**
	 * 创建分块任务实例
	 * @param bf BigFile 上传文件
	 * @param file File 源文件
	 * @param beginIndex int  上传开始索引 
	 */
	public PartUploadThread(BigFile bf,File file,int beginIndex,int endIndex,Handler handler){
		this.bf = bf;
		this.file = file;
		this.beginIndex = beginIndex;
		this.endIndex = endIndex;
		this.mHandler =handler;
		this.partAction = new PartAction();
		this.bigFileAction = new BigFileAction();
		this.runable = true;
	}
	
	/**
	 * 格式化文件大小
	 */
	private String FormetFileSize(long fileS) {
		// Sizes use 1024-based units and always show two decimals, so 1536 gives "1.50KB" and 512
		// gives "512.00B"; zero keeps "0B".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "0B";

		if(fileS != 0){
			if (fileS < 1024){
				fileSizeString = df.format((double) fileS) + "B";
			}else if (fileS < 1048576){
				fileSizeString = df.format((double) fileS / 1024) + "KB";
			}else if (fileS < 1073741824){
				fileSizeString = df.format((double) fileS / 1048576) + "MB";
			}else{
				fileSizeString = df.format((double) fileS / 1073741824) + "GB";
			}
		}
		return fileSizeString;
	}
	
	private void upload(int count,int size){
		InputStream input = null;
		// Number of pages, rounded up: count 7 with size 2 gives 3 + 1 = 4 pages.
		int totalSize = count/size+(count%size==0?0:1);
		try{
			for (int i = 0; i < totalSize; i++) {
				try{
					// Always asks for the first page of the server's pending list: parts uploaded
					// leave the list, so the next pending parts move up to page 1.
					List<Part> partList = partAction.getNotPartListForPageSize(1,size,bf.getId());
					if(partList!=null){
						for(Part part : partList){
							if(!runable){
								return;
							}
							// The part length is cast to int, so one part's buffer must fit in an
							// int.
							int len = (int) (part.getEndPosition()-part.getBeginPosition());
							byte[] buffer = new byte[len];
							// A fresh stream is opened for each part so that skip counts from the
							// start of the file; the previous part's stream is closed first.
							if(input!=null){
								try{
									input.close();
								}catch(IOException ignored){
									// 关闭上一分块的读取流失败时忽略
								}
							}
							input = new FileInputStream(file);
							input.skip(part.getBeginPosition());
							// One read may return fewer bytes than the buffer holds, so only the
							// bytes read are copied into content; at end of file length is -1 and
							// the part is skipped.
							int length = input.read(buffer, 0,buffer.length);
							if(length>0){
								byte[] content = new byte[length];
								System.arraycopy(buffer, 0, content, 0, length);
								part.setContent(content);
								Response response=partAction.upload(part);
								if(response != null ){
									// Only a response whose code is "upload" and whose message is
									// "success" counts as done; any other response moves on to the
									// next part without a message.
									if("upload".equals(response.getCode())&&"success".equals(response.getMessage())){
										BigFile serverFile = bigFileAction.getBigFile(bf.getId());
										if(serverFile != null){
											bf.setId(serverFile.getId());
											bf.setMd5(serverFile.getMd5());
											bf.setSavePath(serverFile.getSavePath());
											bf.setFileName(serverFile.getFileName());
											bf.setBlockSize(serverFile.getBlockSize());
											bf.setFileSize(serverFile.getFileSize());
											bf.setFileSizeShow(FormetFileSize(serverFile.getFileSize()));
											bf.setTransmitSize(serverFile.getTransmitSize());
											bf.setTransmitSizeShow(FormetFileSize(serverFile.getTransmitSize()));
											bf.setPackageCount(serverFile.getPackageCount());
											bf.setTransmitCount(serverFile.getTransmitCount());
											bf.setState(serverFile.getState());
											// Progress is the floor of the transmitted share, for
											// example 3 of 8 packages gives 37.5, stored as 37.
											double percent = ((double)bf.getTransmitCount()/(double)bf.getPackageCount())*100;
											bf.setProgress((int)Math.floor(percent));
											//包完成进行处理
											Message msgs = mHandler.obtainMessage();
											msgs.what = ThreadState.PROGRESSION_UPDATE;
											msgs.obj = bf;
											mHandler.sendMessage(msgs);
										}
									}
								}
							}
						}
					}
					
				}catch(IOException ex){
					Log.e(PartUploadThread.class.getName(), "网络不可读异常！",ex.getCause());
					sendErrorMessage("网络不可读！");
					return;
				}catch(InterruptedException e){
					Log.e(PartUploadThread.class.getName(), "网络访问中断异常！",e.getCause());
					sendErrorMessage("网络访问中断！");
					return;
				}catch(ExecutionException e){
					Log.e(PartUploadThread.class.getName(), "网络执行异常！",e.getCause());
					sendErrorMessage("网络执行异常！");
					return;
				}catch(OutOfMemoryError ex){
					Log.e(PartUploadThread.class.getName(), "出现异常:内存溢出！",ex.getCause());
					return;
				}
			}
		}finally{
			// Closes the stream of the last part read on every exit, including a return on pause
			// or error.
			if(input!=null){
				try{
					input.close();
				}catch(IOException ex){
					// 关闭失败时忽略
				}
			}
		}
	}
	
	@Override
	public void run() {
		// Page size grows with the part count: below 50 it stays 2, from 50 to 999 it is the tens
		// of hundreds (count 250 gives 20), and from 1000 up it is 100.
		int size = 2;
		int count = endIndex-beginIndex;
		if (count  >= 50 && count < 100) {
			size = 5;
		} else if (count  >= 100 && count < 200) {
			size = 10;
		} else if (count >= 200 && count < 300) {
			size = 20;
		}else if (count  >= 300 && count < 400) {
			size = 30;
		} else if (count  >= 400 && count < 500) {
			size = 40;
		} else if (count >= 500 && count < 600) {
			size = 50;
		}else if (count  >= 600 && count < 700) {
			size = 60;
		} else if (count  >= 700 && count < 800) {
			size = 70;
		} else if (count >= 800 && count < 900) {
			size = 80;
		}else if (count  >= 900 && count < 1000) {
			size = 90;
		} else if (count  >= 1000) {
			size = 100;
		}
		upload(count,size);
	}

	/**
	 * 暂停当前上传
	 */
	public void pause(){
		// The flag is checked only before each part starts, so a part already being uploaded still
		// finishes.
		runable = false;
	}
	
	/**
	 * Posts the text as obj under ThreadState.ERROR, so the handler can show why the upload
	 * stopped.
	 */
	private void sendErrorMessage(String text){
		Message msg = new Message();
		msg.what = ThreadState.ERROR;
		msg.obj=text;
		mHandler.sendMessage(msg);
	}
}
