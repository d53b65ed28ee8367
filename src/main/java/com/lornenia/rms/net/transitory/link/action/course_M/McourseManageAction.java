/*
 * Client calls for courses: paging the course list, checking a user's payment state for a course,
 * reading and posting course discussion, and fetching a course order. Each method sets the remote
 * method name, the parameter type names and the matching values on this inherited action, sends,
 * and parses the text reply with gson. A reply that is null, empty or exactly "NONE" leaves the
 * result null, so callers must check for null before use.
 */
package com.lornenia.rms.net.transitory.link.action.course_M;

import com.google.gson.reflect.TypeToken;
import com.lornenia.net.mode.PageBean;
import com.lornenia.net.mode.Response;
import com.zenlevio.ivd.entity.course.CourseDiscuss;
import com.zenlevio.ivd.entity.course.CourseStylla;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class McourseManageAction extends ClientAction<CourseStylla>  {
	
	public McourseManageAction() {
		super(CourseStylla.class);
		setModule(McourseManageAction.class.getName());
	}

	public McourseManageAction(String ipUrl, String path) throws IOException {
		super(CourseStylla.class, ipUrl, path);
		setModule(McourseManageAction.class.getName());
	}
		
	/**
	 * @description 分页获取精品课
	 * @param currentPage
	 * @return
	 */
	public PageBean<CourseStylla> getPageBean(int currentPage) throws IOException, InterruptedException, ExecutionException{
		PageBean<CourseStylla> p = null;
		// The remote method is "getCourseList", not "getPageBean", and only the page number is
		// sent.
		setMethod("getCourseList");
		setParamType(new String[]{"java.lang.Integer"});
		setParamValue(new Object[]{ currentPage});
		String result = sendRequest();
		if(result != null && !"NONE".equals(result) && !"".equals(result)){
			p = gson.fromJson(result, new TypeToken<PageBean<CourseStylla>>(){}.getType());
		}
		return p;
	}
	
	public Response getCoursePayStates(String curseId, String userId) throws IOException, InterruptedException, ExecutionException{
		Response response = null;
		setMethod("getCoursePayStates");
		setParamType(new String[] { "java.lang.String", "java.lang.String" });
		setParamValue(new Object[] { curseId, userId });
		String result = sendRequest();
		if (result != null && !"NONE".equals(result) && !"".equals(result)) {
			response = gson.fromJson(result, Response.class);
		}
		return response;
	}
	
	public List<CourseDiscuss> getCourseDiscusslist(String curseId, String date) throws IOException, InterruptedException, ExecutionException{
		List<CourseDiscuss> list = null;
		setMethod("getCourseDiscusslist");
		setParamType(new String[]{"java.lang.String", "java.lang.String"});
		setParamValue(new Object[]{curseId, date});
		String result = sendRequest();
		if(result != null && !"NONE".equals(result) && !"".equals(result)){
			// The TypeToken keeps the element type, so each list entry is built as a
			// CourseDiscuss. The date is sent as a plain string in whatever form the caller
			// supplies.
			list = gson.fromJson(result, new TypeToken<List<CourseDiscuss>>(){}.getType());
		}
		return list;
	}
	
	public Response sendCourseDiscuss(String curseId, String userId, String content) throws IOException, InterruptedException, ExecutionException{
		Response response = null;
		// The remote name is sent exactly as written, with a capital S, unlike the other remote
		// names in this class.
		setMethod("SendCourseDiscuss");
		setParamType(new String[]{"java.lang.String", "java.lang.String", "java.lang.String"});
		setParamValue(new Object[]{curseId, userId, content});
		String result = sendRequest();
		if(result != null && !"NONE".equals(result) && !"".equals(result)){
			response = gson.fromJson(result, Response.class);
		}
		return response;
	}
	
	public Response getCourseOrder(String curseId, String userId) throws InterruptedException, IOException, ExecutionException {
		Response response = null;
		// This public method maps to the remote "getCourseOrderImg", and its reply is parsed as a
		// Response rather than as image bytes.
		setMethod("getCourseOrderImg");
		setParamType(new String[] { "java.lang.String", "java.lang.String" });
		setParamValue(new Object[] { curseId, userId });
		String result = sendRequest();
		if (result != null && !"NONE".equals(result) && !"".equals(result)) {
			response = gson.fromJson(result, Response.class);
		}
		return response;
	}
}
