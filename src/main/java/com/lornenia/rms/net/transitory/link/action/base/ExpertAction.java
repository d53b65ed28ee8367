/*
 * Makes remote calls for experts. These cover a searchable page of experts, marking and unmarking
 * an expert as collected by a person, a page of that person's collected experts, a size lookup, a
 * valuation lookup by id, and image bytes. Each method sets the server method name, parameter
 * types and values on the inherited action state and then sends. Parsed results are null when the
 * reply is null, empty or NONE, and the methods that return String pass the raw reply through
 * without checks.
 */
package com.lornenia.rms.net.transitory.link.action.base;

import com.google.gson.reflect.TypeToken;
import com.lornenia.net.mode.PageBean;
import com.lornenia.net.mode.Response;
import com.zenlevio.ivd.entity.base.Expert;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;

import org.apache.http.client.ClientProtocolException;

public class ExpertAction extends ClientAction<Expert> {
    public ExpertAction() {
        super(Expert.class);
        setModule(ExpertAction.class.getName());
    }

    public ExpertAction(String url, String dateFormat) throws UnknownHostException, IOException {
        super(Expert.class, url, dateFormat);
        setModule(ExpertAction.class.getName());
    }

    public byte[] getImage(String id) throws ClientProtocolException, IOException, InterruptedException, ExecutionException {
        setMethod("getImage");
        setParamType(new String[]{"java.lang.Integer"});
        setParamValue(new Object[]{id});
        return sendImageRequest();
    }

    public PageBean<Expert> getPageBean(String cityName, String sectionName, String srarchValue, int page) throws ClientProtocolException, IOException, InterruptedException, ExecutionException {
        PageBean<Expert> p = null;
        setMethod("getExpertPageBean");
        setParamType(new String[]{"java.lang.String", "java.lang.String", "java.lang.String", "java.lang.Integer"});
        // The four values go in the order city, section, search text, page, matching the four
        // declared types; page is an int that is autoboxed to Integer.
        setParamValue(new Object[]{cityName, sectionName, srarchValue, page});
        String result = sendRequest();
        // Without braces the if covers only the parse, so p stays null when the reply is missing.
        if (result != null && !"NONE".equals(result) && !"".equals(result))
            p = gson.fromJson(result, new TypeToken<PageBean<Expert>>() {
            }.getType());
        return p;
    }

    public Response addExpertCollect(String perId, String expId) throws InterruptedException, IOException, ExecutionException {
        Response response = null;
        setMethod("collExpert");
        setParamType(new String[]{"java.lang.String", "java.lang.String"});
        setParamValue(new Object[]{perId, expId});
        String result = sendRequest();
        if (result != null && !"NONE".equals(result) && !"".equals(result)) {
            response = gson.fromJson(result, Response.class);
        }
        return response;
    }

    public String isCollect(String perId, String expId) throws InterruptedException, IOException, ExecutionException {
        setMethod("isCollExpert");
        setParamType(new String[]{"java.lang.String", "java.lang.String"});
        setParamValue(new Object[]{perId, expId});
        // Returns the reply text as it is, so callers must read its meaning themselves, including
        // a NONE or empty reply.
        return sendRequest();
    }

    public Response cancelExpertCollect(String perId, String expId) throws InterruptedException, IOException, ExecutionException {
        Response response = null;
        setMethod("cellCollExpert");
        setParamType(new String[]{"java.lang.String", "java.lang.String"});
        setParamValue(new Object[]{perId, expId});
        String result = sendRequest();
        if (result != null && !"NONE".equals(result) && !"".equals(result)) {
            response = gson.fromJson(result, Response.class);
        }
        return response;
    }

    public PageBean<Expert> getCollectExpert(String perId, Integer page) throws InterruptedException, IOException, ExecutionException {
        PageBean<Expert> pageBean = null;
        setMethod("getCollExpertPageBean");
        setParamType(new String[]{"java.lang.String", "java.lang.Integer"});
        setParamValue(new Object[]{perId, page});
        String result = sendRequest();
        if (result != null && !"NONE".equals(result) && !"".equals(result)) {
            // The page bean JSON is the first "~;~"-separated part of the reply
            String[] results = result.split("~;~");
            pageBean = gson.fromJson(results[0], new TypeToken<PageBean<Expert>>() {
            }.getType());
        }
        return pageBean;
    }

    /**
     * Sends the same person id and page pair as getCollectExpert, but to a separate server method,
     * and returns that reply unparsed.
     */
    public String getExpertSize(String perId,Integer page) throws InterruptedException, IOException, ExecutionException {
        setMethod("getCollExpertSizeById1");
        setParamType(new String[]{"java.lang.String","java.lang.Integer"});
        setParamValue(new Object[]{perId,page});
        return sendRequest();
    }

    /**
     * Returns the reply text for the given id unparsed.
     */
    public String getValuation(String id) throws InterruptedException, IOException, ExecutionException {
        setMethod("getValuById");
        setParamType(new String[]{"java.lang.String"});
        setParamValue(new Object[]{id});
        return sendRequest();
    }
}
