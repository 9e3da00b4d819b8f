/*
 * Shows phone book contacts in a sticky-header list grouped by the first character of each
 * contact's pinyin, with an optional multi-select mode and a call button on each row. setList
 * keeps the unfiltered list in sourceList, hands it to the base adapter and then rebuilds the
 * section index with resotre. filter swaps in a subset from getPersonList and rebuilds the index
 * the same way. The two section lists serve the SectionIndexer methods, while getHeaderId and
 * getHeaderView read the same first character directly. Selection state is kept both in each
 * PhoneBookInfo's checked flag and in checkedList; setCheck resets both, and row clicks and
 * setAllCheckStatus update them together and report the count to the listener.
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

public class PhoneBookAdapter extends BaseAdapter<PhoneBookInfo, PhoneBookAdapter.PhoneBookHolder> implements StickyListHeadersAdapter, SectionIndexer {

    // 是否显示通话按钮
    private boolean         isShowPhone   = true;
    // 图像宽度、高度
    private final int       imageWidth;
    private final int       imageHeight;
    /**
     * One listener is shared by every row's call button; it tells rows apart by the position that
     * fillView stores in the button tag.
     */
    private final OnCallPhoneListener mOnCallPhoneListener = new OnCallPhoneListener();

    /**
     * SectionIndexer
     */
    // 存放存在的汉语拼音首字母和与之对应的列表位置
    private final List<Integer>   mSectionIndices = new ArrayList<Integer>();
    /** 存放存在的汉语拼音首字母 **/
    private final List<Character> mSectionLetters = new ArrayList<Character>();

    /**
     * Loaded once in the constructor and shown by fillView whenever a contact yields no photo
     * bitmap.
     */
    private Drawable defaultAvator = null;

    // 选择后的通讯录集合
    private ArrayList<PhoneBookInfo>      checkedList;
    // 是否需要多选
    private boolean isChecked;
    // 未过滤的通讯录数据源
    private List<PhoneBookInfo>           sourceList;
    // 多选状态改变监听事件
    private ContactsPhoneBookFragment.OnCheckNumChanged onCheckNumChanged;

    /**
     * imageWidth and imageHeight are the size that fillView scales every contact photo to.
     */
    public PhoneBookAdapter(Context context, int imageWidth, int imageHeight) {
        super(context);
        this.defaultAvator = context.getResources().getDrawable(R.drawable.sex_null);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /**
     * Square variant: the photo is scaled to size by size.
     */
    public PhoneBookAdapter(Context context, int size) {
        this(context, size, size);
    }

    /**
     * 设置是否多选，并清空已选列表
     */
    public void setCheck(boolean ischeck) {
        // A new list replaces the old one, so a list obtained earlier from getCheckedPhone stops
        // receiving changes; flags are cleared across sourceList, which also covers the items of
        // any filtered subset.
        isChecked = ischeck;
        checkedList = new ArrayList<PhoneBookInfo>();
        if (sourceList != null) {
            for (PhoneBookInfo item : sourceList) {
                item.setChecked(false);
            }
        }
        // 重置数据状态
        notifyDataSetChanged();
    }

    public void search(String text) {
    }

    /**
     * 返回选择的通讯录
     */
    public ArrayList<PhoneBookInfo> getCheckedPhone() {
        // Returns the live list itself, not a copy, and it stays null until setCheck has been
        // called once.
        return checkedList;
    }

    @Override
    public void setList(List<PhoneBookInfo> list) {
        // sourceList must be stored here because getPersonList reads it; resotre runs after
        // super.setList because it reads items through getCount and getItem.
        this.sourceList = list;
        super.setList(list);
        resotre();
    }

    /**
     * 清空索引
     */
    public void clearIndex() {
        // Both lists are cleared together so that they stay parallel by index.
        mSectionIndices.clear();
        mSectionLetters.clear();
    }

    /**
     * 重构首字母索引
     */
    public void resotre() {
        // For first pinyin characters A, A, B, D, D the index becomes positions [0, 2, 3] with
        // letters [A, B, D]; every item needs a non-empty pinyin because of charAt(0).
        clearIndex();
        if (getCount() == 0)
            return;

        // The first item always opens section 0.
        char lastFirstChar = getItem(0).getPinYin().charAt(0);
        mSectionIndices.add(0);
        mSectionLetters.add(lastFirstChar);
        for (int i = 1; i < getCount(); i++) {
            char curFirstChar = getItem(i).getPinYin().charAt(0);
            // Each item is compared only with the one before it, so a letter that comes back after
            // a different letter opens a second section.
            if (curFirstChar != lastFirstChar) {
                lastFirstChar = curFirstChar;
                mSectionIndices.add(i);
                mSectionLetters.add(lastFirstChar);
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getView(int position) {
        // Every call inflates a fresh row with no parent, and the holder is kept as the row tag.
        View v = mInflater.inflate(R.layout.contacts_listview_phonebook_item, null);
        PhoneBookHolder holder = new PhoneBookHolder();
        holder.iv_phonebook_avator = (ImageView) v.findViewById(R.id.iv_phonebook_avator);
        holder.tv_phonebook_name   = (TextView) v.findViewById(R.id.tv_phonebook_name);
        holder.tv_phonebook_number = (TextView) v.findViewById(R.id.tv_phonebook_number);
        holder.btn_telephone       = (Button) v.findViewById(R.id.btn_telephone);
        holder.ivCheck             = (ImageView) v.findViewById(R.id.ivCheck);

        // When the button is hidden, no click listener is attached to it.
        if (!isShowPhone) {
            holder.btn_telephone.setVisibility(View.GONE);
        } else {
            holder.btn_telephone.setOnClickListener(mOnCallPhoneListener);
        }
        v.setTag(holder);
        return v;
    }

    @Override
    protected void fillView(PhoneBookHolder holder, final PhoneBookInfo info, int position) {
        // With a positive photo id, the contacts provider is queried and decoded again on every
        // bind.
        Bitmap bmp = info.getPhotoBitmap( mContext.getContentResolver());
        if (bmp != null) {
            Matrix matrix = new Matrix();
            // Each axis is scaled on its own, so the aspect ratio is not kept: a 100x50 photo
            // scaled to 48x48 gets factors 0.48 and 0.96.
            matrix.postScale(imageWidth / (float)bmp.getWidth(), imageHeight / (float)bmp.getHeight());
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            Drawable drawable = new BitmapDrawable(mContext.getResources(), bmp);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            holder.iv_phonebook_avator.setImageDrawable(drawable);
        } else {
            holder.iv_phonebook_avator.setImageDrawable(defaultAvator);
        }
        // In multi-select mode the check icon reflects the item's own flag, so a reused holder
        // shows the right state.
        if (isChecked){
            holder.ivCheck.setVisibility(View.VISIBLE);
            if (info.isChecked()) {
                holder.ivCheck.setImageResource(R.drawable.abc_ic_selected_checked);
            } else {
                holder.ivCheck.setImageResource(R.drawable.abc_ic_selected);
            }
            // The click target is the check icon's parent, which the layout must provide as a
            // RelativeLayout; a new listener on each bind captures the current item and holder.
            RelativeLayout parent = (RelativeLayout) holder.ivCheck.getParent();
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag, the icon and checkedList are toggled together; remove finds the
                    // item through PhoneBookInfo.equals, which compares only contact ids.
                    if (info.isChecked()) {
                        holder.ivCheck.setImageResource(R.drawable.abc_ic_selected);
                        info.setChecked(false);
                        checkedList.remove(info);
                    } else {
                        holder.ivCheck.setImageResource(R.drawable.abc_ic_selected_checked);
                        info.setChecked(true);
                        checkedList.add(info);
                    }
                    // The new count is reported after every single toggle.
                    if (onCheckNumChanged != null) {
                        onCheckNumChanged.onCheckNumChanged(checkedList.size());
                    }
                }
            });
        }else {
            holder.ivCheck.setVisibility(View.GONE);
        }

        holder.tv_phonebook_name.setText(info.getContactName());
        holder.tv_phonebook_number.setText(info.getPhoneNumber());
        // The position saved here is what OnCallPhoneListener parses to find the clicked contact.
        holder.btn_telephone.setTag(position);
    }

    @Override
    public Object[] getSections() {
        return mSectionLetters.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Out-of-range section numbers are clamped: with 3 sections, 5 becomes 2 and -1 becomes 0.
        if (sectionIndex >= mSectionIndices.size()) {
            sectionIndex = mSectionIndices.size() - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        return mSectionIndices.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        // With starts [0, 2, 3], position 2 fails at i=0 and i=1 and stops at i=2, returning 1;
        // position 4 passes every start and gets the last section, 2.
        for (int i = 0; i < mSectionIndices.size(); i++) {
            if (position < mSectionIndices.get(i)) {
                return i - 1;
            }
        }
        return mSectionIndices.size() - 1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The header view is reused when possible; its background colour is set and its TextView
        // is stored as the tag only when the view is first created.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_sticky_header, null);
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.list_header));
            TextView holder = (TextView) convertView.findViewById(R.id.listview_sticky_header_textview);
            convertView.setTag(holder);
        }
        // The same first character as getHeaderId, so the header text matches the grouping.
        char headerChar = getItem(position).getPinYin().charAt(0);
        String text = "" + headerChar;
        ((TextView) convertView.getTag()).setText(text);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The char widens to long, so each distinct first character is its own header group.
        return getItem(position).getPinYin().charAt(0);
    }


    /**
     * 监听选中状态的改变
     */
    public void setOnCheckNumChangedListener(ContactsPhoneBookFragment.OnCheckNumChanged onCheckNumChanged) {
        this.onCheckNumChanged = onCheckNumChanged;
    }

    /**
     * 过滤数据源
     */
    public void filter(String constraint) {
        // 实际的过滤方法
        super.setList(getPersonList(constraint));
        // super.setList bypasses this class's setList, so sourceList keeps the full data while the
        // index is rebuilt for the subset.
        resotre();
        notifyDataSetChanged();
    }

    /**
     * 过滤数据源
     */
    public List<PhoneBookInfo> getPersonList(String filterStr) {
        // A blank filter returns sourceList itself; otherwise a case-sensitive substring match on
        // name or pinyin keeps the source order, so "zh" matches a pinyin such as "zhangsan".
        List<PhoneBookInfo> queryPersonList = new ArrayList<PhoneBookInfo>();
        // Only the blank test trims: a filter of " li" is matched with its leading space.
        if (filterStr.trim().equals("")) {
            queryPersonList = sourceList;
        } else {
            for (PhoneBookInfo person : sourceList) {
                // 这里根据需求，添加匹配规则
                if ((person.getContactName() != null && person.getContactName().contains(filterStr))
                        || (person.getPinYin() != null && person.getPinYin().contains(filterStr))) {
                    queryPersonList.add(person);
                }
            }
        }
        return queryPersonList;
    }

    /**
     * 显示通话按钮
     */
    public void setIsShowPhone(boolean isShowPhone) {
        // Takes effect only for rows inflated after the call.
        this.isShowPhone = isShowPhone;
    }

    /**************************************************
     ****                 全选监听                  ****
     **************************************************/
    public void setAllCheckStatus(boolean status) {
        // Works on the currently shown list, which may be a filtered subset; checkedList is
        // cleared first, so afterwards it holds exactly the shown items or none, while hidden
        // items keep their flags.
        if (mList != null) {
            final int len = mList.size();
            checkedList.clear();
            for (int i = 0; i < len; i++) {
                PhoneBookInfo tempInfo = mList.get(i);
                tempInfo.setChecked(status);
                if (status == true) {
                    checkedList.add(tempInfo);
                }
            }
            if (onCheckNumChanged != null) {
                this.onCheckNumChanged.onCheckNumChanged(checkedList.size());
            }
            // The rows are redrawn so their check icons show the new flags.
            notifyDataSetChanged();
        }
    }

    /**************************************************
     ****             电话呼叫事件监听               ****
     **************************************************/
    private class OnCallPhoneListener implements View.OnClickListener {
        /**
         * Set while a number dialog is open, so repeated taps do not stack dialogs; it must be
         * reset on every path that ends the dialog.
         */
        private boolean isCalling = false;

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void onClick(final View v) {
            if (isCalling) return;
            if (v.getTag() == null) return;
            // 标记回调中
            isCalling = true;
            // 设置位置
            final int position = Integer.valueOf(v.getTag().toString());
            // 通讯录信息
            final PhoneBookInfo info = getItem(position);

            // 提取所有电话号码
            final ArrayList<PhoneBookInfo.PhoneNumberInfo> numbers = info.getPhoneNumbers();
            // With no numbers the flag is reset right away, or every later tap would be ignored.
            if (numbers.size() <= 0) {
                isCalling = false;
                return;
            }

            // 用于弹出对话框显示
            ArrayList<String> strNumbers = new ArrayList<>();
            Resources res = mContext.getResources();
            for (PhoneBookInfo.PhoneNumberInfo num : numbers) {
                // Each entry reads as type label, colon, number; "电话" is passed as the label for
                // the custom type.
                String strtmp = String.format("%s : %s", num.getTypeLable(res, "电话"), num.getNumber());
                strNumbers.add(strtmp);
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

            dialog.setIcon(R.drawable.button_telephone);
            dialog.setTitle(String.format("%s", info.getContactName()));
            // The items follow the order of numbers, so which indexes the chosen number directly;
            // ACTION_CALL dials at once instead of opening the dialer.
            dialog.setItems(strNumbers.toArray(new String[0]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 标记回调结束
                    isCalling = false;
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                            + numbers.get(which).getNumber()));
                    v.getContext().startActivity(intent);
                }
            });

            // 兼容解决方案
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // 标记回调结束
                        isCalling = false;
                    }
                });
            } else {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // 标记回调结束
                        isCalling = false;
                    }
                });
            }

            dialog.show();
        }
    }

    /**
     * Caches the row's child views so fillView can bind them without looking them up.
     */
    class PhoneBookHolder {
        ImageView iv_phonebook_avator;
        TextView  tv_phonebook_name;
        TextView  tv_phonebook_number;
        Button    btn_telephone;
        ImageView ivCheck;
    }

    /**
     * 按名字排序
     */
    public static class PhoneBookNameComparator implements Comparator<PhoneBookInfo> {

        @Override
        public int compare(PhoneBookInfo lhs, PhoneBookInfo rhs) {
            // Null items sort first, then items with a null name, then named items by name.
            if (lhs == rhs)
                return 0;
            if (lhs == null)
                return -1;
            if (rhs == null)
                return 1;
            String lName = lhs.getContactName();
            String rName = rhs.getContactName();
            if (lName == null)
                return rName == null ? 0 : -1;
            if (rName == null)
                return 1;

            // String.compareTo orders by UTF-16 code units, not by pinyin.
            return lName.compareTo(rName);
        }
    }

}
