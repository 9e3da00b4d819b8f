/*
 * Builds a new course from three fragments: common fields at the top, type-dependent fields in the
 * middle, and a description with attachments at the bottom. The top fragment reports the chosen
 * course type through onSelectedType, which removes the middle fragment or adds it back and sets
 * whether its address field is visible. Save runs getViewValues, then checkParams, and only if
 * that passes does SubmitLearnCourseTask send an XMPP IQ SET packet on a background executor. On a
 * non-error reply the task broadcasts ACTION_LEARN_LIST_REFRESH and closes the screen after one
 * second.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.LearnMiddleFieldFragment;
import com.cms.activity.fragment.LearnTopFieldFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.LearnCourseInfoImpl;
import com.cms.db.model.enums.LearnCourseType;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.LearnCoursePacket;
import com.cms.xmpp.packet.model.LearnCourseInfo;
import com.cms.xmpp.packet.model.LearnCoursesInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LearnAddCourseActivity extends BaseFragmentActivity implements
        ContentFragment.OnContentChangeListener, LearnTopFieldFragment.OnSelectedCourseTypeListener {

    private UIHeaderBarView mHeader;
    private FragmentManager fmanger;
    private Button button_save;
    private LearnTopFieldFragment topFieldFragment;
    private LearnMiddleFieldFragment middleFieldFragment;
    private ContentFragment contentFrg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_add);
        fmanger = getSupportFragmentManager();
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        button_save = (Button) findViewById(R.id.button_save);

        // One bundle with showFaces=true is given as arguments to all three fragments.
        Bundle bundle = new Bundle();
        topFieldFragment = new LearnTopFieldFragment();
        middleFieldFragment = new LearnMiddleFieldFragment();
        bundle.putBoolean("showFaces", true);
        contentFrg = new ContentFragment();
        topFieldFragment.setArguments(bundle);
        middleFieldFragment.setArguments(bundle);
        contentFrg.setArguments(bundle);

        // The tags set here let onSelectedType tell whether the middle fragment is still attached.
        FragmentTransaction trans = fmanger.beginTransaction();
        trans.add(R.id.course_common_field_fl, topFieldFragment,
                "top_field_frg");
        trans.add(R.id.course_change_field_fl, middleFieldFragment,
                "middle_field_frg");
        trans.add(R.id.course_content_field_fl, contentFrg,
                "content_field_frg");
        trans.commit();
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {

            }

            @Override
            public void onButtonLastClick(View view) {

            }
        });

        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LearnCourseInfoImpl info = getViewValues();
                // Nothing is submitted unless every check passes; checkParams has already shown a
                // tip for the first failing field.
                if (checkParams(info)) {
                    SubmitLearnCourseTask submitLearnCourseTask = new SubmitLearnCourseTask(
                            info);
                    submitLearnCourseTask
                            .executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }
            }
        });
    }

    @Override
    public void onSelectedType(int typeId) {
        // Online courses need no count, time or place fields, so the middle fragment is removed
        // entirely.
        if (typeId == LearnCourseType.onlineCourse.getValue()) {
            FragmentTransaction trans = fmanger.beginTransaction();
            trans.remove(middleFieldFragment);
            trans.commit();
        } else {
            Fragment frg = fmanger.findFragmentByTag("middle_field_frg");
            // The same instance is added back only when it is not attached, so switching between
            // the two teaching types does not add it twice. Its arguments carry the new
            // courseType.
            if (frg == null) {
                Bundle bundle = middleFieldFragment.getArguments();
                bundle.putInt("courseType", typeId);
                middleFieldFragment.setArguments(bundle);
                FragmentTransaction trans = fmanger.beginTransaction();
                trans.add(R.id.course_change_field_fl, middleFieldFragment,
                        "middle_field_frg");
                trans.commit();
            }
            // Online teaching hides the address field; any other non-online type (offline
            // teaching) shows it.
            if (typeId == LearnCourseType.onlineTeaching.getValue()) {
                middleFieldFragment.setCourseAddressEditTextVisiable(View.GONE);
            } else {
                middleFieldFragment.setCourseAddressEditTextVisiable(View.VISIBLE);
            }
        }
    }

    @Override
    public void onContentChange() {

    }

    private LearnCourseInfoImpl getViewValues() {
        LearnCourseInfoImpl courseInfoImpl = new LearnCourseInfoImpl();

        // Type, category, name and lecturer always come from the top fragment.
        LearnCourseInfoImpl temp = topFieldFragment.getViewValues();
        courseInfoImpl.setCoursetype(temp.getCoursetype());
        courseInfoImpl.setTypeid(temp.getTypeid());
        courseInfoImpl.setCoursename(temp.getCoursename());
        courseInfoImpl.setLectuer(temp.getLectuer());

        temp = middleFieldFragment.getViewValues();
        // Count, times and place are copied only when the middle fragment's own type is not online
        // course; otherwise they keep their defaults in the new object.
        if (temp.getCoursetype() != LearnCourseType.onlineCourse.getValue()) {
            courseInfoImpl.setNumber(temp.getNumber());
            courseInfoImpl.setStime(temp.getStime());
            courseInfoImpl.setEtime(temp.getEtime());
            courseInfoImpl.setPlace(temp.getPlace());
        }

        courseInfoImpl.setDescription(contentFrg.getTextContent());
        courseInfoImpl.setAttids(contentFrg.getAllSuccessAttachmentIds());
        return courseInfoImpl;
    }

    /**
     * The checks run in a fixed order and the first failure shows its error tip and leaves the
     * result false. A value of 0 counts as missing for type, category and participant count. The
     * place is required only for offline teaching. For example, an online course with a name, a
     * lecturer, a description and no upload in progress passes.
     */
    private boolean checkParams(LearnCourseInfoImpl info) {
        boolean checked = false;
        if (info.getCoursetype() == 0) {
            DialogUtils.showTips(getWindow().getDecorView(),
                    R.drawable.abc_popupwindow_icon_error, "请选择课程类型！");
        } else if (info.getTypeid() == 0) {
            DialogUtils.showTips(getWindow().getDecorView(),
                    R.drawable.abc_popupwindow_icon_error, "请选择课程分类！");
        } else if (Util.isNullOrEmpty(info.getCoursename())) {
            DialogUtils.showTips(getWindow().getDecorView(),
                    R.drawable.abc_popupwindow_icon_error, "请填写课程名称！");
        } else if (Util.isNullOrEmpty(info.getLectuer())) {
            DialogUtils.showTips(getWindow().getDecorView(),
                    R.drawable.abc_popupwindow_icon_error, "请填写授课教师！");
        } else if (info.getCoursetype() != LearnCourseType.onlineCourse
                .getValue()) {
            if (info.getNumber() == 0) {
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "请填写报名人数！");
            } else if (Util.isNullOrEmpty(info.getStime())) {
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "请填写开始授课时间！");
            } else if (Util.isNullOrEmpty(info.getEtime())) {
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "请填写结束授课时间！");
            } else if (info.getCoursetype() == LearnCourseType.offlineTeaching
                    .getValue() && Util.isNullOrEmpty(info.getPlace())) {
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "请填写授课地点！");
            } else {
                checked = true;
            }
        } else {
            checked = true;
        }

        // The description and upload checks apply to every course type, after the type-specific
        // ones have passed.
        if (checked) {
            if (Util.isNullOrEmpty(info.getDescription())) {
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "请填写课程简介！");
                checked = false;
            } else if (contentFrg.hasAttUploading()) {
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
                checked = false;
            }
        }

        return checked;
    }

    /**
     * Returns a non-null string for success and null for every failure, including no connection, a
     * timeout, an error reply or an exception.
     */
    class SubmitLearnCourseTask extends AsyncTask<String, Void, String> {

        private PacketCollector collector;
        private CProgressDialog dialog;
        private LearnCourseInfoImpl info;

        public SubmitLearnCourseTask(LearnCourseInfoImpl info) {
            this.info = info;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the network work starts; the collector field is passed
            // here before doInBackground assigns it.
            dialog = new CProgressDialog(LearnAddCourseActivity.this, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            if (result != null) {
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, "提交成功！");
                // Gives the success tip a second on screen, then tells the list screens to refresh
                // and closes this form.
                mHeader.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent("ACTION_LEARN_LIST_REFRESH");
                        sendBroadcast(intent);
                        finish();
                    }
                }, 1000);
            } else {
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "提交失败");
            }
        }

        @Override
        protected String doInBackground(String... params) {
            XmppManager xm = XmppManager.getInstance();
            // Gives the manager a chance to connect first; if it is still not connected and
            // authenticated, the task fails without sending anything.
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (!xm.isAuthenticated() || !xm.isConnected()) {
                return null;
            }

            XMPPConnection conn = xm.getConnection();
            LearnCoursePacket coursePacket = new LearnCoursePacket();
            coursePacket.setType(IQ.IqType.SET);
            LearnCoursesInfo coursesInfo = new LearnCoursesInfo();
            // Marks the request as adding a course; the container carries exactly one course.
            coursesInfo.setIsadd(1);

            LearnCourseInfo course = new LearnCourseInfo();
            course.setCoursetype(info.getCoursetype());
            course.setTypeid(info.getTypeid());
            course.setCoursename(info.getCoursename());
            course.setLectuer(info.getLectuer());
            course.setNumber(info.getNumber());
            course.setStime(info.getStime());
            course.setEtime(info.getEtime());
            course.setPlace(info.getPlace());
            course.setDescription(info.getDescription());
            course.setAttids(info.getAttids());

            coursesInfo.addCourse(course);
            coursePacket.addItem(coursesInfo);

            try {
                // The collector filters on this packet's id and is created before sending, so a
                // fast reply cannot be missed.
                collector = conn.createPacketCollector(new PacketIDFilter(
                        coursePacket.getPacketID()));
                conn.sendPacket(coursePacket);
                // Blocks for at most the configured reply timeout and yields null if no reply
                // arrives.
                IQ response = (IQ) collector.nextResult(SmackConfiguration
                        .getPacketReplyTimeout());

                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    //提交成功，将上传成功的附件拷贝到已上传列表。
                    contentFrg.copyUploadSuccessAttachments();
                    return "sucess";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Cancelled on every path so the collector stops gathering packets from the
                // connection.
                if (collector != null) {
                    collector.cancel();
                }
            }

            return null;
        }
    }
}
