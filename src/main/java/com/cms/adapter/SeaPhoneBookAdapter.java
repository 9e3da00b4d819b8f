/*
 * Feeds a contact list with sticky letter headers and a section index. Each row shows a scaled
 * photo, name and number, an optional call button and, in selection mode, a check mark. setList
 * keeps the full list as sourceList and rebuilds the section tables from each shown item's first
 * pinyin character. filter narrows that same sourceList by name or pinyin and rebuilds the tables.
 * Headers, header ids and SectionIndexer lookups all read that character, so items should arrive
 * grouped by it. Checked contacts are tracked on each PhoneBookInfo and in checkedList, and each
 * count change is reported to OnCheckNumChanged.
 */
package com.cms.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.fragment.ContactsPhoneBookFragment;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 联系人detail list的adapter
 */
public class SeaPhoneBookAdapter extends BaseAdapter<PhoneBookInfo, SeaPhoneBookAdapter.PhoneBookHolder>
		implements StickyListHeadersAdapter, SectionIndexer
{

	/**
	 * One listener serves every call button; it finds the row from the position stored in the
	 * button's tag.
	 */
	private final OnCallPhoneListener mOnCallPhoneListener = new OnCallPhoneListener();
	/**
	 * Parallel lists: entry k holds the first position and the letter of section k.
	 */
	private final List<Integer> mSectionIndices = new ArrayList<Integer>();
	private final List<Character> mSectionLetters = new ArrayList<Character>();

	private Drawable defaultAvator = null;
	private final int imageWidth;
	private final int imageHeight;
	
	/**
	 * Unfiltered data from setList; filter always searches this list, not the one currently shown.
	 */
	private List<PhoneBookInfo> sourceList;
	
	private boolean isShowPhone=true;
	/**
	 * Created by setCheck; setAllCheckStatus and the check click handler add to and remove from
	 * it, so it exists only after setCheck has run.
	 */
	private ArrayList<PhoneBookInfo> checkedList;
	private ContactsPhoneBookFragment.OnCheckNumChanged onCheckNumChanged;

	public SeaPhoneBookAdapter(Context context, int imageWidth, int imageHeight)
	{
		super(context);
		defaultAvator = context.getResources().getDrawable(R.drawable.sex_null);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	public SeaPhoneBookAdapter(Context context, int imageSize)
	{
		this(context, imageSize, imageSize);
	}

	private boolean isChecked=false;
	/**
	 * Switches selection mode, starts a fresh empty checkedList and clears every source item's
	 * flag, so entering or leaving the mode begins with nothing checked.
	 */
	public void setCheck(boolean isCheck){
		
		this.isChecked=isCheck;
		checkedList = new ArrayList<PhoneBookInfo>();
		if(sourceList!=null){
			for(PhoneBookInfo info:sourceList){
				info.setChecked(false);
			}
		}
		notifyDataSetChanged();
	}
	
	public void search(String keyword)
	{

	}
	public ArrayList<PhoneBookInfo> getCheckedPhone(){
		return checkedList;
	}
	public void clearIndex(){
		mSectionIndices.clear();
		mSectionLetters.clear();
	}
	/**
	 * Walks the shown items once and starts a new section whenever the first pinyin character
	 * changes. Example: pinyin a.., a.., b.., c.. gives starts 0, 2, 3 and letters a, b, c.
	 */
	public void resotre(){
		clearIndex();
		if (getCount() == 0)
		{
			return;
		}
		char lastFirstChar = getItem(0).getPinYin().charAt(0);
		mSectionIndices.add(0);
		mSectionLetters.add(lastFirstChar);

		for (int i = 1; i < getCount(); i++)
		{
			char firstChar = getItem(i).getPinYin().charAt(0);
			if (firstChar != lastFirstChar)
			{
				lastFirstChar = firstChar;
				mSectionIndices.add(i);
				mSectionLetters.add(lastFirstChar);
			}
		}
	}
	@Override
	public void setList(List<PhoneBookInfo> datas)
	{
		// Stored before super.setList so later filter calls search the complete list.
		sourceList=datas;
		
		super.setList(datas);
		
		resotre();
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getView(int position)
	{
		View view;
		view = mInflater.inflate(R.layout.contacts_listview_phonebook_item,
				null);
		PhoneBookHolder holder = new PhoneBookHolder();
		holder.iv_phonebook_avator = (ImageView) view
				.findViewById(R.id.iv_phonebook_avator);
		holder.tv_phonebook_name = (TextView) view
				.findViewById(R.id.tv_phonebook_name);
		holder.tv_phonebook_number = (TextView) view
				.findViewById(R.id.tv_phonebook_number);
		holder.btn_telephone = (Button) view.findViewById(R.id.btn_telephone);
		holder.ivCheck=(ImageView) view.findViewById(R.id.ivCheck);

		// isShowPhone is read when a row view is created, so a change affects only rows inflated
		// after it.
		if(!isShowPhone){
			holder.btn_telephone.setVisibility(View.GONE);
		}else{
			holder.btn_telephone.setOnClickListener(mOnCallPhoneListener);
		}
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(final PhoneBookHolder holder,final  PhoneBookInfo info, int position)
	{
		Bitmap bmp;
		bmp = info.getPhotoBitmap(mContext.getContentResolver());
		if (bmp != null)
		{
			// Scales each axis separately to the requested size. For example, a 48 by 48 photo
			// with imageWidth and imageHeight of 96 gets factor 2 on both axes; unequal factors
			// stretch the photo.
			Matrix matrix = new Matrix();
			matrix.postScale((float) imageWidth / bmp.getWidth(), (float) imageHeight / bmp
					.getHeight());
			Bitmap newbm = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
					bmp.getHeight(), matrix, true);
			Drawable drawable;
			drawable = new BitmapDrawable(mContext.getResources(), newbm);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			holder.iv_phonebook_avator.setImageDrawable(drawable);
		} else
		{
			holder.iv_phonebook_avator.setImageDrawable(defaultAvator);
		}
		
		if(isChecked){
			holder.ivCheck.setVisibility(View.VISIBLE);
			if(info.isChecked()){
				holder.ivCheck.setImageResource(R.drawable.abc_ic_selected_checked);
			}else{
				holder.ivCheck.setImageResource(R.drawable.abc_ic_selected);
			}
			// The click target is the check mark's parent layout, cast to RelativeLayout. A tap
			// flips the item's flag, its icon and its membership in checkedList, then reports the
			// new count.
			RelativeLayout parent=(RelativeLayout) holder.ivCheck.getParent();
			parent.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View view)
				{
					if(info.isChecked()){
						holder.ivCheck.setImageResource(R.drawable.abc_ic_selected);
						info.setChecked(false);
						checkedList.remove(info);
					}else{
						holder.ivCheck.setImageResource(R.drawable.abc_ic_selected_checked);
						info.setChecked(true);
						checkedList.add(info);
					}
					if(onCheckNumChanged!=null){
						onCheckNumChanged.onCheckNumChanged(checkedList.size());
					}
				}
			});
			
		}else{
			holder.ivCheck.setVisibility(View.GONE);
		}
		
		holder.tv_phonebook_name.setText(info.getContactName());
		holder.tv_phonebook_number.setText(info.getPhoneNumber());
		// OnCallPhoneListener reads this position tag back to find the row's contact.
		holder.btn_telephone.setTag(position);
	}

	@Override
	public Object[] getSections()
	{
		return mSectionLetters.toArray();
	}

	/**
	 * Out-of-range sections are clamped. With three sections, section 5 maps to the third
	 * section's start, and -1 maps to section 0, which always starts at position 0.
	 */
	@Override
	public int getPositionForSection(int section)
	{
		if (section >= mSectionIndices.size())
		{
			section = mSectionIndices.size() - 1;
		} else if (section < 0)
		{
			section = 0;
		}
		return mSectionIndices.get(section);
	}

	/**
	 * Returns the section just before the first start greater than position. With starts 0, 3, 7:
	 * position 0 gives 0, position 5 gives 1, and position 9 falls through to 2.
	 */
	@Override
	public int getSectionForPosition(int position)
	{
		for (int i = 0; i < mSectionIndices.size(); i++)
		{
			if (position < mSectionIndices.get(i))
			{
				return i - 1;
			}
		}
		return mSectionIndices.size() - 1;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent)
	{
		TextView holder;
		// Header views are reused through convertView, with the TextView kept as the tag, so
		// rebinding only resets the text.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.listview_sticky_header,null);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.list_header));
			holder = (TextView) convertView.findViewById(R.id.listview_sticky_header_textview);
			convertView.setTag(holder);
		} else
		{
			holder = (TextView) convertView.getTag();
		}

		// set header text as first char of the pinyin
		char headerChar = getItem(position).getPinYin().charAt(0);
		// Header text is the single first pinyin character, the same value getHeaderId groups by.
		String headerText = "" + headerChar;
		holder.setText(headerText);
		return convertView;
	}

	/**
	 * The char widens to its numeric code, so 'A' gives id 65, and items share a header exactly
	 * when their first pinyin characters match.
	 */
	@Override
	public long getHeaderId(int position)
	{
		// return the first character of the pinyin as ID because this is what
		// headers are based upon
		return getItem(position).getPinYin().charAt(0);
	}

	public void setOnCheckNumChangedListener(ContactsPhoneBookFragment.OnCheckNumChanged onCheckNumChanged)
	{
		this.onCheckNumChanged = onCheckNumChanged;
	}

	/**
	 * Replaces only the shown list; sourceList stays intact, so a blank filter brings back every
	 * contact.
	 */
	public void filter(String filterStr) {
		 super.setList(getPersonList(filterStr));
		 resotre();
		 
		 notifyDataSetChanged();
	}
	public List<PhoneBookInfo> getPersonList(String filterStr) {
		List<PhoneBookInfo> listPerson = new ArrayList<PhoneBookInfo>();
		// A blank filter returns sourceList itself. Otherwise a contact matches when its name or
		// pinyin contains filterStr, case-sensitively; for example, "zh" matches pinyin zhangsan.
		if (filterStr.trim().equals("")) {
			listPerson=sourceList;
		} else {
			for (PhoneBookInfo person : sourceList) {
				if (person.getContactName() != null&&person.getContactName().contains(filterStr)||
					person.getPinYin() != null&&person.getPinYin().contains(filterStr)) {
					listPerson.add(person);
				}
			}
		}
		return listPerson;
	}

	public void setIsShowPhone(boolean isShowPhone)
	{
		this.isShowPhone=isShowPhone;
	}

	/**
	 * Works on the shown list mList, so with a filter active only visible contacts change.
	 * checkedList is rebuilt to hold all of them when checking, or left empty when unchecking.
	 */
	public void setAllCheckStatus(boolean isAllChecked)
	{
		if(mList!=null){
			int size=mList.size();
			PhoneBookInfo tempInfo=null;
			checkedList.clear();
			for(int i=0;i<size;i++){
				tempInfo=mList.get(i);
				tempInfo.setChecked(isAllChecked);
				if(isAllChecked){
					checkedList.add(tempInfo);
				}
			}
			
			if(onCheckNumChanged!=null){
				onCheckNumChanged.onCheckNumChanged(checkedList.size());
			}
			notifyDataSetChanged();
		}
	}

	class PhoneBookHolder
	{
		ImageView iv_phonebook_avator;
		TextView tv_phonebook_name;
		TextView tv_phonebook_number;
		Button btn_telephone;
		ImageView ivCheck;
	}

	/**
	 * 比较两个联系人电话名字，
	 * 
	 */
	public static class PhoneBookNameComparator implements Comparator<PhoneBookInfo>
	{
		/**
		 * Two non-null names compare with String.compareTo, which orders by character code, so
		 * uppercase letters sort before lowercase ones.
		 */
		@Override
		public int compare(PhoneBookInfo lhs, PhoneBookInfo rhs)
		{
			// A null contact or name sorts before named contacts; such entries compare equal to
			// each other.
			if(lhs==null||lhs.getContactName()==null){
				return (rhs==null||rhs.getContactName()==null)?0:-1;
			}
			if(rhs==null||rhs.getContactName()==null){
				return 1;
			}
			return lhs.getContactName().compareTo(rhs.getContactName());
		}
	}

	private class OnCallPhoneListener implements View.OnClickListener
	{
		/**
		 * Blocks a second dialog while one is open. It is cleared when a number is picked, when
		 * the contact has no numbers, or when the dialog is dismissed or cancelled.
		 */
		private boolean isCalling = false;
		
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		@Override
		public void onClick(final View v)
		{
			if (isCalling)
			{
				return;
			}
			if(v.getTag()==null){
				return;
			}
			isCalling = true;
			// fillView set the tag to the row position, so parsing its string gives back the index
			// into the shown list.
			int position = Integer.valueOf(v.getTag().toString());
			PhoneBookInfo info = getItem(position);
			final ArrayList<PhoneBookInfo.PhoneNumberInfo> numbers = info.getPhoneNumbers();
			int count = numbers.size();
			if (count > 0)
			{
				final ArrayList<String> itemList = new ArrayList<String>();
				Resources res = mContext.getResources();
				for (PhoneBookInfo.PhoneNumberInfo itr : numbers)
				{
					itemList.add(String.format("%s : %s",
							itr.getTypeLable(res, "电话"), itr.getNumber()));
				}

				AlertDialog.Builder dialog = new AlertDialog.Builder(
						mContext);
				dialog.setIcon(R.drawable.button_telephone);
				dialog.setTitle(String.format("%s", info.getContactName()));
				dialog.setItems(itemList.toArray(new String[0]),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								isCalling = false;
								// which is the tapped item's index, and itemList was built in the
								// order of numbers, so the call goes to the chosen number.
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + numbers.get(which).getNumber()));
								v.getContext().startActivity(intent);
							}
						});

				// On API 17 exactly, the lock is released on dismiss; on every other version it is
				// released on cancel.
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{

						@Override
						public void onDismiss(DialogInterface dialog)
						{
							isCalling = false;
						}
					});
				} else
				{
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
					{

						@Override
						public void onCancel(DialogInterface dialog)
						{
							isCalling = false;
						}
					});
				}
				dialog.show();
			} else
			{
				// no dialog shown, so release the lock for the next click
				isCalling = false;
			}
		}
	}
}
