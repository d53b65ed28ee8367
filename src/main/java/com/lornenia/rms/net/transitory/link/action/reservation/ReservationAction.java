/*
 * Client for reservations, tele-consultations, expert consultations and clinical reports on the
 * ReservationAction module. Every call sets the remote method, the declared parameter types and
 * the matching values, then sends the request. Objects travel as JSON through setAttached, with
 * the literal "attached" in their parameter slot. Replies are decoded with gson after null, "NONE"
 * and empty replies are filtered out, except for the count, URL and amount lookups, which return
 * the raw string. Paged lookups may return two parts joined by "~;~", which are decoded into a
 * two-slot array.
 */
package com.lornenia.rms.net.transitory.link.action.reservation;

import com.google.gson.reflect.TypeToken;
import com.lornenia.net.mode.PageBean;
import com.lornenia.net.mode.Response;
import com.zenlevio.ivd.entity.base.Expert;
import com.zenlevio.ivd.entity.base.Person;
import com.zenlevio.ivd.entity.reservation.ExpertConsultation;
import com.zenlevio.ivd.entity.reservation.Reservation;
import com.zenlevio.ivd.entity.reservation.TeleClinicalReport;
import com.zenlevio.ivd.entity.reservation.TeleConsultation;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ReservationAction extends ClientAction<Reservation> {

	public ReservationAction() {
		super(Reservation.class);
		this.setModule(ReservationAction.class.getName());
	}

	public ReservationAction(String url, String dateFormat)
			throws UnknownHostException, IOException {
		super(Reservation.class, url, dateFormat);
		this.setModule(ReservationAction.class.getName());
	}

	/**
	 * Sends the reservation with its experts replaced by a comma-joined id string: experts with
	 * ids 3 and 7 give "3,7", and no experts give "". The expert set is nulled on the caller's
	 * object before serializing, so it stays null after the call; obj must not be null.
	 */
	public Response saveOrUpdate(Reservation obj) throws InterruptedException,
			IOException, ExecutionException {
		Response response = null;
		StringBuilder ids = new StringBuilder();
		if (obj.getExpertSet() != null && obj.getExpertSet().size() > 0) {
			for (Person person : obj.getExpertSet()) {
				if (ids.length() > 0) {
					ids.append(",");
				}
				ids.append(person.getId());
			}
		}
		obj.setExpertSet(null);
		String json = gson.toJson(obj);
		this.setMethod("clientSaveOrUpdate");
		this.setParamType(new String[] { "java.lang.String",
				"java.lang.String" });
		this.setParamValue(new Object[] { "attached", ids.toString() });
		this.setAttached(json);
		String result = this.sendRequest();
		if (result != null) {
			if (!"NONE".equals(result) && !"".equals(result)) {
				response = gson.fromJson(result, Response.class);
			}
		}
		return response;
	}

	/**
	 * Uploads the file at picPath to clientReportFileUpdate, passing the reservation id and the
	 * proposer's id. A null proposer throws NullPointerException.
	 */
	public void reportFileUpdate(Reservation obj, String picPath)
			throws InterruptedException, IOException, ExecutionException {
		this.setMethod("clientReportFileUpdate");
		this.upload(picPath, obj.getId(), obj.getProposer().getId());
	}

	/**
	 * Payment request for a reservation id. alliPay and wechatPay differ only in the remote method
	 * they name.
	 */
	public Response alliPay(String id) throws InterruptedException, IOException,
			ExecutionException {
		Response response = null;
		this.setMethod("alliPay");
		this.setParamType(new String[] { "java.lang.String" });
		this.setParamValue(new Object[] { id });
		String result = this.sendRequest();
		if (result != null) {
			if (!"NONE".equals(result) && !"".equals(result)) {
				response = gson.fromJson(result, Response.class);
			}
		}
		return response;
	}

	public Response wechatPay(String id) throws InterruptedException,
			IOException, ExecutionException {
		Response response = null;
		this.setMethod("wechatPay");
		this.setParamType(new String[] { "java.lang.String" });
		this.setParamValue(new Object[] { id });
		String result = this.sendRequest();
		if (result != null) {
			if (!"NONE".equals(result) && !"".equals(result)) {
				response = gson.fromJson(result, Response.class);
			}
		}
		return response;
	}

	// 获取电子报告条数
	public String getReportSize(String patId) throws InterruptedException,
	IOException, ExecutionException {
		// Returns the reply unchanged, so callers may get null, "NONE" or an empty string instead
		// of a number.
		this.setMethod("getReportSizeById");
		this.setParamType(new String[] { "java.lang.String" });
		this.setParamValue(new Object[] { patId });
		return this.sendRequest();
	}
	
	// 获取预约条数
	public String getReserSize(String patId) throws InterruptedException,
	IOException, ExecutionException {
		// Same raw-string contract as getReportSize.
		this.setMethod("getReserSizeById");
		this.setParamType(new String[] { "java.lang.String" });
		this.setParamValue(new Object[] { patId });
		return this.sendRequest();
	}
	
	// 获取远程会诊条数
	public String getConSize(TeleConsultation Con , Integer stateFlag) throws InterruptedException,
	IOException, ExecutionException {
		// The consultation goes as JSON in the attachment and stateFlag as the Integer second
		// parameter; the raw reply is returned.
		String jsonString = gson.toJson(Con);
		this.setMethod("getConSizeById");
		this.setParamType(new String[] { "java.lang.String",
		"java.lang.Integer" });
		this.setParamValue(new Object[] { "attached", stateFlag});
		this.setAttached(jsonString);
		return this.sendRequest();
	}

	// 获取专家预约条数
	public String getExpertConSize(ExpertConsultation Con , Integer stateFlag) throws InterruptedException,
	IOException, ExecutionException {
		// Same as getConSize, but for an expert consultation and the getExpConSizeById method.
		String jsonString = gson.toJson(Con);	
		this.setMethod("getExpConSizeById");
		this.setParamType(new String[] { "java.lang.String",
		"java.lang.Integer" });
		this.setParamValue(new Object[] { "attached", stateFlag});
		this.setAttached(jsonString);
		return this.sendRequest();
	}
	/**
	 * Returns obj[0] as a PageBean of reservations and obj[1] as a List of Expert lists. obj[1]
	 * stays null when the reply has no second part, and both slots stay null on a null, "NONE" or
	 * empty reply. This call uses sendRequest_ rather than sendRequest.
	 */
	@SuppressWarnings("unchecked")
	public Object[] getPageBean(Reservation reser, int page)
			throws IOException, InterruptedException, ExecutionException {
		Object[] obj = new Object[2];
		String jsonString = gson.toJson(reser);	
		this.setMethod("getPageBean");
		this.setParamType(new String[] { "java.lang.String",
		"java.lang.Integer" });
		this.setParamValue(new Object[] { "attached", page});
		this.setAttached(jsonString);
		String result = this.sendRequest_();
		if (result != null) {
			if (!"NONE".equals(result) && !"".equals(result)) {
				// For "P~;~E", split gives {"P","E"}. For "P~;~", Java's split drops the trailing
				// empty string and gives length 1, which is why the length is checked before
				// results[1] is read.
				String[] results = result.split("~;~");
				obj[0] = gson.fromJson(results[0],
						new TypeToken<PageBean<Reservation>>() {
						}.getType());
				if (results.length > 1 && !"".equals(results[1])) {
					obj[1] = gson.fromJson(
							results[1],
							new TypeToken<List<List<Expert>>>() {
							}.getType());
				}
			}
		}
		return obj;
	}
	
	/**
	 * Only the first "~;~" part is decoded and any further parts are ignored. Null comes back when
	 * the reply is null, "NONE" or empty.
	 */
	public PageBean<TeleClinicalReport> getReportPageBean(String patId, int page)
			throws IOException, InterruptedException, ExecutionException {
		PageBean<TeleClinicalReport> p = null;
		this.setMethod("getRepPageBean");
		this.setParamType(new String[] { "java.lang.String",
				"java.lang.Integer" });
		this.setParamValue(new Object[] { patId, page});
		String result = this.sendRequest();
		if (result != null) {
			if (!"NONE".equals(result) && !"".equals(result)) {
				String[] results = result.split("~;~");
				p = gson.fromJson(results[0],
						new TypeToken<PageBean<TeleClinicalReport>>() {
						}.getType());
			}			
		}
		return p;
	}
	
	//获取视频地址
	public String getRoomUrl(String consultationId) throws InterruptedException,
			IOException, ExecutionException {		
		// Returns the raw reply for the consultation id, with no filtering or decoding.
		this.setMethod("getRoomUrl");
		this.setParamType(new String[] { "java.lang.String" });
		this.setParamValue(new Object[] { consultationId });
		return this.sendRequest();
	}
	/**
	 * Same two-part layout as getPageBean, with a TeleConsultation filter and sendRequest instead
	 * of sendRequest_.
	 */
	@SuppressWarnings("unchecked")
	public Object[] getConPageBean(TeleConsultation Con, int page) throws IOException,
			InterruptedException, ExecutionException {
		Object[] obj = new Object[2];
		String jsonString = gson.toJson(Con);	
		this.setMethod("getConPageBean");
		this.setParamType(new String[] { "java.lang.String",
		"java.lang.Integer" });
		this.setParamValue(new Object[] { "attached", page});
		this.setAttached(jsonString);
		String result = this.sendRequest();
		if (result != null) {
			if (!"NONE".equals(result) && !"".equals(result)) {
				String[] results = result.split("~;~");
				obj[0] = gson.fromJson(results[0],new TypeToken<PageBean<TeleConsultation>>() {
						}.getType());
				if (results.length > 1 && !"".equals(results[1])) {
					obj[1] = gson.fromJson(
							results[1],
							new TypeToken<List<List<Expert>>>() {
							}.getType());
				}
			}
		}
		return obj;
	}

	/**
	 * Same two-part layout, sending the ExpertConsultation filter to getExpConPageBean through
	 * sendRequest_.
	 */
	@SuppressWarnings("unchecked")
	public Object[] getExpertConPageBean(ExpertConsultation Con, int page) throws IOException,
			InterruptedException, ExecutionException {
		Object[] obj = new Object[2];
		String jsonString = gson.toJson(Con);	
		this.setMethod("getExpConPageBean");
		this.setParamType(new String[] { "java.lang.String",
		"java.lang.Integer" });
		this.setParamValue(new Object[] { "attached", page});
		this.setAttached(jsonString);
		String result = this.sendRequest_();
		if (result != null) {
			if (!"NONE".equals(result) && !"".equals(result)) {
				String[] results = result.split("~;~");
				obj[0] = gson.fromJson(results[0],new TypeToken<PageBean<TeleConsultation>>() {
						}.getType());
				if (results.length > 1 && !"".equals(results[1])) {
					obj[1] = gson.fromJson(
							results[1],
							new TypeToken<List<List<Expert>>>() {
							}.getType());
				}
			}
		}
		return obj;
	}

	/**
	 * Returns the reply string for the patient id as-is, null and "NONE" included.
	 */
	public String getBookingFeeAmount(String patId) throws InterruptedException,
			IOException, ExecutionException {		
		this.setMethod("getBookingFeeAmount");
		this.setParamType(new String[] { "java.lang.String" });
		this.setParamValue(new Object[] { patId });
		String result = this.sendRequest();		
		return result;
	}

	public String getAmountOfTail(String patId) throws InterruptedException,
			IOException, ExecutionException {
		// Same raw-string contract as getBookingFeeAmount, for the getAmountOfTail method.
		this.setMethod("getAmountOfTail");
		this.setParamType(new String[] { "java.lang.String" });
		this.setParamValue(new Object[] { patId });
		String result = this.sendRequest();		
		return result;
	}
}
