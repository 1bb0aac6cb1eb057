/*
 * Loads settings once from the KodConfig.xml asset into a static singleton and exposes them
 * through static getters. Until loadConfig has run, every getter returns its default: 0, an empty
 * string or false. Tags with their own field fill typed fields. Any other tag goes into a string
 * map that getIntValue, getStringValue and getBoolValue read. Channel ids are never stored; they
 * are read from the application manifest meta-data on each call.
 */
package com.JalreVex.Android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class KodConfig {
	
	// static resource
	private static KodConfig kodConfig = null;

	
	// KodConfig.xml
	private int publisher;
	private String serverIP;
	private int serverPort;
	private int revision;
	
	// advertisement
	private int advertisementVersion;
		
	private boolean hasAdditionalSplashScreen = false;
	private float additionalSplashScreenTime;
	/**
	 * Holds the text of every tag that has no field of its own; when a tag name repeats, only its
	 * first occurrence is kept.
	 */
	private HashMap<String, String> otherSetting = new HashMap<String, String>();

	
	/**
	 * Reacts only to START_TAG events. For a known tag it steps once with next() and reads the
	 * text event that follows, so a value must sit directly inside its element; for example, a
	 * ServerPort element holding 8080 sets serverPort to 8080. A number that fails to parse throws
	 * out of the loop, so fields read before it keep their values and later ones stay at their
	 * defaults.
	 */
	private void loadFromXML() throws Exception {		
		String filePath = "KodConfig.xml";
		AssetManager am = ApplicationContext.getEntryActivity().getAssets();
		InputStream inputStream = am.open(filePath);     
		XmlPullParser parser = Xml.newPullParser(); 
        parser.setInput(inputStream, "UTF-8"); 
		        
        int eventType = parser.getEventType();
        while(eventType != XmlPullParser.END_DOCUMENT){
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if(parser.getName().equals("Publisher")) {
                    	parser.next();
                    	String publisherName = parser.getText();
                    	// Local gives 0 and the other recognized name gives 1; any other text
                    	// leaves publisher at 0.
                    	if(publisherName.equals("Local"))
                    		this.publisher = 0;
                    	else if(publisherName.equals("JalreVex"))
                    		this.publisher = 1;
                    }
                    else if(parser.getName().equals("ServerIP")) {
                    	parser.next();
                    	this.serverIP = parser.getText();
                    }
                    else if(parser.getName().equals("ServerPort")) {
                    	parser.next();
                    	this.serverPort = Integer.parseInt(parser.getText());                    	
                    }
                    else if(parser.getName().equals("Revision")) {
                    	parser.next();
                    	this.revision = Integer.parseInt(parser.getText());
                    }
                    else if(parser.getName().equals("AdvertisementVersion")) {
                    	parser.next();
                    	this.advertisementVersion = Integer.parseInt(parser.getText());
                    }
                    else if(parser.getName().equals("HasAdditionalSplashScreen")) {
                    	parser.next();
                    	this.hasAdditionalSplashScreen = Boolean.parseBoolean(parser.getText());
                    }
                    else if(parser.getName().equals("AdditionalSplashScreenTime")) {
                    	parser.next();
                    	this.additionalSplashScreenTime = Float.parseFloat(parser.getText());
                    } 
                    else {
                    	// When the event after the tag is another tag rather than text, getText
                    	// returns null and that null is what gets stored.
                    	if(this.otherSetting.containsKey(parser.getName()) == false) {
                    		String key = parser.getName();
                    		parser.next();
                    		String val = parser.getText();
                    		this.otherSetting.put(key, val);
                    	}
                    }
                    break;
            }
            // Advances after every event. After a branch has consumed the text, the next event is
            // normally that element's END_TAG, which the switch ignores.
            eventType = parser.next();
        }
        inputStream.close();
	}
	
	/**
	 * Converts the meta-data value with String.valueOf, so integer meta-data 5 becomes "5". A
	 * missing key, absent meta-data or an unknown package gives defaultValue instead.
	 */
	public static String getApplicationMetaDataValue(Context context, String name, String defaultValue){
        Object value = getApplicationMetaDataValue(context, name);
        return value != null ? String.valueOf(value) : defaultValue;
    }
	
	private static Object getApplicationMetaDataValue(Context context, String name){
        Object value = null;

		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null){
			    value = applicationInfo.metaData.get(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return value;
    }
	
	/**
	 * A missing entry falls back to "0" and so returns 0; a value that is not an integer string
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	private static int getChannelIdFromManifestMeta(){
        String channelId = getApplicationMetaDataValue(ApplicationContext.getEntryActivity(), "KOD_CHANNEL_ID", "0");
        return Integer.valueOf(channelId);

	}

	private static int getSubChannelIdFromManifestMeta(){
        String channelId = getApplicationMetaDataValue(ApplicationContext.getEntryActivity(), "KOD_SUB_CHANNEL_ID", "0");
        return Integer.valueOf(channelId);
	}

	/**
	 * Any loading exception is printed and swallowed, so kodConfig is still non-null and keeps
	 * whatever fields were set before the failure.
	 */
	public static void loadConfig() {
		kodConfig = new KodConfig();
		try {
			kodConfig.loadFromXML();	
		}
		catch(Exception e) {
			e.printStackTrace();

		}
	}

	public static int getPublisher() {
		if(kodConfig != null)
			return kodConfig.publisher;
		return 0;
	}
	
	public static String getServerIP() {
		if(kodConfig != null)
			return kodConfig.serverIP;
		return "";
	}
	
	public static int getServerPort() {
		if(kodConfig != null)
			return kodConfig.serverPort;
		return 0;
	}
	
	public static int getRevision() {
		if(kodConfig != null)
			return kodConfig.revision;
		return 0;
	}
	
	/**
	 * The null check only requires that loadConfig has run; the value itself is re-read from
	 * manifest meta-data on each call.
	 */
	public static int getChannelId() {
		if(kodConfig != null)
			return getChannelIdFromManifestMeta();
		return 0;
	}

	public static int getSubChannelId() {
		if(kodConfig != null)
			return getSubChannelIdFromManifestMeta();
		return 0;
	}

	public static int getAdvertisementVersion() {
		if(kodConfig != null)
			return kodConfig.advertisementVersion;
		return 0;
	}

	public static boolean hasAdditionalSplashScreen() {
		if(kodConfig != null)
			return kodConfig.hasAdditionalSplashScreen;
		return false;
	}

	public static float getAdditionalSplashScreenTime() {
		if(kodConfig != null)
			return kodConfig.additionalSplashScreenTime;
		return 0;
	}
	
	public static String getAdditionalSplashPath() {
		return "splash.png";
	}
	
	/**
	 * Integer.parseInt throws if the stored value is not a number or is null.
	 */
	public static int getIntValue(String key) {
		if(kodConfig != null && kodConfig.otherSetting.containsKey(key) == true)
			return Integer.parseInt(kodConfig.otherSetting.get(key));
		return 0;
	}
	
	public static String getStringValue(String key) {
		if(kodConfig == null) {
			return "";
		}
		
		if(kodConfig.otherSetting.containsKey(key) == false) {
			return "";
		}
		
		return kodConfig.otherSetting.get(key);
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case, so any other text, or
	 * null, gives false.
	 */
	public static boolean getBoolValue(String key) {
		if(kodConfig != null && kodConfig.otherSetting.containsKey(key) == true)
			return Boolean.parseBoolean(kodConfig.otherSetting.get(key));
		return false;
	}
}
