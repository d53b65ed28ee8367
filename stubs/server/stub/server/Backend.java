/* Stand-in for the backend's services: each module.method the app's actions call, done on the
   Store (logins check passwords, lists filter and page, saves change it), with an SMS gateway that
   prints the code and a billing stand-in that leaves every order unpaid. */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stub.server.Store.idOf;
import static stub.server.Store.out;
import static stub.server.Store.page;
import static stub.server.Store.str;

class Backend {

	private static final Gson GSON = new Gson();
	private static final Random RANDOM = new Random();
	private static final Pattern STATE_IS = Pattern.compile("appState\\s*=\\s*'(\\w*)'");
	private static final Pattern STATE_NOT = Pattern.compile("!=\\s*'(\\w*)");
	private static final Pattern PATIENT_IS = Pattern.compile("patient\\.id\\s*=\\s*'([^']*)'");

	/** The answer of one call (a String, JsonElement or StubServer.Reply), or null when there is no such call. */
	static Object call(Store s, String call, List<Object> a, String attached, String base) throws IOException {
		synchronized (s) {
			switch (call) {
			// sys
			case "SystemAction.login":
				return login(s, arg(a, 0), arg(a, 1));
			case "SystemAction.getChatInfo":
				if (s.find("persons", arg(a, 0)) == null) {
					return "NONE";
				}
				return ImService.issueToken(arg(a, 0));
			case "RegisterAction.sendAuthCode":
				return sendAuthCode(s, arg(a, 0));
			case "RegisterAction.register":
				return register(s, arg(a, 0), arg(a, 1), arg(a, 2));
			case "RegisterAction.resetPwd":
				return resetPwd(s, arg(a, 0), arg(a, 1), arg(a, 2));
			case "SysUserAction.getServiceList":
				return out(array(services(s)));
			case "SysUserAction.getCustomService":
				return customService(s, arg(a, 0));
			// base
			case "PersonAction.getDetail":
			case "PatientAction.getDetail":
				return row(s.find("persons", arg(a, 0)));
			case "PersonAction.modify":
				return modify(s, arg(a, 0), (byte[]) a.get(1));
			case "PersonAction.getImage":
			case "ExpertAction.getImage":
				return image(photo(s, arg(a, 0)));
			case "OrganAction.getImage":
				JsonObject organ = s.find("organs", arg(a, 0));
				return image(organ == null ? null : s.file(str(organ, "_image")));
			case "OrganAction.getSiteList":
				return out(array(organs(s, arg(a, 0))));
			case "ExpertAction.getExpertPageBean":
				return page(experts(s, arg(a, 0), arg(a, 1), arg(a, 2)), num(arg(a, 3)), 10);
			case "ExpertAction.isCollExpert":
				return String.valueOf(collect(s, arg(a, 0), arg(a, 1)) != null);
			case "ExpertAction.collExpert":
				if (collect(s, arg(a, 0), arg(a, 1)) == null && s.find("persons", arg(a, 1)) != null) {
					JsonObject c = new JsonObject();
					c.addProperty("_person", arg(a, 0));
					c.addProperty("_expert", arg(a, 1));
					s.save("collects", c);
					return response("collExpert", "success", null);
				}
				return response("collExpert", "fail", null);
			case "ExpertAction.cellCollExpert":
				JsonObject c = collect(s, arg(a, 0), arg(a, 1));
				if (c != null) {
					s.remove("collects", str(c, "id"));
					return response("cellCollExpert", "success", null);
				}
				return response("cellCollExpert", "fail", null);
			case "ExpertAction.getCollExpertPageBean":
				return pageWithExperts(collected(s, arg(a, 0)), num(arg(a, 1)), 10, s, true);
			case "ExpertAction.getCollExpertSizeById1":
				return String.valueOf(collected(s, arg(a, 0)).size());
			case "AddressAction.getList":
				return out(array(owned(s.list("addresses"), arg(a, 0))));
			case "AddressAction.clientSaveOrUpdate":
				return saveAddress(s, attached);
			case "AddressAction.clientDelete":
				JsonObject addr = JsonParser.parseString(attached).getAsJsonObject();
				return response("clientDelete", s.remove("addresses", str(addr, "id")) ? "success" : "fail", null);
			// files
			case "BigFileAction.isBigFileExist":
				return response("isBigFileExist", bigFile(s, arg(a, 0), arg(a, 1), arg(a, 2)) != null ? "exist" : "not", null);
			case "BigFileAction.addBigFile":
				return addBigFile(s, attached);
			case "BigFileAction.getBigFile":
				return row(s.find("bigFiles", arg(a, 0)));
			case "BigFileAction.finish":
				return finish(s, arg(a, 0));
			case "BigFileAction.delete":
				return deleteBigFile(s, arg(a, 0));
			case "BigFileAction.getBigFileList":
				List<JsonObject> mine = new ArrayList<JsonObject>();
				for (JsonObject f : files(s, arg(a, 0), arg(a, 1), null)) {
					if (eq(arg(a, 2), str(f, "personId"))) {
						mine.add(f);
					}
				}
				return out(array(mine));
			case "BigFileAction.getDocList":
				return out(array(files(s, arg(a, 0), arg(a, 1), Boolean.FALSE)));
			case "BigFileAction.getDicomList":
				return out(array(files(s, arg(a, 0), arg(a, 1), Boolean.TRUE)));
			case "BigFileAction.getBigFileListByState":
				List<JsonObject> inState = new ArrayList<JsonObject>();
				for (JsonObject f : files(s, arg(a, 0), arg(a, 1), null)) {
					if (arg(a, 2) == null || arg(a, 2).equals(str(f, "state"))) {
						inState.add(f);
					}
				}
				return out(array(inState));
			case "BigFileAction.getImage":
				return image(s.blobs.get(arg(a, 0)));
			case "BigFileAction.getFileServerAdd":
				return base + "/file/downloadPhone.json?id=";
			case "PartAction.addPart":
				return addPart(s, attached);
			case "PartAction.getNotPartCount":
				return s.find("bigFiles", arg(a, 0)) == null ? response("getNotPartCount", "fail", null)
						: response("getNotPartCount", String.valueOf(notParts(s, arg(a, 0)).size()), null);
			case "PartAction.getNotPartListForPageSize":
				return page(notParts(s, arg(a, 2)), num(arg(a, 0)), num(arg(a, 1))).get("content");
			case "PartAction.upload":
				return uploadPart(s, arg(a, 0), (byte[]) a.get(1));
			case "PartAction.download":
				return download(s, arg(a, 0));
			// home, courses
			case "ImageContentAction.getLatestContent":
				JsonArray slides = new JsonArray();
				for (JsonObject slide : s.list("slides")) {
					JsonArray row = new JsonArray();
					row.add(base + "/app!slideImg?id=" + str(slide, "id"));
					row.add(base + "/app!news?id=" + str(slide, "id"));
					row.add(str(slide, "caption"));
					slides.add(row);
				}
				return response("getLatestContent", "success", slides);
			case "McourseManageAction.getCourseList":
				List<JsonObject> courses = new ArrayList<JsonObject>(s.list("courses"));
				Store.newestFirst(courses, "beginDate");
				return page(courses, num(arg(a, 0)), 10);
			case "McourseManageAction.getCoursePayStates":
				JsonObject order = courseOrder(s, arg(a, 0), arg(a, 1), false);
				return response("getCoursePayStates", "success", order != null && s.paid.contains(str(order, "id")) ? "1" : "0");
			case "McourseManageAction.getCourseOrderImg":
				order = courseOrder(s, arg(a, 0), arg(a, 1), true);
				return order == null ? response("getCourseOrderImg", "fail", null) : pay(s, "getCourseOrderImg", str(order, "id"));
			case "McourseManageAction.getCourseDiscusslist":
				return discusses(s, arg(a, 0), arg(a, 1));
			case "McourseManageAction.SendCourseDiscuss":
				return sendDiscuss(s, arg(a, 0), arg(a, 1), arg(a, 2));
			// registrations
			case "BespeakAction.submitBespeak":
				return submitBespeak(s, attached);
			case "BespeakAction.getPageBean":
				List<JsonObject> bespeaks = new ArrayList<JsonObject>();
				for (JsonObject b : s.list("bespeaks")) {
					String id = arg(a, 0);
					if (id != null && (id.equals(idOf(b, "person")) || id.equals(idOf(b, "expert")) || id.equals(idOf(b, "patient")))) {
						bespeaks.add(b);
					}
				}
				Store.newestFirst(bespeaks, "orderDate");
				return page(bespeaks, num(arg(a, 1)), num(arg(a, 2)));
			case "BespeakAction.getDetail":
				return row(s.find("bespeaks", arg(a, 0)));
			// consultations and reservations
			case "ReservationAction.clientSaveOrUpdate":
				return saveReservation(s, attached, arg(a, 1));
			case "ReservationAction.clientReportFileUpdate":
				return reportFile(s, arg(a, 0), arg(a, 1), attached, (byte[]) a.get(2));
			case "ReservationAction.getPageBean":
				return pageWithExperts(reservations(s, idOf(JsonParser.parseString(attached).getAsJsonObject(), "proposer")),
						num(arg(a, 1)), 10, s, false);
			case "ReservationAction.getReserSizeById":
				return String.valueOf(reservations(s, arg(a, 0)).size());
			case "ReservationAction.getConPageBean":
				return pageWithExperts(consultations(s, JsonParser.parseString(attached).getAsJsonObject()), num(arg(a, 1)), 10, s, false);
			case "ReservationAction.getConSizeById":
				return String.valueOf(consultations(s, JsonParser.parseString(attached).getAsJsonObject()).size());
			case "ReservationAction.getExpConPageBean":
				return pageWithExperts(expertConsultations(s, JsonParser.parseString(attached).getAsJsonObject()), num(arg(a, 1)), 10, s, false);
			case "ReservationAction.getExpConSizeById":
				return String.valueOf(expertConsultations(s, JsonParser.parseString(attached).getAsJsonObject()).size());
			case "ReservationAction.getRepPageBean":
				return page(reports(s, arg(a, 0)), num(arg(a, 1)), 10);
			case "ReservationAction.getReportSizeById":
				return String.valueOf(reports(s, arg(a, 0)).size());
			case "ReservationAction.getBookingFeeAmount":
				return fees(s, arg(a, 0));
			case "ReservationAction.getAmountOfTail":
				JsonObject con = s.find("consultations", arg(a, 0));
				return con == null || s.paid.contains(arg(a, 0)) ? "0" : String.valueOf(str(con, "expertCost"));
			case "ReservationAction.getRoomUrl":
				con = s.find("consultations", arg(a, 0));
				return con == null || !"consultation".equals(str(con, "appState")) ? "NONE" : base + "/app!room?key=" + str(con, "code");
			case "TeleConsultationAction.getDicomUrl":
				return files(s, arg(a, 0), null, Boolean.TRUE).isEmpty() ? base + "/app!dicom?priv=0" : base + "/app!dicom?id=" + arg(a, 0);
			// chat, wallet
			case "InquiryAction.getPageBean":
				List<JsonObject> inquiries = new ArrayList<JsonObject>();
				for (JsonObject i : s.list("inquiries")) {
					if (arg(a, 0) != null && (arg(a, 0).equals(idOf(i, "person")) || arg(a, 0).equals(idOf(i, "expert")))) {
						inquiries.add(i);
					}
				}
				Store.newestFirst(inquiries, "createDate");
				return page(inquiries, num(arg(a, 1)), 10);
			case "InquiryAction.clientSaveOrUpdate":
				JsonObject inquiry = JsonParser.parseString(attached).getAsJsonObject();
				if (str(inquiry, "createDate") == null) {
					inquiry.addProperty("createDate", Store.date(new Date()));
				}
				s.save("inquiries", inquiry);
				return response("clientSaveOrUpdate", "success", str(inquiry, "id"));
			case "DealAction.getDealListByExpId":
				List<JsonObject> deals = owned(s.list("deals"), arg(a, 0));
				Store.newestFirst(deals, "dealDate");
				return out(array(deals));
			// billing
			case "ReservationAction.alliPay":
			case "ReservationAction.wechatPay":
			case "InquiryAction.alliPay":
			case "AlipaymentAction.graphicPay":
			case "AlipaymentAction.reserPay":
			case "WechatpayAction.graphicPay":
			case "WechatpayAction.reserPay":
				return pay(s, call.substring(call.indexOf('.') + 1), arg(a, 0));
			default:
				return null;
			}
		}
	}

