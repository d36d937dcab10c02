/*
 * Checks both SMS senders against a local SmsGateway that is set as the HTTP proxy, so their
 * requests reach it. Send must return the gateway's reply, or an empty string when nothing
 * answers.
 */
package com.briletor.applib;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sms.SmsGateway;

public class pgSendSMSTest {

    private SmsGateway m_gateway;

    @Before
    public void setUp() throws Exception {
        m_gateway = new SmsGateway(0);
        // The gateway's port becomes the proxy for every request in the test.
        proxy(m_gateway.GetPort());
    }

    @After
    public void tearDown() {
        m_gateway.Stop();
        System.clearProperty("http.proxyHost");
        // Cleared so the proxy does not carry over into other tests.
        System.clearProperty("http.proxyPort");
    }

    private static void proxy(int iPort) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(iPort));
    }

    /**
     * The port is bound and released again, so the proxy points where nothing listens.
     */
    private static void noGateway() throws Exception {
        try (ServerSocket sock = new ServerSocket(0)) {
            proxy(sock.getLocalPort());
        }
    }

    @Test
    public void smsCnPostsTheFormAndReturnsTheReply() throws Exception {
        // The content goes URL-encoded, so '&' reaches the gateway as it is.
        assertEquals("ok&mobile=13800000001&length=11",
                new pgSendSMS().Send("uid", "pwd", "13800000001", "Tom & Jerry", "UTF-8"));
        // From here the proxy has no listener, so Send returns an empty string.
        noGateway();
        assertEquals("", new pgSendSMS().Send("uid", "pwd", "13800000001", "hello", "UTF-8"));
    }

    @Test
    public void duanxinPostsTheFormAndReturnsTheReply() throws Exception {
        // The content goes URL-encoded, so '&', '=', '+' and '%' reach the gateway as they are.
        assertEquals("ok&mobile=13900000002&length=11",
                new pgSendSMS_Duanxin().Send("user", "pass", "13900000002", "a&b=c d+e%f", "UTF-8"));
        // In the encoding the form announces, whatever the platform's charset.
        assertEquals("ok&mobile=13900000002&length=2",
                new pgSendSMS_Duanxin().Send("user", "pass", "13900000002", "\u77ed\u4fe1", "GBK"));
        // With no listener behind the proxy this sender returns an empty string too.
        noGateway();
        assertEquals("", new pgSendSMS_Duanxin().Send("user", "pass", "13900000002", "hello", "UTF-8"));
    }
}
