/*
 * Reads the device's phone entries through the Context's ContentResolver from ContactsContract's
 * phone table and turns each row into a PhoneBookInfo for display or a SeaFriendAddressInfo for
 * submission. Numbers from the outer query have spaces and hyphens removed. Both get overloads
 * append to the same instance list and re-sort it by pinyin, so entries from earlier calls on one
 * instance stay in the list and the caller receives that same list object. getSubmitPhones builds
 * its own list and leaves out numbers equal to the signed-in user's mobile.
 */
package com.cms.activity.sea.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.cms.adapter.PhoneBookInfo;
import com.cms.base.BaseApplication;
import com.cms.common.Util;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.model.SeaFriendAddressInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhoneBook {
	
	private Context context;
	/**
	 * Shared by both get overloads and never cleared, so it grows with each call on the same
	 * instance.
	 */
	private List<PhoneBookInfo> mPhoneBookInfoList = new ArrayList<PhoneBookInfo>();
	/**
	 * Columns requested from the phone table; assigned once in the instance initializer below.
	 */
	private final String[] PHONES_PROJECTION;
	/**
	 * Only read and written through its accessors; the queries here do not consult it.
	 */
	private String iPhone;
	
	{
		PHONES_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.IS_PRIMARY, ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER};
	}
	
	public PhoneBook(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * @return the iPhone
	 */
	public String getiPhone() {
		return iPhone;
	}

	/**
	 * @param iPhone the iPhone to set
	 */
	public void setiPhone(String iPhone) {
		this.iPhone = iPhone;
	}

	/**
	 * Precondition: context is non-null. Rows come back ordered by the provider's "sort_key"
	 * column, but the final order is the pinyin sort applied after the loop.
	 */
	public List<PhoneBookInfo> get(){
		ContentResolver resolver = context.getContentResolver();
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, "sort_key");
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				if (TextUtils.isEmpty(phoneNumber)) {
					continue;
				}
				// Strips formatting, e.g. "555 123-4567" becomes "5551234567"; numbers from the
				// per-contact query below are not stripped.
				phoneNumber = phoneNumber.replace(" ", "").replaceAll("-", "");
				int contactId = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
				int type = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
				int isPrimary = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY));
				String contactName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				int photoId = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
				int hasPhoneType = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
				// When HAS_PHONE_NUMBER is above 1, every phone row of that contact is fetched
				// again and gets its own entry. Each such entry reuses the outer row's type, sets
				// isPrimary to 0 and keeps its number unformatted.
				if (hasPhoneType > 1) {
					// The filter is built by concatenating the integer contact id into the
					// selection.
					Cursor phoneCursor2 = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id=" + contactId, null, null);
					while (phoneCursor2.moveToNext()) {
						String pnum = phoneCursor2.getString(phoneCursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						PhoneBookInfo info = new PhoneBookInfo();
						info.setContactId(contactId);
						info.setContactName(contactName);
						info.addPhoneNumber(pnum, type, 0);
						info.setPhotoId(photoId);
						// The URI points at the contact record (Contacts.CONTENT_URI plus
						// contactId), not at the photo row named by photoId.
						if (photoId > 0) {
							Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
							info.setPhotoUri(uri);
						}
						mPhoneBookInfoList.add(info);
					}
					// Each inner cursor is closed before the next outer row is read.
					phoneCursor2.close();
				}
				else {
					PhoneBookInfo info = new PhoneBookInfo();
					info.setContactId(contactId);
					info.setContactName(contactName);
					info.addPhoneNumber(phoneNumber, type, isPrimary);
					info.setPhotoId(photoId);
					if (photoId > 0) {
						Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
						info.setPhotoUri(uri);
					}
					mPhoneBookInfoList.add(info);
				}			
			}
			// Sorts the whole accumulated list, including entries from earlier calls. When the
			// query returns null, nothing is added or sorted, and the list is returned as it was.
			Collections.sort(mPhoneBookInfoList, new PhoneBookPinyinComparator());
			phoneCursor.close();
		}
		return mPhoneBookInfoList;
	}
	
	/**
	 * Orders entries by getPinYin with String.compareTo. It returns 0, meaning equal, when either
	 * entry is null or the first entry has no pinyin.
	 */
	public class PhoneBookPinyinComparator implements Comparator<PhoneBookInfo> {
		public int compare(PhoneBookInfo o1, PhoneBookInfo o2) {
			if (o1 != null && o2 != null) {
				if (o1.getPinYin() != null) {
					return o1.getPinYin().compareTo(o2.getPinYin());
					
				}
				
			}
			return 0;
		}
		
	}
	
	/**
	 * Uses a local list that shadows the field, so this method neither reads nor changes the
	 * shared list.
	 */
	public List<SeaFriendAddressInfo> getSubmitPhones(){
		String ipone = "";
		// If no user is available, ipone keeps its initial value. If the user has a null mobile,
		// ipone becomes null and every number is kept.
		UserInfoImpl user = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
		if(user!=null){
			ipone = user.getMobile();
		}
		List<SeaFriendAddressInfo> mPhoneBookInfoList = new ArrayList<SeaFriendAddressInfo>();
		ContentResolver resolver = context.getContentResolver();
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, "sort_key");
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				if (TextUtils.isEmpty(phoneNumber)) {
					continue;
				}
				phoneNumber = phoneNumber.replace(" ", "").replaceAll("-", "");
				int contactId = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
				int type = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
				String contactName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				int hasPhoneType = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
				if (hasPhoneType > 1) {
					Cursor phoneCursor2 = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id=" + contactId, null, null);
					while (phoneCursor2.moveToNext()) {
						String pnum = phoneCursor2.getString(phoneCursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						SeaFriendAddressInfo info = new SeaFriendAddressInfo();
						info.name = contactName;
						info.phone = pnum;
						// The null check comes first so that equals is never called on a null
						// mobile.
						if(ipone == null){
							mPhoneBookInfoList.add(info);
						}
						else{
							// Exact string match against an unformatted number. For a user mobile
							// of "5551234567", a contact stored as "555 123-4567" is dropped in
							// the single-row branch, which strips the formatting, but is kept
							// here.
							if(!ipone.equals(pnum)){
								mPhoneBookInfoList.add(info);
							}
						}
					}
					phoneCursor2.close();
				}
				else {
					SeaFriendAddressInfo info = new SeaFriendAddressInfo();
					info.name = contactName;
					info.phone = phoneNumber;
					if(ipone == null){
						mPhoneBookInfoList.add(info);
					}
					else{
						if(!ipone.equals(phoneNumber)){
							mPhoneBookInfoList.add(info);
						}
					}	
				}			
			}
			phoneCursor.close();
		}
		return mPhoneBookInfoList;
	}
	
	/**
	 * Paged variant: each phone row becomes one entry, and multi-number contacts are not expanded.
	 * When page and pageNum are both 0 or less, no limit is applied and every row is read.
	 */
	public List<PhoneBookInfo> get (int page, int pageNum) {
		String num = null;
		if (page > 0 || pageNum > 0) {
			// For page 3 and pageNum 20, startIndex = 40, so num is "40,20".
			int startIndex = (page - 1) * pageNum;
			num = String.format("%s,%s", startIndex, pageNum);
		}
		ContentResolver resolver = context.getContentResolver();
		// The limit clause is appended to the sort-order argument, giving for example "contact_id
		// limit 40,20". Pages therefore follow contact id order, and only afterwards is the
		// accumulated list re-sorted by pinyin.
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+ (Util.isNullOrEmpty(num) ? "" : " limit " + num));
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				if (TextUtils.isEmpty(phoneNumber)) {
					continue;
				}
				phoneNumber = phoneNumber.replace(" ", "").replaceAll("-", "");
				int contactId = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
				int type = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
				int isPrimary = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY));
				String contactName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				int photoId = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
				PhoneBookInfo info = new PhoneBookInfo();
				info.setContactId(contactId);
				info.setContactName(contactName);
				info.addPhoneNumber(phoneNumber, type, isPrimary);
				info.setPhotoId(photoId);
				if (photoId > 0) {
					Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
					info.setPhotoUri(uri);
				}
				mPhoneBookInfoList.add(info);
			}
			Collections.sort(mPhoneBookInfoList, new PhoneBookPinyinComparator());
			phoneCursor.close();
		}
		return mPhoneBookInfoList;
	}
}
