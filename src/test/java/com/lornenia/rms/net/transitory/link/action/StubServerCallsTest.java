package com.lornenia.rms.net.transitory.link.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.Gson;
import com.lornenia.net.mode.PageBean;
import com.lornenia.net.mode.Response;
import com.lornenia.rms.net.transitory.link.action.base.BigFileAction;
import com.lornenia.rms.net.transitory.link.action.base.PartAction;
import com.lornenia.rms.net.transitory.link.action.base.PersonAction;
import com.lornenia.rms.net.transitory.link.action.course_M.McourseManageAction;
import com.lornenia.rms.net.transitory.link.action.pay.AlipaymentAction;
import com.lornenia.rms.net.transitory.link.action.reservation.ReservationAction;
import com.lornenia.rms.net.transitory.link.action.sys.RegisterAction;
import com.lornenia.rms.net.transitory.link.action.sys.SystemAction;
import com.zenlevio.ivd.entity.base.BigFile;
import com.zenlevio.ivd.entity.base.Expert;
import com.zenlevio.ivd.entity.base.Part;
import com.zenlevio.ivd.entity.base.Patient;
import com.zenlevio.ivd.entity.base.Person;
import com.zenlevio.ivd.entity.reservation.TeleConsultation;

import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.server.StubServer;

/** The app's actions against the stand-in server. */
public class StubServerCallsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start(StubServer.configuredPort());
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	@Test
	public void loginChecksThePassword() throws Exception {
		Response ok = new Gson().fromJson(new SystemAction().login("13800000002", "123456"), Response.class);
		assertEquals("login", ok.getCode());
		assertEquals("Expert", ok.getObject());
		assertEquals("p-expert1", new Gson().fromJson(ok.getMessage(), Person.class).getId());
		Response bad = new Gson().fromJson(new SystemAction().login("13800000002", "654321"), Response.class);
		assertNotEquals("login", bad.getCode());
	}

	@Test
	public void registerWithAWrongCodeIsRefused() throws Exception {
		RegisterAction action = new RegisterAction();
		assertEquals("exist", action.sendAuthCode("13800000001").getMessage());
		assertEquals("success", action.sendAuthCode("13900000009").getMessage());
		assertEquals("failCode", action.register("13900000009", "pw", "not-the-code").getMessage());
	}

	@Test
	public void consultationPageCarriesTheExpertsOfEachRow() throws Exception {
		TeleConsultation filter = new TeleConsultation();
		filter.setAppState("noexist' or ((appState = 'finish') and patient.id = 'p-patient') or appState like 'noexist");
		Object[] result = new ReservationAction().getConPageBean(filter, 1);
		@SuppressWarnings("unchecked")
		List<TeleConsultation> rows = ((PageBean<TeleConsultation>) result[0]).getContent();
		@SuppressWarnings("unchecked")
		List<List<Expert>> experts = (List<List<Expert>>) result[1];
		assertEquals(1, rows.size());
		assertEquals("HZ0002", rows.get(0).getCode());
		assertEquals(2, experts.get(0).size());
	}

	@Test
	public void fileUploadedInPartsKeepsItsMd5() throws Exception {
		byte[] content = new byte[20000];
		new Random(7).nextBytes(content);
		String md5 = md5(content);
		BigFile file = new BigFile();
		file.setMd5(md5);
		file.setFileName("scan.pdf");
		file.setFileSize(content.length);
		file.setBlockSize(8192);
		file.setPackageCount(3);
		file.setHoldId("con-1");
		file.setModule("TeleConsultation");
		BigFileAction files = new BigFileAction();
		assertEquals("not", files.isBigFileExist(md5, "con-1", "TeleConsultation").getMessage());
		String id = files.addBigFile(file).getMessage();
		BigFile ref = new BigFile();
		ref.setId(id);
		List<Part> parts = new ArrayList<Part>();
		for (int i = 0; i < 3; i++) {
			Part part = new Part();
			part.setBigFile(ref);
			part.setPartName("part_" + i);
			part.setBeginPosition(i * 8192L);
			part.setEndPosition(Math.min(content.length, (i + 1) * 8192L));
			part.setMark("not");
			parts.add(part);
		}
		PartAction partAction = new PartAction();
		assertEquals("success", partAction.addPart(parts).getMessage());
		for (Part part : partAction.getNotPartListForPageSize(1, 5, id)) {
			byte[] bytes = new byte[(int) (part.getEndPosition() - part.getBeginPosition())];
			System.arraycopy(content, (int) part.getBeginPosition(), bytes, 0, bytes.length);
			part.setContent(bytes);
			assertEquals("success", new PartAction().upload(part).getMessage());
		}
		assertEquals("0", partAction.getNotPartCount(id).getMessage());
		assertEquals("success", files.finish(id).getMessage());
		InputStream in = new URL(files.getFileServerAddr() + id + "&s=pdf").openStream();
		assertEquals(md5, md5(in.readAllBytes()));
		in.close();
		assertEquals("exist", files.isBigFileExist(md5, "con-1", "TeleConsultation").getMessage());
	}

	@Test
	public void savedPersonIsReadBack() throws Exception {
		PersonAction action = new PersonAction();
		Person person = action.getPerson("p-patient");
		person.setName("张三丰");
		byte[] photo = { 1, 2, 3, 4 };
		person.setPhotoFile(photo);
		assertEquals("success", action.saveOrUpdate(person).getMessage());
		assertEquals("张三丰", new PersonAction().getPerson("p-patient").getName());
		assertArrayEquals(photo, new PersonAction().getImage("p-patient"));
	}

	@Test
	public void paymentsStayUnpaidUntilTheTestPays() throws Exception {
		McourseManageAction courses = new McourseManageAction();
		assertEquals("0", courses.getCoursePayStates("c-soon", "p-patient").getObject());
		Response order = courses.getCourseOrder("c-soon", "p-patient");
		assertEquals("unpaid", order.getMessage());
		assertEquals("unpaid", new AlipaymentAction().guahaoPay("bk-2").getMessage());
		assertEquals("0", courses.getCoursePayStates("c-soon", "p-patient").getObject());
		StubServer.setPaid((String) order.getObject());
		assertEquals("1", courses.getCoursePayStates("c-soon", "p-patient").getObject());
	}

	@Test
	public void countsCountTheStore() throws Exception {
		ReservationAction action = new ReservationAction();
		TeleConsultation mine = new TeleConsultation();
		Patient patient = new Patient();
		patient.setId("p-patient");
		mine.setPatient(patient);
		assertNotNull(action.getConSize(mine, 1));
		assertEquals(String.valueOf(((PageBean<?>) action.getConPageBean(mine, 1)[0]).getResultSize()), action.getConSize(mine, 1));
		assertEquals("350", action.getBookingFeeAmount("p-expert1,p-expert2"));
	}

	private static String md5(byte[] b) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}
}
