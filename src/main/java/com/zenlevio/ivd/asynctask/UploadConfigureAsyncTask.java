/*
 * For each path in the first parameter list, the task hashes the file and asks the server whether
 * a record with that hash already exists for the holder and module. If none exists, it builds a
 * file record with a block size and part count derived from the file size and network type,
 * registers it, then registers the file's parts in batches. Progress text passes from the worker
 * thread to the dialog through publishProgress and onProgressUpdate. The first failure ends the
 * whole run and skips any remaining files; onPostExecute shows the returned message, or, on a null
 * result, closes the dialog and refreshes the owning list.
 */
package com.zenlevio.ivd.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lornenia.android.network.TestNetwork;
import com.lornenia.net.mode.Response;
import com.lornenia.rms.net.transitory.link.action.base.BigFileAction;
import com.lornenia.rms.net.transitory.link.action.base.PartAction;
import com.lornenia.util.MD5Util;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.common.FileUploadListActivity;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.entity.base.BigFile;
import com.zenlevio.ivd.entity.base.Part;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.apache.http.client.ClientProtocolException;

/**  	
 * @类功能说明: 上传配置异步任务.
 */
public class UploadConfigureAsyncTask extends AsyncTask<List<String>, String, String> {

	// ====================================
	// 全局变量
	// ====================================
	//上下文实例.
	private Context mContext;
	//对话框对象.
	private CustomDialog mDialog;
	//附件持有者id.
	private String mHoldId;
	//业务简写名称.
	private String mModule;
	//大文件实例.
	private BigFileAction mBigFileAction;
	//文件块实例.
	private PartAction mPartAction;
	
	// ====================================
	// 构造函数
	// ====================================
	/**
	 * 描述：构造函数.
	 */
	public UploadConfigureAsyncTask(Context context, CustomDialog dialog, String holdId, String module) {
		// The context must be a FileUploadListActivity, because onPostExecute casts it to one on
		// success.
		this.mContext = context;
		this.mDialog = dialog;
		this.mHoldId = holdId;
		this.mModule = module;
		mBigFileAction = new BigFileAction();
		mPartAction = new PartAction();
	}
	
