/*
 * Downloads one BigFile in parts and checks the result. When the file's state is "fail", it first
 * splits the file into byte-range Part records marked "not", reserves a save file through Storage
 * and stores the file record. It then takes the count from PartDao.getNotCount, starts
 * PartDownloadThread workers over page ranges, joins them and recounts until the count reaches
 * zero. Finally it compares the save file's MD5 with the expected one, renames the file by type on
 * a match, deletes the part records and saves the file's final state; pause() ends this loop by
 * clearing runable and interrupting the thread.
 */
package com.zenlevio.ivd.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lornenia.util.MD5Util;
import com.zenlevio.ivd.component.Storage;
import com.zenlevio.ivd.dao.base.BigFileDao;
import com.zenlevio.ivd.dao.base.PartDao;
import com.zenlevio.ivd.entity.base.BigFile;
import com.zenlevio.ivd.entity.base.Part;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import com.zenlevio.ivd.android.ThreadState;

/**
 * @文件描述：文件下载线程，启动分包下载子线程并校验文件
 */
public class FileDownloadThread extends Thread {
	private Context context;
	private BigFile bf;
	private String mType;
	/**
	 * Number of workers started per round when at least 100 parts remain; it is a divisor there,
	 * so it must not be zero.
	 */
	private int PartDownloadThreadMaxCount;
	private BigFileDao fileDao;
	private PartDao partDao;
	private Handler handler;
	/**
	 * A CopyOnWriteArrayList lets pause() iterate while run() adds workers. It is never cleared,
	 * so later rounds also walk earlier workers, and the join loop skips those already terminated.
	 */
	private List<PartDownloadThread> subThread;
	private boolean runable;
	public static final String FILE_TYPE_DICOM = "dicom";
	public static final String FILE_TYPE_PDF = "pdf";

	public FileDownloadThread(Context context, BigFile bf,
			int PartDownloadThreadMaxCount, Handler handler) {
		init(context, bf, FILE_TYPE_DICOM, PartDownloadThreadMaxCount, handler);
	}

	public FileDownloadThread(Context context, BigFile bf, String type,
			int PartDownloadThreadMaxCount, Handler handler) {
		init(context, bf, type, PartDownloadThreadMaxCount, handler);
	}

	private void init(Context context, BigFile bf, String type,
			int PartDownloadThreadMaxCount, Handler handler) {
		this.context = context;
		this.bf = bf;
		this.mType = type;
		this.PartDownloadThreadMaxCount = PartDownloadThreadMaxCount;
		this.handler = handler;
		this.fileDao = new BigFileDao(context);
		this.partDao = new PartDao(context);
		this.subThread = new CopyOnWriteArrayList<PartDownloadThread>();
		this.runable = true;
	}