	/** Marks an order paid (a test's own call only) and moves what waits on it. */
	static void setPaid(Store s, String id) {
		synchronized (s) {
			s.paid.add(id);
			JsonObject b = s.find("bespeaks", id);
			if (b != null) {
				b.addProperty("payStatu", "yes");
				b.addProperty("orderStatu", "waitCon");
			}
			JsonObject r = s.find("consultations", id);
			if (r != null && "app".equals(str(r, "reserType"))) {
				r.addProperty("reserType", "submit");
			}
		}
	}

	// Billing stand-in: answers whether the order is paid; nothing here pays it.
	private static JsonObject pay(Store s, String method, String id) {
		boolean known = s.find("bespeaks", id) != null || s.find("consultations", id) != null
				|| s.find("courseOrders", id) != null || s.find("inquiries", id) != null;
		return response(method, !known ? "fail" : s.paid.contains(id) ? "paid" : "unpaid", id);
	}

	private static Object login(Store s, String phone, String pwd) {
		for (JsonObject p : s.list("persons")) {
			if (phone != null && phone.equals(str(p, "mobile"))) {
				if (pwd != null && pwd.equals(str(p, "_password"))) {
					return response("login", GSON.toJson(out(p)), str(p, "_type"));
				}
				break;
			}
		}
		return response("loginFail", "手机号或密码错误", null);
	}