	// ====================================
	// 方法重写
	// ====================================
	//异步任务主体方法
	@Override
	protected String doInBackground(List<String>... params) {
		// Without a logged-in user id, no file is checked and the task returns an error message
		// straight away.
		String personId = MyApplication.getInstance().getCurrentUserId();
		if (personId != null) {
			// Only the first list is read; any further lists passed to execute are ignored.
			for (String filePath : params[0]) {
				File uploadFile = new File(filePath);
				//1.读取文件.
				publishProgress("正在生成“" + uploadFile.getName() + "”配置文件...");
				//2.生成文件MD5.
				String md5 = MD5Util.getMD5(uploadFile).toString();
				//3.检查该文件是否存在--存在则跳过继续上传.
				Response response = null;
				try {
					// Any exception from this call ends the whole task, and its message is later
					// shown in the dialog; files handled earlier in the loop are not revisited.
					response = mBigFileAction.isBigFileExist(md5, mHoldId, mModule);
				} catch (ClientProtocolException e) {
					Log.e(UploadConfigureAsyncTask.class.getName(), "操作异常！", e.getCause());
					return "操作异常";
				} catch (IOException e) {
					Log.e(UploadConfigureAsyncTask.class.getName(), "读取文件出错！", e.getCause());
					return "读取文件出错！";
				} catch (InterruptedException e) {
					Log.e(UploadConfigureAsyncTask.class.getName(), "网络访问中断！", e.getCause());
					return "网络访问中断！";
				} catch (ExecutionException e) {
					Log.e(UploadConfigureAsyncTask.class.getName(), "网络提交出错！", e.getCause());
					return "网络提交出错！";
				}
				//服务器中配置文件不存在(not).
				if (response != null && "isBigFileExist".equals(response.getCode()) && "not".equals(response.getMessage())) {
					//4.1.1.设置分块大小.
					//默认每一块的大小为8K.
					int blockSize = 1024;
					// limit is one MiB (1,048,576 bytes), and the branches below multiply the 1 KB
					// base by the file's size tier: for example, a 100 MB file gets 16 KB blocks
					// and a 3 GB file gets 256 KB blocks.
					long limit = 1024 * 1024;
					long fileSize = uploadFile.length();
					if (fileSize < 16 * limit) {
						blockSize = blockSize * 8;
					} else if (fileSize >= 16 * limit && fileSize < 128 * limit) {
						blockSize = blockSize * 16;
					} else if (fileSize >= 128 * limit && fileSize < 512 * limit) {
						blockSize = blockSize * 32;
					} else if (fileSize >= 512 * limit && fileSize < 1024 * limit) {
						blockSize = blockSize * 64;
					} else if (fileSize >= 1024 * limit && fileSize < 2048 * limit) {
						blockSize = blockSize * 128;
					} else if (fileSize >= 2048 * limit) {
						blockSize = blockSize * 256;
					}
					
					//判断当前网络状态,WiFi-大包,流量-小包.
					TestNetwork testNetwork = TestNetwork.getInstance(mContext);
					// On WiFi the block is eight times larger again, so the 100 MB file gets 128
					// KB blocks instead of 16 KB.
					boolean isWifi = testNetwork.isWifi();
					if (isWifi) {
						blockSize = blockSize * 8;
					}
					
					//4.1.2.设置总包数.
					int packageCount = 0;
					// The count is the size divided by the block size, rounded up: 20,000,000
					// bytes with 16,384-byte blocks gives 1220 full blocks and 11,520 bytes left
					// over, so 1221 packages; an empty file still counts as one package.
					if (fileSize < blockSize) {
						packageCount = 1;
					} else {
						packageCount = (int) (fileSize / blockSize);
						double remainder = fileSize % blockSize;
						if (remainder > 0) {
							packageCount++;
						}
					}
					//处理文件信息.
					String fileName = uploadFile.getName();
					//4.1.3.文件名称.
					BigFile bigFile = new BigFile();
					bigFile.setMd5(md5);
					bigFile.setFileName(fileName);
					
					//4.1.4.设置文件扩展名.
					String extName = fileName.substring(fileName.lastIndexOf(".") + 1);
					if (extName != null) {
						extName = extName.toLowerCase(Locale.CHINA);
					} else {
						extName = "";
					}
					bigFile.setExtName(extName);
					
					//4.1.5.保存路径.
					bigFile.setSavePath(uploadFile.getPath());
					//4.1.6.分块大小.
					bigFile.setBlockSize(blockSize);
					//4.1.7.文件大小.
					bigFile.setFileSize(fileSize);
					// The readable size comes from FormetFileSize, for example "1.50KB" for 1536
					// bytes.
					bigFile.setFileSizeShow(FormetFileSize(fileSize));
					//4.1.8.已传输文件大小.
					bigFile.setTransmitSizeShow("0.0 Kb");
					//4.1.9.总包数.
					bigFile.setPackageCount(packageCount);
					//4.1.10.已传输包数量.
					bigFile.setTransmitCount(0);
					//4.1.11.当前大文件状态.
					bigFile.setState("wait");
					//4.1.12.持有者id.
					bigFile.setPersonId(personId);
					// The record is tied to the current user as well as to the holder and module
					// that were used in the existence check.
					bigFile.setHoldId(mHoldId);
					bigFile.setModule(mModule);
					
					//上传文件配置信息.
					try {
						response = mBigFileAction.addBigFile(bigFile);
					} catch (ClientProtocolException e) {
						Log.e(UploadConfigureAsyncTask.class.getName(), "操作异常！", e.getCause());
						return "操作异常";
					} catch (IOException e) {
						Log.e(UploadConfigureAsyncTask.class.getName(), "读取文件出错！", e.getCause());
						return "读取文件出错！";
					} catch (InterruptedException e) {
						Log.e(UploadConfigureAsyncTask.class.getName(), "网络访问中断！", e.getCause());
						return "网络访问中断！";
					} catch (ExecutionException e) {
						Log.e(UploadConfigureAsyncTask.class.getName(), "网络提交出错！", e.getCause());
						return "网络提交出错！";
					}
					// A reply with code addBigFile carries the new record's id as its message,
					// unless the message is "fail".
					if (response != null && "addBigFile".equals(response.getCode()) && !"fail".equals(response.getMessage())) {
						String id =  response.getMessage();
						//设置id.
						bigFile.setId(id);
						//4.2.开始分块上传.
						try {
							// A rejected part batch is reported with the same generic message as a
							// failed registration.
							if (!cutApart(bigFile, blockSize)) {
								return "生成配置文件出错!";
							}
						} catch (ClientProtocolException e) {
							Log.e(UploadConfigureAsyncTask.class.getName(), "操作异常！", e.getCause());
							return "操作异常";
						} catch (IOException e) {
							Log.e(UploadConfigureAsyncTask.class.getName(), "读取文件出错！", e.getCause());
							return "读取文件出错！";
						} catch (InterruptedException e) {
							Log.e(UploadConfigureAsyncTask.class.getName(), "网络访问中断！", e.getCause());
							return "网络访问中断！";
						} catch (ExecutionException e) {
							Log.e(UploadConfigureAsyncTask.class.getName(), "网络提交出错！", e.getCause());
							return "网络提交出错！";
						}
					} else {
						return "生成配置文件出错!";
					}
				} else if (response != null && "isBigFileExist".equals(response.getCode()) && "exist".equals(response.getMessage())) {
					// A file already on the server is only reported, and the loop moves on to the
					// next path.
					publishProgress("“" + uploadFile.getName() + "”配置文件已存在!");
				} else {
					// A null reply, an unexpected code or any message other than "not" or "exist"
					// ends the run.
					return "检查服务器文件失败!";
				}
			}
			// A null result tells onPostExecute that every file was handled.
			return null;
		} else {
			return " 获取当前登录用户失败,请重试! ";
		}
	}