	@Override
	public void run() {
		// 初始化包
		if ("fail".equals(bf.getState())) {
			// 生成文件分包记录
			long beginPosition = 0, endPosition = 0, position = 0;
			// The last part takes the remainder, e.g. fileSize 10, blockSize 4, packageCount 3
			// gives ranges 0-4, 4-8 and 8-10.
			long blockSize = bf.getBlockSize();
			int i;
			for (i = 0; i < bf.getPackageCount(); i++) {
				beginPosition = position;
				if (i == bf.getPackageCount() - 1) {
					blockSize = bf.getFileSize() - position;
				}
				endPosition = position + blockSize;
				position = endPosition;
				Part part = new Part();
				part.setBigFile(bf);
				part.setPartName("part_" + i);
				part.setBeginPosition(beginPosition);
				part.setEndPosition(endPosition);
				part.setMark("not");
				try {
					partDao.safeSave(part);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			bf.setState("wait");
			String savePath = "BigFile" + File.separator + bf.getModule()
					+ File.separator + bf.getHoldId() + File.separator
					+ bf.getMd5();
			Storage storage = new Storage(context);
			try {
				// On an IOException the state goes back to "fail" and the download stops, so no
				// part is fetched without a save file and a later run starts over.
				bf.setSavePath(storage.getStorageFile(savePath,
						bf.getFileSize()));
			} catch (IOException e) {
				Log.e(FileDownloadThread.class.getName(), "创建文件："
						+ bf.getFileName() + "出错,请检查SD卡！", e.getCause());
				Message msg = new Message();
				msg.what = ThreadState.ERROR;
				msg.obj = "创建文件：" + bf.getFileName() + "出错,请检查SD卡！";
				handler.sendMessage(msg);
				bf.setState("fail");
				return;
			}
			// Persists the new state and save path only after the save file exists.
			fileDao.safeSaveOrUpdate(bf);
		}
		// 开启线程执行下载
		int total = 0;
		try {
			// If the query fails, total stays 0, the loop is skipped and the code goes straight to
			// the MD5 check.
			total = partDao.getNotCount(bf.getId());
		} catch (SQLException e) {
			Log.e(FileDownloadThread.class.getName(), "获取手机数据库出错！", e.getCause());
		}
		while (total > 0) {
			if (runable) {
				// Page size grows with the remaining count, e.g. total 250 gives 20, and 1000 or
				// more gives 100.
				int pageSize = 2;
				if (total >= 50 && total < 100)
					pageSize = 5;
				else if (total >= 100 && total < 200)
					pageSize = 10;
				else if (total >= 200 && total < 300)
					pageSize = 20;
				else if (total >= 300 && total < 400)
					pageSize = 30;
				else if (total >= 400 && total < 500)
					pageSize = 40;
				else if (total >= 500 && total < 600)
					pageSize = 50;
				else if (total >= 600 && total < 700)
					pageSize = 60;
				else if (total >= 700 && total < 800)
					pageSize = 70;
				else if (total >= 800 && total < 900)
					pageSize = 80;
				else if (total >= 900 && total < 1000)
					pageSize = 90;
				else if (total >= 1000)
					pageSize = 100;
				// real is total divided by pageSize, rounded up, e.g. 250 and 20 give remainder
				// 10, so real = 240/20 + 1 = 13.
				int groups = total % pageSize;
				int real = 0;
				if (groups == 0) {
					real = total / pageSize;
				} else {
					real = (total - groups) / pageSize + 1;
				}
				int priority = Thread.NORM_PRIORITY + 1;
				// Below 100 parts, a single worker is given pages 0 to real.
				if (total < 100) {
					PartDownloadThread thread = new PartDownloadThread(context,
							bf, mType, 0, real, pageSize, handler);
					thread.setPriority(priority);
					subThread.add(thread);
					thread.start();
				} else {
					int page, beginPage, core, span;
					page = 1;
					beginPage = 0;
					span = 0;
					// The division is on ints, so core is already the floored quotient before
					// BigDecimal, e.g. real 13 and 3 workers give 4.
					core = new BigDecimal(real / PartDownloadThreadMaxCount)
							.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
					for (int i = 0; i < PartDownloadThreadMaxCount; i++) {
						// Pages here start at 1, so real 13 with core 4 yields ranges 1-5, 5-9
						// and, for the last worker, span 13-9=4, 9-13.
						beginPage = page;
						if (i == PartDownloadThreadMaxCount - 1) {
							span = real - page;
						} else {
							span = core;
						}
						page += span;
						PartDownloadThread thread = new PartDownloadThread(
								context, bf, mType, beginPage, page, pageSize, handler);
						int nextPriority = priority - 1;
						thread.setPriority(priority);
						// Priorities step down from NORM_PRIORITY+1 (6, 5, 4, ...) but never go
						// below MIN_PRIORITY+2.
						priority = nextPriority <= (Thread.MIN_PRIORITY + 2) ? (Thread.MIN_PRIORITY + 2)
								: nextPriority;
						subThread.add(thread);
						thread.start();
					}
				}
			} else {
				return;
			}
			for (PartDownloadThread thread : subThread) {
				if (Thread.State.TERMINATED != thread.getState()) {
					try {
						// pause() interrupts this thread, and the resulting InterruptedException
						// returns before the MD5 check and part deletion run.
						thread.join();
					} catch (InterruptedException e) {
						Log.i(this.getName(), "+++++++++++++++++++++++++"
								+ bf.getFileName() + " 文件线程( " + getId()
								+ " )已停止!");
						return;
					}
				}
			}
			try {
				// Loops again if any part is still unfinished after all workers end.
				total = partDao.getNotCount(bf.getId());
			} catch (SQLException e) {
				Log.e(FileDownloadThread.class.getName(), "获取手机数据库出错！",
						e.getCause());
			}
		}
		File saveFile = new File(bf.getSavePath());
		String verifyMD5 = MD5Util.getMD5(saveFile).toString();
		// 比较MD5是否相等，合成附件完成后重命名
		if (bf.getMd5().equals(verifyMD5)) {
			bf.setState("success");
			StringBuilder newPath = new StringBuilder();
			// A switch on a String throws NullPointerException when mType is null.
			switch (mType) {
			case FILE_TYPE_DICOM:
				// DICOM files are renamed to the MD5 plus ".DCM" in the same directory.
				newPath.append(saveFile.getParent());
				newPath.append(File.separator);
				newPath.append(bf.getMd5());
				newPath.append(".DCM");
				break;
			case FILE_TYPE_PDF:
				// PDF files keep their full path with ".pdf" appended.
				newPath.append(saveFile);
				newPath.append(".pdf");
				break;
			}
			bf.setSavePath(newPath.toString());
			saveFile.renameTo(new File(newPath.toString()));
			handler.sendEmptyMessage(2);
		} else {
			// A mismatch marks the file "fail", so the next run rebuilds the part records from
			// scratch.
			bf.setState("fail");
		}
		try {
			// Part records are deleted after both a match and a mismatch.
			partDao.deleteByFileId(bf.getId());
		} catch (SQLException e) {
			Log.e(FileDownloadThread.class.getName(), "删除文件包出错！", e.getCause());
		}
		fileDao.safeSaveOrUpdate(bf);
	}

	/**
	 * @功能描述：下载暂停
	 */
	public void pause() {
		// Workers are paused first; then the interrupt wakes run() from its join so it can return.
		for (PartDownloadThread thread : subThread) {
			thread.pause();
		}
		runable = false;
		interrupt();
	}

}
