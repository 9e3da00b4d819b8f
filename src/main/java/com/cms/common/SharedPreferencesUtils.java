package com.cms.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.cms.xmpp.packet.model.CompanyInfo;

import java.util.HashMap;

/**
 * The app's settings, kept in the "share_data" preferences file (Weex's adapters read that file
 * directly). Values keep their type: the type of the default passed to getParam picks the getter.
 * Unsent drafts live apart, in "unsend_msg".
 */
public class SharedPreferencesUtils {

	public static final String FILE_NAME = "share_data";
	private static final String UNSEND_MSG_FILE_NAME = "unsend_msg";

	private static final String KEY_DOWNLOAD_INFO = "download_info";
	private static final String KEY_LAST_LAT = "last_lat";
	private static final String KEY_LAST_LNG = "last_lng";
	private static final String KEY_SEA_NEW_FRIEND_SYSMSGID = "sea_new_friend_sysmsgid";
	private static final String KEY_COMPANY = "company_";

	private static SharedPreferencesUtils instance;
	private static SharedPreferencesUtils unSendMsgInstance;

	private final SharedPreferences sp;

	public SharedPreferencesUtils(Context context) {
		this(context, FILE_NAME);
	}

	private SharedPreferencesUtils(Context context, String fileName) {
		sp = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferencesUtils getInstance(Context context) {
		if (instance == null) {
			instance = new SharedPreferencesUtils(context);
		}
		return instance;
	}

	public static synchronized SharedPreferencesUtils getInstanceUnSendMsg(Context context) {
		if (unSendMsgInstance == null) {
			unSendMsgInstance = new SharedPreferencesUtils(context, UNSEND_MSG_FILE_NAME);
		}
		return unSendMsgInstance;
	}

	/**
	 * Saves a String, Integer, Boolean, Float or Long under its own type; anything else (an
	 * Editable, a Double…) as its text.
	 */
	public void saveParam(String key, Object value) {
		SharedPreferences.Editor editor = sp.edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
		editor.apply();
	}

	/** The value under key, read with the getter of the default's type; the default when absent. */
	@SuppressWarnings("unchecked")
	public <T> T getParam(String key, T defaultObject) {
		Object value;
		if (defaultObject instanceof Integer) {
			value = sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			value = sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			value = sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			value = sp.getLong(key, (Long) defaultObject);
		} else {
			value = sp.getString(key, (String) defaultObject);
		}
		return (T) value;
	}

	/** The text under key, null when there is none. */
	public String getString(String key) {
		return sp.getString(key, null);
	}

	public boolean contains(String key) {
		return sp.contains(key);
	}

	public void removeParam(String key) {
		sp.edit().remove(key).apply();
	}

	/** The type names by type id that the subject screens keep between runs. */
	public void saveDownloadInfo(HashMap<Integer, String> map) {
		saveParam(KEY_DOWNLOAD_INFO, JSON.toJSONString(map));
	}

	/** The map saved by saveDownloadInfo, empty when none was saved. */
	public HashMap<Integer, String> getDownloadInfo(int type) {
		String json = getString(KEY_DOWNLOAD_INFO);
		if (json == null) {
			return new HashMap<Integer, String>();
		}
		return JSON.parseObject(json, new TypeReference<HashMap<Integer, String>>() {
		});
	}

	public void saveLastLat(double lat) {
		saveParam(KEY_LAST_LAT, String.valueOf(lat));
	}

	public void saveLastLng(double lng) {
		saveParam(KEY_LAST_LNG, String.valueOf(lng));
	}

	public double getLastLat() {
		return Double.parseDouble(getParam(KEY_LAST_LAT, "0"));
	}

	public double getLastLng() {
		return Double.parseDouble(getParam(KEY_LAST_LNG, "0"));
	}

	public int getSeaNewFriendSysMsgid() {
		return getParam(KEY_SEA_NEW_FRIEND_SYSMSGID, 0);
	}

	public void saveSeaNewFriendSysMsgid(int id) {
		saveParam(KEY_SEA_NEW_FRIEND_SYSMSGID, id);
	}

	/** The organisation shown in the headers; saved by the company tasks. */
	public void saveCompanyInfo(CompanyInfo info, Context context) {
		sp.edit().putBoolean(KEY_COMPANY + "saved", true)
				.putString(KEY_COMPANY + CompanyInfo.ATTRIBUTE_COMPANYNAME, info.getCompanyname())
				.putString(KEY_COMPANY + CompanyInfo.ATTRIBUTE_SMALLNAME, info.getSmallname())
				.putString(KEY_COMPANY + CompanyInfo.ATTRIBUTE_BANNERIMG, info.getBannerimg())
				.putString(KEY_COMPANY + CompanyInfo.ATTRIBUTE_SLOGANIMAGE, info.getSloganimage())
				.putString(KEY_COMPANY + CompanyInfo.ATTRIBUTE_UPDATETIME, info.getUpdatetime())
				.putInt(KEY_COMPANY + CompanyInfo.ATTRIBUTE_USEFOR, info.getUsefor())
				.putString(KEY_COMPANY + "website", info.website)
				.putString(KEY_COMPANY + "expiredtext", info.getExpiredtext())
				.apply();
	}

	/** The organisation last saved, null when none was. */
	public CompanyInfo getCompanyInfo(Context context) {
		if (!sp.getBoolean(KEY_COMPANY + "saved", false)) {
			return null;
		}
		CompanyInfo info = new CompanyInfo();
		info.setCompanyname(sp.getString(KEY_COMPANY + CompanyInfo.ATTRIBUTE_COMPANYNAME, null));
		info.setSmallname(sp.getString(KEY_COMPANY + CompanyInfo.ATTRIBUTE_SMALLNAME, null));
		info.setBannerimg(sp.getString(KEY_COMPANY + CompanyInfo.ATTRIBUTE_BANNERIMG, null));
		info.setSloganimage(sp.getString(KEY_COMPANY + CompanyInfo.ATTRIBUTE_SLOGANIMAGE, null));
		info.setUpdatetime(sp.getString(KEY_COMPANY + CompanyInfo.ATTRIBUTE_UPDATETIME, null));
		info.setUsefor(sp.getInt(KEY_COMPANY + CompanyInfo.ATTRIBUTE_USEFOR, 0));
		info.website = sp.getString(KEY_COMPANY + "website", null);
		info.setExpiredtext(sp.getString(KEY_COMPANY + "expiredtext", null));
		return info;
	}
}
