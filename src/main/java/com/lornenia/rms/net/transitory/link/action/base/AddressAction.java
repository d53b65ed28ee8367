/*
 * Makes remote calls for Address records. Each method names a server method, puts parameter types
 * and values on the inherited action state, sends the request and turns the text reply into
 * objects with gson. A reply that is null, empty or the literal NONE counts as no answer, and the
 * method then returns null.
 */
package com.lornenia.rms.net.transitory.link.action.base;

import com.google.gson.reflect.TypeToken;
import com.lornenia.net.mode.Response;
import com.zenlevio.ivd.entity.base.Address;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class AddressAction extends ClientAction<Address> {
    public AddressAction() {
        super(Address.class);
        setModule(AddressAction.class.getName());
    }

    public AddressAction(String url, String dateFormat) throws UnknownHostException, IOException {
        super(Address.class, url, dateFormat);
        setModule(AddressAction.class.getName());
    }

    /**
     * The object travels as JSON through setAttached, while the single declared String parameter
     * carries only the marker "attached". All four setters must run before sendRequest, because
     * they replace whatever state an earlier call left on this instance.
     */
    public Response saveOrUpdate(Address obj) throws InterruptedException, IOException, ExecutionException {
        Response response = null;
        String json = gson.toJson(obj);
        setMethod("clientSaveOrUpdate");
        setParamType(new String[]{"java.lang.String"});
        setParamValue(new Object[]{"attached"});
        setAttached(json);
        String result = sendRequest();
        if (result != null && !"".equals(result) && !"NONE".equals(result)) {
            response = gson.fromJson(result, Response.class);
        }
        return response;
    }

    public List<Address> getList(String userId) throws InterruptedException, IOException, ExecutionException {
        List<Address> list = null;
        setMethod("getList");
        setParamType(new String[]{"java.lang.String"});
        setParamValue(new Object[]{userId});
        String result = sendRequest();
        if (result != null && !"".equals(result) && !"NONE".equals(result)) {
            // The TypeToken keeps the element type, so gson builds Address objects rather than
            // untyped maps.
            list = gson.fromJson(result, new TypeToken<List<Address>>() {
            }.getType());
        }
        return list;
    }

    public Response delete(Address address) throws IOException, InterruptedException, ExecutionException {
        Response response = null;
        String json = gson.toJson(address);
        setMethod("clientDelete");
        setParamType(new String[]{"java.lang.String"});
        setParamValue(new Object[]{"attached"});
        setAttached(json);
        String result = sendRequest();
        if (result != null && !"NONE".equals(result) && !"".equals(result)) {
            response = gson.fromJson(result, Response.class);
        }
        return response;
    }
}
