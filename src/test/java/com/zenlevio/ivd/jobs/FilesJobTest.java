/*
 * Tests the files of consultation con-1 as seen by its expert: the PDF viewer, uploads in parts
 * with pause, resume and delete, and the DICOM page. The file steps create sized files under
 * external storage first. Upload rows appear in no fixed order, so tests derive a file's row index
 * from the screen text, and row cuts out one row's lines. BigFileAction and md5 check what the
 * server holds.
 */
package com.zenlevio.ivd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lornenia.rms.net.transitory.link.action.base.BigFileAction;
import com.lornenia.util.MD5Util;
import com.zenlevio.ivd.activity.common.FileServerAddrConfig;
import com.zenlevio.ivd.entity.base.BigFile;
import com.zenlevio.ivd.phone.JobTest;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;

/** A consultation's files: the PDF in the viewer, two local files uploaded in parts (one paused and resumed, one deleted), the DICOM page. */
public class FilesJobTest extends JobTest {

	private static final String OPEN_FILES = "tap bt_reservation_item_check";

	/** The expert of HZ0001 opens its files from his waiting consultations. */
	private String openFiles() throws Exception {
		login("13800000002");
		return steps("tap main_tab_my", "wait", "tap fragment_my_reservation", "wait", OPEN_FILES, "wait 3000", "wait");
	}

	@Test
	public void pdfInViewerUploadPauseResumeDeleteAndDicom() throws Exception {
		// A 2000000-byte scan and a 40000-byte document go under Download; the scan is large
		// enough to be paused mid-transfer.
		steps("file Download/CT002.dcm 2000000", "file Download/检验报告.doc 40000");
		String files = openFiles();
		assertTrue(files, files.contains("- TextView \"会诊资料.pdf\""));
		String pdf = steps("item lv_filefragment_listview 0", "wait 3000");
		assertTrue(pdf, pdf.contains("top_title TextView \"会诊资料.pdf\""));
		assertTrue(pdf, pdf.contains("pdf_pages ListView rows=1"));

		String chosen = steps("back", "wait", "tap btn_upload", "wait", "tap \"选择文件\"", "wait", "tap \"Download\"",
				"tap \"CT002.dcm\"", "tap \"检验报告.doc\"");
		assertTrue(chosen, chosen.contains("btn_confirm_select Button \"确定(2)\""));
		String waiting = steps("tap btn_confirm_select", "wait 5000");
		// Whichever name appears first on screen is row 0, so ct is the scan's row.
		int ct = waiting.indexOf("CT002.dcm") < waiting.indexOf("检验报告.doc") ? 0 : 1;
		// Starting the scan and pausing it at once leaves its row with a start button and the
		// waiting label.
		String paused = steps("tap download_start_btn " + ct, "tap download_pause_btn");
		assertTrue(paused, row(paused, "CT002.dcm").contains("download_start_btn"));
		assertTrue(paused, row(paused, "CT002.dcm").contains("\"等待\""));
		// Both rows are started again and given 20000 ms; afterwards no row shows the transfer
		// label and the completed label appears exactly twice.
		String done = steps("tap download_start_btn 0", "tap download_start_btn", "wait 20000");
		assertFalse(done, done.contains("\"传输\""));
		assertEquals(done, 2, done.split("\"完成\"").length - 1);

		// Both files are on the server, byte for byte.
		List<BigFile> mine = new BigFileAction().getBigFileList("con-1", "TeleConsultation", "p-expert1");
		assertEquals(2, mine.size());
		for (BigFile f : mine) {
			assertEquals("success", f.getState());
			File local = new File(Environment.getExternalStorageDirectory(), "Download/" + f.getFileName());
			// Each server copy, fetched by id from the file server address, must have the same MD5
			// as the local file.
			assertEquals(MD5Util.getMD5(local), md5(FileServerAddrConfig.getInstance().getFileServerAddr() + "downloadPhone.json?id=" + f.getId()));
		}

		// 1 - ct is the document's row; confirming the tip deletes it from the list and from the
		// server and leaves the scan.
		String deleted = steps("tap download_finish_btn " + (1 - ct), "tap tip_confirm_btn");
		assertTrue(deleted, deleted.contains("[toast] 已删除1项"));
		assertTrue(deleted, deleted.contains("file_name TextView \"CT002.dcm\""));
		assertFalse(deleted, deleted.contains("检验报告.doc"));
		assertEquals(1, new BigFileAction().getBigFileList("con-1", "TeleConsultation", "p-expert1").size());

		// The files again: the image list holds the uploaded scan; rapid taps on the title add the DICOM page.
		String images = steps("back", "back", "wait", OPEN_FILES, "wait 3000", "tap \"医学影像\"", "wait 3000", "wait");
		assertTrue(images, images.contains("- TextView \"CT002.dcm\""));
		// Ten quick taps on the title bar reveal the DICOM entry, whose page loads con-1's images.
		String dicom = steps("taps titlebar 10", "tap \"DICOM\"", "wait 3000");
		assertTrue(dicom, dicom.contains("ProgressWebView url=http://localhost:18080/app!dicom?id=con-1"));
	}

