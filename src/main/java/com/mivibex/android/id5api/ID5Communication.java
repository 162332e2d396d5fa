/*
 * Sends XML requests built by Protocol to a remote HTTPS service through Apache HttpClient and
 * turns each XML reply into a result object. Each public request method follows the same path: put
 * its inputs into a Hashtable (getGztLink takes none), have Protocol render the XML body, POST it
 * as UTF-8 text/xml, then pass the response stream to the matching parse method. All parse methods
 * work the same way: they parse with DOCTYPE declarations refused, take the first element with
 * each expected tag name, and pass its trimmed text to a setter only when that text is not empty.
 * Each call builds and shuts down its own client, so the only state shared between calls is the
 * two public static URL fields.
 */
package com.mivibex.android.id5api;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.concurrent.CancellationException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Holds no instance fields, so one instance can serve any number of calls. getRollReqResponse
 * posts to URL_ROLL_CHECK, and the other four request methods post to URL_GZT_CMD.
 */
public class ID5Communication {

	/**
	 * Public, static and not final, so any code can reassign it. Each request method reads it when
	 * the call starts, so a new value affects only calls made after the change.
	 */
	public static String URL_GZT_CMD = "https://203.0.113.10:8090/client/exeGztCmd.action";
	/**
	 * Read only by getRollReqResponse. It is reassignable in the same way as URL_GZT_CMD.
	 */
	public static String URL_ROLL_CHECK = "https://www.vendor.example/6131nfc/103.php";
	
