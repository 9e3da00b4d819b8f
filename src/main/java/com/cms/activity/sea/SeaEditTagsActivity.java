/*
 * Creates a new friend tag or edits an existing one. onCreate reads the title, tag, friends and
 * seaFriendTagInfo extras, and initView passes them to a SeaEditTagsFragment that holds the tag
 * name and member list. On the next button, submitFriendsTagsData requires a tag name, shows a
 * progress dialog and sends SubmitEditTagsTask in edit mode when seaFriendTagInfo was supplied,
 * otherwise in create mode. On success it broadcasts a refresh message under the tags-list action
 * through MsgSender and finishes once that send has run.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaEditTagsFragment;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitEditTagsTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.packet.model.SeaFriendTagInfo;

import java.util.ArrayList;

public class SeaEditTagsActivity extends BaseFragmentActivity  {
    private FragmentManager fm;
    private String title;
    private String tag;
    /**
     * Intent extra key and the two values a caller can pass for it.
     */
    public static final String TAG_TAG = "tag";
    public static final String TAG_EDIT_TAG = "editTag";
    public static final String TAG_ADD_TAG = "addTag";
    
    
    public ArrayList<SeaFirendInfoImpl> friends;
    private SeaEditTagsFragment seaEditTagsFragment;
    private UIHeaderBarView mHeader;
    private SeaFriendTagInfo seaFriendTagInfo;
    private SubmitEditTagsTask submitEditTagsTask;
    private CProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_edit_tags);
        fm = getSupportFragmentManager();
        Intent i = getIntent();
        title = i.getStringExtra("title");
        tag = i.getStringExtra("tag");
        // Unchecked raw cast; friends is null when the caller sent no "friends" extra, and that
        // null is passed on to the fragment.
        friends = (ArrayList)i.getSerializableExtra("friends");
        // A non-null value here marks the screen as editing that tag and decides the mode used in
        // submitFriendsTagsData.
        seaFriendTagInfo = (SeaFriendTagInfo) i.getSerializableExtra("seaFriendTagInfo");
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle(title);
        Bundle b = new Bundle();
        b.putString("tag", tag);
        b.putSerializable("friends", friends);
        b.putSerializable("seaFriendTagInfo", seaFriendTagInfo);
        seaEditTagsFragment = new SeaEditTagsFragment();
        seaEditTagsFragment.setArguments(b);
        FragmentTransaction trans  = fm.beginTransaction();
        trans.add(R.id.frg_container,seaEditTagsFragment);
        trans.commit();

    }
    
    private void initEvent() {

        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                finish();
            }

            @Override
            public void onButtonNextClick(View view) {
                submitFriendsTagsData();
            }

            @Override
            public void onButtonLastClick(View view) {
            }
        });
    }

    private void submitFriendsTagsData() {
        // The tag name is read from the fragment at submit time, not from the intent, so the
        // user's edits are what gets sent.
        String tagname = seaEditTagsFragment.getTagName();
        if(Util.isNullOrEmpty(tagname)){
            Toast.makeText(this, "请填写标签名称！", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog = new CProgressDialog(this);
        dialog.setMsg("正在保存...");
        dialog.show();
        submitEditTagsTask  = new SubmitEditTagsTask(this, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                // A null result shows nothing and leaves the activity open.
                if(result!=null){
                    Toast.makeText(SeaEditTagsActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                    // An otherwise empty friend info flagged isRefresh is the message payload that
                    // tells listeners to reload the tags list.
                    SeaFirendInfoImpl info = new SeaFirendInfoImpl();
                    info.isRefresh = true;
                    MsgSender<SeaFirendInfoImpl> sender = new MsgSender<SeaFirendInfoImpl>(SeaEditTagsActivity.this, info);
                    // finish is deferred to the onSend callback so the activity stays alive until
                    // MsgSender has sent the refresh message.
                    sender.postDelaySend(new MsgSender.OnSendListener() {
                        @Override
                        public void onSend() {
                            finish();
                        }
                    }, "com.cms.sea.ACTION_REFRESH_TAGS_LIST");

                }
            }
            @Override
            public void onFail(int errorCode, String errorMsg) {
                Toast.makeText(SeaEditTagsActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                // Shows the failure toast first, then keeps the base class's failure handling.
                super.onFail(errorCode, errorMsg);
            }
            @Override
            public void onFinish(){
                if(dialog!=null)
                    dialog.dismiss();
            }
        });

        // 3: update an existing tag, 1: create a new tag
        if(seaFriendTagInfo!=null){
            submitEditTagsTask.setIssettag(3);
            // Only edit mode sends a tag id, taken from the tag passed in through the intent.
            submitEditTagsTask.setTagid(seaFriendTagInfo.seatagid);
        }else{
            submitEditTagsTask.setIssettag(1);
        }
        submitEditTagsTask.setTagName(tagname);
        // Members come from the fragment's current selection when the request is built.
        submitEditTagsTask.setUserInfos(seaEditTagsFragment.getTagUsers());
        submitEditTagsTask.request();
    }


}
