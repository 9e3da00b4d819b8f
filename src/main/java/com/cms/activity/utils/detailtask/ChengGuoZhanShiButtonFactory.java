/*
 * Shows delete, edit title and edit content, in that order, only when the harvest's publisher id
 * equals the user id from XmppManager; otherwise the map is empty. Keys 3, 1 and 2 match the cases
 * ChengGuoZhanShiButtonClick switches on.
 */
package com.cms.activity.utils.detailtask;

import android.content.Context;

import com.cms.activity.chengguozhanshi.ChengGuoListBean;
import com.cms.xmpp.XmppManager;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ChengGuoZhanShiButtonFactory extends ButtonFactory {

    private int mUserId;

    private ChengGuoListBean requestInfo ;
    public ChengGuoZhanShiButtonFactory(Context context, ChengGuoListBean requestInfo, int mUserId) {
        super(context);
        this.requestInfo = requestInfo;
        this.mUserId = mUserId;
    }

    @Override
    protected HashMap<Integer, ButtonItem> createButtons() {
        HashMap<Integer, ButtonItem> buttonItems = new LinkedHashMap<Integer, ButtonItem>();
        // The check uses the XmppManager user id rather than the mUserId given to the constructor.
        int iUserid=XmppManager.getInstance().getUserId();
        // 只有成果的发布者才能删除和修改
        if(requestInfo.getHarvestInfo().getUserId()==iUserid){
            buttonItems.put(3, new ButtonItem(3, "删除"));
            buttonItems.put(1, new ButtonItem(1, "修改标题"));
            buttonItems.put(2, new ButtonItem(2, "修改内容"));

        }
        return buttonItems;
    }

}
