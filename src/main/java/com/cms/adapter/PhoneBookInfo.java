/*
 * Holds one phone book contact: id, name, photo id, selection flag and every phone number with its
 * type and primary marker. addPhoneNumber appends to the number list and records the latest
 * primary number and its type. getPhoneNumber and getType use that primary when it exists and
 * otherwise fall back to the first stored number. getPinYin derives the grouping key from the name
 * on each call, and getPhotoBitmap loads the photo from the contacts provider only when the photo
 * id is positive. Equality depends only on contact id.
 */
package com.cms.adapter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.cms.common.HanziToPinyin;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class PhoneBookInfo implements Serializable {

    private int mContactId;
    /**
     * Stays -1 until a primary number is added.
     */
    private int mType = -1;

    /**
     * 如果 mPhoneNumber 为空 mType 为空值时， 使用的是 mPhoneNumbers 的第一个号码
     * 如果 mPhoneNumber 不为空 mType 有值
     */
    private String  mContactName;
    private String  mPhoneNumber;
    private int     mPhotoId;       // 头像ID

    // 用于地头像的显示
    private String photoUri;
    // 选择
    private boolean isChecked;

    // 存放联系人所有号码
    private final ArrayList<PhoneNumberInfo> mPhoneNumbers = new ArrayList<>();

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(" ContactId : " + mContactId);
        sb.append(", ContactName : " + mContactName);
        sb.append(", PhotoId : " + mPhotoId);
        for (PhoneNumberInfo info : mPhoneNumbers) {
            sb.append(", " + info.toString());
        }

        sb.append(" }");
        return sb.toString();
    }

    // 获取拼音
    public String getPinYin() {
        // Computed on every call, not cached; the adapter calls it for each item when indexing and
        // for each header.
        return HanziToPinyin.getPinYin(mContactName);
    }

    public Bitmap getPhotoBitmap(ContentResolver resolver) {
        Bitmap bmp = null;
        // A photo id of zero or less returns null without querying; the lookup URI is built from
        // the contact id, not the photo id.
        if (this.mPhotoId > 0) {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, this.mContactId);
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
            try {
                // The stream is closed in finally even if decoding throws, and an IOException on
                // close is ignored.
                bmp = BitmapFactory.decodeStream(input);
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        return bmp;
    }

    public int getContactId() {
        return mContactId;
    }

    public void setContactId(int contactId) {
        this.mContactId = contactId;
    }

    public String getContactName() {
        return mContactName;
    }

    public void setContactName(String contactName) {
        this.mContactName = contactName;
    }

    public int getPhotoId() {
        return mPhotoId;
    }

    public void setPhotoId(int photoId) {
        this.mPhotoId = photoId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public int getType() {
        // Falls back to the first number's type only when no primary number was recorded and the
        // list is non-empty; with no numbers at all it returns -1.
        return (TextUtils.isEmpty(this.mPhoneNumber) && this.mPhoneNumbers.size() > 0) ? this.mPhoneNumbers.get(0).getType() : mType;
    }

    public String getPhoneNumber() {
        // For numbers added only with isPrimary 0, the first one added is returned.
        return (TextUtils.isEmpty(this.mPhoneNumber) && this.mPhoneNumbers.size() > 0) ? this.mPhoneNumbers.get(0).getNumber() : mPhoneNumber;
    }

    public ArrayList<PhoneNumberInfo> getPhoneNumbers() {
        // Returns the live list, so callers see later additions.
        return mPhoneNumbers;
    }

    public void addPhoneNumber(String number, int type, int isPrimary) {
        PhoneNumberInfo numInfo = new PhoneNumberInfo();
        numInfo.setIsPrimary(isPrimary);
        numInfo.setNumber(number);
        numInfo.setType(type);
        this.mPhoneNumbers.add(numInfo);

        // 记录主要号码
        if (isPrimary == 1) {
            this.mType = type;
            this.mPhoneNumber = number;
        }
    }

    public Uri getPhotoUri() {
        // Kept as a String, and each call parses a new Uri.
        return photoUri == null ? null : Uri.parse(photoUri);
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri == null ? null : photoUri.toString();
    }

    @Override
    public boolean equals(Object o) {
        PhoneBookInfo info = (PhoneBookInfo) o;
        // Two entries are equal when their contact ids match, whatever their names or numbers.
        return this.mContactId == info.mContactId;
    }

    /**
     * 联系人单个号码
     *
     */
    public class PhoneNumberInfo implements Serializable {

        private int    mIsPrimary;      // 1 表示主要号码
        private int    mType;           // 号码类型
        private String mNumber;// 号码字符串

        @Override
        public String toString() {
            return String.format("{ %s, %s, %s }", mNumber, mType, mIsPrimary);
        }

        public int getIsPrimary() {
            return mIsPrimary;
        }

        public void setIsPrimary(int isPrimary) {
            this.mIsPrimary = isPrimary;
        }

        public int getType() {
            return mType;
        }

        public void setType(int type) {
            this.mType = type;
        }

        /**
         * Resolves the platform label for mType, with customLabel used for the custom type.
         */
        public CharSequence getTypeLable(Resources res, CharSequence customLabel) {
            return ContactsContract.CommonDataKinds.Phone.getTypeLabel(res, this.mType, customLabel);
        }

        public String getNumber() {
            return mNumber;
        }

        public void setNumber(String number) {
            this.mNumber = number;
        }
    }
}