	// SMS gateway stand-in: the code goes to this console.
	private static Object sendAuthCode(Store s, String phone) {
		if (phone == null || phone.isEmpty()) {
			return response("sendAuthCode", "fail", null);
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		s.authCodes.put(phone, code);
		System.out.println("[SMS to " + phone + "] 验证码 " + code);
		// A registered number gets its code too (for resetPwd); the answer still tells registration it exists.
		if (byMobile(s, phone) != null) {
			return response("sendAuthCode", "exist", null);
		}
		return response("sendAuthCode", "success", null);
	}

	private static Object register(Store s, String phone, String pwd, String code) {
		if (byMobile(s, phone) != null) {
			return response("save", "exist", null);
		}
		if (code == null || !code.equals(s.authCodes.get(phone))) {
			return response("save", "failCode", null);
		}
		s.authCodes.remove(phone);
		JsonObject p = new JsonObject();
		p.addProperty("_type", "Patient");
		p.addProperty("_password", pwd);
		p.addProperty("name", "");
		p.addProperty("mobile", phone);
		p.addProperty("cardId", "");
		s.save("persons", p);
		return response("save", "success", str(p, "id"));
	}

	private static Object resetPwd(Store s, String phone, String pwd, String code) {
		JsonObject p = byMobile(s, phone);
		if (p == null) {
			return response("resetPwd", "notExist", null);
		}
		if (code == null || !code.equals(s.authCodes.get(phone))) {
			return response("resetPwd", "failCode", null);
		}
		s.authCodes.remove(phone);
		p.addProperty("_password", pwd);
		return response("resetPwd", "success", null);
	}

	private static Object customService(Store s, String serviceId) {
		List<JsonObject> services = services(s);
		if (services.isEmpty()) {
			return "NONE";
		}
		JsonObject chosen = null;
		for (JsonObject p : services) {
			if (p.get("id").getAsString().equals(serviceId)) {
				chosen = p;
			}
		}
		for (JsonObject p : services) {
			if (chosen == null && ImService.isOnline(str(p, "id"))) {
				chosen = p;
			}
		}
		if (chosen == null) {
			chosen = services.get(0);
		}
		JsonObject person = new JsonObject();
		person.addProperty("id", str(chosen, "id"));
		person.addProperty("name", str(chosen, "name"));
		JsonObject m = new JsonObject();
		m.add("person", person);
		m.addProperty("online", ImService.isOnline(str(chosen, "id")) ? "yes" : "no");
		return m;
	}

	private static Object modify(Store s, String json, byte[] photo) {
		JsonObject in = JsonParser.parseString(json).getAsJsonObject();
		JsonObject p = s.find("persons", str(in, "id"));
		if (p == null) {
			return response("modify", "fail", null);
		}
		for (String k : in.keySet()) {
			if (!k.startsWith("_") && !in.get(k).isJsonNull()) {
				p.add(k, in.get(k));
			}
		}
		if (photo != null && photo.length > 0) {
			s.blobs.put("photo:" + str(p, "id"), photo);
		}
		return response("modify", "success", null);
	}

	private static byte[] photo(Store s, String id) {
		byte[] b = s.blobs.get("photo:" + id);
		JsonObject p = s.find("persons", id);
		return b != null ? b : p == null ? null : s.file(str(p, "_photo"));
	}

	private static StubServer.Reply image(byte[] b) {
		return new StubServer.Reply(b == null ? new byte[0] : b, "image/png");
	}

	private static List<JsonObject> organs(Store s, String city) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : s.list("organs")) {
			if (inPlace(o, city)) {
				list.add(o);
			}
		}
		return list;
	}

	// A place name matches the organ's city or province, with or without the 市/省 suffix.
	private static boolean inPlace(JsonObject organ, String place) {
		if (place == null || place.isEmpty()) {
			return true;
		}
		String p = place.replaceAll("[市省]$", "");
		String city = str(organ, "city") == null ? "" : str(organ, "city");
		String province = str(organ, "province") == null ? "" : str(organ, "province");
		return !p.isEmpty() && (city.startsWith(p) || province.startsWith(p));
	}

	private static List<JsonObject> experts(Store s, String city, String section, String search) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject p : s.list("persons")) {
			if (!"Expert".equals(str(p, "_type"))) {
				continue;
			}
			JsonObject organ = p.has("organ") ? p.getAsJsonObject("organ") : null;
			String route = organ == null || str(organ, "routeName") == null ? "" : str(organ, "routeName");
			String sec = p.has("section") ? str(p.getAsJsonObject("section"), "name") : "";
			if (city != null && !city.isEmpty() && (organ == null || !inPlace(organ, city))) {
				continue;
			}
			if (section != null && !section.isEmpty() && !section.equals(sec) && !route.contains(section)) {
				continue;
			}
			if (search != null && !search.isEmpty() && !(str(p, "name") + route + str(p, "professionalSkill")).contains(search)) {
				continue;
			}
			list.add(p);
		}
		return list;
	}

	private static JsonObject collect(Store s, String person, String expert) {
		for (JsonObject c : s.list("collects")) {
			if (str(c, "_person").equals(person) && str(c, "_expert").equals(expert)) {
				return c;
			}
		}
		return null;
	}

	private static List<JsonObject> collected(Store s, String person) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : s.list("collects")) {
			JsonObject e = s.find("persons", str(c, "_expert"));
			if (str(c, "_person").equals(person) && e != null) {
				list.add(e);
			}
		}
		return list;
	}

	// "<page>~;~<the experts of each row>": rows are consultations (their _experts), or experts themselves.
	private static String pageWithExperts(List<JsonObject> rows, int current, int size, Store s, boolean rowsAreExperts) {
		JsonObject p = page(rows, current, size);
		JsonArray experts = new JsonArray();
		int start = p.get("start").getAsInt();
		for (int i = start; i < start + p.getAsJsonArray("content").size(); i++) {
			JsonArray ofRow = new JsonArray();
			if (rowsAreExperts) {
				ofRow.add(out(rows.get(i)));
			} else if (rows.get(i).has("_experts")) {
				for (JsonElement id : rows.get(i).getAsJsonArray("_experts")) {
					JsonObject e = s.find("persons", id.getAsString());
					if (e != null) {
						ofRow.add(out(e));
					}
				}
			}
			experts.add(ofRow);
		}
		return GSON.toJson(p) + "~;~" + GSON.toJson(experts);
	}

	private static List<JsonObject> owned(List<JsonObject> rows, String person) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject r : rows) {
			if (person != null && person.equals(str(r, "_person"))) {
				list.add(r);
			}
		}
		return list;
	}

	private static Object saveAddress(Store s, String json) {
		JsonObject in = JsonParser.parseString(json).getAsJsonObject();
		JsonObject old = s.find("addresses", str(in, "id"));
		String owner = old != null ? str(old, "_person") : null;
		for (String k : new String[] { "person", "user", "patient" }) {
			if (owner == null && idOf(in, k) != null) {
				owner = idOf(in, k);
			}
		}
		if (owner == null && str(in, "personId") != null) {
			owner = str(in, "personId");
		}
		if (owner == null) {
			return response("clientSaveOrUpdate", "fail", null);
		}
		in.addProperty("_person", owner);
		s.save("addresses", in);
		return response("clientSaveOrUpdate", "success", str(in, "id"));
	}

	// ---- resumable upload: a BigFile, its Parts ("not" until uploaded, then "ok"), the assembled bytes

	private static JsonObject bigFile(Store s, String md5, String holdId, String module) {
		for (JsonObject f : s.list("bigFiles")) {
			if (md5 != null && md5.equals(str(f, "md5")) && eq(holdId, str(f, "holdId")) && eq(module, str(f, "module"))) {
				return f;
			}
		}
		return null;
	}

	private static Object addBigFile(Store s, String json) {
		JsonObject f = JsonParser.parseString(json).getAsJsonObject();
		if (str(f, "md5") == null || !f.has("packageCount")) {
			return response("addBigFile", "fail", null);
		}
		f.remove("id");
		f.addProperty("state", "wait");
		f.addProperty("transmitCount", 0);
		f.addProperty("transmitSize", 0);
		f.addProperty("uploadTime", Store.date(new Date()));
		s.save("bigFiles", f);
		return response("addBigFile", str(f, "id"), null);
	}

	private static Object addPart(Store s, String json) {
		JsonElement in = JsonParser.parseString(json);
		JsonArray parts = in.isJsonArray() ? in.getAsJsonArray() : new JsonArray();
		if (in.isJsonObject()) {
			parts.add(in);
		}
		for (JsonElement e : parts) {
			JsonObject p = e.getAsJsonObject();
			String fileId = idOf(p, "bigFile");
			if (s.find("bigFiles", fileId) == null) {
				return response("addPart", "fail", null);
			}
			JsonObject ref = new JsonObject();
			ref.addProperty("id", fileId);
			p.add("bigFile", ref);
			p.addProperty("mark", "not");
			p.remove("content");
			if (str(p, "id") == null) {
				p.addProperty("id", fileId + ":" + str(p, "partName"));
			}
			s.save("parts", p);
		}
		return response("addPart", "success", null);
	}

	private static List<JsonObject> parts(Store s, String fileId, String mark) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject p : s.list("parts")) {
			if (eq(fileId, idOf(p, "bigFile")) && (mark == null || mark.equals(str(p, "mark")))) {
				list.add(p);
			}
		}
		Collections.sort(list, new java.util.Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(a.get("beginPosition").getAsLong(), b.get("beginPosition").getAsLong());
			}
		});
		return list;
	}

	private static List<JsonObject> notParts(Store s, String fileId) {
		return parts(s, fileId, "not");
	}

	private static Object uploadPart(Store s, String json, byte[] content) {
		JsonObject in = JsonParser.parseString(json).getAsJsonObject();
		JsonObject p = s.find("parts", str(in, "id"));
		if (p == null) {
			p = s.find("parts", idOf(in, "bigFile") + ":" + str(in, "partName"));
		}
		long len = p == null ? -1 : p.get("endPosition").getAsLong() - p.get("beginPosition").getAsLong();
		if (p == null || content == null || content.length != len) {
			return response("upload", "fail", null);
		}
		if (!"ok".equals(str(p, "mark"))) {
			p.addProperty("mark", "ok");
			s.blobs.put("part:" + str(p, "id"), content);
			JsonObject f = s.find("bigFiles", idOf(p, "bigFile"));
			f.addProperty("transmitCount", f.get("transmitCount").getAsInt() + 1);
			f.addProperty("transmitSize", f.get("transmitSize").getAsLong() + len);
			f.addProperty("state", "uploading");
		}
		return response("upload", "success", null);
	}

	private static Object finish(Store s, String id) {
		JsonObject f = s.find("bigFiles", id);
		if (f == null || !notParts(s, id).isEmpty()) {
			return response("finish", "fail", null);
		}
		java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
		for (JsonObject p : parts(s, id, "ok")) {
			byte[] b = s.blobs.get("part:" + str(p, "id"));
			all.write(b, 0, b.length);
		}
		byte[] bytes = all.toByteArray();
		if (!Store.md5(bytes).equals(str(f, "md5"))) {
			f.addProperty("state", "fail");
			return response("finish", "fail", null);
		}
		for (JsonObject p : parts(s, id, null)) {
			s.blobs.remove("part:" + str(p, "id"));
			s.list("parts").remove(p);
		}
		s.blobs.put(id, bytes);
		f.addProperty("state", "success");
		return response("finish", "success", null);
	}

	private static Object deleteBigFile(Store s, String id) {
		if (!s.remove("bigFiles", id)) {
			return response("delete", "fail", null);
		}
		for (JsonObject p : parts(s, id, null)) {
			s.list("parts").remove(p);
		}
		s.blobs.remove(id);
		return response("delete", "success", null);
	}

	// A holder's files; dicom null for all, TRUE for .dcm only, FALSE for the others.
	static List<JsonObject> files(Store s, String holdId, String module, Boolean dicom) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject f : s.list("bigFiles")) {
			boolean isDicom = String.valueOf(str(f, "fileName")).toLowerCase().endsWith(".dcm");
			if (eq(holdId, str(f, "holdId")) && (module == null || module.equals(str(f, "module")))
					&& (dicom == null || dicom.booleanValue() == isDicom)) {
				list.add(f);
			}
		}
		return list;
	}

	private static Object download(Store s, String json) throws IOException {
		JsonObject p = JsonParser.parseString(json).getAsJsonObject();
		byte[] b = s.blobs.get(idOf(p, "bigFile"));
		if (b == null) {
			return StubServer.bzip2(new byte[0]);
		}
		int from = (int) Math.min(b.length, p.get("beginPosition").getAsLong());
		int to = (int) Math.min(b.length, p.get("endPosition").getAsLong());
		byte[] range = new byte[Math.max(0, to - from)];
		System.arraycopy(b, from, range, 0, range.length);
		return StubServer.bzip2(range);
	}

	// ---- courses

	private static JsonObject courseOrder(Store s, String course, String person, boolean create) {
		for (JsonObject o : s.list("courseOrders")) {
			if (eq(course, str(o, "_course")) && eq(person, str(o, "_person"))) {
				return o;
			}
		}
		JsonObject c = s.find("courses", course);
		if (!create || c == null || s.find("persons", person) == null) {
			return null;
		}
		JsonObject o = new JsonObject();
		o.addProperty("_course", course);
		o.addProperty("_person", person);
		o.addProperty("cost", str(c, "cost"));
		return s.save("courseOrders", o);
	}

	private static Object discusses(Store s, String course, String after) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject d : s.list("discusses")) {
			if (eq(course, str(d, "_course")) && (after == null || str(d, "discussDate").compareTo(after) > 0)) {
				list.add(d);
			}
		}
		Store.newestFirst(list, "discussDate");
		Collections.reverse(list);
		return out(array(list));
	}

	private static Object sendDiscuss(Store s, String course, String person, String content) {
		JsonObject p = s.find("persons", person);
		if (s.find("courses", course) == null || p == null || content == null || content.trim().isEmpty()) {
			return response("error", "fail", null);
		}
		JsonObject d = new JsonObject();
		d.addProperty("_course", course);
		d.add("discussant", out(p));
		d.addProperty("content", content);
		d.addProperty("discussDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		s.save("discusses", d);
		return response("success", "success", str(d, "id"));
	}

	// ---- registrations

	private static Object submitBespeak(Store s, String json) {
		JsonObject b = JsonParser.parseString(json).getAsJsonObject();
		JsonObject organ = s.find("organs", idOf(b, "organ"));
		JsonObject expert = s.find("persons", idOf(b, "expert"));
		JsonObject patient = s.find("persons", idOf(b, "patient"));
		JsonObject person = s.find("persons", idOf(b, "person"));
		if (organ == null || expert == null || patient == null || person == null) {
			return response("submitBespeak", "挂号信息有误", null);
		}
		b.remove("id");
		b.add("organ", out(organ));
		b.add("expert", out(expert));
		b.add("patient", out(patient));
		b.add("person", out(person));
		b.addProperty("payStatu", "no");
		b.addProperty("orderStatu", "waitPay");
		b.addProperty("orderNumber", "GH" + System.currentTimeMillis());
		b.addProperty("hospitalNumber", "H" + (s.list("bespeaks").size() + 1));
		b.addProperty("orderDate", Store.date(new Date()));
		s.save("bespeaks", b);
		JsonArray params = new JsonArray();
		params.add(str(b, "id"));
		params.add(str(b, "cost"));
		return response("submitBespeak", "success", params);
	}

	// ---- consultations ("consultations" holds both TeleConsultations and Reservations)

	private static Object saveReservation(Store s, String json, String expertIds) {
		JsonObject r = JsonParser.parseString(json).getAsJsonObject();
		JsonObject old = s.find("consultations", str(r, "id"));
		JsonArray ids = new JsonArray();
		for (String id : expertIds == null ? new String[0] : expertIds.split(",")) {
			if (s.find("persons", id) != null) {
				ids.add(id);
			}
		}
		JsonObject proposer = s.find("persons", idOf(r, "proposer"));
		if (proposer == null || ids.size() == 0) {
			return response("fail", "预约信息有误", null);
		}
		r.add("proposer", out(proposer));
		JsonObject patient = s.find("persons", idOf(r, "patient"));
		if (patient != null) {
			r.add("patient", out(patient));
		} else if (!r.has("patient")) {
			r.add("patient", out(proposer));
		}
		r.add("_experts", ids);
		r.addProperty("expertCost", fees(s, expertIds));
		if (old == null) {
			r.remove("id");
			r.addProperty("code", "YY" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			r.addProperty("appState", "app");
			r.addProperty("reserType", "app");
			if (str(r, "appWay") == null) {
				r.addProperty("appWay", "reservation");
			}
			if (str(r, "appTime") == null) {
				r.addProperty("appTime", Store.date(new Date()));
			}
		}
		s.save("consultations", r);
		return response("success", GSON.toJson(out(r)), str(r, "id"));
	}

	private static Object reportFile(Store s, String holdId, String personId, String fileName, byte[] bin) {
		if (s.find("consultations", holdId) == null || bin == null) {
			return response("clientReportFileUpdate", "fail", null);
		}
		JsonObject f = new JsonObject();
		f.addProperty("fileName", fileName);
		f.addProperty("extName", fileName == null ? "" : fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase());
		f.addProperty("holdId", holdId);
		f.addProperty("module", "TeleConsultation");
		f.addProperty("personId", personId);
		f.addProperty("md5", Store.md5(bin));
		f.addProperty("fileSize", bin.length);
		f.addProperty("transmitSize", bin.length);
		f.addProperty("packageCount", 1);
		f.addProperty("transmitCount", 1);
		f.addProperty("state", "success");
		f.addProperty("uploadTime", Store.date(new Date()));
		s.save("bigFiles", f);
		s.blobs.put(str(f, "id"), bin);
		return response("clientReportFileUpdate", "success", str(f, "id"));
	}

	private static List<JsonObject> reservations(Store s, String proposer) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : s.list("consultations")) {
			if ("reservation".equals(str(c, "appWay")) && eq(proposer, idOf(c, "proposer"))) {
				list.add(c);
			}
		}
		Store.newestFirst(list, "appTime");
		return list;
	}

	/**
	 * The states an appState filter allows: a plain state, or the query fragments the screens build
	 * ("appState = 'x' or appState = 'y'", "... != '1"), read here, never run. Null allows all.
	 */
	private static Set<String>[] states(String appState) {
		Set<String> is = new HashSet<String>();
		Set<String> not = new HashSet<String>();
		if (appState != null && !appState.isEmpty()) {
			Matcher m = STATE_IS.matcher(appState);
			while (m.find()) {
				is.add(m.group(1));
			}
			m = STATE_NOT.matcher(appState);
			while (m.find()) {
				not.add(m.group(1));
			}
			if (is.isEmpty() && not.isEmpty()) {
				is.add(appState);
			}
		}
		@SuppressWarnings("unchecked")
		Set<String>[] r = new Set[] { is, not };
		return r;
	}

	private static boolean stateOk(Set<String>[] st, String state) {
		return (st[0].isEmpty() || st[0].contains(state)) && !st[1].contains(state);
	}

	private static List<JsonObject> consultations(Store s, JsonObject filter) {
		String appState = str(filter, "appState");
		String patient = idOf(filter, "patient");
		if (appState != null) {
			Matcher m = PATIENT_IS.matcher(appState);
			if (m.find()) {
				patient = m.group(1);
			}
		}
		Set<String>[] st = states(appState);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : s.list("consultations")) {
			if ((eq(patient, idOf(c, "patient")) || eq(patient, idOf(c, "proposer"))) && stateOk(st, str(c, "appState"))) {
				list.add(c);
			}
		}
		Store.newestFirst(list, "appTime");
		return list;
	}

	private static List<JsonObject> expertConsultations(Store s, JsonObject filter) {
		String expert = idOf(filter, "expert");
		JsonObject app = filter.has("application") && filter.get("application").isJsonObject() ? filter.getAsJsonObject("application") : null;
		Set<String>[] st = states(str(app, "appState"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : s.list("consultations")) {
			JsonArray experts = c.has("_experts") ? c.getAsJsonArray("_experts") : new JsonArray();
			if (expert != null && experts.contains(new com.google.gson.JsonPrimitive(expert)) && stateOk(st, str(c, "appState"))) {
				list.add(c);
			}
		}
		Store.newestFirst(list, "appTime");
		return list;
	}

	private static List<JsonObject> reports(Store s, String person) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject r : s.list("reports")) {
			JsonObject con = s.find("consultations", str(r, "_con"));
			if (person != null && (person.equals(str(r, "_expert")) || person.equals(idOf(con, "patient")) || person.equals(idOf(con, "proposer")))) {
				list.add(r);
			}
		}
		Store.newestFirst(list, "writeTime");
		return list;
	}

	// The sum of the fees of the experts whose ids are listed, e.g. "350".
	private static String fees(Store s, String expertIds) {
		BigDecimal sum = BigDecimal.ZERO;
		for (String id : expertIds == null ? new String[0] : expertIds.split(",")) {
			JsonObject e = s.find("persons", id);
			if (e != null && e.has("fee")) {
				sum = sum.add(e.get("fee").getAsBigDecimal());
			}
		}
		return sum.stripTrailingZeros().toPlainString();
	}

	// ---- helpers

	static JsonObject response(String code, String message, Object object) {
		JsonObject r = new JsonObject();
		r.addProperty("type", "Response");
		r.addProperty("code", code);
		r.addProperty("message", message);
		if (object instanceof JsonElement) {
			r.add("object", (JsonElement) object);
		} else if (object != null) {
			r.addProperty("object", object.toString());
		}
		return r;
	}

	private static Object row(JsonObject o) {
		return o == null ? "NONE" : out(o);
	}

	private static JsonArray array(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject o : rows) {
			a.add(o);
		}
		return a;
	}

	private static List<JsonObject> services(Store s) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject p : s.list("persons")) {
			if ("SysUser".equals(str(p, "_type"))) {
				list.add(p);
			}
		}
		return list;
	}

	private static JsonObject byMobile(Store s, String phone) {
		for (JsonObject p : s.list("persons")) {
			if (phone != null && phone.equals(str(p, "mobile"))) {
				return p;
			}
		}
		return null;
	}

	private static String arg(List<Object> a, int i) {
		return i < a.size() && a.get(i) instanceof String ? (String) a.get(i) : null;
	}

	private static int num(String v) {
		try {
			return v == null ? 1 : new BigDecimal(v).intValue();
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static boolean eq(String a, String b) {
		return a != null && a.equals(b);
	}
}
