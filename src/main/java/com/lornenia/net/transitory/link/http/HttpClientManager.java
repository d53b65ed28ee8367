/*
 * Sets up one shared, pooled HTTP client. A static block builds the connection pool, a keep-alive
 * strategy and a background evictor thread. getHttpClient builds the client from that pool and
 * strategy on first use and returns the same instance after that. A pooled connection is kept
 * alive for as long as the server's Keep-Alive timeout says, or for a per-host default, and the
 * evictor regularly closes expired and long-idle connections.
 */
package com.lornenia.net.transitory.link.http;

import java.util.concurrent.TimeUnit;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.protocol.HttpContext;

public class HttpClientManager {
    private static PoolingHttpClientConnectionManager cm = null;
    private static ConnectionKeepAliveStrategy myStrategy = null;
    private static CloseableHttpClient httpClient = null;

    static {
        cm = new PoolingHttpClientConnectionManager();
        // The pool holds at most 100 connections across all hosts, and any one route may use up to
        // 80 of them.
        cm.setMaxTotal(100);
        int defaultMaxConnection = 80;
        cm.setDefaultMaxPerRoute(defaultMaxConnection);

        // Use the server's Keep-Alive timeout if given, otherwise a per-host default
        myStrategy = new ConnectionKeepAliveStrategy() {

            public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
                HeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator("Keep-Alive"));
                while (it.hasNext()) {
                    HeaderElement he = it.nextElement();
                    String param = he.getName();
                    String value = he.getValue();

                    if (value != null && param.equalsIgnoreCase("timeout")) {
                        try {
                            // The header gives seconds and the strategy returns milliseconds, so
                            // Keep-Alive: timeout=5 yields 5000. A value that does not parse as a
                            // long is skipped, and the loop goes on to later elements.
                            return Long.parseLong(value) * 1000;
                        } catch (NumberFormatException e) {
                        }
                    }
                }
                // This is reached only when no timeout element with a parsable value was found.
                // One named host gets 5 seconds and every other host gets 30 seconds.
                HttpHost target = (HttpHost) context.getAttribute("http.target_host");
                if ("www.naughty-server.com".equalsIgnoreCase(target.getHostName())) {
                    return 5 * 1000;
                } else {
                    return 30 * 1000;
                }
            }
        };

        IdleConnectionEvictor connEvictor = new IdleConnectionEvictor(cm);
        connEvictor.start();
    }

    public static CloseableHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = HttpClients.custom().setKeepAliveStrategy(myStrategy).setConnectionManager(cm).build();
        }
        return httpClient;
    }

    public static class IdleConnectionEvictor extends Thread {
        private final HttpClientConnectionManager connMgr;

        private volatile boolean shutdown;

        public IdleConnectionEvictor(HttpClientConnectionManager connMgr) {
            super();
            this.connMgr = connMgr;
        }

        @Override
        public void run() {
            try {
                while (!shutdown) {
                    synchronized (this) {
                        // The timed wait paces the sweep to one every 5 seconds. A notifyAll from
                        // shutdown wakes it early, and then one more sweep runs before the loop
                        // sees the flag and exits. An interrupt also ends the thread.
                        wait(5000);
                        connMgr.closeExpiredConnections();
                        connMgr.closeIdleConnections(30, TimeUnit.SECONDS);
                    }
                }
            } catch (InterruptedException ex) {

            }
        }

        public void shutdown() {
            // The flag is volatile so the running thread sees it, and it is set before notifyAll
            // so the woken loop reads true on its next check.
            shutdown = true;
            synchronized (this) {
                notifyAll();
            }
        }

    }
}
