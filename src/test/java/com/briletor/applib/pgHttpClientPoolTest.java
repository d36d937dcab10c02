/*
 * Runs pgHttpClientPool against an in-process HttpServer on a free local port. Its /echo page
 * answers with the method, query, content type and body it received, /missing answers with a 404,
 * and /slow holds its request until the test releases it. The pool subclass queues each OnResponse
 * as status|data|callback|thread name, and next waits up to ten seconds, so a lost response shows
 * up as timeout instead of hanging the test.
 */
package com.briletor.applib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class pgHttpClientPoolTest {

    static class Pool extends pgHttpClientPool {
        LinkedBlockingQueue<String> m_queue = new LinkedBlockingQueue<String>();

        @Override
        protected void OnResponse(int iStatus, String sData, String sCallback) {
            m_queue.add(iStatus + "|" + sData + "|" + sCallback + "|" + Thread.currentThread().getName());
        }

        String next() throws InterruptedException {
            String s = m_queue.poll(10, TimeUnit.SECONDS);
            return (s == null) ? "timeout" : s;
        }
    }

    private HttpServer m_server;
    private String m_sHost;
    /**
     * m_slowIn opens once /slow holds a request; m_slowOut lets /slow answer.
     */
    private final CountDownLatch m_slowIn = new CountDownLatch(1);
    private final CountDownLatch m_slowOut = new CountDownLatch(1);
    private final Pool m_pool = new Pool();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; m_sHost is built from the port actually bound.
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers with what it got: method, query, content type and body.
        m_server.createContext("/echo", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            byte[] byReply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body.toString("UTF-8")).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, byReply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(byReply);
            }
        });
        m_server.createContext("/missing", exchange -> {
            byte[] byReply = "no such page".getBytes("UTF-8");
            exchange.sendResponseHeaders(404, byReply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(byReply);
            }
        });
        m_server.createContext("/slow", exchange -> {
            m_slowIn.countDown();
            try {
                m_slowOut.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
            }
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        // One thread per exchange, so /echo can be served while /slow waits.
        m_server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        m_server.start();
        m_sHost = "127.0.0.1:" + m_server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Releases /slow first, so no handler is left waiting out its ten seconds while the pool
        // and server stop.
        m_slowOut.countDown();
        m_pool.Clean();
        m_server.stop(0);
    }

    @Test
    public void getAndPostReachOnResponseOnAWorker() throws Exception {
        // Two workers and a queue of eight requests, going by the limits the next test checks.
        assertTrue(m_pool.Initialize(2, 8, 0, 0));
        String sCaller = Thread.currentThread().getName();
        assertTrue(m_pool.Request(pgHttpClientPool.METH_GET, m_sHost, "echo", "a=1&b=2", "", "cb1"));
        String sGet = m_pool.next();
        // GET sends the query on the URL with no Content-Type and an empty body; the caller's
        // thread name must not appear, which shows OnResponse ran on a worker.
        assertTrue(sGet, sGet.startsWith("200|GET a=1&b=2 null |cb1|"));
        assertFalse(sGet.endsWith("|" + sCaller));

        assertTrue(m_pool.Request(pgHttpClientPool.METH_POST, m_sHost, "echo", "x=1&y=2",
                "application/x-www-form-urlencoded", "cb2"));
        // POST moves the query string into the body, so the URL carries no query.
        assertTrue(m_pool.next().startsWith("200|POST null application/x-www-form-urlencoded x=1&y=2|cb2|"));

        // An error status reaches OnResponse with its own body.
        assertTrue(m_pool.Request(pgHttpClientPool.METH_GET, m_sHost, "missing", "", "", "cb3"));
        assertTrue(m_pool.next().startsWith("404|no such page|cb3|"));
    }

    @Test
    public void initializeRefusesNoThreadsAndRequestRefusesAFullQueue() throws Exception {
        // Zero workers or a zero-length queue is refused.
        assertFalse(new Pool().Initialize(0, 8, 0, 0));
        assertFalse(new Pool().Initialize(1, 0, 0, 0));

        // One worker with room for one queued request.
        assertTrue(m_pool.Initialize(1, 1, 0, 0));
        assertTrue(m_pool.Request(pgHttpClientPool.METH_GET, m_sHost, "slow", "", "", "s1"));
        // Waits until the worker is inside /slow before filling the queue, so the count below is
        // exact.
        assertTrue(m_slowIn.await(10, TimeUnit.SECONDS));
        // The worker is busy with s1: one request fits in its queue, the next does not.
        assertTrue(m_pool.Request(pgHttpClientPool.METH_GET, m_sHost, "echo", "", "", "e1"));
        assertFalse(m_pool.Request(pgHttpClientPool.METH_GET, m_sHost, "echo", "", "", "e2"));
        m_slowOut.countDown();
        // Once released, s1 answers first and then the queued e1; e2 was refused and gets no
        // answer.
        assertTrue(m_pool.next().contains("|s1|"));
        assertTrue(m_pool.next().contains("|e1|"));
    }
}
