/*
 * Lets the user add a follow-up to an existing consultation. The screen hosts a ContentFragment
 * for text and attachments, a chooser for one of four consultation modes, and a row that opens a
 * purchase screen for the chosen mode. Purchase results come back through onActivityResult and
 * fill the unit, price, number and money fields, plus the booking-slot fields for mode 1. The OK
 * button builds a ZiXunParams with getSubjectParams and checks it with checkParam. It then either
 * submits at once through ZiXunPay when the money is not positive, or opens ZiXunPayActivity. The
 * type_tv tag carries the selected mode id, and Money stays -1 until a purchase result arrives.
 */
package com.cms.activity.zixun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.zixun.fragment.ZiXunIssuedUsersFragment;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.Attachment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Listens to the content fragment for edits and voice-dialog display, and to a users fragment for
 * recipient changes; every edit or recipient change marks the screen as unsaved.
 */
public class ZiXunAppendActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener,
        ZiXunIssuedUsersFragment.OnUsersChangeListener, ContentFragment.OnVoiceDialogShowListener {

    private UIHeaderBarView mHeader;
    private FragmentManager fmanger;
    private ContentFragment contentFrg;
    /**
     * Mode passed in by the caller; it must be 1 to 4, because initViews reads
     * menus.get(consultType - 1) and would fail for the default 0.
     */
    private int consultType;
    private int consultId;
    /**
     * Target user id: the "userId" extra, falling back to the logged-in XMPP user held in iUserId.
     */
    private int mUserId;
    private int iUserId;
    /**
     * Set by any content or recipient change; goBack then asks for confirmation instead of closing
     * at once.
     */
    private boolean isNotSaved;
    private Context mContext;
    private TextView reply_time_tip;
    //咨询方式
    private TextView type_tv;
    TextView shiduan_tv;
    TextView shiduan_tip_tv;
    RelativeLayout finishtime_r1;
    TextView okbtn;
    TextView jine_tv;

    /**
     * Request code for the mode-1 slot screen; onActivityResult uses it to also read the booking
     * day, slot ids and start and end times.
     */
    private int intent_shishi_requestCode = 100;
    /**
     * One request code is shared by the three message modes (2, 3 and 4), because their results
     * carry the same extras and are handled alike.
     */
    private int intent_liuyan_requestCode = 200;
    private String exceptUser = "";

    private int Unit;
    private int Price;
    private int Number;
    /**
     * -1 means nothing has been bought for the current mode; checkParam rejects any negative
     * value, and showType_tv resets it to -1 on every mode change.
     */
    private float Money = -1.0F;
    private int moduleid;
    private String SlotConfigIds;
    private String BespeakDay;
    private int StartTime;
    private int EndTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        fmanger = getSupportFragmentManager();
        iUserId = XmppManager.getInstance().getUserId();
        mUserId = getIntent().getIntExtra("userId", iUserId);
        consultType = getIntent().getIntExtra("consultType", 0);
        consultId = getIntent().getIntExtra("consultId", 0);
        setContentView(R.layout.activity_zixun_append);
        initViews();
        initEvents();
    }

    private void initViews() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        initContentFrgView(null);
        shiduan_tv = (TextView) findViewById(R.id.shiduan_tv);
        shiduan_tip_tv = (TextView) findViewById(R.id.shiduan_tip_tv);
        finishtime_r1 = (RelativeLayout) findViewById(R.id.finishtime_r1);
        finishtime_r1.setVisibility(View.GONE);
        okbtn = (TextView) findViewById(R.id.okbtn);
        jine_tv = (TextView) findViewById(R.id.jine_tv);
        reply_time_tip = (TextView) findViewById(R.id.reply_time_tip);
        type_tv = (TextView) findViewById(R.id.type_tv);
        // The tag, not the text, is the source of truth for the selected mode; the click handlers
        // and getSubjectParams cast it back to Integer.
        type_tv.setTag(consultType);
        if (consultType == 1) {
            reply_time_tip.setText("选择咨询时段");
            type_tv.setText("实时互动咨询");
            shiduan_tip_tv.setVisibility(View.GONE);
        } else if (consultType == 2) {
            reply_time_tip.setText("购买回复字数");
            type_tv.setText("文字留言咨询");
        } else if (consultType == 3) {
            reply_time_tip.setText("购买音频时长");
            type_tv.setText("音频留言咨询");
        } else if (consultType == 4) {
            reply_time_tip.setText("购买视频时长");
            type_tv.setText("视频留言咨询");
        }
        // showType_tv runs after the block above, so it overwrites these texts and makes
        // finishtime_r1 visible again despite the GONE set a few lines earlier.
        initMenus();
        showType_tv(menus.get(consultType - 1));
    }

    /**
     * Menus are stored in id order 1 to 4, so a mode id maps to index id - 1.
     */
    List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();

    /**
     * Appends to the existing list, so it relies on being called only once per activity instance.
     */
    private void initMenus() {
        DialogUtils.Menu m1 = new DialogUtils.Menu(1, "实时互动咨询");
        m1.tip = "(与专家约定好咨询时段,通过实时聊天的方式回复您的问题)";

        DialogUtils.Menu m2 = new DialogUtils.Menu(2, "文字留言咨询");
        m2.tip = "(向专家提出咨询问题,专家在规定的时间内以文字形式进行回复)";

        DialogUtils.Menu m3 = new DialogUtils.Menu(3, "音频留言咨询");
        m3.tip = "(向专家提出咨询问题,专家在规定的时间内以音频形式进行回复)";

        DialogUtils.Menu m4 = new DialogUtils.Menu(4, "视频留言咨询");
        m4.tip = "(向专家提出咨询问题,专家在规定的时间内以视频形式进行回复)";

        menus.add(m1);
        menus.add(m2);
        menus.add(m3);
        menus.add(m4);
    }

    private void showTypeDialog() {
        String title = "选择咨询方式";
        // The stored mode id (1 to 4) is handed to the dialog as its checked item.
        int checkedItem = 0;
        if (type_tv.getTag() != null) {
            checkedItem = (Integer) type_tv.getTag();
        }
        DialogSingleChoice.getInstance(title, menus, checkedItem,
                new DialogSingleChoice.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(DialogUtils.Menu obj) {
                        showType_tv(obj);
                    }
                }).show(getSupportFragmentManager(), "DialogSingleChoice");
    }

    /**
     * Switches the screen to a new mode and clears any earlier purchase from the display. Only
     * Money is reset; Unit, Price, Number and the slot fields keep their old values. They are not
     * submitted, though, because checkParam blocks while Money is -1 and a new purchase result
     * overwrites them.
     */
    private void showType_tv(DialogUtils.Menu obj) {
        if (obj.id == 1) {
            reply_time_tip.setText("选择咨询时段");
            shiduan_tip_tv.setVisibility(View.GONE);
        } else if (obj.id == 2) {
            reply_time_tip.setText("购买回复字数");
        } else if (obj.id == 3) {
            reply_time_tip.setText("购买音频时长");
        } else if (obj.id == 4) {
            reply_time_tip.setText("购买视频时长");
        }
        reply_time_tip.setVisibility(View.VISIBLE);
        finishtime_r1.setVisibility(View.VISIBLE);
        Money=-1;

        shiduan_tip_tv.setText("");
        shiduan_tv.setText("");
        shiduan_tv.setVisibility(View.GONE);
        jine_tv.setText("0.0");
        type_tv.setText(obj.name);
        type_tv.setTag(obj.id);
    }

    /**
     * Always called with null here, so the fragment starts empty. replace() swaps out any fragment
     * already in the container, so a second call would drop what the user typed.
     */
    private void initContentFrgView(ZiXunNewActivity.ZiXunParams p) {
        Bundle attBundle = new Bundle();
        if (p == null) {
            attBundle.putString("content", "");
        } else {
            attBundle.putString("content", p.content);
        }
        attBundle.putInt("intent_from", 23);
        contentFrg = new ContentFragment();
        contentFrg.setArguments(attBundle);
        FragmentTransaction ft = fmanger.beginTransaction();
        ft.replace(R.id.att_content_fl, contentFrg);
        ft.commit();
    }

    /**
     * Wires the back button, the mode chooser, the purchase row and the OK button.
     */
    private void initEvents() {
        mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭软键盘
                View focusView = getCurrentFocus();
                // Hides the soft keyboard before leaving so it does not stay over the previous
                // screen.
                if (focusView != null) {
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(
                            ZiXunAppendActivity.this.getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    im.hideSoftInputFromWindow(ZiXunAppendActivity.this
                                    .getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                goBack();
            }
        });

        type_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTypeDialog();
            }
        });

        finishtime_r1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Reads the current mode from the tag and opens the matching purchase screen for
                // mUserId; the result returns in onActivityResult.
                int type = (Integer) type_tv.getTag();
                if (type == 1) {
                    //实时互动
                    Intent intent = new Intent(ZiXunAppendActivity.this,
                            ShishiShiDuanActivity.class);
                    intent.putExtra("userid", mUserId);
                    startActivityForResult(intent, intent_shishi_requestCode);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                } else if (type == 2) {
                    //文字留言
                    Intent intent = new Intent(ZiXunAppendActivity.this,
                            LiuYanZiShuActivity.class);
                    intent.putExtra("userid", mUserId);
                    startActivityForResult(intent, intent_liuyan_requestCode);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                } else if (type == 3) {
                    //音频留言
                    Intent intent = new Intent(ZiXunAppendActivity.this,
                            LiuYanYiPinActivity.class);
                    intent.putExtra("userid", mUserId);
                    startActivityForResult(intent, intent_liuyan_requestCode);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                } else if (type == 4) {
                    //视频留言
                    Intent intent = new Intent(ZiXunAppendActivity.this,
                            LiuYanShiPinActivity.class);
                    intent.putExtra("userid", mUserId);
                    startActivityForResult(intent, intent_liuyan_requestCode);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                }
            }
        });

        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ZiXunNewActivity.ZiXunParams p = getSubjectParams();
                if (checkParam(p)) {
                    // A free consultation (money not above zero) goes straight to ZiXunPay with
                    // true; a paid one goes through ZiXunPayActivity with addType 1 and the params
                    // in the intent.
                    if (p.Money <= 0) {
                        ZiXunPay ziXunPay = new ZiXunPay(ZiXunAppendActivity.this, 1, p);
                        ziXunPay.submitZiXun(true);

                    } else {
                        Intent i = new Intent(ZiXunAppendActivity.this, ZiXunPayActivity.class);
                        i.putExtra("addType", 1);
                        i.putExtra("ziXunParams", p);
                        startActivity(i);
                    }
                }
            }
        });
    }

    /**
     * consultType is the mode the screen was opened with, while type is the mode currently chosen,
     * which may differ after the dialog. The purchase fields are copied as they were left by the
     * last onActivityResult.
     */
    protected ZiXunNewActivity.ZiXunParams getSubjectParams() {
        ZiXunNewActivity.ZiXunParams sp = new ZiXunNewActivity.ZiXunParams();
        sp.consultId = consultId;
        sp.consultType = consultType;
        sp.content = contentFrg.getTextContent();
        sp.type = (Integer) type_tv.getTag();
        sp.userids = mUserId + "";

        // Joins only non-zero attachment ids and drops the trailing comma. For example, ids 5, 0
        // and 7 give "5,7", and no attachments give "".
        StringBuffer sb = new StringBuffer();
        List<Attachment> mrecs = contentFrg.getAllSuccessAttachments();
        if (mrecs != null) {
            for (Attachment rec : mrecs) {
                if (rec.id != 0) {
                    sb.append(rec.id).append(",");
                }
            }
        }
        String ret = "";
        if (sb.length() > 0) {
            ret = sb.substring(0, sb.length() - 1);
        }
        sp.attids = ret;
        sp.Unit = Unit;
        sp.Price = Price;
        sp.Number = Number;
        sp.Money = Money;

        sp.BespeakDay = BespeakDay;
        sp.SlotConfigIds = SlotConfigIds;
        sp.StartTime = StartTime;
        sp.EndTime = EndTime;
        return sp;
    }

    /**
     * 获取已选择的用户Id
     */
    public String getUserIds(List<PersonInfo> users) {
        StringBuffer sb = new StringBuffer();
        if (users != null) {
            for (PersonInfo info : users) {
                if (info.getUserId() > 0) {
                    sb.append(info.getUserId()).append(",");
                }
            }
        }
        String userids = "";
        if (sb.length() > 0) {
            userids = sb.substring(0, sb.length() - 1);
        }
        return userids;
    }

    /**
     * Checks run in a fixed order and only the first failure is shown: empty or blank content, no
     * mode, an attachment still uploading, then no purchase. It returns true only when all pass.
     */
    private boolean checkParam(ZiXunNewActivity.ZiXunParams p) {
        boolean ret = false;
        if (p.content == null || "".equals(p.content.trim())) {
            DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请填写内容");
            return ret;
        }
        if (p.type == 0) {
            DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请选择咨询方式");
        } else if (contentFrg.hasAttUploading()) {
            DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
        } else {
            // Uses the field Money rather than p.Money; both hold the same value, since
            // getSubjectParams copies it.
            if (Money < 0) {
                String toast = "请选择咨询时段";
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, toast);
            } else {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Closes at once when nothing changed. Otherwise it asks for confirmation and finishes 200 ms
     * after the user confirms, with the same exit animation.
     */
    private void goBack() {
        if (!isNotSaved) {
            finish();
            overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
        } else {
            DialogTitleWithContent dialog = DialogTitleWithContent.getInstance(
                    "提示", "您有尚未保存的信息，确定要离开？", new DialogTitleWithContent.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            mHeader.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    finish();
                                    overridePendingTransition(
                                            R.anim.in_from_left_half,
                                            R.anim.out_of_right);
                                }
                            }, 200);
                        }
                    });
            dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
        }
    }

    @Override
    public void onContentChange() {
        isNotSaved = true;
    }

    @Override
    public void onUsersChange(int userRole, List<PersonInfo> persons) {
        isNotSaved = true;
    }

    @Override
    public void onShow() {
        // Hides the keyboard of the content editor while the voice dialog is shown.
        Util.hideSoftInputWindow(mContext, contentFrg.getContentEditText());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so an earlier purchase stays in place; super is called
        // either way.
        if (resultCode == RESULT_OK) {
            if (requestCode == intent_liuyan_requestCode) {
                //留言
                Unit = data.getIntExtra("unit", 0);
                Price = data.getIntExtra("price", 0);
                Number = data.getIntExtra("number", 0);
                Money = data.getFloatExtra("money", 0);
                int zishu = data.getIntExtra("zishu", 0);
                String tip = data.getStringExtra("tip");

                // The count from the purchase screen is shown followed by the unit text it
                // returned.
                shiduan_tip_tv.setText(zishu + tip);
                shiduan_tip_tv.setVisibility(View.VISIBLE);
                String mm = Util.fromatNumber(Money, 2);
                jine_tv.setText(mm);
            } else if (requestCode == intent_shishi_requestCode) {
                //时段
                Unit = data.getIntExtra("unit", 0);
                Price = data.getIntExtra("price", 0);
                Number = data.getIntExtra("number", 0);
                Money = data.getFloatExtra("money", 0);
                String mm = Util.fromatNumber(Money, 2);
                jine_tv.setText(mm);
                BespeakDay = data.getStringExtra("bespeakDay");
                SlotConfigIds = data.getStringExtra("slotConfigIds");
                StartTime = data.getIntExtra("startTime", 0);
                EndTime = data.getIntExtra("endTime", 0);
                String StartTimeStr = data.getStringExtra("startTimeStr");
                String EndTimeStr = data.getStringExtra("endTimeStr");
                // Builds the slot summary as day, space, start, dash, end from the strings the
                // slot screen returned.
                String str = BespeakDay + " " + StartTimeStr + "-" + EndTimeStr;
                shiduan_tip_tv.setVisibility(View.VISIBLE);
                shiduan_tip_tv.setText(str);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the current time plus replyMinute minutes, formatted with
     * Util.DATE_FORMAT_DATE_TIME. The product replyMinute * 60 * 1000 is computed in int before it
     * is added to the long, so values above 35791 minutes wrap around.
     */
    private String getReplyTime(int replyMinute) {
        Calendar cal = Calendar.getInstance();
        long f = cal.getTimeInMillis() + replyMinute * 60 * 1000;
        cal.setTimeInMillis(f);
        String t = Util.DATE_FORMAT_DATE_TIME.format(cal.getTime());
        return t;
    }


}