	/**
	 * Never returns null. If the stream cannot be parsed, the freshly built LinkRes comes back
	 * with no field set, so a parse failure looks like a reply that lacked every tag. Only the
	 * printed stack trace tells the two apart.
	 */
	public LinkRes parseLinkRes(InputStream content) {
		LinkRes ret = new LinkRes();
		Document dom = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Refusing any DOCTYPE stops the parser from processing entity declarations that the
			// server's reply might carry. A parser that lacks this feature throws
			// ParserConfigurationException, which is swallowed, so parsing goes ahead without the
			// restriction.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
			try {
				// A SAXException from malformed XML, or an IOException while reading, leaves dom
				// null. That skips all field extraction below, and the empty result is returned.
				dom = builder.parse(content);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		if(dom != null) {
			Element root = dom.getDocumentElement();
			
			// getElementsByTagName searches every descendant of the root in document order, so
			// item(0) is the first match at any depth, and item returns null when there is no
			// match. getTextContent joins the text of all descendants, and trim then removes
			// surrounding whitespace, so a tag holding only spaces leaves the field unset, just
			// like a missing tag.
			Element ProvinceId = (Element)root.getElementsByTagName("ProvinceId").item(0);
			if(ProvinceId != null) {
				String temp = ProvinceId.getTextContent().trim();
				if(temp.length() > 0)
					ret.setProvinceId(temp);
			}
			
			Element ProvinceName = (Element)root.getElementsByTagName("ProvinceName").item(0);
			if(ProvinceName != null) {
				String temp = ProvinceName.getTextContent().trim();
				if(temp.length() > 0)
					ret.setProvinceName(temp);
			}
			
			Element SID = (Element)root.getElementsByTagName("SID").item(0);
			if(SID != null) {
				String temp = SID.getTextContent().trim();
				if(temp.length() > 0)
					ret.setSid(temp);
			}
			
			// QueryTimes, QueryInterval and GetTime are stored as the raw trimmed strings. No
			// numeric or date parsing happens here.
			Element QueryTimes = (Element)root.getElementsByTagName("QueryTimes").item(0);
			if(QueryTimes != null) {
				String temp = QueryTimes.getTextContent().trim();
				if(temp.length() > 0)
					ret.setQueryTimes(temp);
			}
			
			Element QueryInterval = (Element)root.getElementsByTagName("QueryInterval").item(0);
			if(QueryInterval != null) {
				String temp = QueryInterval.getTextContent().trim();
				if(temp.length() > 0)
					ret.setQueryInterval(temp);
			}
			
			Element GetTime = (Element)root.getElementsByTagName("GetTime").item(0);
			if(GetTime != null) {
				String temp = GetTime.getTextContent().trim();
				if(temp.length() > 0)
					ret.setGetTime(temp);
			}
			
			// Each tag is looked up independently, so a reply carrying only ResultCode still
			// yields an object with just that one field set.
			Element ResultCode = (Element)root.getElementsByTagName("ResultCode").item(0);
			if(ResultCode != null) {
				String temp = ResultCode.getTextContent().trim();
				if(temp.length() > 0)
					ret.setResultCode(temp);
			}
		}
		
		return ret;
	}
	
	// 获取连接信息
	public LinkRes getGztLink() {
		// Returns null when building the POST or exchanging it fails with an IOException,
		// IllegalArgumentException or CancellationException. Otherwise it returns whatever
		// parseLinkRes produced, which is never null. The request body comes from
		// Protocol.getXmlLink and uses no caller input.
		LinkRes ret = null;
		
		String xmldata = Protocol.getXmlLink();
		
		// The connect timeout and the socket read timeout are both 30 * 1000 = 30000 milliseconds.
		// A server that accepts the connection but then sends nothing makes the call fail after
		// about 30 seconds of silence instead of hanging.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
	 
		// A fresh client for this one call. It is never reused, and the outer finally shuts its
		// connection manager down.
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

		InputStream in = null;
		try {
			try {
				String murl = URL_GZT_CMD;
				Log.d("ID5Communication", murl);
				
				HttpPost post = new HttpPost(murl);
				post.setHeader("Content-Type", "text/xml;charset=UTF-8");

				Log.d("ID5Communication", xmldata);
				// StringEntity encodes the body as UTF-8 bytes to match the charset in the
				// Content-Type header. An unsupported encoding would raise
				// UnsupportedEncodingException, an IOException that the handler below catches.
				post.setEntity(new StringEntity(xmldata, "UTF-8"));
				 
				// The HTTP status is not checked. Any body the server returns, including an error
				// page, goes to the parser, and a non-XML body yields an empty result object
				// rather than null.
				HttpResponse response = httpClient.execute(post);
				
				in = response.getEntity().getContent();
				// Parsing must finish before the inner finally closes the stream, because the
				// parser reads from the stream directly and does not buffer it first.
				ret = parseLinkRes(in);
				
			} catch (IllegalArgumentException e) {
				// Among other causes, an invalid value in URL_GZT_CMD makes the HttpPost
				// constructor throw IllegalArgumentException, which lands here. ret then stays
				// null.
				Log.d("UpdateChecker", e.toString());
			} catch (IOException e) {
				Log.d("UpdateChecker", e.toString());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		} catch (CancellationException ex) {
			// CancellationException is unchecked. Catching it here turns it into a null result as
			// well, and the outer finally still runs afterwards.
			Log.d("UpdateChecker", ex.getMessage());
		} finally {
			// Runs after the inner finally has closed the stream, on every path out of the try,
			// including uncaught exceptions. This releases the client's connections.
			httpClient.getConnectionManager().shutdown();
		}

		return ret;
	}

	/**
	 * Follows the same parse and failure path as parseLinkRes. It never returns null, and a field
	 * stays unset when its tag is missing or blank.
	 */
	public GetServiceInfoRes parseServiceInfoRes(InputStream content) {
		GetServiceInfoRes ret = new GetServiceInfoRes();
		Document dom = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
			try {
				dom = builder.parse(content);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		if(dom != null) {
			Element root = dom.getDocumentElement();
			
			// ServiceMoney, SMSCommandPrice, Times, CanSMSPay and BeGZTChannel are all kept as
			// strings. No numeric or boolean conversion happens here, so callers must parse them.
			Element ServiceMoney = (Element)root.getElementsByTagName("ServiceMoney").item(0);
			if(ServiceMoney != null) {
				String temp = ServiceMoney.getTextContent().trim();
				if(temp.length() > 0)
					ret.setServiceMoney(temp);
			}
			
			Element ServiceType = (Element)root.getElementsByTagName("ServiceType").item(0);
			if(ServiceType != null) {
				String temp = ServiceType.getTextContent().trim();
				if(temp.length() > 0)
					ret.setServiceType(temp);
			}
			
			Element SMSAccessNo = (Element)root.getElementsByTagName("SMSAccessNo").item(0);
			if(SMSAccessNo != null) {
				String temp = SMSAccessNo.getTextContent().trim();
				if(temp.length() > 0)
					ret.setSmsAccessNo(temp);
			}
			
			Element SMSCommandPrice = (Element)root.getElementsByTagName("SMSCommandPrice").item(0);
			if(SMSCommandPrice != null) {
				String temp = SMSCommandPrice.getTextContent().trim();
				if(temp.length() > 0)
					ret.setSmsCommandPrice(temp);
			}

			Element SMSContent = (Element)root.getElementsByTagName("SMSContent").item(0);
			if(SMSContent != null) {
				String temp = SMSContent.getTextContent().trim();
				if(temp.length() > 0)
					ret.setSmsContent(temp);
			}
			
			Element Times = (Element)root.getElementsByTagName("Times").item(0);
			if(Times != null) {
				String temp = Times.getTextContent().trim();
				if(temp.length() > 0)
					ret.setTimes(temp);
			}
			
			Element CanSMSPay = (Element)root.getElementsByTagName("CanSMSPay").item(0);
			if(CanSMSPay != null) {
				String temp = CanSMSPay.getTextContent().trim();
				if(temp.length() > 0)
					ret.setCanSMSPay(temp);
			}
			
			Element BeGZTChannel = (Element)root.getElementsByTagName("BeGZTChannel").item(0);
			if(BeGZTChannel != null) {
				String temp = BeGZTChannel.getTextContent().trim();
				if(temp.length() > 0)
					ret.setBeGZTChannel(temp);
			}
			
			Element ResultCode = (Element)root.getElementsByTagName("ResultCode").item(0);
			if(ResultCode != null) {
				String temp = ResultCode.getTextContent().trim();
				if(temp.length() > 0)
					ret.setResultCode(temp);
			}
		}
		
		return ret;
	}
	// 获取服务信息
	public GetServiceInfoRes getGztServiceInfo(String serviceType, 
			String provinceId) {
		// Hashtable rejects null values, so a null serviceType or provinceId throws
		// NullPointerException at the put calls, before any client is created. This method does
		// not catch that exception. Otherwise the request path and the null-on-failure result
		// match getGztLink.
		GetServiceInfoRes ret = null;
		
		Hashtable hash = new Hashtable();
		hash.put("serviceType", serviceType);
		hash.put("provinceId", provinceId);
		
		String xmldata = Protocol.getXMLServiceInfo(hash);
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
	 
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

		InputStream in = null;
		try {
			try {
				String murl = URL_GZT_CMD;
				Log.d("ID5Communication", murl);
				
				HttpPost post = new HttpPost(murl);
				post.setHeader("Content-Type", "text/xml;charset=UTF-8");

				Log.d("ID5Communication", xmldata);
				post.setEntity(new StringEntity(xmldata, "UTF-8"));
				 
				HttpResponse response = httpClient.execute(post);
				
				in = response.getEntity().getContent();
				ret = parseServiceInfoRes(in); 
			} catch (IllegalArgumentException e) {
				Log.d("UpdateChecker", e.toString());
			} catch (IOException e) {
				Log.d("UpdateChecker", e.toString());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		} catch (CancellationException ex) {
			Log.d("UpdateChecker", ex.getMessage());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return ret;
	}
	
	// 获取流水号
	public GetStreamNoRes parseGetStreamNoRes(InputStream content) {
		// Reads only StreamingNo and ResultCode. Any other elements in the reply are ignored, and
		// a failed parse returns this empty object rather than null.
		GetStreamNoRes ret = new GetStreamNoRes();
		Document dom = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
			try {
				dom = builder.parse(content);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		if(dom != null) {
			Element root = dom.getDocumentElement();
			
			Element StreamingNo = (Element)root.getElementsByTagName("StreamingNo").item(0);
			if(StreamingNo != null) {
				String temp = StreamingNo.getTextContent().trim();
				if(temp.length() > 0)
					ret.setStreamingNo(temp);
			}
			
			Element ResultCode = (Element)root.getElementsByTagName("ResultCode").item(0);
			if(ResultCode != null) {
				String temp = ResultCode.getTextContent().trim();
				if(temp.length() > 0)
					ret.setResultCode(temp);
			}
		}
		
		return ret;
	}
	
	// 获取流水号
	public GetStreamNoRes getStreamingNo(String streamNoType, 
			String serviceType) {
		// A null streamNoType or serviceType throws NullPointerException from Hashtable.put before
		// any request is made, as in getGztServiceInfo. After that, the flow matches getGztLink.
		GetStreamNoRes ret = null;
		
		Hashtable hash = new Hashtable();
		hash.put("streamNoType", streamNoType);
		hash.put("serviceType", serviceType);
		
		String xmldata = Protocol.getXmlStreamingNo(hash);
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
	 
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

		InputStream in = null;
		try {
			try {
				String murl = URL_GZT_CMD;
				Log.d("ID5Communication", murl);
				
				HttpPost post = new HttpPost(murl);
				post.setHeader("Content-Type", "text/xml;charset=UTF-8");

				Log.d("ID5Communication", xmldata);
				post.setEntity(new StringEntity(xmldata, "UTF-8"));
				 
				HttpResponse response = httpClient.execute(post);
				
				in = response.getEntity().getContent();
				ret = parseGetStreamNoRes(in); 
			} catch (IllegalArgumentException e) {
				Log.d("UpdateChecker", e.toString());
			} catch (IOException e) {
				Log.d("UpdateChecker", e.toString());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		} catch (CancellationException ex) {
			Log.d("UpdateChecker", ex.getMessage());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return ret;
	}
	
	// 公安核查
	public IdentityRes parseIDRes(InputStream content) {
		// Same parse path as parseLinkRes. The difference is the Photot element, the only value
		// converted to a number, which lets an unchecked exception escape this method.
		IdentityRes ret = new IdentityRes();
		Document dom = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
			try {
				dom = builder.parse(content);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		if(dom != null) {
			Element root = dom.getDocumentElement();
			
			Element Service = (Element)root.getElementsByTagName("Service").item(0);
			if(Service != null) {
				String temp = Service.getTextContent().trim();
				if(temp.length() > 0)
					ret.setService(temp);
			}
			
			Element Verify_rlt = (Element)root.getElementsByTagName("Verify_rlt").item(0);
			if(Verify_rlt != null) {
				String temp = Verify_rlt.getTextContent().trim();
				if(temp.length() > 0)
					ret.setVerify_rlt(temp);
			}
			
			Element Photo = (Element)root.getElementsByTagName("Photo").item(0);
			if(Photo != null) {
				String temp = Photo.getTextContent().trim();
				if(temp.length() > 0)
					ret.setPhoto(temp);
			}
			
			// The trimmed text goes through Integer.parseInt, so "12" sets 12, while "abc" or
			// "3.5" throws NumberFormatException out of this method and discards the partly filled
			// result. NumberFormatException is a subclass of IllegalArgumentException, so
			// getIDReqResponse catches it and returns null.
			Element Photot = (Element)root.getElementsByTagName("Photot").item(0);
			if(Photot != null) {
				String temp = Photot.getTextContent().trim();
				if(temp.length() > 0)
					ret.setPhotot(Integer.parseInt(temp));
			}
			
			Element Photos = (Element)root.getElementsByTagName("Photos").item(0);
			if(Photos != null) {
				String temp = Photos.getTextContent().trim();
				if(temp.length() > 0)
					ret.setPhotos(temp);
			}
			
			Element ResultCode = (Element)root.getElementsByTagName("ResultCode").item(0);
			if(ResultCode != null) {
				String temp = ResultCode.getTextContent().trim();
				if(temp.length() > 0)
					ret.setResultCode(temp);
			}
		}
		
		return ret;
	}
	
	
	// 公安验证
	public IdentityRes getIDReqResponse(String mobile, String name, String code,
			String sessionID, String streamNo) {
		
		// mobile, sessionID and streamNo fall back to empty strings when null. name and code go
		// into the Hashtable unchanged, so a null name or code throws NullPointerException before
		// any request is sent.
		IdentityRes resultRes = null;
		
		Hashtable params = new Hashtable();
		if(mobile != null)
			params.put("mobile", mobile);
		else
			params.put("mobile", "");
		
		params.put("name", name);
		params.put("code", code);
		
		if(sessionID != null)
			params.put("sessionID", sessionID);
		else
			params.put("sessionID", "");
		
		if(streamNo != null)
			params.put("streamNo", streamNo);
		else
			params.put("streamNo", "");
		
		// Unlike the education and roll requests, this body comes from Protocol.getXmlIDReq rather
		// than getXmlId5, with 202 as the second argument. The rendered body is written to
		// standard output as well as to the log.
		String xmldata = Protocol.getXmlIDReq(params, 202);
		System.out.println(xmldata);
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
	 
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

		InputStream in = null;
		try {
			try {

				String murl = URL_GZT_CMD;
				Log.d("ID5Communication", murl);
				
				HttpPost post = new HttpPost(murl);
				post.setHeader("Content-Type", "text/xml;charset=UTF-8");

				Log.d("ID5Communication", xmldata);
				post.setEntity(new StringEntity(xmldata, "UTF-8"));
				 
				HttpResponse response = httpClient.execute(post);
				
				in = response.getEntity().getContent();
				// If the reply's Photot text is not an integer, the resulting
				// NumberFormatException reaches the IllegalArgumentException handler below, and
				// resultRes stays null.
				resultRes = parseIDRes(in);
				
				
			} catch (IllegalArgumentException e) {
				Log.d("UpdateChecker", e.toString());
			} catch (IOException e) {
				Log.d("UpdateChecker", e.toString());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		} catch (CancellationException ex) {
			Log.d("UpdateChecker", ex.getMessage());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return resultRes;
	}
	
	// 教育考试查询
	public EducationRes parseEducationRes(InputStream content) {
		// Shaped like parseRollReq, except that the fourth field read is GraduateTime rather than
		// EnrolDate. All values stay strings, and a failed parse returns this empty object.
		EducationRes ret = new EducationRes();
		Document dom = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
			try {
				dom = builder.parse(content);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		if(dom != null) {
			Element root = dom.getDocumentElement();
			
			Element CheckResult = (Element)root.getElementsByTagName("CheckResult").item(0);
			if(CheckResult != null) {
				String temp = CheckResult.getTextContent().trim();
				if(temp.length() > 0)
					ret.setCheckResult(temp);
			}
			
			Element Graduate = (Element)root.getElementsByTagName("Graduate").item(0);
			if(Graduate != null) {
				String temp = Graduate.getTextContent().trim();
				if(temp.length() > 0)
					ret.setGraduate(temp);
			}
			
			Element EducationDegree = (Element)root.getElementsByTagName("EducationDegree").item(0);
			if(EducationDegree != null) {
				String temp = EducationDegree.getTextContent().trim();
				if(temp.length() > 0)
					ret.setEducationDegree(temp);
			}
			
			Element GraduateTime = (Element)root.getElementsByTagName("GraduateTime").item(0);
			if(GraduateTime != null) {
				String temp = GraduateTime.getTextContent().trim();
				if(temp.length() > 0)
					ret.setGraduateTime(temp);
			}
			
			Element ResultCode = (Element)root.getElementsByTagName("ResultCode").item(0);
			if(ResultCode != null) {
				String temp = ResultCode.getTextContent().trim();
				if(temp.length() > 0)
					ret.setResultCode(temp);
			}
		}
		
		return ret;
	}
	
	// 教育考试查询（120）
	public EducationRes getEDReqResponse(String mobile, String name, String code,
			String sessionID, String streamNo) {
		
		// Builds the same five-key table as getIDReqResponse, with the same null handling,
		// including the NullPointerException on a null name or code. It then renders the table
		// through Protocol.getXmlId5 with 120, sends it to URL_GZT_CMD and parses the reply with
		// parseEducationRes.
		EducationRes resultRes = null;
		
		Hashtable params = new Hashtable();
		if(mobile != null)
			params.put("mobile", mobile);
		else
			params.put("mobile", "");
		
		params.put("name", name);
		params.put("code", code);
		
		if(sessionID != null)
			params.put("sessionID", sessionID);
		else
			params.put("sessionID", "");
		
		if(streamNo != null)
			params.put("streamNo", streamNo);
		else
			params.put("streamNo", "");
		
		String xmldata = Protocol.getXmlId5(params, 120);
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
	 
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

		InputStream in = null;
		try {
			try {

				String murl = URL_GZT_CMD;
				Log.d("ID5Communication", murl);
				
				HttpPost post = new HttpPost(murl);
				post.setHeader("Content-Type", "text/xml;charset=UTF-8");

				Log.d("ID5Communication", xmldata);
				post.setEntity(new StringEntity(xmldata, "UTF-8"));
				 
				HttpResponse response = httpClient.execute(post);
				
				in = response.getEntity().getContent();
				// Returns the parsed object, which is never null once the exchange succeeds. Any
				// failure caught below leaves resultRes null instead.
				resultRes = parseEducationRes(in);
				
			} catch (IllegalArgumentException e) {
				Log.d("UpdateChecker", e.toString());
			} catch (IOException e) {
				Log.d("UpdateChecker", e.toString());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		} catch (CancellationException ex) {
			Log.d("UpdateChecker", ex.getMessage());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return resultRes;
	}
	
	// 学籍核查
	public RollRes parseRollReq(InputStream content) {
		// Reads the same tags as parseEducationRes, except that EnrolDate replaces GraduateTime.
		// Each tag may sit at any depth below the root, and only its first occurrence is used.
		RollRes ret = new RollRes();
		Document dom = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
			try {
				dom = builder.parse(content);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		if(dom != null) {
			Element root = dom.getDocumentElement();
			
			Element CheckResult = (Element)root.getElementsByTagName("CheckResult").item(0);
			if(CheckResult != null) {
				String temp = CheckResult.getTextContent().trim();
				if(temp.length() > 0)
					ret.setCheckResult(temp);
			}
			
			Element Graduate = (Element)root.getElementsByTagName("Graduate").item(0);
			if(Graduate != null) {
				String temp = Graduate.getTextContent().trim();
				if(temp.length() > 0)
					ret.setGraduate(temp);
			}
			
			Element EducationDegree = (Element)root.getElementsByTagName("EducationDegree").item(0);
			if(EducationDegree  != null) {
				String temp = EducationDegree .getTextContent().trim();
				if(temp.length() > 0)
					ret.setEducationDegree(temp);
			}
			
			Element EnrolDate  = (Element)root.getElementsByTagName("EnrolDate").item(0);
			if(EnrolDate  != null) {
				String temp = EnrolDate  .getTextContent().trim();
				if(temp.length() > 0)
					ret.setEnrolDate(temp);
			}
			
			Element ResultCode = (Element)root.getElementsByTagName("ResultCode").item(0);
			if(ResultCode != null) {
				String temp = ResultCode.getTextContent().trim();
				if(temp.length() > 0)
					ret.setResultCode(temp);
			}
		}
		
		return ret;
	}	
	
	// 学籍核查（121）
	public RollRes getRollReqResponse(String mobile, String name, String code,
			String sessionID, String streamNo) {
		
		// Same as getEDReqResponse, except that it passes 121 to Protocol.getXmlId5, posts to
		// URL_ROLL_CHECK instead of URL_GZT_CMD, and parses the reply with parseRollReq.
		RollRes resultRes = null;
		
		Hashtable params = new Hashtable();
		if(mobile != null)
			params.put("mobile", mobile);
		else
			params.put("mobile", "");
		
		params.put("name", name);
		params.put("code", code);
		
		if(sessionID != null)
			params.put("sessionID", sessionID);
		else
			params.put("sessionID", "");
		
		if(streamNo != null)
			params.put("streamNo", streamNo);
		else
			params.put("streamNo", "");
		
		String xmldata = Protocol.getXmlId5(params, 121);
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
	 
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

		InputStream in = null;
		try {
			try {

				// The only request sent to URL_ROLL_CHECK, so reassigning that field redirects
				// this method alone.
				String murl = URL_ROLL_CHECK;
				Log.d("ID5Communication", murl);
				
				HttpPost post = new HttpPost(murl);
				post.setHeader("Content-Type", "text/xml;charset=UTF-8");

				Log.d("ID5Communication", xmldata);
				post.setEntity(new StringEntity(xmldata, "UTF-8"));
				 
				HttpResponse response = httpClient.execute(post);
				
				in = response.getEntity().getContent();
				resultRes = parseRollReq(in);
				
			} catch (IllegalArgumentException e) {
				Log.d("UpdateChecker", e.toString());
			} catch (IOException e) {
				Log.d("UpdateChecker", e.toString());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		} catch (CancellationException ex) {
			Log.d("UpdateChecker", ex.getMessage());
		} finally {
			// Shuts down this call's client even when an uncaught exception leaves the try block,
			// so the connection manager is never left running after the method returns.
			httpClient.getConnectionManager().shutdown();
		}

		return resultRes;
	}		
}
