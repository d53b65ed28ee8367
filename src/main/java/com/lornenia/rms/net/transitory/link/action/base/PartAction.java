/*
 * Makes remote calls for the parts of a stored file. These cover the getNotPart count and page
 * queries, registering parts one at a time or in bulk, uploading a part's content and downloading
 * part bytes. Text replies are parsed with gson into a Response or a list, and the result is null
 * when the reply is null, empty or NONE. upload and download use the multipart and download
 * senders instead of sendRequest.
 */
package com.lornenia.rms.net.transitory.link.action.base;

import com.google.gson.reflect.TypeToken;
import com.lornenia.net.mode.Response;
import com.zenlevio.ivd.entity.base.Part;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.client.ClientProtocolException;

public class PartAction extends ClientAction<Part> {
    public PartAction() {
        super(Part.class);
        setModule(PartAction.class.getName());
    }

    public PartAction(String url, String dateFormat) throws UnknownHostException, IOException {
        super(Part.class, url, dateFormat);
        setModule(PartAction.class.getName());
    }

    public Response getNotPartCount(String id) throws ClientProtocolException, IOException, InterruptedException, ExecutionException {
        Response response = null;
        setMethod("getNotPartCount");
        setParamType(new String[]{"java.lang.String"});
        setParamValue(new Object[]{id});
        String result = sendRequest();
        if (result != null && !"".equals(result) && !"NONE".equals(result)) {
            response = gson.fromJson(result, Response.class);
        }
        return response;
    }

    public List<Part> getNotPartListForPageSize(Integer index, Integer pageSize, String bigFileId) throws IOException, InterruptedException, ExecutionException {
        List<Part> list = null;
        setMethod("getNotPartListForPageSize");
        setParamType(new String[]{"java.lang.Integer", "java.lang.Integer", "java.lang.String"});
        // index and pageSize go first as Integer parameters and the file id goes last as a String,
        // in the order the declared types list them.
        setParamValue(new Object[]{index, pageSize, bigFileId});
        String result = sendRequest();
        if (result != null && !"NONE".equals(result) && !"".equals(result)) {
            list = gson.fromJson(result, new TypeToken<List<Part>>() {
            }.getType());
        }
        return list;
    }

    public Response addPart(Part obj) throws ClientProtocolException, IOException, InterruptedException, ExecutionException {
        Response response = null;
        String json = gson.toJson(obj);
        setMethod("addPart");
        setParamType(new String[]{"java.lang.String"});
        setParamValue(new Object[]{"attached"});
        setAttached(json);
        String result = sendRequest();
        if (result != null && !"".equals(result) && !"NONE".equals(result)) {
            response = gson.fromJson(result, Response.class);
        }
        return response;
    }

    public Response addPart(List<Part> list) throws ClientProtocolException, IOException, InterruptedException, ExecutionException {
        Response response = null;
        // This overload uses the same server method name as the single-part one; the only
        // difference is that the JSON is an array of parts rather than one object.
        String json = gson.toJson(list);
        setMethod("addPart");
        setParamType(new String[]{"java.lang.String"});
        setParamValue(new Object[]{"attached"});
        setAttached(json);
        String result = sendRequest();
        if (result != null && !"".equals(result) && !"NONE".equals(result)) {
            response = gson.fromJson(result, Response.class);
        }
        return response;
    }

    public Response upload(Part obj) throws ClientProtocolException, IOException, InterruptedException, ExecutionException {
        Response response = null;
        // Content goes as binary part; strip it and display-only fields from the JSON
        setBin(obj.getContent());
        obj.setContent(null);
        obj.getBigFile().setFileName(null);
        obj.getBigFile().setSavePath(null);
        obj.getBigFile().setFileSizeShow(null);
        obj.getBigFile().setTransmitSizeShow(null);
        String json = gson.toJson(obj);
        setMethod("upload");
        // The second declared type and value are both the word bin, which marks the slot for the
        // binary part, while the first carries the "attached" JSON marker.
        setParamType(new String[]{"java.lang.String", "bin"});
        setParamValue(new Object[]{"attached", "bin"});
        setAttached(json);
        String result = sendMultiPartRequest();
        if (result != null && !"".equals(result) && !"NONE".equals(result)) {
            response = gson.fromJson(result, Response.class);
        }
        return response;
    }

    public byte[] download(Part obj, String type) throws ClientProtocolException, IOException, InterruptedException, ExecutionException {
        setMethod("download");
        setParamType(new String[]{"java.lang.String", "java.lang.String"});
        // The part goes as JSON via setAttached together with the type string. The reply comes
        // back as raw bytes from sendDownloadRequest, with no NONE check.
        setParamValue(new Object[]{"attached", type});
        String json = gson.toJson(obj);
        setAttached(json);
        return sendDownloadRequest();
    }
}
