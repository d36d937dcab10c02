/*
 * Sends a text message by posting a form with action=send to the gateway at SMS_URL. It returns
 * the reply lines joined into one string, or "" after any exception.
 */
package com.briletor.applib;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class pgSendSMS_Duanxin
{
    public static final String SMS_URL = "http://api.duanxin.cm/?";

    public String Send(String UID, String Pwd, String sMobile, String sContent, String sEncode)
    {
        try {
            URL urlReq = new URL(SMS_URL);
            URLConnection conReq = urlReq.openConnection();
            conReq.setDoOutput(true);

            // The content is URL-encoded in sEncode, which is also sent as the encode field; the
            // other values are appended as given.
            String sParam = "action=send&"
                    + "username=" + UID + "&"
                    + "password=" +Pwd + "&"
                    + "phone=" + sMobile + "&"
                    + "encode=" + sEncode + "&"
                    + "content=" + URLEncoder.encode(sContent, sEncode);

            OutputStreamWriter writeSend = new OutputStreamWriter(conReq.getOutputStream());
            // The OutputStreamWriter uses the platform default charset for the body.
            writeSend.write(sParam, 0, sParam.length());
            writeSend.flush();

            String sReturn = "";
            String sParam_Return = "";
            // Reading the input stream fetches the reply; readLine drops line endings, so lines
            // are concatenated directly.
            BufferedReader readReceive = new BufferedReader(new InputStreamReader(conReq.getInputStream()));
            while ((sReturn = readReceive.readLine()) != null) {
                sParam_Return += sReturn;
            }

            writeSend.close();
            readReceive.close();
            return sParam_Return;

        } catch (Exception ex) {
            System.out.println("pgSendSMS_Duanxin.Send: ex=" + ex.toString());
            return "";
        }
    }
}
