/*
 * Base fragment for add screens: holds a header title and a save-button label set by its creator,
 * and each subclass defines submit() as its save action.
 */
package com.cms.activity.corporate_club_versign;

import android.support.v4.app.Fragment;

public abstract class BaseWebViewAddFragment extends Fragment {

    protected String headerTitle;
    protected String saveBtnText;

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setSaveBtnText(String saveBtnText) {
        this.saveBtnText = saveBtnText;
    }

    public String getSaveBtnText() {
        return saveBtnText;
    }

    protected abstract void submit();
}
