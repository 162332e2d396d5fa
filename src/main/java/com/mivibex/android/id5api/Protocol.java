/*
 * Each public method picks a command name and hands the values to getXml, which wraps them in the
 * fixed pd header. Both id methods write serviceType into the caller's own table before building,
 * so that table is changed by the call.
 */
package com.mivibex.android.id5api;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Builds the request XML of the identity service in the form HttpCommunication sends its own
 * requests: one req element, named by its command, holding a param element per value.
 */
public class Protocol {

	public static String getXmlLink() {
		return getXml("get_link", new Hashtable());
	}

	public static String getXMLServiceInfo(Hashtable hash) {
		return getXml("get_service_info", hash);
	}

	public static String getXmlStreamingNo(Hashtable hash) {
		return getXml("get_streaming_no", hash);
	}

	// 公安核查
	public static String getXmlIDReq(Hashtable hash, int serviceType) {
		// Overwrites any serviceType the caller already put in the table.
		hash.put("serviceType", String.valueOf(serviceType));
		return getXml("id_check", hash);
	}

	// 教育考试、学籍核查
	public static String getXmlId5(Hashtable hash, int serviceType) {
		hash.put("serviceType", String.valueOf(serviceType));
		return getXml("id5_query", hash);
	}

	private static String getXml(String cmd, Hashtable hash) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<pd ver=\"1.0\" c_ver=\"android 1.0.6\" pid=\"\" pcode=\"1005\" cid=\"\">");
		xml.append("<req cmd=\"").append(cmd).append("\" id=\"1\">");
		// Hashtable enumeration order is unspecified, so param elements do not follow insertion
		// order.
		for (Enumeration keys = hash.keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			xml.append("<param name=\"").append(escape(key.toString()))
					.append("\" value=\"").append(escape(hash.get(key).toString())).append("\"/>");
		}
		return xml.append("</req></pd>").toString();
	}

	/**
	 * The ampersand is replaced first so the entities added by the later replacements are not
	 * escaped again. For example, a<b becomes a&lt;b.
	 */
	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
