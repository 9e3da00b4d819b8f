/*
 * Stand-in for AndPermission's permission groups (com.yanzhenjie.permission.Permission); no served
 * version has the members the app calls.
 */
package com.yanzhenjie.permission;

import android.Manifest;

public final class Permission {
	public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};
	public static final String[] CAMERA = {Manifest.permission.CAMERA};
	public static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
			Manifest.permission.GET_ACCOUNTS};
	public static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};
	/**
	 * AndPermission's PHONE group also holds the call-log, voicemail, SIP and outgoing-call
	 * permissions.
	 */
	public static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
	public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION};

	private Permission() {
	}
}
