/*
 * Sends a text message by posting a form body to the gateway at SMS_URL. It returns the reply body
 * with its lines joined, or "" after any exception.
 */
package com.briletor.applib;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class pgSendSMS
{
    public static final String SMS_URL = "http://api.sms.cn/mt/";

    public String Send(String sUID, String sPwd, String sMobile, String sContent, String sEncode)
    {
        try {
            URL urlReq = new URL(SMS_URL);
            URLConnection conReq = urlReq.openConnection();
            conReq.setDoOutput(true);

            // sEncode is both the charset used to URL-encode the content and the value sent as
            // ecodeform; a charset name Java doesn't support throws, so "" is returned.
            String sEncodeForm = sEncode;
            // URL-encode the content in the requested charset
            String sEncodeURL = URLEncoder.encode(sContent, sEncodeForm);

            // Only the content is URL-encoded; uid, pwd and mobile go into the body as given.
            String sParam = "uid=" + sUID + "&"
                    + "pwd=" +sPwd + "&"
                    + "mobile=" + sMobile + "&"
                    + "ecodeform=" + sEncodeForm + "&"
                    + "content=" + sEncodeURL;

            OutputStreamWriter writeSend = new OutputStreamWriter(conReq.getOutputStream());
            writeSend.write(sParam, 0, sParam.length());
            writeSend.flush();

            String sReturn = "";
            String sParam_Return = "";
            // readLine strips line endings, so a multi-line reply comes back as one line.
            BufferedReader readReceive = new BufferedReader(new InputStreamReader(conReq.getInputStream()));
            while ((sReturn = readReceive.readLine()) != null) {
                sParam_Return += sReturn;
            }

            writeSend.close();
            readReceive.close();
            return sParam_Return;

        } catch (Exception ex) {
            System.out.println("pgSendSMS.Send: ex=" + ex.toString());
            return "";
        }
    }
}
