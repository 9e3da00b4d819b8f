/*
 * Lets the user create or edit a friend tag through a name field and a grid of tagged friends,
 * with an add button and a delete-mode toggle kept after the members. The adapter holds the
 * members followed by those two button entries. memberList holds only the members, in the same
 * order, so a member's grid position is also its memberList index. Members come from the "friends"
 * argument, from the selection screen under request code 100, or from LoadTagFriendsTask in edit
 * mode, and are removed in delete mode or by a refresh broadcast. The host reads the result
 * through getTagName and getTagUsers, and edit mode can also delete the whole tag through
 * SubmitEditTagsTask.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.SeaFriendDetailActivity;
import com.cms.activity.sea.SeaSelectFriendsActivity;
import com.cms.activity.sea.adapter.SeaTagFriendsAdapter;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.LoadTagFriendsTask;
import com.cms.activity.sea.request.SubmitEditTagsTask;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.NoScrollGridView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.packet.model.SeaFriendTagInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建标签 编辑标签
 */
public class SeaEditTagsFragment extends SeaBaseFragment {
    /**
     * Host activity captured in onAttach; it serves the adapter, dialogs, intents and toasts, and
     * is cast to Activity to reach its window and to finish it.
     */
    private Context context;
    /**
     * Tag being edited, taken from the arguments; its seatagname, seatagid and userscount feed the
     * name field, the member load, the delete request and the in-use check.
     */
    private SeaFriendTagInfo seaFriendTagInfo;
    /**
     * 选择添加的人员
     */
    public ArrayList<SeaFirendInfoImpl> friends;
    /**
     * 添加或者编辑标签
     */
    private String tag;
    /**
     * The two button pseudo-entries built in onCreate; the same objects are taken off and
     * re-appended so they stay after the members, and getTagUsers strips them with removeAll.
     */
    private List<SeaFirendInfoImpl> operBtns = new ArrayList<SeaFirendInfoImpl>();
    /**
     * Members only, in adapter order; it is sent to the selection screen as "memberList" and
     * edited in step with the adapter whenever a member cell is removed.
     */
    private List<SeaFirendInfoImpl> memberList = new ArrayList<SeaFirendInfoImpl>();
    private LoadTagFriendsTask loadTagFriendsTask;
    private EditText tag_name_et;
    private Button deleteBtn;
    private SubmitEditTagsTask submitEditTagsTask;
    /**
     * Progress dialog shared by the load and delete requests; each request replaces it, and that
     * request's onFinish dismisses whichever dialog is current.
     */
    private CProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments carry "tag"; "seaFriendTagInfo" is read in edit mode, and "friends" may be
        // absent, leaving only the buttons.
        Bundle b = getArguments();
        seaFriendTagInfo = (SeaFriendTagInfo) b.getSerializable("seaFriendTagInfo");
        friends = (ArrayList<SeaFirendInfoImpl>) b.getSerializable("friends");
        tag = b.getString("tag");
        // 添加操作按钮数据
        SeaFirendInfoImpl addPersonInfo = new SeaFirendInfoImpl();
        // Negative friend ids keep the button entries apart from real friends; clicks treat
        // viewType 1 as a button and pick the action by iconResId.
        addPersonInfo.setFriendid(-1);
        addPersonInfo.setAvatar("/temp/");
        addPersonInfo.viewType = 1;
        addPersonInfo.iconResId = R.drawable.jy_drltsz_btn_addperson;

