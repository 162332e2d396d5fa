/*
 * Sends product and registration queries to fixed HTTP services and turns their replies into
 * display text or simple flags. Every request goes through one shared DefaultHttpClient with
 * 20-second timeouts, built by the constructor. The constructor also reads the configured server
 * address and registers the object as mInstance. Requests are built either as GET URLs with the
 * code appended, or as POSTs carrying a hand-built XML body. Replies are read with a DOM parser
 * (external entities turned off first) or by scanning for tag strings with indexOf. Some queries
 * also leave results in imageUrl and m_strPrice for getImageUrl and getPrice to read afterwards,
 * so those getters must be called after the query that fills them; errors are logged and come back
 * as "", false or 0.
 */
package com.mivibex.android;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds the request configuration and the side results of the last queries, so one instance is
 * meant to be reused through getInstance.
 */
public class HttpCommunication {
	
	/**
	 * Base used for the 6131nfc requests when the application has no server address configured.
	 */
	public static String DEFAULT_URL_6131nfc = "http://203.0.113.10/6131nfc"; 
	/**
	 * Base for android_exist, android_price and android_discount requests, always written without
	 * a trailing slash; a configured address "host" becomes "host/6131nfc".
	 */
	public String NFC6131_SERVER_URL;
	/**
	 * Ends in a slash, so callers append bare script names such as "gs1.php" straight after it.
	 */
	public static String DEFAULT_URL_HEADER ="http://203.0.113.10/service/";
	
	/**
	 * POST target used by registerUIDs.
	 */
	public static String URL_MIVIBEX_SYSTEM = "http://203.0.113.10:8090/client/exeCmd.action";
	public static String URL_PATSCodes = "http://203.0.113.10:8090/client/exePaitsCmd.action";
	
	public String DEFAULT_URL_HEADER1 = "http://203.0.113.10/service/";
	public String DEFAULT_URL_HEADER2 = "http://203.0.113.10/service/";

	/**
	 * Created once in the constructor with the timeout settings; every request method borrows this
	 * same client.
	 */
	private HttpClient m_httpclient = null;
	
	/**
	 * Only ever reset to "" here; no method shown reads it.
	 */
	private String gs1exactIp;
	/**
	 * Filled from the <il> tag by queryPATSCodes and query1DCodes when the reply status is "000";
	 * otherwise it keeps whatever an earlier query or loadSetting left.
	 */
	private String imageUrl ;
	/**
	 * Rebuilt by query1DCodes as "company: price" lines and exposed through getPrice.
	 */
	private String m_strPrice;
	/**
	 * Set by the constructor itself, so the first construction makes every later getInstance call
	 * return that object.
	 */
	public static HttpCommunication mInstance = null;
	
	/**
	 * Returns the last constructed instance; when there is none, the new object registers itself
	 * in the constructor, so a second call gets the same one.
	 */
	public static HttpCommunication getInstance(){
		if( mInstance != null ){
			return mInstance;
		}else{
			return new HttpCommunication();
		}
	}
	
	/**
	 * Recomputes the 6131nfc base from the current server address, as the constructor does, and
	 * clears gs1exactIp and imageUrl but leaves m_strPrice and the client untouched; call it after
	 * the address setting changes.
	 */
	public void loadSetting(){
		MivibexApplication app = MivibexApplication.getInstance();
		String serverIp = app.getServerIpAddress();
		
		// getServerIpAddress must not return null because length() is called on it; an empty
		// string selects the default base.
		if( serverIp.length() > 0 )
			NFC6131_SERVER_URL = new StringBuilder(serverIp).append("/6131nfc").toString();
		else
			NFC6131_SERVER_URL = DEFAULT_URL_6131nfc;		
		
		
		gs1exactIp = "";
		imageUrl = "";
	}
	
	public String getImageUrl(){
		return imageUrl;
	}
	
	public String getPrice(){
		return m_strPrice;
	}
	
	/**
	 * Fixed registration envelope for the reg_client command, with pid and cid left empty because
	 * no client id exists yet.
	 */
	public String getRegisterMsg(){
		String strMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		 
		strMsg += ("<pd ver=\"1.0\" c_ver=\"android 1.0.1\" pid=\"\" pcode=\"1005\" cid=\"\">");		 		  
		strMsg += ("<req cmd=\"reg_client\" id=\"14\"><param name=\"screen\" value=\"480x800\"/></req></pd>");		
		 		 
		return strMsg;
	}
	
	/**
	 * Performs the same base selection as loadSetting, sets the timeouts, builds the shared client
	 * and registers itself as the singleton.
	 */
	public HttpCommunication(){		
		
		MivibexApplication app = MivibexApplication.getInstance();
		String serverIp = app.getServerIpAddress();
		
		if( serverIp.length() > 0 )
			NFC6131_SERVER_URL = new StringBuilder(serverIp).append("/6131nfc").toString();
		else
			NFC6131_SERVER_URL = DEFAULT_URL_6131nfc;
		
		gs1exactIp = "";
		imageUrl = "";
		m_strPrice = "";
		 
		// Both the connect timeout and the socket read timeout are 20000 ms, so a stalled server
		// makes each request fail after about 20 seconds.
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
		HttpConnectionParams.setSoTimeout(httpParams, 20000);

		m_httpclient = new DefaultHttpClient(httpParams);
		
		// Done last, so getInstance never hands out an instance whose client is still null.
		mInstance = this;
	}
	
