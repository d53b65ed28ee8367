/*
 * Client-side calls for person records: fetching a photo as bytes, paging, loading one person, and
 * saving with an optional photo. Each method sets the remote method name, the parameter type names
 * and the values on this inherited action, then sends. getImage and saveOrUpdate use the image and
 * multipart send variants in place of the plain text send. Where a text reply is parsed, a null,
 * empty or "NONE" reply produces a null result.
 */
package com.lornenia.rms.net.transitory.link.action.base;

import com.google.gson.reflect.TypeToken;
import com.lornenia.net.mode.PageBean;
import com.lornenia.net.mode.Response;
import com.zenlevio.ivd.entity.base.Person;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;

public class PersonAction extends ClientAction<Person> {
	
	public PersonAction() {
		super(Person.class);
		setModule(PersonAction.class.getName());
	}
	public PersonAction(String ipUrl, String path)
			throws UnknownHostException, IOException {
		super(Person.class, ipUrl, path);
		setModule(PersonAction.class.getName());
	}
	
	/**
	 * 获取照片
	 * @param photoName
	 * @return byte[]
	 */
	public byte[] getImage(String photoName) throws IOException,
			InterruptedException, ExecutionException {
		setMethod("getImage");
		setParamType(new String[] { "java.lang.String"});
		setParamValue(new Object[] { photoName });
		// The bytes come straight from the image send, and no "NONE" or empty check is applied
		// here.
		return sendImageRequest();
	}
	
	/**
	 * 分页查询
	 * @param person
	 * @param currentPage
	 * @param maxPageSize
	 * @return
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	public PageBean<Person> getPageBean(Person person, int currentPage, int maxPageSize) throws IOException, InterruptedException, ExecutionException{
		PageBean<Person> p = null;
		String json = gson.toJson(person);
		setMethod("getPageBean");
		setParamType(new String[]{"java.lang.String", "java.lang.Integer","java.lang.Integer"});
		// Values pair by position with the three type names; the person filter travels through
		// setAttached, not in this array.
		setParamValue(new Object[]{"attached" , currentPage, maxPageSize});
		setAttached(json);
		String result = sendRequest();
		if(result != null && !"NONE".equals(result) && !"".equals(result)){
			p = gson.fromJson(result, new TypeToken<PageBean<Person>>(){}.getType());
		}
		return p;
	}
	
	
	public Person getPerson(String personId) throws InterruptedException, IOException, ExecutionException{
		Person person = null;
		setMethod("getDetail");
		setParamType(new String[]{"java.lang.String"});
		setParamValue(new Object[]{personId});
		String result = sendRequest();
		if(result != null && !"NONE".equals(result) && !"".equals(result)){
			person = gson.fromJson(result, Person.class);
			return person;
		}
		return person;
	}
	
	public Response saveOrUpdate(Person obj) throws IOException, InterruptedException, ExecutionException{
		Response response = null;
		// the photo travels as the binary part, not inside the JSON
		if(obj.getPhotoFile() != null && obj.getPhotoFile().length > 0){
			setBin(obj.getPhotoFile());
		}
		// The caller's object is changed: its photo bytes are cleared before serialization and are
		// not restored afterwards, so read them first if they are still needed.
		obj.setPhotoFile(null);
		String json = gson.toJson(obj);
		setMethod("modify");
		// A "bin" type and value are declared even when no photo was set above, so the parameter
		// list has the same shape on every call.
		setParamType(new String[]{"java.lang.String", "bin"});
		setParamValue(new Object[]{"attached", "bin"});
		setAttached(json);
		String result = sendMultiPartRequest();
		if (result != null && !"NONE".equals(result) && !"".equals(result)) {
            response = gson.fromJson(result, Response.class);
        }
		return response;
	}
}
