/*
 * Sends SMTP mail on one background thread. SendMail packs its arguments into a tagged parameter
 * string and queues it. ThreadProc takes messages in posting order, and MsgSend parses each string
 * back, logs in with the sender's user name and password, sends the mail, and reports through
 * OnSendMailResult. Initialize must run first, since it creates the node used for encoding and
 * parsing. Clean sets the exit flag, posts a wake-up message and joins the thread.
 */
package com.briletor.applib;

import com.briletor.plugin.pgJNINode;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class pgMailClient {
	public pgMailClient() {
	}
	public static void OutString(String str) {
		System.out.println(str);
	}
	public boolean Initialize() {
		try {
			m_bExit	= false;
			m_Node	= new pgJNINode();
			m_thread	= new MailThread();
			m_thread.start();
		} catch(Exception ex) {
			OutString("Initialize, ex=" + ex.toString());
			m_thread	= null;
			return false;
		}
		return true;
	}
	public void Clean() {
		try {
			m_bExit	= true;
			// The worker sleeps in GetMessage. This message only wakes it so it sees m_bExit;
			// messages still queued are not sent.
			PostMessage(0x0000FFFF, "");
			if (m_thread != null) {
				m_thread.join();
				m_thread	= null;
			}
			m_Node	= null;
		} catch(Exception ex) {
			OutString("Initialize, ex=" + ex.toString());
			m_thread	= null;
			m_Node		= null;
		}
	}
	/**
	 * Returns 0 once the request is queued and 1 if queuing fails, not whether the mail was sent;
	 * the outcome arrives later in OnSendMailResult. Password, title, text and encoding pass
	 * through omlEncode, while the session ID, server and addresses are inserted as given.
	 */
	public int SendMail(String sSessId, String sSmtp, String sPass, String sFrom, String sTo, String sTitle, String sText, String sEncode) {
		try {
			if (PostMessage(MSG_TYPE_Send,
						"(SessID){" + sSessId + "}"
						+ "(Smtp){" + sSmtp + "}"
						+ "(Pass){" + m_Node.omlEncode(sPass) + "}"
						+ "(From){" + sFrom + "}"
						+ "(To){" + sTo + "}"
						+ "(Title){" + m_Node.omlEncode(sTitle) + "}"
						+ "(Text){" + m_Node.omlEncode(sText) + "}"
						+ "(Encode){" + m_Node.omlEncode(sEncode) + "}")
				) {
				return 0;
			} else {
				return 1;
			}
		} catch(Exception ex) {
			OutString("SendMail, ex=" + ex.toString());
			return 1;
		}
	}
	/**
	 * Called on the mail thread after each send attempt that passes the duplicate-session check.
	 * By default it does nothing.
	 */
	protected void OnSendMailResult(String sSessId, boolean bResult) {
	}

	//-----------------------------------------------------------------------
	//	消息。
	//-----------------------------------------------------------------------
	class Msg {
		int iMsg;
		String sParam;	// Xml参数。
		public Msg(int iMsg, String sParam) {
			this.iMsg	= iMsg;
			this.sParam	= sParam;
		}
	};
	private ArrayList<Msg> m_listMsg	= new ArrayList<Msg>();
	//-----------------------------------------------------------------------
	//	Mail客户端参数。
	//-----------------------------------------------------------------------
	private HashMap<String, String> m_mapSess	= new HashMap<String, String>(256);		// Session表。
	private boolean m_bExit			= false;
	private pgJNINode m_Node		= null;
	//-----------------------------------------------------------------------
	//	Mail客户端线程。
	//-----------------------------------------------------------------------
	Thread m_thread			= null;
	public static final int MSG_TYPE_Send		= 0;	// 发送。
	public static final int MSG_TYPE_Sended	= 1;	// 发送成功。
	class MailThread extends Thread {
		public void run() {
			pgMailClient.this.ThreadProc();
		}
	};
	void ThreadProc() {
		while (true) {
			Msg msg	= GetMessage();
			// The exit flag is checked only after a message is taken, so Clean has to post one to
			// wake the thread.
			if (m_bExit || (msg == null)) {
				break;
			}
			switch(msg.iMsg) {
				case MSG_TYPE_Send:
					MsgSend(msg.iMsg, msg.sParam);
					break;
				default:
					break;
			}
		}
	}
	private boolean PostMessage(int iMsg, String sParam) {
		try {
			synchronized(m_listMsg) {
				// Notifies only when the list was empty, which is the only state in which the
				// single worker waits.
				boolean bWakeup	= (m_listMsg.size() <= 0);
				m_listMsg.add(new Msg(iMsg, sParam));
				if (bWakeup) {
					m_listMsg.notify();
				}
			}
		} catch(Exception ex) {
			OutString("PostMessage, ex=" + ex.toString());
			return false;
		}

		return true;
	}
	private Msg GetMessage() {
		try {
			Msg msg	= null;

			synchronized(m_listMsg) {
				// Waits again after a wake-up that finds the list still empty.
				while (m_listMsg.size() <= 0) {
					m_listMsg.wait();
				}
				if (m_listMsg.size() > 0) {
					// Removing index 0 takes the oldest message, so mails are sent in the order
					// SendMail queued them.
					msg	= m_listMsg.remove(0);
				}
			}

			return msg;
		} catch(Exception ex) {
			OutString("GetMessage, ex=" + ex.toString());
		}
		return null;
	}
	public void MsgSend(int iMsg, String sParam) {
		OutString("MsgSend, SessID=" + m_Node.omlGetContent(sParam, "SessID"));

		String sSessId		= m_Node.omlGetContent(sParam, "SessID");
		Transport transport	= null;
		try {
			// A message whose session ID is already registered is dropped without any result
			// callback.
			String item	= m_mapSess.get(sSessId);
			if (item != null) {
				OutString("pgMailClient.MsgSend: Session exist. SessID=" + sSessId);
				return;
			}
			m_mapSess.put(sSessId, sSessId);

			String sSmtp		= m_Node.omlGetContent(sParam, "Smtp");
			String sPass		= m_Node.omlGetContent(sParam, "Pass");
			String sFrom		= m_Node.omlGetContent(sParam, "From");
			String sTo			= m_Node.omlGetContent(sParam, "To");
			String sTitle		= m_Node.omlGetContent(sParam, "Title");
			String sText		= m_Node.omlGetContent(sParam, "Text");
			String sEncode		= m_Node.omlGetContent(sParam, "Encode");
			// If Encode is empty, the content type falls back to "text/plain;charset=gbk".
			if (sEncode.equals("")) {
				sEncode	= "text/plain;charset=gbk";
			}

			String sUser		= sFrom;
			int iAt				= sFrom.lastIndexOf('@');
			if (iAt > 0) {
				sUser	= sFrom.substring(0, iAt);
			}

			// Get session
			Session session		= Session.getDefaultInstance(System.getProperties(), null);
			// Get transport
			transport	= session.getTransport("smtp");
			// smtp verification, by sUser & password
			transport.connect(sSmtp, sUser, sPass);

			// Create message
			Message message		= new MimeMessage(session);
			// Set mail header
			message.setHeader("X-Mailer", "Microsoft Office Outlook, Build 11.0.5510");
			// Set mail title
			message.setSubject(sTitle);
			// Set sender
			message.setFrom(new InternetAddress(sFrom));
			// Set recipient address(es). Add multiply address by ';' as separate char.
			if (!MsgSetAddr(message, sTo, Message.RecipientType.TO)) {
				// On an address failure, the transport is closed and the session ID released
				// before reporting false. This is the same cleanup the catch block below performs.
				transport.close();
				m_mapSess.remove(sSessId);
				OnSendMailResult(sSessId, false);
				return;
			}

			// Set datetime
			message.setSentDate(new Date());
			// Set message body
			message.setContent(sText, sEncode);

			// Send message
			transport.sendMessage(message, message.getAllRecipients());
			// Close transport
			transport.close();
			// The session ID is released before the callback on every path past the duplicate
			// check, so the same ID can be sent again afterwards.
			m_mapSess.remove(sSessId);
			OnSendMailResult(sSessId, true);
		} catch(Exception ex) {
			OutString("MsgSend, ex=" + ex.toString());
			try {
				if (transport != null) {
					transport.close();
				}
			} catch(Exception exClose) {
				OutString("MsgSend, close ex=" + exClose.toString());
			}
			m_mapSess.remove(sSessId);
			OnSendMailResult(sSessId, false);
		}
	}
	/**
	 * Addresses are split on ';' and trimmed, so "a@x; b@y" adds two recipients; empty entries
	 * are skipped. The first bad address returns false, and any recipients added before it stay
	 * on the message.
	 */
	public boolean MsgSetAddr(Message message, String sAddrs, Message.RecipientType type) {
		int iPos	= 0;
		int iCount	= 0;
		try {
			int iLen	= 0;
			while (true) {
				String sAdd	= "";
				iLen	= sAddrs.indexOf(';', iPos);
				if (iLen < 0) {
					sAdd	= sAddrs.substring(iPos);
				} else {
					sAdd	= sAddrs.substring(iPos, iLen);
				}

				sAdd	= sAdd.trim();
				if (!sAdd.equals("")) {
					message.addRecipient(type, new InternetAddress(sAdd));
					iCount++;
				}

				if (iLen < 0) {
					break;
				}
				iPos	= iLen + 1;
			}
		} catch(Exception ex) {
			OutString("MsgSetAddr, ex=" + ex.toString());
			return false;
		}
		// A list holding only separators or spaces, such as " ; ", adds no recipient and returns
		// false.
		return (iCount > 0);
	}
};
