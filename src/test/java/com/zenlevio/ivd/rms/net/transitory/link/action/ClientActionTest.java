/*
 * Checks that ReservationAction.reportFileUpdate posts a file bzip2-compressed in a multipart part
 * and hands back the server's reply. A JDK HttpServer records the raw request body and answers
 * with deflated JSON. The test writes a 300 KiB file, collects progress values and finished
 * results through a ProgressSet, and drains the main looper before asserting. Last, it cuts the
 * part named bin out of the body, decompresses it and compares it byte for byte with the file.
 */
package com.zenlevio.ivd.rms.net.transitory.link.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lornenia.rms.net.transitory.link.action.reservation.ReservationAction;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenlevio.ivd.entity.base.Person;
import com.zenlevio.ivd.entity.reservation.Reservation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClientActionTest {

	@Test
	public void reportUploadSendsTheFileBzippedAndReportsProgressAndReply() throws Exception {
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		// Port 0 lets the system pick a free port, read back when the action's URL is built;
		// backlog 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/rms/action", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				InputStream in = exchange.getRequestBody();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					received.write(buf, 0, n);
				}
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				// The reply is a zlib deflate stream, so a finished result equal to the plain JSON
				// shows the client inflates it; close() writes the stream's trailer, which must
				// happen before reply.size() is sent as the content length.
				DeflaterOutputStream deflater = new DeflaterOutputStream(reply);
				deflater.write("{\"code\":\"success\"}".getBytes("UTF-8"));
				deflater.close();
				exchange.sendResponseHeaders(200, reply.size());
				OutputStream out = exchange.getResponseBody();
				out.write(reply.toByteArray());
				out.close();
			}
		});
		server.start();
		try {
			File image = File.createTempFile("report", ".jpg");
			image.deleteOnExit();
			// 307200 bytes of a varying pattern (for example i = 9 gives 279 % 251 = 28), so a
			// truncated or altered upload fails the final comparison.
			byte[] content = new byte[300 * 1024];
			for (int i = 0; i < content.length; i++) {
				content[i] = (byte) (i * 31 % 251);
			}
			FileOutputStream fos = new FileOutputStream(image);
			fos.write(content);
			fos.close();

			ReservationAction action = new ReservationAction("http://localhost:" + server.getAddress().getPort()
					+ "/rms/action", "yyyy-MM-dd HH:mm");
			final List<Integer> progress = new ArrayList<Integer>();
			final List<String> results = new ArrayList<String>();
			action.progressSet = new ClientAction.ProgressSet() {
				public void progress(int i) {
					progress.add(i);
				}

				public void finished(String result) {
					results.add(result);
				}
			};
			Reservation reservation = new Reservation();
			reservation.setId("r1");
			Person proposer = new Person();
			proposer.setId("p1");
			reservation.setProposer(proposer);
			action.reportFileUpdate(reservation, image.getPath());
			// Runs every task queued on the main looper; the progress and finished callbacks
			// checked below are expected to have been delivered by then.
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals(100, (int) progress.get(progress.size() - 1));
			assertEquals(1, results.size());
			assertEquals("{\"code\":\"success\"}", results.get(0));

			// ISO-8859-1 maps each byte to exactly one char and back, so the binary part survives
			// the string search and the later getBytes unchanged.
			String body = received.toString("ISO-8859-1");
			assertTrue(body.contains("\"method\":\"clientReportFileUpdate\""));
			assertTrue(body.contains("\"paramValue\":[\"r1\",\"p1\",\"bin\"]"));
			// The blank line CRLF CRLF ends the headers of the part named bin and +4 steps over
			// it; the data then runs up to the CRLF that precedes the next boundary.
			int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"bin\"")) + 4;
			int end = body.indexOf("\r\n--", start);
			byte[] bin = body.substring(start, end).getBytes("ISO-8859-1");
			BZip2CompressorInputStream bz = new BZip2CompressorInputStream(new ByteArrayInputStream(bin));
			ByteArrayOutputStream unpacked = new ByteArrayOutputStream();
			// start is reused to hold each byte read, 0 to 255, until read returns -1 at the end
			// of the stream.
			while ((start = bz.read()) != -1) {
				unpacked.write(start);
			}
			assertArrayEquals(content, unpacked.toByteArray());
		} finally {
			server.stop(0);
		}
	}
}
