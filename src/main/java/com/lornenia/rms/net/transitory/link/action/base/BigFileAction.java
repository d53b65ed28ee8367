/*
 * Makes remote calls for stored files and their metadata. These cover lookups by id, paged and
 * filtered lists, an MD5 existence check, registering a file, finishing and deleting it, and
 * fetching image bytes and the file server address. Every call sets the method name, parameter
 * types and values on the inherited action state and then sends. A text reply that is null, empty
 * or NONE yields null, or an empty list where noted, and any other reply is parsed with gson.
 * Calls on one instance overwrite each other's settings, so each call must finish its setup before
 * it sends.
 */
package com.lornenia.rms.net.transitory.link.action.base;

import com.google.gson.reflect.TypeToken;
import com.lornenia.net.mode.PageBean;
import com.lornenia.net.mode.Response;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.entity.base.BigFile;
import com.zenlevio.ivd.entity.base.Expert;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;

public class BigFileAction extends ClientAction<BigFile> {
    public BigFileAction() {
        super(BigFile.class);
        setModule(BigFileAction.class.getName());
    }

    public BigFileAction(String url, String dateFormat) throws UnknownHostException, IOException {
        super(BigFile.class, url, dateFormat);
        setModule(BigFileAction.class.getName());
    }

    public BigFile getBigFile(String id) throws ClientProtocolException, IOException, InterruptedException, ExecutionException {
        BigFile obj = null;
        setMethod("getBigFile");
        setParamType(new String[]{"java.lang.String"});
        setParamValue(new Object[]{id});
        String result = sendRequest();
        if (result != null && !"".equals(result) && !"NONE".equals(result)) {
            obj = gson.fromJson(result, BigFile.class);
        }
        return obj;
    }

    /**
     * The filter object goes as JSON through setAttached under the "attached" marker, and page and
     * pageSize fill the two Integer parameters.
     */
    public PageBean<BigFile> getPageBean(BigFile obj, Integer page, Integer pageSize, boolean isDicom)
            throws ClientProtocolException, IOException, InterruptedException, ExecutionException {
        PageBean<BigFile> p = null;
        setMethod("getPageBean");
        setParamType(new String[]{"java.lang.String", "java.lang.Integer", "java.lang.Integer"});
        setParamValue(new Object[]{"attached", page, pageSize});
        String json = gson.toJson(obj);
        setAttached(json);
        String result = sendRequest();
        if (result != null && !"".equals(result) && !"NONE".equals(result)) {
            p = gson.fromJson(result, new TypeToken<PageBean<BigFile>>() {
            }.getType());
        }
        return p;
    }

    public List<BigFile> getBigFileListByState(String id, String modelName, String state) throws ClientProtocolException, IOException, InterruptedException, ExecutionException {
        // This list starts empty rather than null, so a missing reply or a null parse still gives
        // the caller an empty list.
        List<BigFile> resultList = new ArrayList<>();
        setMethod("getBigFileListByState");
        setParamType(new String[]{"java.lang.String", "java.lang.String", "java.lang.String"});
        setParamValue(new Object[]{id, modelName, state});
        String result = sendRequest();
        if (result != null && !"".equals(result) && !"NONE".equals(result)) {
            List<BigFile> list = gson.fromJson(result, new TypeToken<List<BigFile>>() {
            }.getType());
            if (list != null) {
                // Leave out DICOM files
                String reg = ".+(.DCM|.dcm)$";
                Pattern pattern = Pattern.compile(reg);
                for (BigFile bigFile : list) {
                    Matcher matcher = pattern.matcher(bigFile.getFileName().toLowerCase());
                    if (!matcher.find()) {
                        resultList.add(bigFile);
                    }
                }
            }
        }
        return resultList;
    }

    public List<BigFile> getDocList(String id, String modelName) throws IOException, InterruptedException, ExecutionException {
        List<BigFile> list = null;
        setMethod("getDocList");
        setParamType(new String[]{"java.lang.String", "java.lang.String", "java.lang.String"});
        // The permission level is "0" by default and the empty string when the current user type
        // equals the Expert class's simple name. It is sent as the third String parameter.
        String permissionLevel = "0";
        if (Expert.class.getSimpleName().equals(MyApplication.getInstance().getCurrentType())) {
            permissionLevel = "";
        }
        setParamValue(new Object[]{id, modelName, permissionLevel});
        String result = sendRequest();
        if (result != null && !"".equals(result) && !"NONE".equals(result)) {
            list = gson.fromJson(result, new TypeToken<List<BigFile>>() {
            }.getType());
        }
        return list;
    }

