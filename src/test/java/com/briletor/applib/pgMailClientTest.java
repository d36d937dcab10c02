/*
 * Sends mail through pgMailClient to a GreenMail SMTP server on a free local port. The test checks
 * both the result reported to OnSendMailResult and the messages the server received.
 */
package com.briletor.applib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class pgMailClientTest {

    static class Mail extends pgMailClient {
        LinkedBlockingQueue<String> m_queue = new LinkedBlockingQueue<String>();

        @Override
        protected void OnSendMailResult(String sSessId, boolean bResult) {
            m_queue.add(sSessId + "|" + bResult);
        }
    }

    private GreenMail m_smtp;
    private final Mail m_mail = new Mail();

    @Before
    public void setUp() throws Exception {
        int iPort;
        // Binding port 0 and closing the socket again yields a free port for GreenMail.
        try (ServerSocket sock = new ServerSocket(0)) {
            iPort = sock.getLocalPort();
        }
        m_smtp = new GreenMail(new ServerSetup(iPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        m_smtp.start();
        // The sender account and password that SendMail is given below.
        m_smtp.setUser("sender@example.com", "sender", "secret");
        // pgMailClient takes its mail session from the system properties.
        System.setProperty("mail.smtp.port", Integer.toString(iPort));
        assertTrue(m_mail.Initialize());
    }

    @After
    public void tearDown() {
        m_mail.Clean();
        m_smtp.stop();
        // Cleared so later tests see no leftover port.
        System.clearProperty("mail.smtp.port");
    }

    @Test
    public void sendMailReachesEachRecipientAndReportsTheResult() throws Exception {
        // 0 only means the send was accepted; the outcome arrives later through OnSendMailResult,
        // hence the poll.
        assertEquals(0, m_mail.SendMail("s1", "127.0.0.1", "secret", "sender@example.com",
                "a@example.com; b@example.com", "Hi (there)", "Body {text}", "text/plain;charset=utf-8"));
        assertEquals("s1|true", m_mail.m_queue.poll(10, TimeUnit.SECONDS));
        // The recipient list is split on ';', and each address gets one copy with both in To; the
        // brackets and braces in subject and body pass unchanged.
        assertTrue(m_smtp.waitForIncomingEmail(5000, 2));
        MimeMessage[] aMsg = m_smtp.getReceivedMessages();
        assertEquals(2, aMsg.length);
        for (MimeMessage msg : aMsg) {
            assertEquals("Hi (there)", msg.getSubject());
            assertEquals("Body {text}", ((String) msg.getContent()).trim());
            assertEquals(2, msg.getRecipients(Message.RecipientType.TO).length);
        }

        // A malformed address still returns 0, and the failure is reported as false.
        assertEquals(0, m_mail.SendMail("s2", "127.0.0.1", "secret", "sender@example.com",
                "a@example.com;not an address", "Bad", "x", ""));
        assertEquals("s2|false", m_mail.m_queue.poll(10, TimeUnit.SECONDS));
    }
}
