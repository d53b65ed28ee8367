/*
 * Base for service actions that turn the asynchronous link into blocking request-response calls.
 * Each action owns a Connection and one Request whose module, method and parameter fields are set
 * through the accessors before sendRequest. sendRequest runs the send on a new thread, which
 * clears the previous result, writes the request with this action as reply handler and waits on
 * the action's monitor until handle stores a response and wakes it; the caller blocks on the
 * task's result.
 */
package com.lornenia.net.persistent.link.action;

import com.lornenia.net.mode.Request;
import com.lornenia.net.mode.Response;
import com.lornenia.net.persistent.link.Connection;
import com.lornenia.net.persistent.link.ConnectionCloseListener;
import com.lornenia.net.persistent.link.handler.MessageHandler;
import com.lornenia.net.persistent.link.handler.ReceiveHandler;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**所有Service的Action基类
 */
public abstract class BaseAction implements MessageHandler, ReceiveHandler,
		ConnectionCloseListener {

	// 同步块 实现将异步的线程通信转为同步（结果已先到达时不再等待）
	public synchronized void responseWait() {
		try {
			// Looping on result covers a reply that arrived before the wait began and spurious
			// wakeups; an interrupt ends the wait with result still null.
			while (result == null) {
				wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public synchronized void responseNotify() {
		notifyAll();
	}

	protected Connection connection;
	private Request request = new Request();
	private Response result;// 返回结果

	public BaseAction(String ip, int port) {
		connection = new Connection(ip, port);
	}

	public void registerCloseListener(ConnectionCloseListener listener) {// 连接关闭的监听
		connection.registerCloseListener(listener);
	}

	public void unregisterCloseListener(ConnectionCloseListener listener) {
		connection.unregisterCloseListener(listener);
	}

	public void setReceiveHandler(ReceiveHandler receiveHandler) {// Push消息的监听
		connection.setReceiveHandler(receiveHandler);
	}

	public String getModule() {
		return request.getModule();
	}

	public void setModule(String module) {
		this.request.setModule(module);
	}

	public String getMethod() {
		return request.getMethod();
	}

	public void setMethod(String method) {
		this.request.setMethod(method);
	}

	public String[] getParamType() {
		return request.getParamType();
	}

	public void setParamType(String[] paramType) {
		this.request.setParamType(paramType);
	}

	public Object[] getParamValue() {
		return request.getParamValue();
	}

	public void setParamValue(Object[] paramValue) {
		this.request.setParamValue(paramValue);
	}

	public Response sendRequest() throws InterruptedException,
			ExecutionException {
		FutureTask<Response> task = new FutureTask<Response>(
				new Callable<Response>() {
					@Override
					public Response call() throws Exception {
						// Clearing first keeps an earlier reply from satisfying this wait.
						result = null;
						if (!connection.sendMessage(request, BaseAction.this)) {
							// A failed write reaches the caller wrapped in an ExecutionException
							// from task.get.
							throw new IOException("request was not written");
						}
						responseWait();
						return result;
					}
				});
		new Thread(task).start();
		// The calling thread blocks here until the worker returns the response or throws.
		return task.get();
	}

	// 实现MessageHandler接口中的方法，进行同步阻塞消息请求
	@Override
	public void handle(Response reponse) {
		// Runs on MINA's receiving thread; the stored reply is what the waiting worker returns.
		this.result = reponse;
		responseNotify();
	};
}