    public List<BigFile> getDicomList(String id, String modelName) throws IOException, InterruptedException, ExecutionException {
        List<BigFile> list = null;
        setMethod("getDicomList");
        setParamType(new String[]{"java.lang.String", "java.lang.String", "java.lang.String"});
        String permissionLevel = "0";
        // This uses the same permission rule as getDocList: "0" unless the current user type is
        // Expert, in which case it is empty.
        if (Expert.class.getSimpleName().equals(MyApplication.getInstance().getCurrentType())) {
            permissionLevel = "";
        }
        setParamValue(new Object[]{id, modelName, permissionLevel});
        String result = sendRequest();
        if (result != null && !"".equals(result) && !"NONE".equals(result)) {
            list = gson.fromJson(result, new TypeToken<List<BigFile>>() {
            }.getType());
        }
        return list;
    }

    public Response isBigFileExist(String md5, String holdId, String module) throws IOException, InterruptedException, ExecutionException {
        Response response = null;
        setMethod("isBigFileExist");
        setParamType(new String[]{"java.lang.String", "java.lang.String", "java.lang.String"});
        // Sends the MD5, holder id and module as three String parameters and returns the reply
        // parsed as a Response.
        setParamValue(new Object[]{md5, holdId, module});
        String result = sendRequest();
        if (result != null && !"".equals(result) && !"NONE".equals(result)) {
            response = gson.fromJson(result, Response.class);
        }
        return response;
    }

    public List<BigFile> getBigFileList(String holdId, String module, String personId) throws IOException, InterruptedException, ExecutionException {
        List<BigFile> list = null;
        setMethod("getBigFileList");
        setParamType(new String[]{"java.lang.String", "java.lang.String", "java.lang.String"});
        setParamValue(new Object[]{holdId, module, personId});
        String result = sendRequest();
        if (result != null && !"".equals(result) && !"NONE".equals(result)) {
            // Unlike the other list calls, a reply that fails to parse is caught and printed, and
            // the method returns null instead of throwing.
            try {
                list = gson.fromJson(result, new TypeToken<List<BigFile>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public Response addBigFile(BigFile obj) throws IOException, InterruptedException, ExecutionException {
        Response response = null;
        String json = gson.toJson(obj);
        setMethod("addBigFile");
        setParamType(new String[]{"java.lang.String"});
        setParamValue(new Object[]{"attached"});
        // The new record goes as JSON via setAttached, and only the "attached" marker is a
        // declared parameter.
        setAttached(json);
        String result = sendRequest();
        if (result != null && !"".equals(result) && !"NONE".equals(result)) {
            response = gson.fromJson(result, Response.class);
        }
        return response;
    }

    /**
     * finish and delete each send only the id and return the parsed Response, or null when the
     * reply is empty, null or NONE.
     */
    public Response finish(String id) throws ClientProtocolException, IOException, InterruptedException, ExecutionException {
        Response response = null;
        setMethod("finish");
        setParamType(new String[]{"java.lang.String"});
        setParamValue(new Object[]{id});
        String result = sendRequest();
        if (result != null && !"".equals(result) && !"NONE".equals(result)) {
            response = gson.fromJson(result, Response.class);
        }
        return response;
    }

    public Response delete(String id) throws ClientProtocolException, IOException, InterruptedException, ExecutionException {
        Response response = null;
        setMethod("delete");
        setParamType(new String[]{"java.lang.String"});
        setParamValue(new Object[]{id});
        String result = sendRequest();
        if (result != null && !"".equals(result) && !"NONE".equals(result)) {
            response = gson.fromJson(result, Response.class);
        }
        return response;
    }

    public byte[] getImage(String id) throws ClientProtocolException, IOException, InterruptedException, ExecutionException {
        setMethod("getImage");
        setParamType(new String[]{"java.lang.String"});
        setParamValue(new Object[]{id});
        // Returns the bytes from sendImageRequest directly, with none of the NONE or empty checks
        // that the text calls make.
        return sendImageRequest();
    }

    public String getFileServerAddr() throws InterruptedException, ExecutionException, IOException {
        setMethod("getFileServerAdd");
        // Returns the reply text unparsed, so a NONE or empty reply reaches the caller as it is.
        return sendRequest();
    }
}
