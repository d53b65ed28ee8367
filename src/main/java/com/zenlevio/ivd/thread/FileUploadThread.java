/*
 * Uploads a BigFile's saved file in parts. It asks the server through PartAction how many parts
 * remain, starts PartUploadThread workers over index ranges, joins them and asks again until the
 * count is zero. It then calls BigFileAction.finish and reports FINISHED or FAILED to the handler.
 * Network exceptions are logged and sent to the handler as error messages; pause() stops the
 * workers, clears runable and interrupts the thread.
 */
package com.zenlevio.ivd.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lornenia.net.mode.Response;
import com.lornenia.rms.net.transitory.link.action.base.BigFileAction;
import com.lornenia.rms.net.transitory.link.action.base.PartAction;
import com.zenlevio.ivd.entity.base.BigFile;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.client.ClientProtocolException;
import com.zenlevio.ivd.android.ThreadState;

/**
 * @文件描述：文件上传线程，启动分包上传子线程并通知服务端完成
 */
public class FileUploadThread extends Thread {
	private BigFile bf;
	private Handler mHandler;
	/**
	 * Divisor for splitting work when 50 or more parts remain; must not be zero there.
	 */
	private int partThreadMaxCount;
	private List<PartUploadThread> subThread;
	private PartAction partAction;
	private BigFileAction bigFileAction;
	private boolean runable;

	public FileUploadThread(BigFile bf, int partThreadMaxCount, Handler handler) {
		super();
		this.bf = bf;
		this.partThreadMaxCount = partThreadMaxCount;
		this.mHandler = handler;
		this.partAction = new PartAction();
		this.bigFileAction = new BigFileAction();
		this.runable = true;
		this.subThread = new ArrayList<PartUploadThread>();
	}

	@Override
	public void run() {
		if (runable) {
			File file = new File(bf.getSavePath());
			// If the file cannot be read, run() ends without sending any message.
			if (file.canRead()) {
				// 开启线程
				int total = 0;
				// Sends error code -1 on a network failure. Total stays 0 on a null response or a
				// "fail" message, which skips the loop and goes straight to finish.
				Response res = getNotPartCount(bf.getId(), (short) -1);
				if (res != null) {
					if ("getNotPartCount".equals(res.getCode())) {
						if (!"fail".equals(res.getMessage())) {
							// Integer.valueOf throws NumberFormatException if the message is not
							// numeric.
							total = Integer.valueOf(res.getMessage());
						}
					}
				}
				outer: while (total > 0) {
					int priority = Thread.NORM_PRIORITY + 1;
					// Below 50 parts, a single worker is given indexes 0 to total.
					if (total < 50) {
						PartUploadThread thread = new PartUploadThread(bf,
								file, 0, total, mHandler);
						thread.setPriority(priority);
						subThread.add(thread);
						thread.start();
					} else {
						int start, span, core, offset;
						start = 0;
						span = 0;
						offset = 0;
						// Ranges start at 0, e.g. total 100 and 3 workers give core 33 and ranges
						// 0-33, 33-66 and 66-100.
						core = new BigDecimal(total / partThreadMaxCount)
								.setScale(0, BigDecimal.ROUND_HALF_UP)
								.intValue();
						for (int i = 0; i < partThreadMaxCount; i++) {
							start = offset;
							if (i == partThreadMaxCount - 1) {
								span = total - offset;
							} else {
								span = core;
							}
							offset += span;
							PartUploadThread thread = new PartUploadThread(bf,
									file, start, offset, mHandler);
							int nextPriority = priority - 1;
							thread.setPriority(priority);
							priority = nextPriority <= (Thread.MIN_PRIORITY + 2) ? (Thread.MIN_PRIORITY + 2)
									: nextPriority;
							subThread.add(thread);
							thread.start();
						}
					}
					for (PartUploadThread thread : subThread) {
						if (Thread.State.TERMINATED != thread.getState()) {
							try {
								thread.join();
							} catch (InterruptedException e) {
								return;
							}
						}
					}
					// A "fail" answer is retried at once, with no delay, while runable holds. A
					// null response ends the thread, and any other answer sets the new total and
					// restarts the outer loop.
					while (runable) {
						res = getNotPartCount(bf.getId(), (short) -1);
						if (res != null) {
							if ("getNotPartCount".equals(res.getCode())
									&& "fail".equals(res.getMessage())) {
								continue;
							}
							total = Integer.valueOf(res.getMessage());
							continue outer;
						} else {
							return;
						}
					}
					// Reached only once pause() has cleared runable.
					return;
				}
				try {
					// Called only after the remaining count reaches zero.
					res = bigFileAction.finish(bf.getId());
					if (res != null) {
						if ("finish".equals(res.getCode())) {
							if ("success".equals(res.getMessage())) {
								bf.setState("success");
								mHandler.sendEmptyMessage(ThreadState.FINISHED);
								return;
							}
						}
					}
					// Any other response, including null, marks the file "fail".
					bf.setState("fail");
					mHandler.sendEmptyMessage(ThreadState.FAILED);
				} catch (ClientProtocolException e) {
					Log.e(FileUploadThread.class.getName(), "网络客户端协议异常！", e.getCause());
					sendErrorMessage("网络客户端协议异常！", (short) 6004);
				} catch (IOException e) {
					Log.e(FileUploadThread.class.getName(), "网络不可读异常！", e.getCause());
					sendErrorMessage("网络不可读！", (short) 6004);
				} catch (InterruptedException e) {
					Log.e(FileUploadThread.class.getName(), "网络访问中断异常！", e.getCause());
					sendErrorMessage("网络访问中断！", (short) 6004);
				} catch (ExecutionException e) {
					Log.e(FileUploadThread.class.getName(), "网络执行异常！", e.getCause());
					sendErrorMessage("网络执行异常！", (short) 6004);
				}
			}
		}
	}

	public void pause() {
		for (PartUploadThread thread : subThread) {
			thread.pause();
		}
		runable = false;
		interrupt();
	}

	/**
	 * @功能描述：获取文件未上传包数量
	 * 
	 * @参数：@param fileId 文件ID
	 * @参数：@param errorCode 出错时发送的消息编码
	 * 
	 * @返回值：@return 服务端接口返回Response 对象，出错时为null
	 */
	private Response getNotPartCount(String fileId, short errorCode) {
		try {
			return partAction.getNotPartCount(fileId);
		} catch (ClientProtocolException e) {
			Log.e(FileUploadThread.class.getName(), "网络客户端协议异常！", e.getCause());
			sendErrorMessage("网络客户端协议异常！", errorCode);
		} catch (IOException e) {
			Log.e(FileUploadThread.class.getName(), "网络不可读异常！", e.getCause());
			sendErrorMessage("网络不可读！", errorCode);
		} catch (InterruptedException e) {
			Log.e(FileUploadThread.class.getName(), "网络访问中断异常！", e.getCause());
			sendErrorMessage("网络访问中断！", errorCode);
		} catch (ExecutionException e) {
			Log.e(FileUploadThread.class.getName(), "网络执行异常！", e.getCause());
			sendErrorMessage("网络执行异常！", errorCode);
		}
		return null;
	}

	/**
	 * @功能描述：发送错误消息
	 * 
	 * @参数：@param msg 消息内容
	 * @参数：@param errorCode 错误编码
	 */
	private void sendErrorMessage(String msg, short errorCode) {
		Message message = new Message();
		// The short code is widened to int for Message.what.
		message.what = errorCode;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

}
