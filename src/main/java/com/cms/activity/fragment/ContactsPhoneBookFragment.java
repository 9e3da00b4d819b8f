/*
 * Reads the device's phone contacts in the background and shows them in a sticky-header list,
 * optionally with check boxes and with phone numbers hidden. The factories put the flags in the
 * arguments and give the check listener to the instance. onCreate builds the adapter from those
 * values, onAttach starts LoadPhoneBookTask, and its onPostExecute hands the sorted list to the
 * adapter. search, getCheckedPhone, setAllCheckStatus and getCount pass through to that adapter.
 */
package com.cms.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cms.activity.R;
import com.cms.adapter.PhoneBookAdapter;
import com.cms.adapter.PhoneBookInfo;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.common.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 类说明：通讯录(联系人)
 * 
 */
public class ContactsPhoneBookFragment extends Fragment {
	private PhoneBookAdapter mPhoneBookAdapter;
	private boolean isChecked;
	private OnCheckNumChanged onCheckNumChanged;

	private ArrayList<PhoneBookInfo> mPhoneBookInfoList;
	private ProgressBar loading_progressbar;
	public static final String IS_CHECKED = "ischecked";
	public static final String IS_SHOWPHONE = "isshowphone";

	public static ContactsPhoneBookFragment getInstance(boolean isChecked,
			OnCheckNumChanged onCheckNumChanged) {
		ContactsPhoneBookFragment f = new ContactsPhoneBookFragment();
		Bundle args = new Bundle();
		args.putBoolean(IS_CHECKED, isChecked);
		f.setArguments(args);
		// The listener is set on the instance, not in the arguments, so a fragment the system
		// recreates from its arguments comes back without it.
		f.onCheckNumChanged = onCheckNumChanged;
		return f;
	}

