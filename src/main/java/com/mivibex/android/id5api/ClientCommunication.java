/*
 * Turns an XML reply read from a stream into a LinkRes. The first element of each of seven tag
 * names is read, and its trimmed text is copied into the matching field. Failures are tolerated: a
 * parser setup or parse error prints a stack trace and returns a LinkRes with none of those fields
 * set. registerClient only returns an empty string.
 */
package com.mivibex.android.id5api;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ClientCommunication {

	public String registerClient() {
		String sxml = "";
		return sxml;
	}

	 
	/**
	 * The stream is read but not closed here, so the caller keeps ownership of it.
	 */
	public LinkRes parseLinkRes(InputStream stream) {
		LinkRes linkres = new LinkRes();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so external entities are never resolved
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		// Together with the feature above, entity references stay as nodes instead of being
		// replaced by their content.
		factory.setExpandEntityReferences(false);

		DocumentBuilder builder;
		Document doc = null;
		try {
			builder = factory.newDocumentBuilder();

			try {
				doc = builder.parse(stream);
			} catch (SAXException e) {
				e.printStackTrace();
				// Leaving doc null skips all extraction below, so the result is an empty LinkRes
				// rather than an exception.
				doc = null;
			} catch (IOException e) {
				e.printStackTrace();
				doc = null;
			}
		} catch (ParserConfigurationException e) {

			e.printStackTrace();
		}

		if (doc != null) {
			Element root = doc.getDocumentElement();

			// getElementsByTagName searches the whole tree, so a matching tag at any depth counts
			// and only the first in document order is used. item(0) gives null when the tag is
			// absent.
			Element ProvinceId = (Element) root.getElementsByTagName(
					"ProvinceId").item(0);
			if (ProvinceId != null) {
				String temp = ProvinceId.getTextContent().trim();
				// Whitespace-only text counts as missing: "  " trims to length 0, so setProvinceId
				// is never called.
				if (temp.length() > 0)
					linkres.setProvinceId(temp);
			}

			Element ProvinceName = (Element) root.getElementsByTagName(
					"ProvinceName").item(0);
			if (ProvinceName != null) {
				String temp = ProvinceName.getTextContent().trim();
				if (temp.length() > 0)
					linkres.setProvinceName(temp);
			}

			Element SID = (Element) root.getElementsByTagName("SID").item(0);
			if (SID != null) {
				String temp = SID.getTextContent().trim();
				if (temp.length() > 0)
					linkres.setSid(temp);
			}

			Element QueryTimes = (Element) root
					.getElementsByTagName("QueryTimes").item(0);
			if (QueryTimes != null) {
				String temp = QueryTimes.getTextContent().trim();
				if (temp.length() > 0)
					linkres.setQueryTimes(temp);
			}

			Element QueryInterval = (Element) root.getElementsByTagName(
					"QueryInterval").item(0);
			if (QueryInterval != null) {
				String temp = QueryInterval.getTextContent().trim();
				if (temp.length() > 0)
					linkres.setQueryInterval(temp);
			}

			Element GetTime = (Element) root
					.getElementsByTagName("GetTime").item(0);
			if (GetTime != null) {
				String temp = GetTime.getTextContent().trim();
				if (temp.length() > 0)
					linkres.setGetTime(temp);
			}

			Element ResultCode = (Element) root.getElementsByTagName(
					"ResultCode").item(0);
			if (ResultCode != null) {
				String temp = ResultCode.getTextContent().trim();
				if (temp.length() > 0)
					linkres.setResultCode(temp);
			}
		}
		// Never null: the caller gets a LinkRes even when nothing was parsed.
		return linkres;
	}
 
}
