package com.zenlevio.ivd.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lornenia.rms.net.transitory.link.action.base.PartAction;
import com.zenlevio.ivd.dao.base.PartDao;
import com.zenlevio.ivd.entity.base.BigFile;
import com.zenlevio.ivd.entity.base.Part;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import com.zenlevio.ivd.android.ThreadState;

/**
 * Downloads the not-yet-finished parts of one BigFile, a page at a time for as many pages as
 * beginPage to endPage inclusive count, writing each at its own offset in the save file.
 */
public class PartDownloadThread extends Thread {
	/**
	 * 文件内容
	 */
	private BigFile bf;
	/**
	 * 开始页面数
	 */
	private int beginPage;
	/**
	 * 结束页面数
	 */
	private int endPage;
	/**
	 * 每次页面大小
	 */
	private int pageSize;
	/**
	 * 运行标识
	 */
	private boolean runable;
	/**
	 * 与Handler交互消息
	 */
	private Handler handler;
	/**
	 * 分块Dao
	 */
	private PartDao partDao;
	/**
	 * 分块Action
	 */
	private PartAction partAction;
	
	private String mType;

	/**
	 * 创建下载分块
	 * @param bf bigFile 大文件对象
	 * @param beginPage int 起始页数
	 * @param endPage int 结束页数
	 * @param handler Handler 与Handler交互
	 */
	public PartDownloadThread(Context context,BigFile bf,String type,int beginPage,int endPage,int pageSize,Handler handler){
		this.bf = bf;
		this.mType=type;
		this.beginPage = beginPage;
		this.endPage = endPage;
		this.pageSize = pageSize;
		this.handler = handler;
		this.partAction = new PartAction();
		this.partDao = new PartDao(context);
		this.runable = true;
	}
	
	@Override
	public void run() {
		File file = new File(bf.getSavePath());
		int count = 0;
		RandomAccessFile raf = null;
		try{
			raf = new RandomAccessFile(file, "rw");
			for (int i = this.beginPage; i <= this.endPage; i++) {
				if(!runable){
					// Stopping returns without any message to the handler; parts already written
					// stay marked "ok", so a later run skips them.
					return;
				}
				// Asks for the first page of parts not yet done: parts marked ok leave it, so the
				// next parts still to download move up to page 1.
				List<Part> partList = partDao.getNotPartListForPageSize(bf.getId(), 1, pageSize, "id", true);
				if(partList!=null ){
					for(Part part:partList){
						if(!runable){
							return;
						}
						byte[] partBytes=partAction.download(part,mType);
						// A null download is skipped silently, leaving the part unmarked for a
						// later run.
						if(partBytes != null ){
							// Seeking to the part's own offset lets parts arrive in any order and
							// lets several threads share one file.
							raf.seek(part.getBeginPosition());
							raf.write(partBytes);
							part.setMark("ok");
							// The part is marked only after its bytes are written, so a crash
							// between the two re-downloads rather than loses data.
							partDao.safeUpdate(part);
							//分块完成进行处理
							count = partDao.getCount(bf.getId());
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.arg1 = count;
							// what=1 carries the finished-part count from the database, not a
							// count from this thread alone.
							handler.sendMessage(msg);
						}
					}
				}
			}

		}catch(IOException ex){
			Log.e(PartDownloadThread.class.getName(), "读取文件："+bf.getFileName()+"出错！",ex.getCause());
			Message msg = new Message();
			msg.what = ThreadState.ERROR;
			msg.obj="读取文件："+bf.getFileName()+"出错！";
			handler.sendMessage(msg);
		}catch(InterruptedException e){
			Log.e(PartDownloadThread.class.getName(), "网络访问中断！",e.getCause());
			Message msg = new Message();
			msg.what = -2;
			msg.obj="网络访问中断！";
			handler.sendMessage(msg);
		}catch(ExecutionException e){
			Log.e(PartDownloadThread.class.getName(), "网络提交出错！",e.getCause());
			Message msg = new Message();
			msg.what = -2;
			msg.obj="网络提交出错！";
			handler.sendMessage(msg);
		}catch (SQLException sx) {
			Log.e(PartDownloadThread.class.getName(), "数据库出错出错！",sx.getCause());
			Message msg = new Message();
			msg.what = ThreadState.ERROR;
			msg.obj="数据库出错出错！";
			handler.sendMessage(msg);
		}finally{
			if(raf!=null){
				try{
					raf.close();
				}catch(IOException ex){
					Log.e(PartDownloadThread.class.getName(), "关闭文件："+bf.getFileName()+"读取流出错！",ex.getCause());
				}
			}
		}
	}
	/**
	 * 暂停当前下载
	 */
	public void pause(){
		runable = false;
	}

}