	/**
	 * Like the two-argument factory, but also stores whether numbers are shown; without this flag
	 * onCreate falls back to showing them.
	 */
	public static ContactsPhoneBookFragment getInstance(boolean isChecked,
			OnCheckNumChanged onCheckNumChanged, boolean isShowPhone) {
		ContactsPhoneBookFragment f = new ContactsPhoneBookFragment();
		Bundle args = new Bundle();
		args.putBoolean(IS_CHECKED, isChecked);
		args.putBoolean(IS_SHOWPHONE, isShowPhone);
		f.setArguments(args);
		f.onCheckNumChanged = onCheckNumChanged;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhoneBookAdapter = new PhoneBookAdapter(getActivity(), 64);
		mPhoneBookAdapter.setOnCheckNumChangedListener(onCheckNumChanged);
		mPhoneBookAdapter.setFadeIn(false);
		boolean isShowPhone = true;
		if (getArguments() != null) {
			isChecked = getArguments().getBoolean(IS_CHECKED);
			// A missing show-phone flag defaults to true, while a missing checked flag reads as
			// false.
			isShowPhone = getArguments().getBoolean(IS_SHOWPHONE, true);
		}
		mPhoneBookAdapter.setIsShowPhone(isShowPhone);
		mPhoneBookAdapter.setCheck(isChecked);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contacts_phonebook,
				container, false);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		StickyListHeadersListView listView = (StickyListHeadersListView) view
				.findViewById(R.id.listview_phonebook_result);
		listView.setAdapter(mPhoneBookAdapter);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Loading starts on the two-thread executor each time the fragment is attached.
		new LoadPhoneBookTask().executeOnExecutor(
				ThreadUtils.DUAL_THREAD_EXECUTOR, new Void[0]);
	}

	private class LoadPhoneBookTask extends AsyncTask<Void, Void, Void> {
		private final String[] PHONES_PROJECTION = new String[] {
				android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				// 利用Data表中的CONTACT_ID 字段来关联其他(其他数据表中也有此字段)
				android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
				android.provider.ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				android.provider.ContactsContract.CommonDataKinds.Phone.TYPE,
				android.provider.ContactsContract.CommonDataKinds.Phone.IS_PRIMARY

		};

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			loading_progressbar.setVisibility(View.GONE);
			mPhoneBookAdapter.setList(mPhoneBookInfoList);
			mPhoneBookAdapter.notifyDataSetChanged();
		}

		@SuppressLint("UseSparseArrays")
		@Override
		protected Void doInBackground(Void... params) {
			// The list is rebuilt from scratch off the UI thread and reaches the adapter only in
			// onPostExecute.
			mPhoneBookInfoList = new ArrayList<PhoneBookInfo>();
			// 获取联系人信息
			ContentResolver resolver = getActivity().getContentResolver();
			Cursor phoneCursor = resolver.query(
					android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					PHONES_PROJECTION, null, null,
					android.provider.ContactsContract.Contacts.SORT_KEY_PRIMARY);
			if (phoneCursor != null) {
				// Each phone row becomes its own entry, so a contact with two numbers appears
				// twice, each time with one number.
				while (phoneCursor.moveToNext()) {

					// 得到手机号码
					String phoneNumber = phoneCursor.getString(phoneCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					// 当手机号码为空的或者为空字段 跳过当前循环
					if (TextUtils.isEmpty(phoneNumber))
						continue;
					// Strips spaces and hyphens, so "138 1234-5678" becomes "13812345678".
					phoneNumber = phoneNumber.replace(" ", "").replaceAll("-",
							"");
					int contactId = phoneCursor.getInt(phoneCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
					int type = phoneCursor.getInt(phoneCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					int isPrimary = phoneCursor.getInt(phoneCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY));

					// 得到联系人名称
					String contactName = phoneCursor.getString(phoneCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

					// 得到联系人头像ID
					int photoId = phoneCursor.getInt(phoneCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
					PhoneBookInfo mInfo = new PhoneBookInfo();
					mInfo.setContactId(contactId);
					mInfo.setContactName(contactName);
					mInfo.addPhoneNumber(phoneNumber, type, isPrimary);
					mInfo.setPhotoId(photoId);
					mPhoneBookInfoList.add(mInfo);
				}
				// The cursor's sort-key order is replaced by the pinyin order of
				// PhoneBookPinyinComparator.
				Collections.sort(mPhoneBookInfoList,
						new PhoneBookPinyinComparator());
				// When the query returns null, the adapter gets an empty list.
				phoneCursor.close();
			}
			return null;
		}
	}

	/**
	 * Filtering is done by the adapter; a call before onCreate does nothing.
	 */
	public void search(String keyword) {
		if (mPhoneBookAdapter != null) {
			mPhoneBookAdapter.filter(keyword);
		}
	}

	/**
	 * Returns null before onCreate has created the adapter.
	 */
	public ArrayList<PhoneBookInfo> getCheckedPhone() {
		if (mPhoneBookAdapter != null) {
			return mPhoneBookAdapter.getCheckedPhone();
		}
		return null;
	}

	/**
	 * The adapter receives the listener in onCreate, so a listener set here after that point does
	 * not reach it.
	 */
	public void setOnCheckNumChangedListener(OnCheckNumChanged listener) {
		onCheckNumChanged = listener;
	}

	public interface OnCheckNumChanged {
		public void onCheckNumChanged(int number);
	}

	/**
	 * Expects the adapter created in onCreate to exist.
	 */
	public void setAllCheckStatus(boolean isChecked) {
		mPhoneBookAdapter.setAllCheckStatus(isChecked);
	}

	/**
	 * 拼音排序算法
	 */
	public class PhoneBookPinyinComparator implements Comparator<PhoneBookInfo> {

		@Override
		public int compare(PhoneBookInfo o1, PhoneBookInfo o2) {
			// A null entry compares as equal. Collections.sort is stable, so that pair keeps its
			// cursor order. A null pinyin on either side sorts after any pinyin.
			if (o1 == null || o2 == null)
				return 0;
			if (o1.getPinYin() == null)
				return o2.getPinYin() == null ? 0 : 1;
			if (o2.getPinYin() == null)
				return -1;

			// A plain String comparison, so "li" sorts before "wang"; entries with equal pinyin
			// keep their cursor order because the sort is stable.
			return o1.getPinYin().compareTo(o2.getPinYin());
		}

	}

	/**
	 * Returns 0 before onCreate has created the adapter.
	 */
	public int getCount() {
		if (mPhoneBookAdapter != null) {
			return mPhoneBookAdapter.getCount();
		}
		return 0;
	}
}
