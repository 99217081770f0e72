/*
 * Builds the request XML for the card-verification payment plugin and flattens the plugin's XML
 * reply into a map from element name to text.
 */
package com.example.xiwangbao.tools;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 银行卡验证支付插件的请求与应答xml
 */
public class SdkXmlTool {

	/**
	 * 组装插件的请求xml
	 * 
	 * @param merId         商户号
	 * @param merOrderId    商户订单号(开户申请流水号)
	 * @param merOrderTime  订单时间
	 * @param characterCode 字符编码
	 * @param sign          签名
	 */
	public static String getXmlInfo(String merId, String merOrderId, String merOrderTime,
			String characterCode, String sign) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CpPay>");
		// Values are appended without escaping, so they must not contain <, > or &, and a null
		// value is written as the text null.
		sb.append("<merId>").append(merId).append("</merId>");
		sb.append("<merOrderId>").append(merOrderId).append("</merOrderId>");
		sb.append("<merOrderTime>").append(merOrderTime).append("</merOrderTime>");
		sb.append("<characterCode>").append(characterCode).append("</characterCode>");
		sb.append("<sign>").append(sign).append("</sign>");
		return sb.append("</CpPay>").toString();
	}

	/**
	 * 解析插件返回的xml，键为元素名，值为元素文本，如respCode
	 */
	public static Map<String, String> getXMLDate(String xml) throws XmlPullParserException, IOException {
		Map<String, String> map = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		String name = null;
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG) {
				// The most recent start tag names any text that follows until an end tag.
				name = parser.getName();
			} else if (type == XmlPullParser.TEXT && name != null && !parser.isWhitespace()) {
				// Whitespace-only text is skipped; <a><b>x</b></a> yields b=x, and a repeated
				// element name keeps its last value.
				map.put(name, parser.getText());
			} else if (type == XmlPullParser.END_TAG) {
				// Clearing the name at each end tag drops text that follows a closed child inside
				// its parent.
				name = null;
			}
		}
		return map;
	}
}