	@Test
	public void deletingAnUploadedFileLeavesAnotherUploadRunning() throws Exception {
		steps("file Download/CT002.dcm 2000000", "file Download/检验报告.doc 40000");
		openFiles();
		String waiting = steps("tap btn_upload", "wait", "tap \"选择文件\"", "wait", "tap \"Download\"", "tap \"CT002.dcm\"",
				"tap \"检验报告.doc\"", "tap btn_confirm_select", "wait 5000");
		int doc = waiting.indexOf("CT002.dcm") < waiting.indexOf("检验报告.doc") ? 1 : 0;
		// The small document finishes within 3000 ms while the scan has not been started.
		assertTrue(row(steps("tap download_start_btn " + doc, "wait 3000"), "检验报告.doc").contains("\"完成\""));
		String deleted = steps("tap download_start_btn", "tap download_finish_btn", "tap tip_confirm_btn", "wait 500");
		assertFalse(deleted, deleted.contains("检验报告.doc"));
		// Deleting the finished document must not stop the scan: its row still shows pause and the
		// transfer label.
		assertTrue(deleted, row(deleted, "CT002.dcm").contains("download_pause_btn") && row(deleted, "CT002.dcm").contains("\"传输\""));
		String done = steps("wait 20000");
		assertTrue(done, row(done, "CT002.dcm").contains("\"完成\""));
		assertEquals("success", new BigFileAction().getBigFileList("con-1", "TeleConsultation", "p-expert1").get(0).getState());
	}

	@Test
	public void nothingChosenConfirmsNothingAndAFileAlreadyThereIsNotAddedAgain() throws Exception {
		steps("file Download/检验报告.doc 40000");
		openFiles();
		String empty = steps("tap btn_upload", "wait", "tap \"选择文件\"", "wait", "tap btn_confirm_select");
		assertTrue(empty, empty.startsWith("== com.zenlevio.ivd.activity.common.ChooseFileListActivity"));
		steps("tap \"Download\"", "tap \"检验报告.doc\"", "tap btn_confirm_select", "wait 3000");
		String list = steps("tap \"选择文件\"", "wait", "tap \"Download\"", "tap \"检验报告.doc\"", "tap btn_confirm_select", "wait 3000");
		// Choosing the same file again leaves one row on screen and one record on the server.
		assertEquals(list, 1, list.split("file_name TextView").length - 1);
		assertEquals(1, new BigFileAction().getBigFileList("con-1", "TeleConsultation", "p-expert1").size());
	}

	@Test
	public void dicomPageOfAConsultationWithoutImagesStaysEmpty() throws Exception {
		openFiles();
		String dicom = steps("taps titlebar 10", "tap \"DICOM\"", "wait 3000");
		assertTrue(dicom, dicom.contains("- TextView \"  DICOM  \""));
		// Without uploaded images, the page shows only its title and loads no URL.
		assertFalse(dicom, dicom.contains("url="));
	}

	/** The lines of the upload list's row that shows the file. */
	private static String row(String screen, String name) {
		// The row runs from the framelayout_file_image marker before the name line to the next
		// marker after it, or to the end of the text for the last row. For rows A then B,
		// row(screen, B) runs from B's marker to the end.
		int at = screen.indexOf("file_name TextView \"" + name + "\"");
		int end = screen.indexOf("framelayout_file_image", at);
		return screen.substring(screen.lastIndexOf("framelayout_file_image", at), end < 0 ? screen.length() : end);
	}

	private static String md5(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(out.toByteArray())) {
			// Masking with 0xff maps negative bytes to 00–ff, giving two lowercase hex digits per
			// byte, the form MD5Util.getMD5 returns.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