	//分块上传.
	private boolean cutApart(BigFile bigFile, long blockSize) 
			throws ClientProtocolException, IOException, InterruptedException, ExecutionException {
		// This flag stays true; a rejected batch makes the method return false early.
		boolean isSuccess = true;
		//每次提交多少块.
		int submitBlock = 0;
		// The batch size grows with the part count: for example, 1221 parts fall in the 1200–1399
		// tier, giving batches of 200, which means six full submissions and a final one of 21.
		if (bigFile.getPackageCount() < 10) {
			submitBlock = 1;
		} else if (bigFile.getPackageCount() >= 10 && bigFile.getPackageCount() < 50) {
			submitBlock = 5;
		} else if (bigFile.getPackageCount() >= 50 && bigFile.getPackageCount() < 100) {
			submitBlock = 10;
		} else if (bigFile.getPackageCount() >= 100 && bigFile.getPackageCount() < 200) {
			submitBlock = 20;
		} else if (bigFile.getPackageCount() >= 200 && bigFile.getPackageCount() < 300) {
			submitBlock = 30;
		} else if (bigFile.getPackageCount() >= 300 && bigFile.getPackageCount() < 400) {
			submitBlock = 40;
		} else if (bigFile.getPackageCount() >= 400 && bigFile.getPackageCount() < 500) {
			submitBlock = 50;
		} else if (bigFile.getPackageCount() >= 500 && bigFile.getPackageCount() < 600) {
			submitBlock = 60;
		} else if (bigFile.getPackageCount() >= 600 && bigFile.getPackageCount() < 700) {
			submitBlock = 70;
		} else if (bigFile.getPackageCount() >= 700 && bigFile.getPackageCount() < 800) {
			submitBlock = 80;
		} else if (bigFile.getPackageCount() >= 800 && bigFile.getPackageCount() < 900) {
			submitBlock = 90;
		} else if (bigFile.getPackageCount() >= 900 && bigFile.getPackageCount() < 1000) {
			submitBlock = 100;
		} else if (bigFile.getPackageCount() >= 1000 && bigFile.getPackageCount() < 1200) {
			submitBlock = 150;
		} else if (bigFile.getPackageCount() >= 1200 && bigFile.getPackageCount() < 1400) {
			submitBlock = 200;
		} else if (bigFile.getPackageCount() >= 1400 && bigFile.getPackageCount() < 2000) {
			submitBlock = 300;
		} else if (bigFile.getPackageCount() >= 2000 && bigFile.getPackageCount() < 3500) {
			submitBlock = 400;
		} else if (bigFile.getPackageCount() >= 3500 && bigFile.getPackageCount() < 5000) {
			submitBlock = 500;
		} else if (bigFile.getPackageCount() >= 5000 && bigFile.getPackageCount() < 8000) {
			submitBlock = 800;
		} else if (bigFile.getPackageCount() >= 8000 && bigFile.getPackageCount() < 10000) {
			submitBlock = 900;
		} else {
			submitBlock = 1000;
		}
		//定义临时文件块结束标识.
		long endPosition = 0;
		//初始化文件块容器.
		List<Part> partList = new ArrayList<Part>();
		//引用上传文件配置信息.
		BigFile configureBigFile = new BigFile();
		// Each part refers to the registered record only through this id-only copy, not through
		// the full record.
		configureBigFile.setId(bigFile.getId());
		//循环分卷.
		for (int i = 0; i < bigFile.getPackageCount(); i++) {
			//记录每一块文件读取的开始位置.
			long beginPosition = endPosition;
			// Each part starts where the previous one ended, so with 16,384-byte blocks part_1
			// covers 16,384 to 32,768.
			endPosition = endPosition + blockSize;
			//最后一块的结束位置为文件末尾.
			if (i == bigFile.getPackageCount() - 1) {
				// The last part always ends at the file size: part_1220 of the 20,000,000-byte
				// example runs from 19,988,480 to 20,000,000, and an empty file gets a single
				// 0-to-0 part.
				endPosition = bigFile.getFileSize();
			}
			Part part = new Part();
			part.setBigFile(configureBigFile);
			part.setPartName("part_" + i);
			part.setBeginPosition(beginPosition);
			part.setEndPosition(endPosition);
			part.setMark("not");
			partList.add(part);
			// A batch is sent when it reaches the batch size or when the last part has been added,
			// so a final short batch is never left unsent.
			if (partList.size() == submitBlock || i == bigFile.getPackageCount() - 1) {
				//提交到服务端.
				Response response = mPartAction.addPart(partList);
				// The list is cleared only after the server answers "success", so each batch holds
				// just the parts not yet sent.
				if (response != null && "addPart".equals(response.getCode()) && "success".equals(response.getMessage())) {
					//同时清空上传过的文件栈.
					partList.clear();
				} else {
					// Batches accepted before a rejection are not withdrawn.
					return false;
				}
			}
		}
		return isSuccess;
	}
	