	/**
	 * POSTs the registration XML and returns the trimmed text of the reply's first resp element;
	 * any exception is logged and the method returns "".
	 */
	public String registerUIDs(){	
		
		String strCIDs = "";
		String xmldata = getRegisterMsg();		
	
		HttpClient httpclient = m_httpclient;
		InputStream in =null;
		try {
			String murl = URL_MIVIBEX_SYSTEM;			
			HttpPost httpPost = new HttpPost(murl);			
			// The body is UTF-8 XML, and the header states the same charset so the server decodes
			// it accordingly.
			httpPost.setHeader("Content-Type", "text/xml;charset=UTF-8");			 
			StringEntity postEntity = new StringEntity(xmldata, "UTF-8");
			httpPost.setEntity(postEntity);
			HttpResponse response = httpclient.execute(httpPost);			
			in = response.getEntity().getContent();
			// The reply stream is handed to the DOM parser directly, without being read into a
			// string first.
			strCIDs = parseRegResponse(in);
										
		} catch (IllegalArgumentException e) {
			Log.d( "registerUIDs" , e.toString());
			
		} catch (IOException e) {
			Log.d( "registerUIDs" , e.toString());
			
		}catch(Exception e) {
			Log.d ( "registerUIDs" , e.toString());
		} finally {
			// A failure to close is ignored so it cannot replace the already computed result.
			try {if (in != null)in.close();} catch (IOException e) {}    
			 
		}
		 
		return strCIDs;
	}
	
	/**
	 * Parses the stream as XML and returns the trimmed text of the first resp element at any
	 * depth, e.g. "<pd><resp> abc </resp></pd>" gives "abc"; parse errors, a missing resp or
	 * whitespace-only text give "".
	 */
	public String parseRegResponse( InputStream content) {
				
		String strRet = "";
		DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();
		// Features must be set on the factory before newDocumentBuilder, because builders take
		// their settings from the factory when they are created.
		disableExternalEntities(factory);
		Document dom = null;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			try {
				dom = builder.parse(content);
			} catch (SAXException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();

			}
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}

