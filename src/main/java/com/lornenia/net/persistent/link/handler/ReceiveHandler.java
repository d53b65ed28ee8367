/*
 * Callback contract with one method that receives a Response for processing.
 */
package com.lornenia.net.persistent.link.handler;

import com.lornenia.net.mode.Response;

public interface ReceiveHandler {

    void receive(Response response);
}
