/*
 * Makes remote calls for organisations: a site list for a city, parsed from JSON, and image bytes
 * by id. Each call is set up on the inherited action state and then sent.
 */
package com.lornenia.rms.net.transitory.link.action.base;

import com.google.gson.reflect.TypeToken;
import com.zenlevio.ivd.entity.base.Organ;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class OrganAction extends ClientAction<Organ> {
    public OrganAction() {
        super(Organ.class);
        setModule(OrganAction.class.getName());
    }

    public OrganAction(String url, String dateFormat) throws UnknownHostException, IOException {
        super(Organ.class, url, dateFormat);
        setModule(OrganAction.class.getName());
    }

    public List<Organ> getSiteList(String city) throws InterruptedException, IOException, ExecutionException {
        List<Organ> list = null;
        setMethod("getSiteList");
        setParamType(new String[]{"java.lang.String"});
        setParamValue(new Object[]{city});
        String result = sendRequest();
        // A null, empty or NONE reply leaves list null, so callers must tell a missing reply apart
        // from an empty list sent by the server.
        if (result != null && !"".equals(result) && !"NONE".equals(result)) {
            list = gson.fromJson(result, new TypeToken<List<Organ>>() {
            }.getType());
        }
        return list;
    }


    public byte[] getImage(String id) throws IOException, InterruptedException, ExecutionException {
        setMethod("getImage");
        setParamType(new String[]{"java.lang.String"});
        setParamValue(new Object[]{id});
        // The bytes come back from sendImageRequest without any check on their content.
        return sendImageRequest();
    }
}