        operBtns.add(addPersonInfo);
        // 删除操作按钮
        SeaFirendInfoImpl deletePersonInfo = new SeaFirendInfoImpl();
        deletePersonInfo.setFriendid(-2);
        deletePersonInfo.setAvatar("/temp/");
        deletePersonInfo.viewType = 1;
        deletePersonInfo.iconResId = R.drawable.icon_btn_deleteperson;
        operBtns.add(deletePersonInfo);

    }

    private NoScrollGridView friends_gv;
    private SeaTagFriendsAdapter seaTagFriendsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sea_edit_tags, null);
        tag_name_et = (EditText) view.findViewById(R.id.tag_name_et);
        friends_gv = (NoScrollGridView) view.findViewById(R.id.friends_gv);
        deleteBtn = (Button) view.findViewById(R.id.delete_btn);
        deleteBtn.setVisibility(View.GONE);
        // context is already set here because onAttach runs before onCreateView.
        seaTagFriendsAdapter = new SeaTagFriendsAdapter(this.context);
        // Initial members go into both memberList and the adapter, and the buttons are appended
        // after them, so indices 0 to n-1 match between the two lists.
        if (friends != null) {
            try {
                memberList.clear();
                memberList.addAll(friends);
            } catch (Exception e) {
                e.printStackTrace();
            }
            seaTagFriendsAdapter.addAll(friends);
        }
        seaTagFriendsAdapter.addAll(operBtns);
        friends_gv.setAdapter(seaTagFriendsAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 好友标签修改后，若已不含当前标签则从列表中移除
        new MsgReceiver(getActivity(), new MsgReceiver.OnMsgReceivedListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Handles a friend whose tags were edited elsewhere, using the itemPosition
                // recorded on the member click below. Only extras flagged isEditTag 1 are checked:
                // each comma-separated entry of the friend's tag string is compared with the tag
                // field, and if none equals it the friend is removed at that position from both
                // the adapter and memberList. For tags "a,b" and a tag value "c", f stays false
                // and the cell is dropped.
                SeaFirendInfoImpl seaFirendInfo = (SeaFirendInfoImpl) intent.getSerializableExtra("extraData");
                if (seaFirendInfo != null && seaFirendInfo.isEditTag == 1) {
                    boolean f = false;
                    String tagString = seaFirendInfo.getTagsString();
                    if (tagString != null) {
                        String[] ts = tagString.split(",");
                        if (ts != null && ts.length > 0) {
                            for (int i = 0; i < ts.length; i++) {
                                String t = ts[i];
                                if (t != null && t.equals(tag)) {
                                    f = true;
                                }
                            }
                        }
                    }
                    if (!f) {
                        seaTagFriendsAdapter.remove(seaFirendInfo.itemPosition);
                        try {
                            memberList.remove(seaFirendInfo.itemPosition);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        seaTagFriendsAdapter.notifyDataSetChanged();
                    }
                }
            }
        }).regist("com.cms.sea.ACTION_REFRESH_EDIT_TAG_USERS");
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag whose userscount is above zero is not deleted, and only a tip is shown;
                // otherwise a confirmation dialog runs the delete request on submit.
                if (seaFriendTagInfo != null && seaFriendTagInfo.userscount > 0) {
                    // 该标签正在使用
                    DialogUtils.showTips(((Activity) context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "该标签正在使用");
                } else {
                    // 删除该标签
                    DialogTitleWithContent.getInstance("提示信息", "删除该标签?", new DialogTitleWithContent.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            submitDeleteFriendsTagsData();
                        }
                    }).show(getChildFragmentManager(), "SeaFriendDetailActivity");
                }
            }
        });
        friends_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SeaFirendInfoImpl seaFirendInfoImpl = seaTagFriendsAdapter.getItem(position);
                // viewType 1 marks the add and delete-toggle entries; any other cell is a member.
                if (seaFirendInfoImpl.viewType == 1) {
                    if (seaFirendInfoImpl.iconResId == R.drawable.icon_btn_deleteperson) {
                        // 删除人员
                        seaTagFriendsAdapter.setShowDelIv(seaTagFriendsAdapter.isShowDelIv() == 1 ? 0 : 1);
                    } else if (seaFirendInfoImpl.iconResId == R.drawable.jy_drltsz_btn_addperson) {
                        // The add button opens the selection screen with the current members; its
                        // answer comes back in onActivityResult under request code 100.
                        Intent i = new Intent(context, SeaSelectFriendsActivity.class);
                        i.putExtra("title", "选择联系人");
                        i.putExtra("seltag", "editTag");
                        Bundle memberBundle = new Bundle();
                        try {
                            memberBundle.putSerializable("memberList", (ArrayList<SeaFirendInfoImpl>) memberList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        i.putExtras(memberBundle);
                        // 添加成员
                        startActivityForResult(i, 100);
                    }
                } else {
                    // In delete mode a tap removes that member; the buttons sit after all members,
                    // so position is also the member's index in memberList.
                    if (seaTagFriendsAdapter.isShowDelIv() == 1) {
                        // 删除
                        seaTagFriendsAdapter.remove(position);
                        try {
                            memberList.remove(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 标记为好友并记录位置后跳转到人员信息
                        seaFirendInfoImpl.isyYourFriendUser = 1;
                        // The recorded itemPosition lets the refresh broadcast remove this exact
                        // cell later if its tags no longer match.
                        seaFirendInfoImpl.itemPosition = position;
                        Intent intent = new Intent();
                        intent.setClass(context, SeaFriendDetailActivity.class);
                        intent.putExtra("seaFirendInfoImpl", seaFirendInfoImpl);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                    }
                }
                // Redraws after every tap, which also shows or hides the delete markers after the
                // toggle flips showDelIv between 0 and 1.
                seaTagFriendsAdapter.notifyDataSetChanged();
            }
        });

        // Edit mode fills in the existing name, shows the delete button and loads the tag's
        // members; any other tag value leaves an empty creation form.
        if (tag.equals("editTag")) {
            tag_name_et.setText(seaFriendTagInfo.seatagname);
            deleteBtn.setVisibility(View.VISIBLE);
            loadEditFriendData();
        }
    }


    /**
     * 获取添加的标签名称
     */
    public String getTagName() {
        return tag_name_et.getText().toString();
    }

    /**
     * 获取选择的好友
     */
    public List<SeaFirendInfoImpl> getTagUsers() {
        // Works on a copy so that removing the button entries does not change the grid; the result
        // is the members in display order.
        List<SeaFirendInfoImpl> all = new ArrayList<SeaFirendInfoImpl>();
        List<SeaFirendInfoImpl> infos = seaTagFriendsAdapter.getList();
        all.addAll(infos);
        all.removeAll(operBtns);
        return all;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Selected friends go after the existing members, with the buttons taken off first and
        // appended again so they stay last. memberList is then rebuilt from the adapter, which
        // happens even when no friends came back.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            friends = (ArrayList<SeaFirendInfoImpl>) data.getSerializableExtra("friends");
            if (friends != null && friends.size() > 0) {
                seaTagFriendsAdapter.removeAll(operBtns);
                seaTagFriendsAdapter.addAll(friends);
                seaTagFriendsAdapter.addAll(operBtns);
            }
            try {
                memberList.clear();
                memberList.addAll(getTagUsers());
            } catch (Exception e) {
                e.printStackTrace();
            }
            seaTagFriendsAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取操作按钮
     */
    private List<SeaFirendInfoImpl> getEditBtns() {
        return operBtns;
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super so the fragment can use it from onCreate on.
        context = activity;
        super.onAttach(activity);

    }

    /**
     * 加载编辑好友标签的好友
     */
    private void loadEditFriendData() {
        dialog = new CProgressDialog(context);
        dialog.setMsg("正在加载数据...");
        dialog.show();
        // On success a non-null result replaces both memberList and the adapter contents, and the
        // buttons are appended again after setList; a null result keeps the current grid. The
        // dialog is closed in onFinish.
        loadTagFriendsTask = new LoadTagFriendsTask(context, new BaseSeaAsyncTask.OnRequestEvent<List<SeaFirendInfoImpl>>() {
            @Override
            public void onSuccess(List<SeaFirendInfoImpl> result) {
                if (result != null) {
                    try {
                        memberList.clear();
                        memberList.addAll(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    seaTagFriendsAdapter.setList(result);
                    seaTagFriendsAdapter.addAll(getEditBtns());
                }
                seaTagFriendsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // The tag id has to be set before request starts the load.
        loadTagFriendsTask.setTagId(seaFriendTagInfo.seatagid);
        loadTagFriendsTask.request();
    }

    /**
     * 提交要删除的标签信息
     */
    private void submitDeleteFriendsTagsData() {
        dialog = new CProgressDialog(context);
        dialog.setMsg("正在删除...");
        dialog.show();
        // On a non-null result a success toast is shown and a refresh marker with isRefresh true
        // is broadcast on ACTION_REFRESH_TAGS_LIST. The host activity finishes only once
        // postDelaySend reports the send.
        submitEditTagsTask = new SubmitEditTagsTask(context, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result != null) {
                    Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                    SeaFirendInfoImpl seaFirendInfo = new SeaFirendInfoImpl();
                    seaFirendInfo.isRefresh = true;
                    MsgSender<SeaFirendInfoImpl> msgSender = new MsgSender<SeaFirendInfoImpl>(context, seaFirendInfo);
                    msgSender.postDelaySend(new MsgSender.OnSendListener() {
                        @Override
                        public void onSend() {
                            ((Activity) context).finish();
                        }
                    }, "com.cms.sea.ACTION_REFRESH_TAGS_LIST");
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // Shows a failure toast, then leaves the rest of the error handling to the base
                // listener.
                Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                super.onFail(errorCode, errorMsg);
            }

            @Override
            public void onFinish() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // 删除
        submitEditTagsTask.setIssettag(4);
        // 标签id
        submitEditTagsTask.setTagid(seaFriendTagInfo.seatagid);
        // Issettag 4 and the tag id are both set before the request is sent.
        submitEditTagsTask.request();
    }
}