		// dom stays null when parsing failed, since those exceptions are only printed.
		if (dom != null) {
			
			Element root = dom.getDocumentElement();
			Element resp = (Element) root.getElementsByTagName("resp")
					.item(0);
			if( resp != null ){
				String temp = resp.getTextContent().trim();			
				if( temp.length() > 0 )
					strRet = temp;								
			}
		}
		return strRet;
	}
	
	// Keeps server responses from pulling in external entities; parsers that lack these features are left as they are.
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		// Both features sit in one try, so if the first is rejected the second is not attempted.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
		}
	}
	
	
	/**
	 * @return false when the server answers "0" or the request fails, true for any other answer
	 */
	public boolean isIn6131Db( String strCodes){
		 
		boolean ret = false;

		HttpClient httpclient = m_httpclient;
		InputStream in =null;
		String retValue ;
		try {
			String url = NFC6131_SERVER_URL;
			// Forms base + "/android_exist.php?itemuid=" + code, with the code appended exactly as
			// given.
			url += "/android_exist.php";
			url += "?itemuid=";
			url += strCodes;
			HttpGet httpGet = new HttpGet(url);
		 
			HttpResponse response = httpclient.execute(httpGet);			
			in = response.getEntity().getContent();
			// The reply lines are joined without separators, so a reply of "1" followed by a
			// newline compares equal to "1".
			retValue = convertStreamToString(in);
			if (retValue.equals("1")) {
				ret = true;
			} else if( retValue.equals("0")){
				ret = false;
			}else if( retValue.equals("2")){
				ret = true;
			}else{
				ret = true;
			}										
		} catch (IllegalArgumentException e) {
			Log.d( "UpdateChecker" , e.getMessage());			 
		} catch (IOException e) {
			Log.d( "UpdateChecker" , e.getMessage());			 
		}
		catch(CancellationException e) {
			Log.d ( "UpdateChecker" , e.getMessage());
		} finally {
			try {if (in != null)in.close();} catch (IOException e) {}    
		}
		 
		return ret;
	}
	
	/**
	 * GETs android_ads.php with the version and, when the reply contains "<info>", saves the whole
	 * reply as the temporary ad config file; returns true only after that file is written.
	 */
	public boolean getAdConfig( String strVer){
		boolean ret = false;

		HttpClient httpclient = m_httpclient;
		InputStream in =null;
		String retValue;
		try {
			String url = DEFAULT_URL_HEADER;			
			url += "android_ads.php";			
			url += "?version=";
			url += strVer;
			
			HttpGet httpGet = new HttpGet(url);
		 
			HttpResponse response = httpclient.execute(httpGet);			
			in = response.getEntity().getContent();
			retValue = convertStreamToString(in);
			// Any reply without an "<info>" tag is treated as no ad configuration, and nothing is
			// written.
			if( retValue.contains("<info>")){
				//save the file
				try{
					// Needs the main activity as a Context to reach app-private storage; with no
					// activity, nothing is saved and the result stays false.
					if( MiviBexActivity.mainInstance != null ){

						// Mode 0 opens the file privately and replaces earlier contents; the text
						// saved has no line breaks because convertStreamToString drops them.
						FileOutputStream out = MiviBexActivity.mainInstance.openFileOutput( AdUtils.TMP_CONFIG_NAME, 0);
						// The stream is closed even if write fails; any exception is swallowed
						// below, so ret stays false in that case.
						try { out.write( retValue.getBytes()); } finally { out.close(); }
						ret = true;
					}					
				}catch(Exception e){
					
				}
				
			}
		} catch (IllegalArgumentException e) {
			Log.d( "UpdateChecker" , e.getMessage());			 
		} catch (IOException e) {
			Log.d( "UpdateChecker" , e.getMessage());			 
		}
		catch(CancellationException e) {
			Log.d ( "UpdateChecker" , e.getMessage());
		} finally {
			try {if (in != null)in.close();} catch (IOException e) {}    			
		}		
		 
		return ret;
	}
	
	
	/**
	 * Builds the check_product request envelope with the application's CID and the code placed
	 * verbatim in an attribute, e.g. code "123" yields <param name="code" value="123"/>.
	 */
	public String encodePATSquery( String strCodes){		
		MivibexApplication app = MivibexApplication.getInstance();
		String strCIDs = app.getAppCID();
		
		String str = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		str += "<pd ver=\"1.0\" c_ver=\"Android 1.0.6 Mivibex\" pid=\" \" ";
		str += "pcode=\"1009\" cid=\"";
		str += strCIDs;
		str += "\"> ";
		str += "<req cmd=\"check_product\"  id=\"123\">";
		str += "<param name=\"code\" value=\"";
		str += strCodes;
		str += "\"/>";
		str += "<param name=\"type\" value=\"1\"/>";
		str += "<param name=\"screen\" value=\"360x480\"/>";
		str += "</req>";
		str += "</pd>";		
		
		return str;
	}
	
	/**
	 * POSTs the PATS request XML to pats.php with the same code also in the query string, and
	 * returns the raw reply text when its <c> status is "000" and "" otherwise.
	 */
	public String queryPATSCodes(String codes){
		String retValue = "";
		 
		String xmldata = encodePATSquery(codes);		
	
		HttpClient httpclient = m_httpclient;
		InputStream in =null;
		try {
			String murl = DEFAULT_URL_HEADER;
			murl += "pats.php";
			murl += "?itemUID=";
			murl += codes;
						
			murl += "&mode=10";
			HttpPost httpPost = new HttpPost(murl);
			
			httpPost.setHeader("Content-Type", "text/xml;charset=UTF-8");			 
			StringEntity postEntity = new StringEntity(xmldata, "UTF-8");
			httpPost.setEntity(postEntity);
			HttpResponse response = httpclient.execute(httpPost);			
			in = response.getEntity().getContent();
			retValue = convertStreamToString(in);

			String  strCodes = "";
			// Only the first <c> and </c> in the whole reply are used.
			int nstart = retValue.indexOf("<c>");
			int nend = retValue.indexOf("</c>");
			
			// The closing tag must lie past index 3 for an opening "<c>" to fit before it; for
			// "<c>000</c>" nend is 6 and substring(3, 6) is "000".
			if( nend > 3){
				strCodes = retValue.substring(nstart +3, nend);
			}
			
			if( strCodes.equals("000")){
				nstart = retValue.indexOf("<il>");
				nend = retValue.indexOf("</il>");
				
				if( nend > 4){
					// "<il>" is four characters, hence the offset of 4 and the nend > 4 guard.
					imageUrl = retValue.substring(nstart+4, nend);
				}

				nstart = retValue.indexOf("<v>");
				nend = retValue.indexOf("</v>");
				if( nend > 3){
					String strVtemp = retValue.substring(nstart+3, nend);									
				 
				} 
				
				 
			}else{
				// A missing <c> tag leaves strCodes empty and ends up here, so callers see "" for
				// both an error status and a malformed reply.
				retValue = "";
			}			
										
		} catch (IllegalArgumentException e) {
			Log.d( "UpdateChecker" , e.toString());
			 
		} catch (IOException e) {
			Log.d( "UpdateChecker" , e.toString());			 
		}catch(CancellationException e) {
			Log.d ( "UpdateChecker" , e.getMessage());
		} finally {
			try {if (in != null)in.close();} catch (IOException e) {}    
			 
		}
		 
		return retValue;
	}
	
	/**
	 * Per-reply holder for the fields parsePATSResponse pulls out of a codeQuery element; every
	 * String defaults to "" except certificates, which stays null until set.
	 */
	public class productInfo{/*
		<result></result>
		<code></code>
		<notice>
		<prefix></prefix>
		<suffix></suffix>
		</notice>
		<prodExpired></prodExpired>
		<queryCount></queryCount>
		<firstQuery></firstQuery>
		<qualityReport></qualityReport>
		<infos>
			<info>
				<name></name>
				<value></value>
			</info>
			...
		</infos> 
		*/
		public String result = "";	
		public String code = "";
		public String notice_prefix = "";
		public String notice_suffix = "";
		public String prodExpired = "";
		public String queryCount = "";
		public String firstQuery = "";
		public String qualityReport = "";
		/**
		 * Name/value pairs from info elements, the only list that toDisplayString prints.
		 */
		public List<NameValuePair> lstInfo = new ArrayList<NameValuePair>();
		/**
		 * Filled from extraInfo elements but never included in the display string.
		 */
		public List<NameValuePair> lstExtraInfos = new ArrayList<NameValuePair>();
		public String certificates;
		public String message = "";
		
		//<ad>
//		<name></name>
//		<imgurl></imgurl>
//		<url></url>
//		<desc></desc>
//		</ad>
		
		public String ad_name = "";
		public String ad_imgurl = "";
		public String ad_url = "";
		public String ad_desc = "";
	
		
		/**
		 * Appends in call order, so the display keeps the document order of the info elements.
		 */
		public void addProductInfo( String name, String value){
			lstInfo.add( new BasicNameValuePair( name, value ));			
		}
		public void addExtraInfos( String name, String value){
			lstExtraInfos.add( new BasicNameValuePair( name, value ));			
		}
		
		/**
		 * Emits lines in a fixed order: code, query count, first query time, message, then each
		 * info pair as "name: value"; for example code "123", result "0", queryCount "2" and one
		 * pair ("a","b") give the code label, "123", the count line for "2", and "a: b".
		 */
		public String toDisplayString(){
			String strDisplay = "";			
										
			if( result.length() > 0){
				if( result.equals("-1") ){
				}else if( result.equals("0")){
				} 
			}
			if( code.length() > 0 ){
				strDisplay += "产品电子监管码:";
				strDisplay += "\n";
				strDisplay += code;
				strDisplay += "\n";				
			}
			
			if( queryCount.length() > 0 ){
				// The count line appears only when result is "0", and only for "0", "1" or "2";
				// any other count adds nothing.
				if( result.equals("0")){//only display if result is right.
					if( queryCount.equals("0")){
						strDisplay += "查询次数: " + "首次查询";
						strDisplay += "\n";
					} else if( queryCount.equals("1")){
						strDisplay += "查询次数: " + "第一次";
						strDisplay += "\n";
					}else if( queryCount.equals("2")){
						strDisplay += "查询次数: " + "多次";
						strDisplay += "\n";
					}
				}
			}
			
			if( firstQuery.length() > 0 ){
				strDisplay += "首次查询时间: " + firstQuery;
				strDisplay += "\n";
			}
			
			if( message.length() > 0 ){
				strDisplay += message;
				strDisplay += "\n";
			}
			
			// Each pair becomes one "name: value" line, in list order.
			if( lstInfo.size() > 0){
				for( int k=0; k < lstInfo.size(); k ++){
					NameValuePair nv = lstInfo.get( k );
					strDisplay += nv.getName() ;
					strDisplay += ": ";
					strDisplay += nv.getValue();
					strDisplay += "\n";
				} 
			}
			
			return strDisplay;
		}
	}
	
	/**
	 * Parses a PATS XML reply into a productInfo and returns its display string; a reply that
	 * fails to parse yields "" because a fresh productInfo displays as "".
	 */
	public String parsePATSResponse( InputStream content) {
		productInfo pdInfo = new productInfo();
		
		DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();
		disableExternalEntities(factory);
		Document dom = null;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			try {
				dom = builder.parse(content);
			} catch (SAXException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();

			}
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}

		if (dom != null) {
			
			Element root = dom.getDocumentElement();
			// The first codeQuery anywhere below the root is the source of every field except the
			// ad block.
			Element codeQuery = (Element) root.getElementsByTagName("codeQuery")
					.item(0);
			
			if( root == null || codeQuery == null )
				return "";
			
			Element result = (Element) codeQuery.getElementsByTagName("result")
					.item(0);
			// A result element is required; without it the method returns "" before reading
			// anything else.
			if( result == null )
				return "";
			
			String temp = result.getTextContent().trim();			
			if( temp.length() > 0 )
				pdInfo.result = temp;
			
			Element code = (Element) codeQuery.getElementsByTagName("code")
					.item(0);
			
			if( code != null ){
				temp = code.getTextContent().trim();			
				if( temp.length() > 0 )
					pdInfo.code = temp;				
			}	
			
			Element notice = (Element) codeQuery.getElementsByTagName("notice")
					.item(0);
			
			if( notice != null ){
				Element prefix = (Element) notice.getElementsByTagName("prefix").item(0);
				if( prefix != null ){
					temp = prefix.getTextContent().trim();
					if( temp.length() > 0 )
						pdInfo.notice_prefix = temp;
				}
				
				Element suffix = (Element) notice.getElementsByTagName("suffix").item(0);
				if( suffix != null ){
					temp = suffix.getTextContent().trim();
					if( temp.length() > 0 )
						pdInfo.notice_suffix = temp;
				}				
			}
			
			Element prodExpired = (Element) codeQuery.getElementsByTagName("prodExpired").item(0);
			
			if( prodExpired != null ){
				temp = prodExpired.getTextContent().trim();			
				if( temp.length() > 0 )
					pdInfo.prodExpired = temp;
				
			}

			// queryCount is mandatory as well: missing or blank returns "" even though earlier
			// fields were already read.
			Element queryCount = (Element) codeQuery.getElementsByTagName("queryCount")
					.item(0);
			
			if( queryCount == null )
				return "";
			
			temp = queryCount.getTextContent().trim();
			
			if( temp.length() <= 0 )
				return "";
			
			pdInfo.queryCount = temp;
			
			Element firstQuery = (Element) codeQuery.getElementsByTagName("firstQuery")
					.item(0);
			if( firstQuery != null ){
				temp = firstQuery.getTextContent().trim();
				if( temp.length() > 0 )
					pdInfo.firstQuery = temp;
			}
			
			Element qualityReport = (Element) codeQuery.getElementsByTagName("qualityReport")
					.item(0);
			if( qualityReport != null ){
				temp = qualityReport.getTextContent().trim();
				if( temp.length() > 0 )
					pdInfo.qualityReport = temp;
			}

			Element message = (Element) codeQuery.getElementsByTagName("message")
					.item(0);
			if( message != null ){
				temp = message.getTextContent().trim();			
				if( temp.length() > 0 )
					pdInfo.message = temp;				
			}	

			Element certificates = (Element) codeQuery.getElementsByTagName("certificates").item(0);
			if( certificates != null ){
				temp = certificates.getTextContent().trim();
				if( temp.length() > 0 )
					pdInfo.certificates = temp;
			}

			Element infos = (Element) codeQuery.getElementsByTagName("infos").item(0); 
			if( infos != null ){
				// The list comes from codeQuery, not from infos, so every info element anywhere
				// under codeQuery is collected; each adds its first name and first value child,
				// trimmed.
				NodeList lstinfo = codeQuery.getElementsByTagName("info");
		        for( int k=0; k< lstinfo.getLength(); k++){
		        	Element k_info = (Element) lstinfo.item(k);
		            if( k_info != null ){
		            	String strName;
		            	String strValue;
		            	Element name = (Element) k_info.getElementsByTagName("name").item(0);
		            	strName = name.getTextContent().trim();
		                Element name_value = (Element) k_info.getElementsByTagName("value").item(0); 
		                strValue = name_value.getTextContent().trim();
		                
		                pdInfo.addProductInfo(strName, strValue);
		                

		            }
		        }
			}
						
			/*
				<extraInfos>
				<extraInfo>
					<name></name>
					<value></value>
				</extraInfo>
				...
				</extraInfos>	
			*/
			Element extraInfos= (Element) codeQuery.getElementsByTagName("extraInfos").item(0);
			if (extraInfos!= null) {
		        // Same scan for extraInfo elements, which only feed lstExtraInfos.
		        NodeList lstextraInfo = codeQuery.getElementsByTagName("extraInfo");
		        for( int k=0; k< lstextraInfo.getLength(); k++){
		        	Element k_info = (Element) lstextraInfo.item(k);
		            if( k_info != null ){
		            	String strName;
		            	String strValue;
		            	Element name = (Element) k_info.getElementsByTagName("name").item(0);
		            	strName = name.getTextContent().trim();
		                Element name_value = (Element) k_info.getElementsByTagName("value").item(0); 
		                strValue = name_value.getTextContent().trim();		                
		                pdInfo.addExtraInfos(strName,  strValue);		                

		            }
		        }
			} 

			
			// The ad block is looked up from the root, so it can sit outside codeQuery.
			Element ad = (Element) root.getElementsByTagName("ad").item(0);
			if( ad != null){				
				
				Element adname = (Element) ad.getElementsByTagName("name").item(0);
				if( adname != null ){
					temp = adname.getTextContent().trim();			
					if( temp.length() > 0 )
						pdInfo.ad_name = temp;				
				}
				
				Element imgurl = (Element) ad.getElementsByTagName("imgurl").item(0);
				if( imgurl != null ){
					temp = imgurl.getTextContent().trim();			
					if( temp.length() > 0 )
						pdInfo.ad_imgurl = temp;				
				}	
				
				Element url = (Element) ad.getElementsByTagName("url").item(0);
				if( url != null ){
					temp = url.getTextContent().trim();			
					if( temp.length() > 0 )
						pdInfo.ad_url = temp;				
				}
				
				Element desc = (Element) ad.getElementsByTagName("desc").item(0);
				if( desc != null ){
					temp = desc.getTextContent().trim();			
					if( temp.length() > 0 )
						pdInfo.ad_desc = temp;				
				}
			}
			 
		}

		// Notice, expiry, quality report, certificates, extra infos and ad fields are collected
		// but do not reach the returned string.
		String strRet = pdInfo.toDisplayString(); 
		return strRet;
	}

	 
	
	/**
	 * Reads the stream line by line with the platform default charset and concatenates the lines
	 * without terminators, so "a\nb\n" becomes "ab"; a read error returns what was read so far.
	 */
	private String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed here, so the close in each caller's finally block runs on
				// an already closed stream.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * GETs gs1.php for the code in mode 10 and returns the labelled lines built by ParseGS1RspXML;
	 * an IOException returns "" without logging.
	 */
	public String queryGS1FromDemo(String codes) {
		String retValue = "";

		HttpClient httpclient = m_httpclient;
		InputStream in =null;
		try {
			String url = DEFAULT_URL_HEADER;
			url += "gs1.php";
			url += "?itemUID=";
			url += codes;			 
			url += "&mode=10";

			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Content-Type", "text/xml; charset=utf-8");
			HttpResponse response = httpclient.execute(httpGet);
			in = response.getEntity().getContent();
			// The response stream goes straight to the XML parser, so a non-XML reply yields "".
			retValue = ParseGS1RspXML(in);
			
		} catch (IllegalArgumentException e) {
			Log.d( "UpdateChecker" , e.getMessage());			 
		} catch (IOException e) {

		} catch(CancellationException e) {
			Log.d ( "UpdateChecker" , e.getMessage());
		} finally {
			try {if (in != null)in.close();} catch (IOException e) {}    
			 
		}

		return retValue;
	}

	/**
	 * Builds "label: value" lines from firmData and then itemData, skipping missing or blank
	 * elements; a parse failure returns "", and a missing firm name returns a fixed not-found
	 * message.
	 */
	public String ParseGS1RspXML(InputStream content) {
		String retValue = "";
		
		DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();
		disableExternalEntities(factory);
		Document dom = null;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			try {
				dom = builder.parse(content);
			} catch (SAXException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();

			}
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}

		if (dom != null) {
			Element root = dom.getDocumentElement();
			// Collected but not read by the code below.
			NodeList lstproductData = root.getElementsByTagName("productData");
						
			Element firmData = (Element) root.getElementsByTagName("firmData")
					.item(0);

			// When firmData is absent, firmName is null and the not-found message is returned,
			// which also keeps the later firmData lookups from running.
			Element firmName = firmData == null ? null : (Element) firmData.getElementsByTagName(
							"firmName").item(0);
			if (firmName != null) {
				String temp = firmName.getTextContent().trim();			
				if( temp.length() > 0 )
					retValue = new StringBuilder(retValue).append("企业名称").append(": ").append(temp).append("\n").toString();										
				
			} else {
				// Returned only when the firmName element is absent; a present but blank firmName
				// just adds no line and parsing continues.
				return "系统中未查询到相关商品信息，请核对后重新查询！";
			}

			Element address = (Element) firmData.getElementsByTagName(
					"address").item(0);
			if (address != null) {
				String temp = address.getTextContent().trim();			
				if( temp.length() > 0 )
					retValue = new StringBuilder(retValue).append("企业地址").append(": ").append(temp).append("\n").toString();										
				
			}

			Element extension = (Element) firmData.getElementsByTagName(
					"extension").item(0);
			if (extension != null) {
				String temp = extension.getTextContent().trim();			
				if( temp.length() > 0 )
					retValue = new StringBuilder(retValue).append("企业信息").append(": ").append(temp).append("\n").toString();										
				
			}

			// The item section is optional; without it only the firm lines are returned.
			Element itemData= (Element) root.getElementsByTagName("itemData").item(0);
					
			if (itemData != null) {
				Element itemName = (Element) itemData.getElementsByTagName("itemName").item(0);				
				if( itemName != null ){
					String temp = itemName.getTextContent().trim();			
					if( temp.length() > 0 )
						retValue = new StringBuilder(retValue).append("商品名称").append(": ").append(temp).append("\n").toString();										
				}
				

				Element brandName = (Element) itemData.getElementsByTagName("brandName").item(0); 
				if( brandName != null ){
					String temp = brandName.getTextContent().trim();			
					if( temp.length() > 0 )
					retValue = new StringBuilder(retValue).append("商标名称").append(": ").append(temp).append("\n").toString();										
				}

				Element specification = (Element) itemData.getElementsByTagName(
						"specification").item(0);
				if( specification != null ){
					String temp = specification.getTextContent().trim();			
					if( temp.length() > 0 )
						retValue = new StringBuilder(retValue).append("产品规格").append(": ").append(temp).append("\n").toString();										
				}

				Element shortDescription = (Element) itemData
						.getElementsByTagName("shortDescription").item(0);				
				if( shortDescription != null ){
					String temp = shortDescription.getTextContent().trim();			
					if( temp.length() > 0 )
						retValue = new StringBuilder(retValue).append("产品简介").append(": ").append(temp).append("\n").toString();										
				}
				

				Element description = (Element) itemData.getElementsByTagName(
						"description").item(0);				
				if( description != null ){
					String temp = description.getTextContent().trim();			
					if( temp.length() > 0 )
						retValue = new StringBuilder(retValue).append("产品描述").append(": ").append(temp).append("\n").toString();										
				}
				
				// Measurement lines append the text, a space and the unitOfMeasure attribute;
				// <height unitOfMeasure="mm">120</height> gives ": 120 mm", and getAttribute
				// yields "" when the attribute is absent, leaving "120 ".
				Element height = (Element) itemData.getElementsByTagName("height").item(0);
				String unit ;
				if( height != null ){
					unit = height.getAttribute("unitOfMeasure");
					String temp = height.getTextContent().trim();			
					if( temp.length() > 0 )
						retValue = new StringBuilder(retValue).append("外包装高度").append(": ").append(temp).append(" ").append(unit).append("\n").toString();										
				}
				
				
				Element width = (Element) itemData.getElementsByTagName("width").item(0);
				if( width != null ){
					unit = width.getAttribute("unitOfMeasure");
					String temp = width.getTextContent().trim();			
					if( temp.length() > 0 )
						retValue = new StringBuilder(retValue).append("外包装宽度").append(": ").append(temp).append(" ").append(unit).append("\n").toString();										
				}
				
				Element depth = (Element) itemData.getElementsByTagName("depth").item(0);
				if( depth != null ){
					unit = depth.getAttribute("unitOfMeasure");
					String temp = depth.getTextContent().trim();			
					if( temp.length() > 0 )
						retValue = new StringBuilder(retValue).append("外包装深度").append(": ").append(temp).append(" ").append(unit).append("\n").toString();										
				}
				
				Element netContent= (Element) itemData.getElementsByTagName("netContent").item(0);
				if( netContent != null ){
					unit = netContent.getAttribute("unitOfMeasure");
					String temp = netContent.getTextContent().trim();			
					if( temp.length() > 0 )
						retValue = new StringBuilder(retValue).append("净含量").append(": ").append(temp).append(" ").append(unit).append("\n").toString();										
				}
				
				
				Element grossWeight= (Element) itemData.getElementsByTagName("grossWeight").item(0); 
				if( grossWeight != null ){
					unit = grossWeight.getAttribute("unitOfMeasure");
					String temp = grossWeight.getTextContent().trim();			
					if( temp.length() > 0 )
						retValue = new StringBuilder(retValue).append("毛重").append(": ").append(temp).append(" ").append(unit).append("\n").toString();										
				}
				
				Element netWeight = (Element) itemData.getElementsByTagName("netWeight").item(0);
				if( netWeight != null ){
					unit = netWeight.getAttribute("unitOfMeasure");
					String temp = netWeight.getTextContent().trim();			
					if( temp.length() > 0 )
						retValue = new StringBuilder(retValue).append("净重").append(": ").append(temp).append(" ").append(unit).append("\n").toString();										
				}
				
				Element packagingTypeCode = (Element) itemData.getElementsByTagName("packagingTypeCode").item(0); 
				if( packagingTypeCode != null ){					
					String temp = packagingTypeCode.getTextContent().trim();			
					if( temp.length() > 0 )
						retValue = new StringBuilder(retValue).append("包装类型代码").append(": ").append(temp).append("\n").toString();										
				}
				
				Element packagingMaterialCode = (Element) itemData.getElementsByTagName("packagingMaterialCode").item(0);
				if( packagingMaterialCode != null ){
					String temp = packagingMaterialCode.getTextContent().trim();			
					if( temp.length() > 0 )
						retValue = new StringBuilder(retValue).append("包装材料代码").append(": ").append(temp).append("\n").toString();										
				}
				
				Element classCode = (Element) itemData.getElementsByTagName("classCode").item(0);
				if( classCode != null ){					
					String temp = classCode.getTextContent().trim();			
					if( temp.length() > 0 )
						retValue = new StringBuilder(retValue).append("产品分类代码").append(": ").append(temp).append("\n").toString();
				}
				
				// This is itemData's extension, distinct from the firm-level extension read
				// earlier, and it gets its own label.
				Element extension1 = (Element) itemData.getElementsByTagName("extension").item(0);
				if( extension1 != null ){
					String temp = extension1.getTextContent().trim();			
					if( temp.length() > 0 )
						retValue = new StringBuilder(retValue).append("其他信息").append(": ").append(temp).append("\n").toString();
				}
			} 
		}

		return retValue;
	}
	
	
	/**
	 * GETs android_price.php for the barcode and turns each <i> block of the reply into a
	 * "company: price" line.
	 */
	public String GetPriceInfo(String codes) {
		String retValue = "";		 
		HttpClient httpclient = m_httpclient;
		InputStream in =null;
		try {
			String url = NFC6131_SERVER_URL;
			url += "/android_price.php";			
			url += "?barcode=";	
			url += codes;
			url += "&";
			
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Content-Type", "text/xml; charset=utf-8");
			HttpResponse response = httpclient.execute(httpGet);
			in = response.getEntity().getContent();			
			String retStr = convertStreamToString(in);
			
			int nstart;
			int nend;
			
			// Blocks are consumed from the front until 6 or fewer characters remain or no </i> is
			// found; "<i><c>A</c><p>5</p></i><i><c>B</c><p>7</p></i>" gives "A: 5\nB: 7\n".
			while( retStr.length() > 6){
				nstart = retStr.indexOf("<i>");
				nend = retStr.indexOf("</i>");
				
				if( nend > 3){
					String strCompany = "";
					String strPrice = "";
					
					String strAttribute = retStr.substring(nstart +3, nend);
					// Cutting past the four characters of "</i>" makes the next indexOf find the
					// following block.
					retStr = retStr.substring(nend + 4);
					
					int k1 = strAttribute.indexOf("<c>");
					int k2 = strAttribute.indexOf("</c>");
					// A block without <c> or <p> still adds a line with that part empty, such as
					// ": 5".
					if( k2 > 3)
						strCompany = strAttribute.substring(k1 + 3, k2);
						
					k1 = strAttribute.indexOf("<p>");
					k2 = strAttribute.indexOf("</p>");
					if( k2 > 3)
						strPrice = strAttribute.substring(k1 +3, k2);
						
					retValue = new StringBuilder(retValue).append(strCompany).append(": ").append(strPrice).append("\n").toString();
					
				}else
					retStr ="";				
			}	
			
			
										
		} catch (IllegalArgumentException e) {
			Log.d( "UpdateChecker" , e.getMessage());			 
		} catch (IOException e) {
			 
		} catch(CancellationException e) {
			Log.d ( "UpdateChecker" , e.getMessage());
		} finally {
			try {if (in != null)in.close();} catch (IOException e) {}    
			 
		}

		return retValue;
	}
	
	/**
	 * GETs the same gs1.php URL as queryGS1FromDemo but reads the reply as tag text: <c> status,
	 * <il> image URL, <v> holding <a> attributes, and <price> holding <i> blocks; returns the
	 * attribute lines and stores image URL and prices in fields.
	 */
	public String query1DCodes( String codes){
		
		String retValue = "";
		 		
		HttpClient httpclient = m_httpclient;
		InputStream in =null;
		try {
			String url = DEFAULT_URL_HEADER;
			url += "gs1.php";
			url += "?itemUID=";
			url += codes;
			
			url += "&mode=10";
			
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpGet);			
			in = response.getEntity().getContent();
			String retStr = convertStreamToString(in);
			
			String  strCodes = "";
			String  strValue = "";
			
			String  strPriceinfo = "";
			int nstart;
			int nend;
			
			 
			
			nstart = retStr.indexOf("<c>");
			nend = retStr.indexOf("</c>");
			
			if( nend > 3){
				strCodes = retStr.substring(nstart +3, nend);
			}
			
			// Only status "000" processes the body; anything else returns "" and leaves imageUrl
			// and m_strPrice as they were.
			if( strCodes.equals("000")){
				nstart = retStr.indexOf("<il>");
				nend = retStr.indexOf("</il>");
				
				if( nend > 4){
					imageUrl = retStr.substring(nstart+4, nend);
				}
				
				 

				nstart = retStr.indexOf("<v>");
				nend = retStr.indexOf("</v>");
				if( nend > 3){
					strValue = retStr.substring(nstart+3, nend);									
				 
				} 
				
				// Each <a>…</a> entry becomes one line with "::" turned into ": ", e.g.
				// "<a>Brand::X</a>" gives "Brand: X"; entries of two characters or fewer are
				// dropped.
				while( strValue.length() > 6){
					 nstart = strValue.indexOf("<a>");
					 nend = strValue.indexOf("</a>");
					 // Stops when no closing tag remains, so leftover text after the last entry is
					 // ignored.
					 if( nend < 0) break;
					 String strAttribution = strValue.substring(nstart +3, nend);
					 strValue = strValue.substring(nend + 4);
					 if( strAttribution.length() > 2 ){
						strAttribution = strAttribution.replace("::", ": ");
						 retValue = new StringBuilder(retValue).append(strAttribution).append("\n").toString();
					 }
				 }
				 
				nstart = retStr.indexOf("<price>");
				nend = retStr.indexOf("</price>");
				 
				// "<price>" is seven characters, hence the offset of 7 and the nend > 6 guard.
				if( nend > 6)
					strPriceinfo = retStr.substring(nstart +7, nend);
				
				// Cleared first so getPrice reflects only this reply, even when it holds no price
				// blocks.
				m_strPrice = "";
				while( strPriceinfo.length() > 6){
					nstart = strPriceinfo.indexOf("<i>");
					nend = strPriceinfo.indexOf("</i>");
					
					// Same block parsing as GetPriceInfo, but the lines accumulate in m_strPrice
					// instead of the return value.
					if( nend > 3){
						String strCompany = "";
						String strPrice = "";
						
						String strAttribute = strPriceinfo.substring(nstart +3, nend);
						strPriceinfo = strPriceinfo.substring(nend + 4);
						
						int k1 = strAttribute.indexOf("<c>");
						int k2 = strAttribute.indexOf("</c>");
						if( k2 > 3)
							strCompany = strAttribute.substring(k1 + 3, k2);
							
						k1 = strAttribute.indexOf("<p>");
						k2 = strAttribute.indexOf("</p>");
						if( k2 > 3)
							strPrice = strAttribute.substring(k1 +3, k2);
							
						m_strPrice = new StringBuilder(m_strPrice).append(strCompany).append(": ").append(strPrice).append("\n").toString();
						
					}else
						strPriceinfo ="";				
				}								
			}															
		} catch (IllegalArgumentException e) {
			Log.d( "queryGS1FromDemo" , e.getMessage());			 
		} catch (IOException e) {
			Log.d( "queryGS1FromDemo" , e.getMessage());			 
		} catch(CancellationException e) {
			Log.d ( "UpdateChecker" , e.getMessage());
		}finally {
			try {if (in != null) in.close();} catch (IOException e) {}    
			 
		}
		
		return retValue;
	}

	
	/**
	 * Sends the phone number and code, both URL-encoded as UTF-8, to android_discount.php; returns
	 * 1 only when the reply is exactly "1" and 0 for any other reply or failure.
	 */
	public int GetDiscountMsg( String codes, String phoneNo){
		int retType= 0;
		
		HttpClient httpclient = m_httpclient;
		InputStream in =null;
		try {
			String murl = NFC6131_SERVER_URL;
			murl += "/android_discount.php";			
			murl += "?phone=";
			// URLEncoder turns spaces into "+" and escapes reserved characters, so "+86 1" becomes
			// "%2B86+1".
			murl += URLEncoder.encode(phoneNo, "UTF-8");
			murl += "&";
			murl += "strid=";
			murl += URLEncoder.encode(codes, "UTF-8");
			HttpGet httpGet = new HttpGet(murl);			 
			HttpResponse response = httpclient.execute(httpGet);			
			in = response.getEntity().getContent();			
			String retStr = convertStreamToString(in);
			
			if( retStr.equals("1"))
				retType = 1;
			else
				retType= 0;

										
		} catch (IllegalArgumentException e) {
			Log.d( "UpdateChecker" , e.getMessage());			 
		} catch (IOException e) {
			 
		} catch(CancellationException e) {
			Log.d ( "UpdateChecker" , e.getMessage());
		} finally {
			try {if (in != null)in.close();} catch (IOException e) {}    
			 
		}

		return retType;
	}
	
	/**
	 * GETs getversion.php and, when <code> is "000", returns the <ver> and <url> values joined by
	 * ";;", e.g. "1.2;;u"; any other status or failure gives "".
	 */
	public String GetLatestVersion(){
		String retValue = "";		
		HttpClient httpclient = m_httpclient;
		InputStream in =null;
		try {
			String url = DEFAULT_URL_HEADER;
			url += "/getversion.php";  
			HttpGet httpGet = new HttpGet(url);
			 			
			httpGet.addHeader("Content-Type", "text/xml; charset=utf-8");
			HttpResponse response = httpclient.execute(httpGet);
			in = response.getEntity().getContent();			
			String retStr = convertStreamToString(in);
			
			
			int nstart = retStr.indexOf("<code>");
			int nend = retStr.indexOf("</code>");
			String strcode = "";
			// "<code>" is six characters, hence the offset of 6 and the nend > 6 guard; the <ver>
			// and <url> checks use 5 for the same reason.
			if( nend > 6)
				strcode = retStr.substring(nstart +6, nend);
			
			nstart = retStr.indexOf("<ver>");
			nend = retStr.indexOf("</ver>");
			String strVer = "";
			if( nend > 5)
				strVer = retStr.substring(nstart +5, nend);
			
			nstart = retStr.indexOf("<url>");
			nend = retStr.indexOf("</url>");
			String strUrl = "";
			if( nend > 5)
				strUrl = retStr.substring(nstart +5, nend);
			
			// The version and URL strings are cut out before the status is checked but are used
			// only when it is "000".
			if( strcode.equals("000")){
				retValue = strVer;
				retValue += ";;" + strUrl;
			}else
				retValue = "";
										
		} catch (IllegalArgumentException e) {
			Log.d( "UpdateChecker" , e.getMessage());			 
		} catch (IOException e) {
			 
		} catch(CancellationException e) {
			Log.d ( "UpdateChecker" , e.getMessage());
		} finally {
			try {if (in != null)in.close();} catch (IOException e) {}    
			 
		}

		return retValue;	
	}
}
