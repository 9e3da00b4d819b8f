/*
 * Lets Weex JavaScript open a native share dialog from a JSON string holding title, text, image,
 * url and rootId, after rewriting the page url into the form the dialog shares.
 */
package com.cms.base.weex.modules;

import android.text.TextUtils;
import android.widget.Toast;

import com.cms.activity.corporate_club_versign.WeexShareDialog;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.json.JSONObject;

public class WXShareModule extends WXModule {
    @JSMethod(uiThread = true)
    public void fireNativeGlobalEvent(String key, JSCallback callback) {

    }

    @JSMethod(uiThread = true)
    public void share(String shareData) {
        // Null or empty input is ignored without any message.
        if (!TextUtils.isEmpty(shareData)) {
            try {

                JSONObject jo = new JSONObject(shareData);
                String title = jo.getString("title");
                String desc = jo.getString("text");
                String iconUrl = jo.getString("image");
                int rootId = jo.getInt("rootId");
                String url = jo.getString("url");
                if(url != null){
                    url = url.replace("?", "&").replace("Weex/", "Weex/index.html?page=");
                }

                WeexShareDialog dialog = new WeexShareDialog(mWXSDKInstance.getContext(), title, desc, url + "&rootId=" + rootId, iconUrl);
                dialog.show();

            } catch (Exception ex) {
                Toast.makeText(mWXSDKInstance.getContext(), "参数错误！", Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }
        }
    }
}
