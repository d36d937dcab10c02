/*
 * STAND-IN for the two SMS gateways that pgSendSMS and pgSendSMS_Duanxin post to, which can't
 * be had here. An HTTP server on 127.0.0.1 that reads the form a sender posts and answers with
 * a reply made from it: which mobile, how long the content (decoded in the charset the form
 * names). The senders reach it with no change to their code when the JVM's proxy points at it
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), since a proxy is handed the whole gateway
 * URL.
 * Run alone: java -cp target/classes sms.SmsGateway [PORT]
 */
package sms;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;

public class SmsGateway {

    private final HttpServer m_server;

    public SmsGateway(int iPort) throws Exception {
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", iPort), 0);
        m_server.createContext("/", exchange -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(out);
            }
            HashMap<String, String> mapForm = new HashMap<String, String>();
            for (String sPair : out.toString("UTF-8").split("&")) {
                int i = sPair.indexOf('=');
                if (i > 0) {
                    mapForm.put(sPair.substring(0, i), sPair.substring(i + 1));
                }
            }
            // Values are decoded in the charset the form names: sms.cn "ecodeform", duanxin "encode".
            String sCharset = mapForm.getOrDefault("ecodeform", mapForm.getOrDefault("encode", "UTF-8"));
            // sms.cn names the number "mobile", duanxin "phone".
            String sMobile = URLDecoder.decode(mapForm.getOrDefault("mobile", mapForm.getOrDefault("phone", "")), sCharset);
            String sContent = URLDecoder.decode(mapForm.getOrDefault("content", ""), sCharset);
            byte[] byReply = ((sMobile.equals("") ? "error=no mobile" : "ok&mobile=" + sMobile)
                    + "&length=" + sContent.length()).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, byReply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(byReply);
            }
        });
        m_server.start();
    }

    public int GetPort() {
        return m_server.getAddress().getPort();
    }

    public void Stop() {
        m_server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        SmsGateway gateway = new SmsGateway(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("SmsGateway on 127.0.0.1:" + gateway.GetPort());
    }
}
