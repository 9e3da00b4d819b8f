/*
 * Edits a list of people to invite into an organization, then returns the list to the calling
 * screen. The list comes from the "intent_members" extra, and each member is edited through an
 * InviteMemberAdapter whose last entry is an add-button item. Contacts come back from a picker
 * under request code 100, and duties from DutysActivity under request code 101. The header's right
 * button switches the list between normal mode and a checkable delete mode, and resumeView
 * restores normal mode. On submit, checkAllData validates every member before the list is sent
 * back with result code 17.
 */
package com.cms.activity.activity_invite;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.DutysActivity;
import com.cms.activity.R;
import com.cms.activity.utils.registtask.LoadRostertask;
import com.cms.adapter.InviteMemberAdapter;
import com.cms.adapter.PhoneBookInfo;
import com.cms.adapter.bean.AdapterInviteMember;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.db.DBHelper;
import com.cms.db.IRoleProvider;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.provider.RoleProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RosterPacket;
import com.cms.xmpp.packet.model.OrgInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InviteMemberActivity extends BaseFragmentActivity implements InviteMemberAdapter.OnSelectRoleListener,
        LoadRostertask.OnLoadRosterListener {
    private UIHeaderBarView header;
    private Button submit_btn;
    private ListView list_plv;
    private LinearLayout submit_ll;
    /**
     * Read from the "usefor" extra with a default of 0; a value of 1 or 3 makes picked contacts
     * type 0 with realNameInvite 0, and any other value makes them type 1.
     */
    private int usefor;
    private LoadRostertask loadRostertask;
    private InviteMemberAdapter inviteMemberAdapter;
    private ArrayList<DialogUtils.Menu> menus;
    /**
     * Return values of checkUserName; checkAllData stores a non-null result in each member's
     * userType.
     */
    public static final int ACCOUNT_TYPE_NULL = 0;
    public static final int ACCOUNT_TYPE_EMAIL = 1;
    public static final int ACCOUNT_TYPE_PHONENUMBER = 2;
    /**
     * Return codes of checkAllData, each mapped to its own reaction in the submit handler.
     */
    private final int CHECKDATA_SUCCESS = 0;
    private final int CHECKDATA_ERROR = 1;
    private final int CHECKDATA_ERROR2 = 2;
    private final int CHECKDATA_ERROR3 = 3;
    private final int CHECKDATA_ERROR4 = 4;
    private OrgInfo orgInfo;
    private String rootId;
    private ArrayList<AdapterInviteMember> members;
    /**
     * Cached once in initView so that setHeadLastBtnVisible can show or hide the delete button
     * without asking the header again.
     */
    private Button headLastBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitemember);
        usefor = getIntent().getIntExtra("usefor", 0);
        orgInfo = (OrgInfo) getIntent().getSerializableExtra("orginfo");
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the duty menu is rebuilt from the role provider each time the
        // screen returns to the foreground, including after DutysActivity closes.
        initData();
        super.onResume();
    }

    private void initView() {
        header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        headLastBtn = header.getButtonLast();
        submit_btn = (Button) findViewById(R.id.submit_btn);
        list_plv = (ListView) findViewById(R.id.list_plv);
        submit_ll = (LinearLayout) findViewById(R.id.submit_ll);
        inviteMemberAdapter = new InviteMemberAdapter(this, this);
        // These are the members the caller passed in, which may be null on a first visit; the
        // add-button entry is appended after them so it always sits last.
        members = (ArrayList<AdapterInviteMember>) getIntent().getSerializableExtra("intent_members");
        if (members != null) {
            int size = members.size();
            for (int i = 0; i < size; i++) {
                inviteMemberAdapter.add(members.get(i));
            }
        }
        AdapterInviteMember addButton = getAddButton();
        inviteMemberAdapter.add(addButton);
        inviteMemberAdapter.setUsefor(usefor);
        setHeadLastBtnVisible();
        list_plv.setAdapter(inviteMemberAdapter);
        list_plv.setEmptyView(findViewById(R.id.tvEmpty));
    }

    private void initEvent() {
        header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A "取消" label means delete mode is active, so this press leaves delete mode
                // instead of leaving the screen.
                if (header.getButtonPrev().getText().equals("取消")) {
                    resumeView();
                } else {
                    ArrayList<AdapterInviteMember> members = (ArrayList<AdapterInviteMember>) inviteMemberAdapter.getData();
                    // The adapter's data includes the add-button entry, so the dialog's non-empty
                    // test counts that entry as well as real members.
                    if (members != null && members.size() != 0) {
                        DialogTitleWithContent.getInstance("提示", "邀请信息尚未保存，确定要退出吗?", new DialogTitleWithContent.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                InviteMemberActivity.this.finish();
                                InviteMemberActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                            }
                        }).show(getSupportFragmentManager(), "showAlerDialogWhenUploadFile");
                    } else {
                        InviteMemberActivity.this.finish();
                        InviteMemberActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                    }
                }
            }
        });
        header.getButtonLast().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button serves as both "删除" and "确定". The first press enters delete mode
                // by making rows checkable, hiding the add entry and the submit bar, and
                // relabelling both header buttons. The second press restores the view and then
                // removes the checked members.
                if (header.getButtonLast().getText().equals("删除")) { //删除逻辑
                    header.getButtonLast().setText("确定");
                    header.getButtonPrev().setText("取消");
                    header.getButtonPrev().setBackgroundColor(InviteMemberActivity.this.getResources().getColor(R.color.transparent));
                    inviteMemberAdapter.setIsCheckable(true);
                    inviteMemberAdapter.setLastItemVisible(false);
                    submit_ll.setVisibility(View.GONE);
                    header.setTitle("删除成员");
                } else if (header.getButtonLast().getText().equals("确定")) {
                    resumeView();
                    onDeleteConfirmPress();
                }
            }
        });
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the first failing member decides the outcome, because checkAllData returns
                // as soon as one check fails.
                int checkData = checkAllData();
                if (checkData == CHECKDATA_SUCCESS) {
                    if (inviteMemberAdapter != null) {
                        ArrayList<AdapterInviteMember> members = (ArrayList<AdapterInviteMember>) inviteMemberAdapter.getData();
                        Intent intent = new Intent();
                        intent.putExtra("intent_members", members);
                        // The caller gets the edited list back under the same "intent_members" key
                        // it used for input, so it can reopen this screen with the saved state.
                        setResult(17, intent);
                        finish();
                    } else {
                        finish();
                    }
                } else if (checkData == CHECKDATA_ERROR) {
                    // Here an empty name or an unrecognized login name is shown by marking rows in
                    // the adapter, not by a toast.
                    inviteMemberAdapter.setShowError(true);
                } else if (checkData == CHECKDATA_ERROR2) {
                    Toast.makeText(InviteMemberActivity.this, "请选择职务", Toast.LENGTH_SHORT).show();
                } else if (checkData == CHECKDATA_ERROR3) {
                    Toast.makeText(InviteMemberActivity.this, "您不可以重复添加自己", Toast.LENGTH_SHORT).show();
                } else if (checkData == CHECKDATA_ERROR4) {
                    Toast.makeText(InviteMemberActivity.this, "姓名长度不能超过15", Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Builds the marker item of type 2 that the adapter shows as the add-member entry; it has no
     * login name, user name or role.
     */
    private AdapterInviteMember getAddButton() {
        AdapterInviteMember button = new AdapterInviteMember();
        button.type = 2;
        return button;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Each picked contact becomes a new member with the phone number as its login name and
            // the contact name as its user name; the role is left for the user to pick.
            if (requestCode == 100) { //联系人返回结果
                ArrayList<PhoneBookInfo> phones = (ArrayList<PhoneBookInfo>) data.getSerializableExtra("selectResult");
                if (phones != null && phones.size() > 0) {
                    List<AdapterInviteMember> newMembers = new ArrayList<AdapterInviteMember>();
                    for (int i = 0; i < phones.size(); i++) {
                        PhoneBookInfo phoneInfo = phones.get(i);
                        AdapterInviteMember newMember = new AdapterInviteMember();
                        if (usefor == 1 || usefor == 3) {
                            newMember.type = 0;
                            newMember.loginName = phoneInfo.getPhoneNumber();
                            newMember.userName = phoneInfo.getContactName();
                            newMember.realNameInvite = 0;
                            newMembers.add(newMember);
                        } else {
                            newMember.type = 1;
                            newMember.loginName = phoneInfo.getPhoneNumber();
                            newMember.userName = phoneInfo.getContactName();
                            newMembers.add(newMember);
                        }
                    }
                    // After the new members, another add-button entry is appended, and the submit
                    // bar and delete button are refreshed to match the larger list.
                    inviteMemberAdapter.addAll(newMembers);
                    AdapterInviteMember addButton = getAddButton();
                    inviteMemberAdapter.add(addButton);
                    inviteMemberAdapter.notifyDataSetChanged();
                    submit_ll.setVisibility(View.VISIBLE);

                    setHeadLastBtnVisible();
                }
            } else if (requestCode == 101) {//职务返回结果
                // The position comes back from onSelectRole through DutysActivity; -1 means the
                // extra was missing, and the result is then ignored.
                int itemPosition = data.getIntExtra("itemPosition", -1);
                if (itemPosition != -1) {
                    RoleInfoImpl roleInfo = (RoleInfoImpl) data.getSerializableExtra("roleInfoImpl");
                    AdapterInviteMember member = (AdapterInviteMember) inviteMemberAdapter.getItem(itemPosition);
                    // getChildAt takes an index among the visible rows, so the list position is
                    // offset by the first visible row. For example, position 12 with row 10 at the
                    // top gives child 2. When the row is scrolled off screen the view is null, and
                    // only the model is updated below.
                    View view = list_plv.getChildAt(itemPosition - list_plv.getFirstVisiblePosition());
                    if (view != null) {
                        TextView tv = (TextView) view.findViewById(R.id.tvDuty);
                        tv.setText(roleInfo.getRoleName());
                    }

                    // A member that carries existing data also has the role written into its first
                    // sector, and it is flagged with isChangeDuty; a new member only records
                    // roleName and roleId.
                    if (member.data != null) {
                        member.data.getSectors().get(0).setRoleId(roleInfo.getRoleId());
                        member.data.getSectors().get(0).setRoleName(roleInfo.getRoleName());
                        member.isChangeDuty = true;
                        member.roleName = roleInfo.getRoleName();
                        member.roleId = roleInfo.getRoleId();
                    } else {
                        member.roleName = roleInfo.getRoleName();
                        member.roleId = roleInfo.getRoleId();
                    }
                    submit_ll.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private int checkAllData() {
        // The CHECKDATA_ERROR code covers both an empty user name and a login name that is neither
        // an email address nor a phone number. A null data list passes as success.
        int errorState = CHECKDATA_ERROR;
        ArrayList<AdapterInviteMember> members = (ArrayList<AdapterInviteMember>) inviteMemberAdapter.getData();
        if (members != null) {
            int size = members.size();
            for (int i = 0; i < size; i++) {
                AdapterInviteMember temp = members.get(i);
                if (TextUtils.isEmpty(temp.userName)) {
                    return errorState;
                }
                int userType = checkUserName(temp.loginName);
                if (userType == ACCOUNT_TYPE_NULL) {
                    return errorState;
                } else if (temp.loginName.equals(XmppManager.getInstance().getUsername())) {
                    return CHECKDATA_ERROR3;
                } else if (temp.userName.length() > 15) {
                    return CHECKDATA_ERROR4;
                }
                // The account type is saved on the member before the role check, so a member that
                // then fails the role check keeps its userType.
                temp.userType = userType;
                // A roleId of -1 means no duty has been picked for this member yet.
                if (temp.roleId == -1) {
                    return CHECKDATA_ERROR2;
                }
            }
        }
        return CHECKDATA_SUCCESS;
    }

    private int checkUserName(String content) {
        int result = ACCOUNT_TYPE_NULL;
        if (content != null) {
            String str_email = "^\\s*([A-Za-z0-9_-]+(\\.\\w+)*@(\\w+\\.)+\\w{2,5})\\s*$";
            Pattern pattern = Pattern.compile(str_email);
            Matcher matcher = pattern.matcher(content);
            if (matcher.matches()) {
                result = ACCOUNT_TYPE_EMAIL;
            } else {
                // A phone number must be exactly 11 digits starting with 1, with no spaces or
                // prefix. For example, "13800000000" matches, but "+8613800000000" does not.
                String str_phoneNumber = "^1\\d{10}$";
                pattern = Pattern.compile(str_phoneNumber);
                matcher = pattern.matcher(content);
                if (matcher.matches()) {
                    result = ACCOUNT_TYPE_PHONENUMBER;
                }
            }
        }
        return result;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onSelectRole(TextView tv, AdapterInviteMember member, int position) {
        // The list position is passed through DutysActivity and returned as "itemPosition", so
        // onActivityResult knows which member to update.
        Intent intent = new Intent(this, DutysActivity.class);
        intent.putExtra("itemPosition", position);
        intent.putExtra("orginfo", orgInfo);
        startActivityForResult(intent, 101);
    }

    private void initData() {
        RoleProviderImpl roleProvider = (RoleProviderImpl) DBHelper.getInstance().getProvider(IRoleProvider.class);
        menus = new ArrayList<DialogUtils.Menu>();
        // Each stored role becomes a menu entry keyed by its role ID, and a final entry with ID -1
        // is added after them.
        List<RoleInfoImpl> roleList = roleProvider.getAllRolesByLevel().getList();
        int size = roleList.size();
        for (int i = 0; i < size; i++) {
            RoleInfoImpl temp = roleList.get(i);
            menus.add(new DialogUtils.Menu(temp.getRoleId(), temp.getRoleName()));
        }
        menus.add(new DialogUtils.Menu(-1, "创建新职位"));
    }

    private void resumeView() {
        header.getButtonLast().setText("删除");
        // Clearing the label and restoring the arrow drawable makes this button test as "not 取消"
        // again, so its next press takes the exit path.
        header.getButtonPrev().setText("");
        header.getButtonPrev().setBackgroundResource(R.drawable.arrow_left_selector);
        inviteMemberAdapter.setIsCheckable(false);
        inviteMemberAdapter.setLastItemVisible(true);
        submit_ll.setVisibility(View.VISIBLE);
        header.setTitle("邀请成员");
    }

    //确定删除
    private void onDeleteConfirmPress() {
        // The adapter removes whichever rows were checked in delete mode; the delete button is
        // then hidden if only one item is left.
        inviteMemberAdapter.removeMembers();
        setHeadLastBtnVisible();
    }

    @Override
    public void onLoadRosterComplete(RosterPacket resultPacket) {
        if (resultPacket != null) {
            // The duty menu is rebuilt only when the roster load returned a packet, since a null
            // result gives no new data.
            initData();
        }
    }

    private void loadRoster() {
        // The task gets this activity both as its context and as its completion listener, which
        // leads to onLoadRosterComplete. The task is kept in a field so onDestroy can cancel it.
        loadRostertask = new LoadRostertask(this, this);
        loadRostertask.execute();
    }

    @Override
    public void onAddRole() {
        submit_ll.setVisibility(View.VISIBLE);
        setHeadLastBtnVisible();
    }

    private void setHeadLastBtnVisible() {
        // The delete button is shown only while the adapter holds more than one item. An adapter
        // holding only the add-button entry has nothing to delete.
        if (inviteMemberAdapter.getCount() == 1) {
            headLastBtn.setVisibility(View.GONE);
        } else {
            headLastBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // The roster task is cancelled before the activity is torn down, so it does not report
        // back to a finished activity.
        if (loadRostertask != null) {
            loadRostertask.cancleTask();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        ArrayList<AdapterInviteMember> members = (ArrayList<AdapterInviteMember>) inviteMemberAdapter.getData();
        // This repeats the prev-button exit path but without the delete-mode check, so a back
        // press during delete mode asks to leave the screen instead of cancelling the deletion.
        if (members != null && members.size() != 0) {
            DialogTitleWithContent.getInstance("提示", "邀请信息尚未保存，确定要退出吗?", new DialogTitleWithContent.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {
                    InviteMemberActivity.this.finish();
                    InviteMemberActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                }
            }).show(getSupportFragmentManager(), "showAlerDialogWhenUploadFile");
        } else {
            super.onBackPressed();
        }
    }
}
