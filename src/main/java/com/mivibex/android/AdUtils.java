/*
 * Keeps a rotating set of ad images described by an XML config stored in the app's private files.
 * The local config and the server copy fetched through HttpCommunication are parsed into AdConfigs
 * objects. updateAdFromServer compares their version numbers and, when the server wins, copies the
 * file over the local one and downloads every ad image into a file named after the text following
 * the last '=' of its URL. getAdImage advances a shared index and decodes that file; getAdUrl
 * reads the link at the same index, so it belongs after getAdImage. All file access goes through
 * MiviBexActivity.mainInstance; while that is null, loading fails and the configs stay null.
 */
package com.mivibex.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AdUtils {
		
	public static String LOCAL_CONFIG_NAME = "adinfo.xml";
	public static String TMP_CONFIG_NAME = "tmpadinfo.xml";
	public static String TEST_FILE_NAME = "test.xml";
	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	static public AdUtils minstance = null; 
	
	public AdConfigs m_webtmpConfig = null;
	public AdConfigs m_localConfig = null;
	
	private AdInfoItem[] m_adItems = null;
	
	public boolean isbusying = false;
	
	/**
	 * Position of the current ad, shared by getAdImage and getAdUrl.
	 */
	int indexNum = 0;
	int totalImages = 0;
	
	/**
	 * Reads the local config immediately so the first ad can be shown without a network round
	 * trip.
	 */
	public AdUtils(){
		loadLocalConfig();			
	}
	
	public static AdUtils getInstance(){
		if(minstance == null)
			minstance = new AdUtils();		
		return minstance;
	}
	
	public void loadLocalConfig(){
		LoadConfigFile(LOCAL_CONFIG_NAME);
	}	
	
	/**
	 * The index is advanced before reading, so with 3 items and index 0 the calls show items 1, 2,
	 * then 0. Returns null when there is no config or no items, and when the image file cannot be
	 * opened or decoded.
	 */
	public Bitmap getAdImage(){		
		if(m_localConfig == null){
			loadLocalConfig();
		}
		if(m_localConfig == null || m_localConfig.items.length == 0)
			return null;
		
		indexNum ++;
		
		if(indexNum >= m_localConfig.items.length)
			indexNum = 0;		
		String fname = m_localConfig.items[indexNum].localFile;
    	return getLocalImage(fname);  
		
	}
	
	/**
	 * Returns the link for the ad last chosen by getAdImage, wrapping the index to 0 if the config
	 * has since shrunk.
	 */
	public String getAdUrl(){
		if(indexNum >= m_localConfig.items.length)
			indexNum = 0;
		return m_localConfig.items[indexNum].ptrUrl;
	}
	
	public void updateAdFromServer(){
		
		// When the call succeeds the server config is expected in TMP_CONFIG_NAME, which is parsed
		// into m_webtmpConfig next.
		boolean ok = HttpCommunication.getInstance().getAdConfig("0");
		if(ok){
			LoadConfigFile(TMP_CONFIG_NAME);
			if(m_localConfig != null){
				int localver = Integer.parseInt(m_localConfig.version);
				int serverver = Integer.parseInt(m_webtmpConfig.version);
				// Updates when the server is newer, or when the server reports version 0 while the
				// local version is positive: local 3 with server 5 or server 0 updates, while
				// local 5 with server 3 keeps the local config. A missing or non-numeric version
				// throws NumberFormatException out of this method.
				if((localver < serverver) || ( localver > 0 & serverver == 0)){
					UpdateLocalConfig();
				}
			}else{
				UpdateLocalConfig();
			}			
		}		
	}
	
	/**
	 * Copies the temp file byte for byte over the local file in 1 KB chunks, then rebuilds
	 * m_localConfig from independent copies of the server items. Every item's image is still
	 * downloaded when one fails, but any failure deletes the local file so a later load will not
	 * pick up a partial set. The in-memory config is kept either way.
	 */
	private void UpdateLocalConfig(){
		if(m_webtmpConfig != null){
			MiviBexActivity mainInstance  = MiviBexActivity.mainInstance;
			try{			
				if(mainInstance != null){				
					FileInputStream in = MiviBexActivity.mainInstance.openFileInput(TMP_CONFIG_NAME);
					FileOutputStream out = MiviBexActivity.mainInstance.openFileOutput(LOCAL_CONFIG_NAME, 0);			
					byte[] data = new byte[1024];
					int size;
					while((size = in.read(data)) > 0){
						out.write(data, 0, size);
					}
					in.close();
					out.close();
					
					m_localConfig = null;
					m_localConfig = new AdConfigs();
					m_localConfig.version = m_webtmpConfig.version;
					m_localConfig.items = new AdInfoItem[m_webtmpConfig.items.length];
					for(int i =0; i < m_localConfig.items.length; i++){
						m_localConfig.items[i] = new AdInfoItem(m_webtmpConfig.items[i]);
						if(!downloadBitMapUrl(m_localConfig.items[i].remoteURL, m_localConfig.items[i].localFile))
							mainInstance.deleteFile(LOCAL_CONFIG_NAME);
					}						
				}							
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Returns null when there is no activity to open files with or when the file does not exist.
	 */
	private FileInputStream openFile(String filename){
		FileInputStream in  = null;
		if(MiviBexActivity.mainInstance != null)
		{
			try {
				in = MiviBexActivity.mainInstance.openFileInput(filename);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}	
		}			
		return in;
	}
		
	private Bitmap getLocalImage(String path){
		Bitmap m_Bitmap = null;
		FileInputStream fis;
		try {
			fis = openFile(path);
			m_Bitmap = BitmapFactory.decodeStream(fis);		
			if(fis != null) fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}			
		return m_Bitmap;
	}
	
	/**
	 * Decodes twice: first only the bounds, then scaled so the height lands near 320 px. A 1000 px
	 * tall image gives ratio 3; anything under 640 px gives 0 or 1, and sample size 1 means full
	 * size.
	 */
	private Bitmap prepareUriImage(String path){
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		
		BitmapFactory.decodeFile(path, o);
		o.inJustDecodeBounds = false;
		int ratio = (int)(o.outHeight / 320.0f);
		o.inSampleSize = ratio > 0 ? ratio : 1;
		Bitmap m_Bitmap = BitmapFactory.decodeFile(path, o);
		
		return m_Bitmap;
	}
	 
	
	/**
	 * Returns true only when a ver element exists, though info items are parsed either way. The
	 * result replaces m_webtmpConfig or m_localConfig depending on the file name; on a parse or
	 * I/O error dom stays null and neither field changes.
	 */
	private boolean LoadConfigFile(String fileName){
		boolean ret = false;
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		Document dom = null;
		try {
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			try (InputStream is = MiviBexActivity.mainInstance.openFileInput(fileName)) {
				dom = builder.parse(is);
			} catch (SAXException e) {
				e.printStackTrace();
				dom = null;
			} catch (IOException e) {
				e.printStackTrace();
				dom = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(dom != null){		
			
			AdConfigs config = new AdConfigs();
			
			Element docElement = dom.getDocumentElement();
			
			Element nodeVer = (Element)docElement.getElementsByTagName("ver").item(0);
			if(nodeVer != null)
			{
				ret = true;
				String temp = nodeVer.getTextContent().trim();
				// A blank ver element leaves version null.
				if(temp.length() > 0){
					config.version = temp;
				}
			}
			NodeList inNodes = docElement.getElementsByTagName("info");
			int num = inNodes.getLength();
			config.items = new AdInfoItem[num];
			// Each info element must contain scr, time, mtime and purl children.
			for(int i = 0; i < inNodes.getLength(); i++){
				Element infoNode = (Element)inNodes.item(i);				
				if(infoNode != null){
					String strScr = "", strTime = "",strmTime = "",strPurl="";
					String localName = "";
					Element tempX = (Element)infoNode.getElementsByTagName("scr").item(0);
					strScr = tempX.getTextContent().trim();
					
					tempX = (Element)infoNode.getElementsByTagName("time").item(0);
					strTime = tempX.getTextContent().trim();
					
					tempX = (Element)infoNode.getElementsByTagName("mtime").item(0);
					strmTime = tempX.getTextContent().trim();
					tempX = (Element)infoNode.getElementsByTagName("purl").item(0);					
					strPurl = tempX.getTextContent().trim();
					
					// The local file name is the text after the last '=': a scr ending in
					// "?id=ad1.png" gives "ad1.png", and a scr with no '=' is used whole.
					String strTemp[] = strScr.split("=");
					if(strTemp.length > 0)
						localName = strTemp[strTemp.length -1];
					config.items[i] = new AdInfoItem();
					config.items[i].remoteURL = strScr;
					config.items[i].localFile = localName;
					// The mtime text is stored as endDate, while the item's own mtime field stays
					// empty.
					config.items[i].endDate = strmTime;
					config.items[i].ptrUrl = strPurl;
				}					
			}
			
			// Copies each item so the stored config does not share objects with the parse result.
			if(fileName.equals(TMP_CONFIG_NAME)){
				m_webtmpConfig = null;
				m_webtmpConfig  = new AdConfigs();
				m_webtmpConfig.version = config.version;				
				m_webtmpConfig.items = new AdInfoItem[config.items.length];
				for(int i =0; i < m_webtmpConfig.items.length; i++){
					m_webtmpConfig.items[i] = new AdInfoItem(config.items[i]);
				}
			}else if(fileName.equals(LOCAL_CONFIG_NAME)){
				m_localConfig = null;
				m_localConfig = new AdConfigs();
				m_localConfig.version = config.version;				
				m_localConfig.items = new AdInfoItem[config.items.length];
				for(int i =0; i < m_localConfig.items.length; i++){
					m_localConfig.items[i] = new AdInfoItem(config.items[i]);
				}
			}			
		}
		return ret;
	}	
	
	
	/** 将web上Bitmap下载到本地 */  
	private boolean downloadBitMapUrl(String url,String localName){
		// Streams the URL's body into a private file with the given name, with a 60-second connect
		// timeout. Returns true only after the whole body is written; a malformed URL, an I/O
		// error or a null activity gives false. The connection is disconnected in every case.
		URL myFileUrl = null;  
        try {  
            myFileUrl = new URL(url);  
        } catch (MalformedURLException e) {  
            e.printStackTrace();  
            return false;
        }  
        HttpURLConnection conn = null;
        try {  
            conn = (HttpURLConnection) myFileUrl  
                    .openConnection();  
            conn.setDoInput(true);  
            conn.setConnectTimeout(60000);  
            conn.connect();  
            InputStream is = conn.getInputStream();
            
            FileOutputStream outFile ;
                       
            byte[] tempdata = new byte[1024]; 
            int size;
            if(MiviBexActivity.mainInstance != null){
            	outFile = MiviBexActivity.mainInstance.openFileOutput(localName, 0);	            	
            	try {
            	while((size = is.read(tempdata)) > 0){
            		outFile.write(tempdata, 0, size);
            	}
            	} finally {
            	is.close();
            	outFile.close();
            	}
            	return true;
            }  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally {
            if (conn != null) conn.disconnect();
        }  		
        return false;
	}
	
	/**
	 * Decodes an image straight from the network with a 30-second connect timeout, returning null
	 * after an I/O error.
	 */
	private Bitmap getUrlBitMap(String url){
		URL myFileUrl = null;  
        Bitmap bitmap = null;  
        try {  
            myFileUrl = new URL(url);  
        } catch (MalformedURLException e) {  
            e.printStackTrace();  
        }  
        try {  
            HttpURLConnection conn = (HttpURLConnection) myFileUrl  
                    .openConnection();  
            conn.setDoInput(true);  
            conn.setConnectTimeout(30000);  
            conn.connect();  
            InputStream is = conn.getInputStream();  
            bitmap = BitmapFactory.decodeStream(is);  
            is.close();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return bitmap; 		
	}
	
	/**
	 * Inner, non-static class, so instances exist only through an AdUtils object; version is kept
	 * as text and parsed when versions are compared.
	 */
	public class AdConfigs {
		public String version;
		public AdInfoItem[] items;	
	}
	
	public class AdInfoItem {
		public String remoteURL;
		public String localFile ;
		public String mtime;
		public String ptrUrl ;
		public String endDate;
		public AdInfoItem(){
			remoteURL = "";
			localFile = "";
			mtime = "";
			ptrUrl = "";
			endDate = "";
		}
		/**
		 * Copy constructor, used so the server and local configs never share the same item
		 * objects.
		 */
		public AdInfoItem(AdInfoItem item){
			remoteURL = item.remoteURL;
			localFile = item.localFile;
			mtime = item.mtime;
			ptrUrl = item.ptrUrl;
			endDate = item.endDate;
		}
		
	}

}