	// 更新对话框中的进度文字
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// Only the first published string is shown; each update replaces the previous text.
		mDialog.setText(values[0]);
	}
	
	// 任务执行完毕，在这里隐藏进度对话框，并显示结果
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// On success the dialog closes and the owning activity reloads its list.
		if (result == null) {
			mDialog.dismiss();
			//完成后刷新列表.
			((FileUploadListActivity) mContext).refreshListData();
		} else {
			// On failure the dialog switches to the tip layout and shows the returned message
			// instead of closing.
			mDialog.setContentView(R.layout.tip_delete_dialog);
			mDialog.setText(result);
			mDialog.setConfirmBtnIsCloseWindow(null);
		}
	}
	
	// ====================================
	// 方法定义
	// ====================================
	//文件大小格式化.
	private String FormetFileSize(long fileSize) {
		// The "#.00" pattern always prints two decimals, for example 500 bytes gives "500.00B" and
		// 1,572,864 bytes gives "1.50MB", while zero returns "0B" directly.
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "0B";
		if (fileSize == 0) {
			return "0B";
		} else {
			// The thresholds are successive powers of 1024, so each unit is used only while the
			// value stays below 1024 of it.
			if (fileSize < 1024) {
				fileSizeString = df.format((double) fileSize) + "B";
			} else if (fileSize < 1048576) {
				fileSizeString = df.format((double) fileSize / 1024) + "KB";
			} else if (fileSize < 1073741824) {
				fileSizeString = df.format((double) fileSize / 1048576) + "MB";
			} else {
				fileSizeString = df.format((double) fileSize / 1073741824) + "GB";
			}
		}
		return fileSizeString;
	}
}
