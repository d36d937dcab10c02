/*
 * Runs a fixed set of worker threads, each draining its own bounded request queue, to send plain
 * HTTP GET or POST requests and hand each result to OnResponse. Request picks the queue with the
 * fewest pending entries, and RequestPost appends to it under that queue's lock and wakes its
 * worker. Each worker loops through RequestGet, HttpDoRequest and OnResponse. Initialize must run
 * before Request, because m_threadList and m_reqQue stay null until then and Request returns
 * false. Clean sets the exit flag, drops a marker request into every queue and joins each thread.
 */
package com.briletor.applib;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

//---------------------------------------------------------------------------
// 请求方法定义。
//---------------------------------------------------------------------------
public class pgHttpClientPool {
	/**
	 * These values are carried in HttpRequest.iMethod and compared in HttpDoRequest, so any other
	 * value sends a request with no query string and no body.
	 */
	public static final int METH_GET	= 0;
	public static final int METH_POST	= 1;

	/**
	 * Thread count and queue size must be positive or nothing is created. Timeouts of zero or less
	 * keep the 5000 ms defaults. On an exception both arrays are reset to null, so Request refuses
	 * further work.
	 */
	public boolean Initialize(int iThreadCount, int iQueueSize, int iConnectTimeout, int iReadTimeout) {
		try {
			// 判断参数有效性。
			if ((iThreadCount <= 0) || (iQueueSize <= 0)) {
				return false;
			}
			// 设置相关属性。
			if (iQueueSize > 0) {
				m_iQueueSize	= iQueueSize;
			}
			if (iConnectTimeout > 0) {
				m_iConnectTimeout	= iConnectTimeout;
			}
			if (iReadTimeout > 0) {
				m_iReadTimeout		= iReadTimeout;
			}
			// 创建请求数据队列，与线程数等同。
			m_reqQue	= new HttpReqQueue[iThreadCount];
			for (int nx = 0; nx < iThreadCount; nx++) {
				m_reqQue[nx]	= new HttpReqQueue();
			}
			// 创建线程列表。
			m_bThreadExit	= false;
			m_threadList	= new HttpThread[iThreadCount];
			for (int nx = 0; nx < iThreadCount; nx++) {
				m_threadList[nx]	= new HttpThread(nx);
				m_threadList[nx].start();
			}

			return true;
		} catch(Exception ex) {
			System.out.println("pgHttpClientPool.Initialize: ex=" + ex.toString());
			m_threadList	= null;
			m_reqQue		= null;
		}

		return false;
	}
	/**
	 * Each worker sleeps in RequestGet, so a dummy request is posted to wake it. Once the flag is
	 * set, the worker stops after taking its next request, and any requests still queued behind it
	 * are not sent.
	 */
	public void Clean() {
		try {
			// 设置退出标志。
			m_bThreadExit	= true;
			// 向所有请求队列投递退出标志过滤数据，并等待线程退出。
			if ((m_reqQue != null) && (m_threadList != null)) {
				for (int nx = 0; nx < m_threadList.length; nx++) {
					// 投递退出标志过滤数据。
					RequestPost(nx, 0, "", "", "", "", "");
					// 等待线程退出。
					m_threadList[nx].join();
				}

				m_threadList	= null;
				m_reqQue		= null;
			}
		} catch(Exception ex) {
			System.out.println("pgHttpClientPool.Clean: ex=" + ex.toString());
		}
	}
	/**
	 * Every queue's pending count is read and the request goes to the smallest, with ties going to
	 * the lowest index. With pending counts 2, 0, 0 the request goes to worker 1. Returns false
	 * before Initialize, after Clean, or when the chosen queue already holds m_iQueueSize entries.
	 */
	public boolean Request(int iMethod, String sHost, String sURI, String sData, String sCntType, String sCallback) {
		try {
			boolean bPosted = false;

			// 将请求依次投递到请求数据队列中，优先选择队列空闲的线程执行。
			if (m_threadList != null) {
				int iMinThread	= 0;
				int iMinPend	= RequestPend(iMinThread);
				for (int nx = 0; nx < m_threadList.length; nx++) {
					int iPend	= RequestPend(nx);
					if (iPend < iMinPend) {
						iMinThread	= nx;
						iMinPend	= iPend;
					}
				}
				bPosted		= RequestPost(iMinThread, iMethod, sHost, sURI, sData, sCntType, sCallback);
			}

			return bPosted;
		} catch(Exception ex) {
			System.out.println("pgHttpClientPool.Request: ex=" + ex.toString());
		}

		return false;
	}
	// 服务应答过程，供响应使用。thread proc
	protected void OnResponse(int iStatus, String sData, String sCallback) {
		System.out.println("pgHttpClientPool.OnResponse: Must to overide this function !!");
	}

