/*
 * Turns one page of device phone-book contacts into SeaFirendInfoImpl rows for display. It reads
 * the current user from the local database, adds one placeholder row when the page is 1, and then
 * converts each contact on the requested page. A contact whose number equals the current user's
 * name is left out. For example, page 1 with 10 contacts, one of them the user's own number, gives
 * 1 + 9 = 10 rows; page 2 with the same contacts would give 9.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.activity.sea.common.PhoneBook;
import com.cms.adapter.PhoneBookInfo;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.db.model.UserInfoImpl;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class LoadPhoneBookTask extends BaseSeaAsyncTask<List<SeaFirendInfoImpl>> {

    private PhoneBook phoneBook;
    /**
     * Passed straight to PhoneBook.get and compared with 1 to decide on the placeholder row, so it
     * defaults to 0 when setPage is not called.
     */
    private int page;

    public LoadPhoneBookTask(Context context, OnRequestEvent<List<SeaFirendInfoImpl>> onRequestListener) {
        super(onRequestListener);
        this.phoneBook = new PhoneBook(context);
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Page size asked of PhoneBook.get; a page can come back with fewer rows after the user's own
     * number is dropped.
     */
    public static final int pageSize = 10;

    @Override
    public List<SeaFirendInfoImpl> doInBackground(Void... params) {
        List<SeaFirendInfoImpl> allList = new ArrayList<SeaFirendInfoImpl>();
        IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
        UserInfoImpl mUserInfoImpl = userProvider.getUserById(iUserId);
        if (page == 1) {
            SeaFirendInfoImpl i1 = new SeaFirendInfoImpl();
            // viewType 1 sets this row apart from the contact rows below (viewType 0); it has no
            // other fields set.
            i1.viewType = 1;
            allList.add(i1);
        }
        List<PhoneBookInfo> infos = phoneBook.get(page, pageSize);
        // A null page from PhoneBook.get leaves only the placeholder row, or an empty list after
        // page 1.
        if (infos != null) {
            for (PhoneBookInfo b : infos) {
                // skip the current user's own number
                if (mUserInfoImpl.getUserName() != null && mUserInfoImpl.getUserName().equals(b.getPhoneNumber())) {
                } else {
                    SeaFirendInfoImpl info = new SeaFirendInfoImpl();
                    info.setFriendusername(b.getContactName());
                    info.phoneNum = b.getPhoneNumber();
                    info.viewType = 0;
                    allList.add(info);
                }

            }
        }
        return allList;
    }

}
