/*
 * Builds remote calls for patient and person data. Each method other than the constructors names a
 * remote method and sets parameter type names and values on this inherited action before calling
 * sendRequest. Three of them parse the text reply with gson into a page of persons, one person or
 * a Response. For those three, a null, empty or "NONE" reply counts as no data and they return
 * null, while getMyPatientList hands back the raw reply string.
 */
package com.lornenia.rms.net.transitory.link.action.base;

import com.google.gson.reflect.TypeToken;
import com.lornenia.net.mode.PageBean;
import com.lornenia.net.mode.Response;
import com.zenlevio.ivd.entity.base.Patient;
import com.zenlevio.ivd.entity.base.Person;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;

public class PatientAction extends ClientAction<Patient> {

	public PatientAction() {
		super(Patient.class);
		// Both constructors set the module to this class's fully qualified name once the
		// superclass has been built.
		setModule(PatientAction.class.getName());
	}
	
	public PatientAction(String ipUrl, String path)
			throws UnknownHostException, IOException {
		super(Patient.class, ipUrl, path);
		setModule(PatientAction.class.getName());
	}

	public PageBean<Person> getPageBean(Person person, int currentPage,
			int maxPageSize) throws IOException, InterruptedException,
			ExecutionException {
		PageBean<Person> p = null;
		String json = gson.toJson(person);
		setMethod("getPageBean");
		setParamType(new String[] { "java.lang.String", "java.lang.Integer",
				"java.lang.Integer" });
		// The first value is the literal "attached", and the serialized filter goes through
		// setAttached below. The values line up by position with the three type names above, so
		// page 2 of size 10 sends "attached", 2, 10.
		setParamValue(new Object[] { "attached", currentPage,
				maxPageSize });
		setAttached(json);
		String result = sendRequest();
		if (result != null && !"NONE".equals(result) && !"".equals(result)) {
			// The anonymous TypeToken keeps the generic PageBean<Person> type, so gson builds the
			// page's elements as Person objects.
			p = gson.fromJson(result, new TypeToken<PageBean<Person>>() {
			}.getType());
		}
		return p;
	}

	public Person getPerson(String personId) throws InterruptedException,
			IOException, ExecutionException {
		Person person = null;
		setMethod("getDetail");
		setParamType(new String[] { "java.lang.String" });
		setParamValue(new Object[] { personId });
		String result = sendRequest();
		if (result != null && !"NONE".equals(result) && !"".equals(result)) {
			person = gson.fromJson(result, Person.class);
			return person;
		}
		return person;
	}

	/**
	 * 保存或更新
	 * 
	 * @param obj
	 * @return
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	public Response saveOrUpdate(Patient obj) throws IOException,
			InterruptedException, ExecutionException {
		Response response = null;
		String json = gson.toJson(obj);
		setMethod("saveOrUpdateReser");
		setParamType(new String[] { "java.lang.String" });
		setParamValue(new Object[] { "attached" });
		setAttached(json);
		String result = sendRequest();
		if (result != null && !"NONE".equals(result) && !"".equals(result)) {
			response = gson.fromJson(result, Response.class);
		}
		return response;
	}
	
	public String getMyPatientList(String personId)throws IOException, InterruptedException,ExecutionException{
		setMethod("getReserList");
		setParamType(new String[]{"java.lang.String"});
		setParamValue(new Object[]{personId});
		// Callers get whatever string the send returns, so the empty and "NONE" checks used by the
		// other methods are theirs to make.
		return sendRequest();
	}

}
