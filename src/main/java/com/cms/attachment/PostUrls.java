/*
 * Holds server path constants and the HTTP and HTTPS base addresses built from stored settings.
 */
package com.cms.attachment;

import android.content.Context;

import com.cms.common.SharedPreferencesUtils;

public class PostUrls {
	public static String HTTP_BASE;
	public static String HTTPS_BASE;
	
	public final static String URL_DOWNLOAD_ATT = "/Attachment/DownloadFile/";
	public final static String URL_UPLOAD_ATT = "/Attachment/PostFile2";
	public final static String URL_QUERY_ATT = "/Attachment/QueryFile2";
	public final static String URL_FACEMODIFY_ATT = "/account/postfile";
	public final static String URL_DOWNLOAD_PIC = "/Attachment/DownloadPic/";
	
	/**
	 * Must run before getHttpBase or getHttpsBase, which return null until then. The host defaults
	 * to empty and the HTTP port to "80"; the HTTPS base carries no port.
	 */
	public static void init(Context context){
		String host = SharedPreferencesUtils.getInstance(context).getParam("HOST", "");
		String port = SharedPreferencesUtils.getInstance(context).getParam("HTTP_PORT", "80");
		HTTP_BASE = "http://" + host + ":" + port;
		HTTPS_BASE = "https://" + host;
	}
	
	public static String getHttpBase(){
		return HTTP_BASE;
	}
	
	public static String getHttpsBase(){
		return HTTPS_BASE;
	}
}
