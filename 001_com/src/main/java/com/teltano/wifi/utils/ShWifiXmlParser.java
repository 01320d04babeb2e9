/*
 * Turns XML replies from a Wi-Fi portal into model objects using Android's pull parser. Each
 * method decodes the stream as UTF-8 and creates its result object on the START_DOCUMENT event. It
 * then copies the text of recognized start tags into matching fields, skipping every other event.
 * The online-query parser also collects repeated onlineinfo blocks into a list. Parse and I/O
 * failures are thrown to the caller.
 */
package com.teltano.wifi.utils;

import android.util.Xml;

import com.teltano.wifi.model.ShWifiAuthenticationReply;
import com.teltano.wifi.model.ShWifiLogoffReply;
import com.teltano.wifi.model.ShWifiOnlineInfo;
import com.teltano.wifi.model.ShWifiOnlineResp;
import com.teltano.wifi.model.ShWifiRedirect;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**XML解析 类
 */
public class ShWifiXmlParser {
    /**
      解析重定向报文
     * @param is 重定向报文输入流
      */
    public static ShWifiRedirect getShWifiRedirect(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // The encoding is given explicitly rather than left to the parser.
        parser.setInput(is, "UTF-8");
        int eventType = parser.getEventType();
        // Stays null until the START_DOCUMENT case; that is the first event a freshly set parser
        // reports, so the object exists before any tag is seen.
        ShWifiRedirect shWifiRedirect= null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG://获取Redirect结点
                    // Tags are matched by name at any depth; if one repeats, its last value is
                    // kept, and a missing tag leaves its field null.
                    if ("AccessProcedure".equals(parser.getName())) {
                        // nextText returns the element's text and leaves the parser on its
                        // END_TAG; it throws if the element holds child elements.
                        shWifiRedirect.accessProcedure=parser.nextText();
                    }else if ("AccessLocation".equals(parser.getName())) {
                        shWifiRedirect.accessLocation=parser.nextText();
                    }else if ("LocationName".equals(parser.getName())) {
                        shWifiRedirect.locationName=parser.nextText();
                    }else if ("LoginURL".equals(parser.getName())) {
                        shWifiRedirect.loginUrl=parser.nextText();
                    }else if ("AbortLoginURL".equals(parser.getName())) {
                        shWifiRedirect.abortLoginUrl=parser.nextText();
                    }else if ("QrCodeURL".equals(parser.getName())) {
                        shWifiRedirect.qrCodeUrl=parser.nextText();
                    }else if ("MessageType".equals(parser.getName())) {
                        shWifiRedirect.messageType=parser.nextText();
                    }else if ("ResponseCode".equals(parser.getName())) {
                        shWifiRedirect.responseCode=parser.nextText();
                    }
                    break;
                case XmlPullParser.START_DOCUMENT:
                    shWifiRedirect = new ShWifiRedirect();
                    break;
                default:
                    break;
            }
            // Advancing here, after nextText, moves past the end tag that nextText stopped on.
            eventType = parser.next();
        }
        return shWifiRedirect;
    }

    /**
      解析接入报文
     * @param is 接入报文输入流
      */
    public static ShWifiAuthenticationReply getShWifiAuthenticationReply(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        int eventType = parser.getEventType();
        ShWifiAuthenticationReply shWifiAuthenticationReply= null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Same scheme as the redirect parser, for the five fields of an access reply.
                    if ("MessageType".equals(parser.getName())) {
                        shWifiAuthenticationReply.messageType=parser.nextText();
                    }else if ("ResponseCode".equals(parser.getName())) {
                        shWifiAuthenticationReply.responseCode=parser.nextText();
                    }else if ("ReplyMessage".equals(parser.getName())) {
                        shWifiAuthenticationReply.replyMessage=parser.nextText();
                    }else if ("LogoffURL".equals(parser.getName())) {
                        shWifiAuthenticationReply.logoffUrl=parser.nextText();
                    }else if ("KeepAlive".equals(parser.getName())) {
                        shWifiAuthenticationReply.keepAlive=parser.nextText();
                    }
                    break;
                case XmlPullParser.START_DOCUMENT:
                    // Created on the first event, as in the redirect parser.
                    shWifiAuthenticationReply = new ShWifiAuthenticationReply();
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        return shWifiAuthenticationReply;
    }

    /**
      解析二级认证下线回复报文
     * @param is 二级认证下线回复报文输入流
      */
    public static ShWifiLogoffReply getShWifiLogoffReply(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        int eventType = parser.getEventType();
        ShWifiLogoffReply shWifiLogoffReply= null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Only MessageType and ResponseCode are read from a logoff reply; everything
                    // else is skipped.
                    if ("MessageType".equals(parser.getName())) {
                        shWifiLogoffReply.messageType=parser.nextText();
                    }else if ("ResponseCode".equals(parser.getName())) {
                        shWifiLogoffReply.responseCode=parser.nextText();
                    }
                    break;
                case XmlPullParser.START_DOCUMENT:
                    shWifiLogoffReply = new ShWifiLogoffReply();
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        return shWifiLogoffReply;
    }

    /**
      解析二级认证在线查询回复报文
     * @param is 二级认证在线查询回复报文输入流
      */
    public static ShWifiOnlineResp getShWifiOnlineResp(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        int eventType = parser.getEventType();
        ShWifiOnlineResp shWifiOnlineResp= null;
        // Holds the onlineinfo block currently open; it is null between blocks.
        ShWifiOnlineInfo shWifiOnlineInfo = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("reqno".equals(parser.getName())) {
                        shWifiOnlineResp.reqNo = parser.nextText();
                    }else if ("resultcode".equals(parser.getName())) {
                        shWifiOnlineResp.resultCode = parser.nextText();
                    }else if ("description".equals(parser.getName())) {
                        shWifiOnlineResp.description = parser.nextText();
                    }else if ("onlineinfo".equals(parser.getName())) {
                        // Only a fresh object is made here, without reading text, because this
                        // element's content is the child tags handled below.
                        shWifiOnlineInfo = new ShWifiOnlineInfo();
                    }else if ("username".equals(parser.getName())) {
                        // username, userip and nasip fill whichever block is currently open.
                        shWifiOnlineInfo.username = parser.nextText();
                    }else if ("userip".equals(parser.getName())) {
                        shWifiOnlineInfo.userip = parser.nextText();
                    }else if ("nasip".equals(parser.getName())) {
                        shWifiOnlineInfo.nasip = parser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Closing a block appends it and clears the holder, so each block gets its own
                    // object. Two onlineinfo blocks give a list of two entries, in document order.
                    if ("onlineinfo".equals(parser.getName())) {
                        shWifiOnlineResp.onlineInfos.add(shWifiOnlineInfo);
                        shWifiOnlineInfo=null;
                    }
                    break;
                case XmlPullParser.START_DOCUMENT:
                    // Created on the first event; reqno, resultcode and description are read into
                    // it at any depth.
                    shWifiOnlineResp = new ShWifiOnlineResp();
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        return shWifiOnlineResp;
    }

}
