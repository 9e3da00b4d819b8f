/*
 * Records a fixed version string and an API key in shared preferences when constructed, and starts
 * or stops the notification service through the intent NotificationService supplies. The
 * preferences helper is fetched once in a static block from the application context, so
 * BaseApplication must already hold a context when this class is first loaded. The API key comes
 * from the bundled raw properties resource only the first time; after that the stored copy is
 * used.
 */
package com.cms.xmpp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cms.activity.R;
import com.cms.base.BaseApplication;
import com.cms.common.LogUtil;
import com.cms.common.SharedPreferencesUtils;
import com.cms.service.NotificationService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class ServiceManager
{
	// ~ Static fields/initializers
	// =========================================================================================

	private static final String LOGTAG = LogUtil.makeLogTag(ServiceManager.class);

	private static SharedPreferencesUtils sharedPrefsUtils;
	

	// The version of this mos implementation.
	private final String version;


	// The Api Key for App
	private String apiKey;

	static
	{
		sharedPrefsUtils = SharedPreferencesUtils.getInstance( BaseApplication.getContext());
	}

	// ~ Constructors
	// ===============================================================================================

	/**
	 * Default constructor to initialize MOS Service.
	 */
	public ServiceManager()
	{
		this.version = "0.5.0";
		sharedPrefsUtils.saveParam("VERSION", version);
		// Once API_KEY exists in preferences, even as the default saved after a failed resource
		// load, the raw resource is never read again.
		if (sharedPrefsUtils.contains("API_KEY"))
		{
			apiKey = sharedPrefsUtils.getParam("API_KEY", "");
		}
		else
		{
			// A missing key in the properties gives the empty default, and that default is what
			// gets stored.
			apiKey = loadProperties().getProperty("apiKey", "");
			// Save Api Key for later use
			sharedPrefsUtils.saveParam("API_KEY", apiKey);
		}
	}

	// ~ Methods
	// ============================================================================================

	/**
	 * loading the mos properties
	 * 
	 * @return Properties
	 */
	private Properties loadProperties()
	{
		Properties props = new Properties();
		InputStream in = null;
		try
		{
			Context context = BaseApplication.getContext(); 
			int id = R.raw.mos;
			in = context.getResources().openRawResource(id);
			// Any failure is logged and swallowed, so the caller always receives a Properties
			// object, possibly empty.
			props.load(in);
		}
		catch (Exception e)
		{
			Log.e(LOGTAG, "Could not find the properties file.", e);
		}
		finally
		{
			// The stream is null when opening the resource failed, so there is nothing to close in
			// that case.
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					Log.e(LOGTAG, "Could not close the properties file.", e);
				}
			}
		}
		return props;
	}



	public void startService(Context context)
	{
		Log.i(LOGTAG, "startService()");
		Intent notiIntent = NotificationService.getIntent();
		context.startService(notiIntent);
	}

	public void stopService(Context context)
	{
		// Stop the package service.
		Intent intent = NotificationService.getIntent();
		context.stopService(intent);
	}

}