	private int m_iQueueSize	= 32;			// 请求缓冲队列长度。
	private int m_iConnectTimeout	= 5 * 1000;	// 连接服务端超时（毫秒）。
	private int m_iReadTimeout		= 5 * 1000;	// 读取服务端响应超时（毫秒）。
	class HttpThread extends Thread {			// 工作线程类。
		private int m_iInd		= 0;			// 工作线程编号。
		public HttpThread(int iInd) {
			m_iInd		= iInd;
		}
		public void run() {
			pgHttpClientPool.this.HttpThreadProc(m_iInd);
		}
	};
	private HttpThread[] m_threadList	= null;	// 工作线程列表。
	private boolean m_bThreadExit		= false;	// 工作线程退出标志。
	// POST处理过程，供服务端服务线程使用。
	private void HttpThreadProc(int iThread) {
		try {
			while (true) {
				// 请求已投递的数据。
				HttpRequest req	= RequestGet(iThread);
				// The exit flag is checked only after a request is taken, which is why Clean must
				// post a marker to wake a waiting worker.
				if ((req == null) || m_bThreadExit) {
					break;
				}
				// 提交请求数据。
				HttpResult result	= HttpDoRequest(req.iMethod, req.sHost, req.sURI, req.sData, req.sCntType);
				// 回调应答。
				// A callback that throws does not end the worker.
				try {
					if (result != null) {
						OnResponse(result.iStatus, result.sData, req.sCallback);
					} else {
						OnResponse(-1, "", req.sCallback);
					}
				} catch(Exception ex) {
					System.out.println("pgHttpClientPool.OnResponse: ex=" + ex.toString());
				}
			}
		} catch(Exception ex) {
			System.out.println("pgHttpClientPool.HttpThreadProc: ex=" + ex.toString());
		}
	}
	/**
	 * Starts as status -1 with an empty body. HttpDoRequest overwrites both once a response has
	 * been read.
	 */
	class HttpResult {
		public HttpResult() {
			iStatus	= -1;
			sData	= "";
		}
		public int iStatus	= -1;
		public String sData	= "";
	};
	// 提交请求数据，供线程处理过程使用。
	private HttpResult HttpDoRequest(int iMethod, String sHost, String sURI, String sData, String sCntType) {
		try {
			HttpURLConnection con	= null;

			// 构造基本访问地址。
			String sUrl	= "http://" + sHost + "/" + sURI;
			// 如果传递参数存在，如果为GET请求则将参数填补到URI中。
			if (iMethod == pgHttpClientPool.METH_GET) {
				if (!sData.equals("")) {
					sUrl	= sUrl + "?" + sData;
				}
			}

			// 打开请求连接。
			URL url		= new URL(sUrl);
			con			= (HttpURLConnection)url.openConnection();
			// 如果请求数据类型存在，则设置请求数据类型。
			if (!sCntType.equals("")) {
				// 设置请求数据类型。
				con.setRequestProperty("Content-Type",	sCntType);
			}
			// 设置连接超时。
			con.setConnectTimeout(m_iConnectTimeout);
			// 设置数据超时。
			con.setReadTimeout(m_iReadTimeout);
			// 设置不使用缓存。
			con.setUseCaches(false);

			// 如果为POST请求则提交数据。
			if (iMethod == pgHttpClientPool.METH_POST) {
				con.setDoOutput(true);
				OutputStreamWriter osw	= new OutputStreamWriter(con.getOutputStream());
				osw.write(sData, 0, sData.length());
				osw.flush();
				osw.close();
			}

			// Read the response from the web server.
			HttpResult result	= new HttpResult();
			String sLine		= "";
			// An error status such as 404 or 500 keeps its body on the error stream, null when empty.
			InputStream is		= (con.getResponseCode() >= 400) ? con.getErrorStream() : con.getInputStream();
			// A missing error body is replaced by an empty stream, so the read loop below still
			// runs and yields "".
			BufferedReader in	= new BufferedReader(new InputStreamReader((is != null) ? is : InputStream.nullInputStream()));
			while ((sLine = in.readLine()) != null) {
				// Lines are joined without their line breaks, so a body of "a\nb" is stored as
				// "ab".
				result.sData	= result.sData + sLine;
			}
			in.close();

			// 取得响应状态。
			result.iStatus	= con.getResponseCode();

			return result;
		} catch(Exception ex) {
			System.out.println("pgHttpClientPool.HttpDoRequest: ex=" + ex.toString());
		}

		// A null result makes the worker report status -1 to OnResponse.
		return null;
	}
	class HttpRequest {
		public int iMethod		= pgHttpClientPool.METH_GET;
		public String sHost		= "";
		public String sURI		= "";
		public String sData		= "";
		public String sCntType	= "";
		public String sCallback	= "";
		public HttpRequest(int iMeth, String sHst, String sU, String sDt, String sType, String sCB) {
			iMethod		= iMeth;
			sHost		= sHst;
			sURI		= sU;
			sData		= sDt;
			sCntType	= sType;
			sCallback	= sCB;
		}
	}
	// 服务请求队列。
	class HttpReqQueue {
		public LinkedList<HttpRequest>	listReq	= new LinkedList<HttpRequest>();
		public HttpReqQueue() {
		}
	}
	private HttpReqQueue[] m_reqQue	= null;	// 请求队列列表。
	// 投递请求数据，供线程处理过程使用。
	private boolean RequestPost(int iThread, int iMethod, String sHost, String sURI, String sData, String sCntType, String sCallback) {
		try {
			boolean bPosted	= false;

			// 插入到对应线程的处理过程的请求数据缓冲队列中。
			synchronized(m_reqQue[iThread]) {
				// A full queue refuses the request instead of blocking; with the default size of
				// 32, the 33rd pending post returns false. Only the append that makes the list
				// non-empty calls notify, since the single worker waits only while the list is
				// empty.
				if (m_reqQue[iThread].listReq.size() < m_iQueueSize) {
					m_reqQue[iThread].listReq.add(new HttpRequest(iMethod, sHost, sURI, sData, sCntType, sCallback));
					if (m_reqQue[iThread].listReq.size() <= 1) {
						m_reqQue[iThread].notify();
					}
					bPosted	= true;
				}
			}

			return bPosted;
		} catch(Exception ex) {
			System.out.println("pgHttpClientPool.RequestPost, ex=" + ex.toString());
		}
		return false;
	}
	// 提取请求数据，供线程处理过程使用。
	private HttpRequest RequestGet(int iThread) {
		try {
			HttpRequest req	= null;

			// 提取工作线程的处理过程中的请求数据缓冲队列的第一个请求。
			synchronized(m_reqQue[iThread]) {
				// Waits again after a wake-up that finds the queue still empty.
				while (m_reqQue[iThread].listReq.size() <= 0) {
					m_reqQue[iThread].wait();
				}
				if (m_reqQue[iThread].listReq.size() > 0) {
					req	= m_reqQue[iThread].listReq.remove();
				}
			}

			return req;
		} catch(Exception ex) {
			System.out.println("pgHttpClientPool.RequestGet, ex=" + ex.toString());
		}
		return null;
	}
	// 提取指定线程待处理请求数据个数，供线程负载均衡使用。
	private int RequestPend(int iThread) {
		try {
			int iPend	= 0;

			synchronized(m_reqQue[iThread]) {
				iPend	= m_reqQue[iThread].listReq.size();
			}

			return iPend;
		} catch(Exception ex) {
			System.out.println("pgHttpClientPool.RequestPend, ex=" + ex.toString());
		}

		return 0;
	}
};
