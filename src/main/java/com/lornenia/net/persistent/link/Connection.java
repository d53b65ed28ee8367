/*
 * Client side of a persistent Apache MINA socket link that exchanges serialized Java objects. The
 * constructor connects and blocks until the attempt completes, then starts a heartbeat thread that
 * writes a single space every 15 seconds until the connection is marked closed. sendMessage writes
 * a request and remembers its reply handler; incoming messages whose type is Response go to that
 * handler and others go to the push receiver. Closing happens once, from close() or from MINA's
 * error and session-closed callbacks, and then notifies the single registered close listener.
 */
package com.lornenia.net.persistent.link;

import com.lornenia.net.mode.Request;
import com.lornenia.net.mode.Response;
import com.lornenia.net.persistent.link.handler.MessageHandler;
import com.lornenia.net.persistent.link.handler.ReceiveHandler;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Connection extends IoHandlerAdapter {
	private static final Logger log = LoggerFactory.getLogger(Connection.class);
	private IoConnector connector = new NioSocketConnector();
	private IoSession session = null;
	private ConnectionCloseListener closeListener;
	private ReceiveHandler receiveHandler;
	private MessageHandler responseHandler;// 返回结果的观察者
	private boolean done;

	public Connection(String ip, int port) {
		// Five minutes, expressed in milliseconds.
		connector.setConnectTimeoutMillis(5 * 60 * 1000L);

		ObjectSerializationCodecFactory factory = new ObjectSerializationCodecFactory();
		// The object serialization codec sits first in the chain, so the handler sends and
		// receives whole Java objects rather than bytes.
		connector.getFilterChain().addFirst("codec", new ProtocolCodecFilter(factory));
		connector.setHandler(this);// 设置链接的ioHandle的回调函数

		ConnectFuture cf = connector.connect(new InetSocketAddress(ip, port));
		// Blocks until the connect finishes, ignoring interrupts; getSession throws if the attempt
		// failed, so the heartbeat is never started for a failed connection.
		cf.awaitUninterruptibly();
		session = cf.getSession();

		done = false;
		new HeartBestThread().start();
	}

	public void setReceiveHandler(ReceiveHandler receiveHandler) {
		this.receiveHandler = receiveHandler;
	}

	public boolean sendMessage(Request request, MessageHandler responseHandler) {
		boolean bool = false;
		// There is one handler slot: a reply goes to whichever handler the most recent send
		// installed.
		this.responseHandler = responseHandler;
		// 发送失败的定义：消息没有被写，其中意外的异常被抛出，或会话被关闭
		WriteFuture wf = session.write(request);
		wf.awaitUninterruptibly();// 等到返回结果，结束阻塞
		// True only when MINA reports the write completed; a failure or closed session gives
		// false.
		if (wf.isWritten()) {
			bool = true;
		}
		return bool;
	}

	// 判定连接状态情况
	public boolean isClosed() {
		return done;
	}

	// 客户端断开连接
	public void close() {
		boolean closedSuccessfully = false;
		// Check and flag update share the lock so only the first caller closes the session and
		// disposes the connector; the listener is notified outside the lock.
		synchronized (this) {
			if (!isClosed()) {
				// close(false) lets pending writes flush before the session closes.
				session.close(false);
				connector.dispose();
				done = true;
				closedSuccessfully = true;
			}
		}

		if (closedSuccessfully) {// 进行回调
			notifyCloseListeners();
		}
	}

	// 通过监听连接是否已经关闭，进行连接的断开，实现回调
	public void registerCloseListener(ConnectionCloseListener listener) {
		// Only one listener may be set; registering on a connection already closed runs the
		// listener at once instead of storing it.
		if (closeListener != null) {
			throw new IllegalStateException("Close listener already configured");
		} else {
			if (isClosed()) {
				listener.onConnectionClose();
			} else {
				closeListener = listener;
			}
		}
	}

	public void unregisterCloseListener(ConnectionCloseListener listener) {
		if (closeListener == listener) {
			closeListener = null;
		}
	}

	// 进行close的回调
	private void notifyCloseListeners() {
		if (closeListener != null) {
			try {
				closeListener.onConnectionClose();
			} catch (Exception e) {
				// A throwing listener is only logged, so close() still returns normally.
				log.error("Error notifying listener: " + closeListener, e);
			}
		}
	}

	@Override
	public void exceptionCaught(IoSession iosession, Throwable cause) throws Exception {
		// Any session error closes the whole connection before logging.
		close();
		log.error(iosession + " error client Connection sessionClosed! ", cause);
	}

	@Override
	public void sessionClosed(IoSession iosession) throws Exception {
		close();
		log.info(iosession + " client Connection sessionClosed!");
	}

	@Override
	public void messageReceived(IoSession iosession, Object message) throws Exception {
		Response response = (Response) message;
		// Every incoming message is cast to Response, and its type string picks the reply handler
		// or the push receiver.
		if ("Response".equals(response.getType())) {
			responseHandler.handle(response);
		} else {// 另一种类型的观察者
			receiveHandler.receive(response);
		}

	}

	// 发送心跳数据，保证连接不断开
	class HeartBestThread extends Thread {
		@Override
		public void run() {
			// done is checked only between sleeps, and an interrupt just logs and continues, so
			// the loop ends up to 15 seconds after close.
			while (!done) {
				try {
					session.write(" ");
					log.info(session + "：send heart beat once...");
					sleep(15000L);
				} catch (InterruptedException e) {
					log.info(session + "：HeartBestThread Interrupted...");
				}
			}
		}
	}
}
