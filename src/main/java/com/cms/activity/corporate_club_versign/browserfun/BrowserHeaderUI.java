/*
 * Extends the shared header bar with helpers that style its inherited next, last and last-last
 * buttons, plus a map of button lists keyed by URL. The Type methods turn a resource name into a
 * drawable through setButtonNextStyle(String). They then either show that drawable as the
 * background with no text, or show the name itself as text with no background. The boolean
 * overloads set visibility and drawable together.
 */
package com.cms.activity.corporate_club_versign.browserfun;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.cms.activity.R;
import com.cms.base.widget.UIHeaderBarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowserHeaderUI extends UIHeaderBarView {

    /**
     * A second addDisplayButtons call for the same URL replaces the earlier list, and a lookup of
     * an unknown URL returns null.
     */
    Map<String, List<Button>> displayButtons = new HashMap<String, List<Button>>();

    public BrowserHeaderUI(Context context) {
        super(context);
    }

    public BrowserHeaderUI(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrowserHeaderUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setButtonNextType(String type, String resname) {
        int resid = setButtonNextStyle(resname);
        // A null type throws. The type is upper-cased first, so "picture" and "font" also match;
        // any other type leaves the button unchanged.
        switch (type.toUpperCase()) {
            case "PICTURE":
                mButtonNext.setBackgroundResource(resid);
                mButtonNext.setText("");
                break;
            case "FONT":
                // FONT shows resname itself as the label, so barlist appears as the text barlist,
                // and setBackgroundResource(0) removes the background.
                mButtonNext.setText(resname);
                mButtonNext.setBackgroundResource(0);
                break;
        }
    }

    public void setButtonLastLastType(String type, String resname) {
        int resid = setButtonNextStyle(resname);
        switch (type.toUpperCase()) {
            case "PICTURE":
                mButtonLastLast.setBackgroundResource(resid);
                mButtonLastLast.setText("");
                break;
            case "FONT":
                mButtonLastLast.setText(resname);
                mButtonLastLast.setBackgroundResource(0);
                break;
        }
    }

    /**
     * Returns 0 for any name not listed, so a PICTURE request with an unknown name clears the
     * background. A null name throws, because a Java switch on a null String throws.
     */
    public int setButtonNextStyle(String resname) {
        int i = 0;
        switch (resname) {
            case "barcollection":
                i = R.drawable.barcollection;
                break;
            case "barcollected":
                i = R.drawable.barcollected;
                break;
            case "barpic":
                i = R.drawable.barpic;
                break;
            case "barlist":
                i = R.drawable.barlist;
                break;
            case "addnotify":
                i = R.drawable.add_menu_selector;
                break;
        }
        return i;
    }

    /**
     * 设置右边按钮的样式
     */
    public void setButtonLastStyle(boolean visible, int resid) {
        setButtonLastVisible(visible);
        setButtonLastDrawable(resid);
    }

    /**
     * 设置右边按钮的样式
     */
    public void setButtonLastLastStyle(boolean visible, int resid) {
        setButtonLastLastVisible(visible);
        setButtonLastLastDrawable(resid);
    }

    /**
     * 设置 第二个按钮的样式
     */
    public void setButtonNextStyle(boolean visible, int resid) {
        setButtonNextVisible(visible);
        setButtonNextDrawable(resid);
    }

    /**
     * 清理 标识
     */
    public void clearnButtonNextStyle() {
        // Hides all three buttons, not only the next one.
        mButtonNext.setVisibility(GONE);
        mButtonLast.setVisibility(GONE);
        mButtonLastLast.setVisibility(GONE);
    }

    public void addDisplayButtons(String url, List<Button> btn) {
        displayButtons.put(url, btn);
    }

    public List<Button> getDisplayButton(String url) {
        return displayButtons.get(url);
    }

    public void removeDisplayButtongs(String url) {
        displayButtons.remove(url);
    }

}
