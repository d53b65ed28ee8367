/*
 * Callback contract with one method that is handed a Response to process.
 */
package com.lornenia.net.persistent.link.handler;

import com.lornenia.net.mode.Response;

public interface MessageHandler {

    void handle(Response response);
}
