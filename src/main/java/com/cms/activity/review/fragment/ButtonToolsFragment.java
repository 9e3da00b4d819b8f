/*
 * Shows the bottom action bar of an approval detail screen and turns taps into follow-up screens
 * or a revoke request. onCreate reads the task, the work detail and two flags from the arguments.
 * onCreateView picks a layout code from the work detail's department-head flag, status and
 * permissions, and shows one of four button rows. onViewCreated then wires click listeners for
 * that same code, so the two switches must stay in step. onClick opens a task editor, opens
 * FlowWorkActivity with an action type, or asks for confirmation and revokes through IFlowWork,
 * after which the host MyApprovalDetilActivity refreshes.
 */
package com.cms.activity.review.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.WorkTaskEditActivity;
import com.cms.activity.review.activity.FlowWorkActivity;
import com.cms.activity.review.activity.MyApprovalDetilActivity;
import com.cms.activity.review.model.IResSouceData;
import com.cms.activity.review.presenter.FlowWorkImp;
import com.cms.activity.review.presenter.IFlowWork;
import com.cms.activity.review.presenter.PubFunction;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.db.model.TaskInfoImpl;
import com.cms.xmpp.packet.model.MyApplyWorkDetailInfo;

public class ButtonToolsFragment extends Fragment implements View.OnClickListener {

    private LinearLayout ll_one, ll_two, ll_four, ll_five;
    private ImageButton agree_button, reject_button, revoke_button, transfer_button, command_button;
    ImageButton one_workTask_button, two_workTask_button, four_workTask_button, five_workTask_button;
    ImageButton one_talk_button;
    ImageButton one_goback_button, two_goback_button, four_goback_button;
    /**
     * When true together with isMySelfShenQingRen, the go-back button of the chosen row is shown
     * for layouts 1, 2, 4 and 6; both flags come from the arguments and stay false when there are
     * none.
     */
    boolean isWait;
    private MyApplyWorkDetailInfo mWorkDetail;
    TaskInfoImpl taskInfo;
    /**
     * Layout code set in onCreateView and read again by onViewCreated; only 1, 2, 4, 5, 6 and 7
     * have cases, and any other value keeps the layout's own visibility and sets no listeners.
     */
    private int buttonType;
    public Dialog dialogVersion;


    /**
     * Created with each fragment; Revoke is its only user here.
     */
    private IFlowWork mFlowWork = new FlowWorkImp();
    boolean isMySelfShenQingRen;

    /**
     * mWorkDetail is set here and, for a fragment the system makes again, read back from the
     * arguments' "workDetail" in onCreate with taskInfo, isWait and isMySelfShenQingRen, before
     * onCreateView dereferences it.
     */
    public static ButtonToolsFragment newInstanceFragment(MyApplyWorkDetailInfo workDetail) {
        ButtonToolsFragment mFragment = new ButtonToolsFragment();
        mFragment.mWorkDetail = workDetail;
        return mFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments all four fields keep their previous values, so mWorkDetail stays
        // whatever newInstanceFragment set.
        if (args != null) {
            taskInfo = (TaskInfoImpl) args.getSerializable("taskInfo");
            mWorkDetail = (MyApplyWorkDetailInfo) args.getSerializable("workDetail");
            isWait = args.getBoolean("isWait");
            isMySelfShenQingRen = args.getBoolean("isMySelfShenQingRen");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflated without a parent, so the root's XML layout parameters are not applied and the
        // caller attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_toolbar1_button,
                null);


        // Row containers and the shared work-task and go-back buttons are looked up for every
        // layout code, because both the visibility switch below and initView use them.
        ll_one = (LinearLayout) view.findViewById(R.id.button_forone);
        ll_two = (LinearLayout) view.findViewById(R.id.button_fortwo);
        ll_four = (LinearLayout) view.findViewById(R.id.button_forfour);
        ll_five = (LinearLayout) view.findViewById(R.id.button_forfive);

        one_workTask_button = (ImageButton) view.findViewById(R.id.one_workTask_button);
        two_workTask_button = (ImageButton) view.findViewById(R.id.two_workTask_button);
        four_workTask_button = (ImageButton) view.findViewById(R.id.four_workTask_button);
        five_workTask_button = (ImageButton) view.findViewById(R.id.five_workTask_button);
        one_goback_button = (ImageButton) view.findViewById(R.id.one_goback_button);
        two_goback_button = (ImageButton) view.findViewById(R.id.two_goback_button);
        four_goback_button = (ImageButton) view.findViewById(R.id.four_goback_button);



        // 选择底部按钮布局
        if (mWorkDetail.isDeparthead() == 1) {// 1部门主管
            // Department heads get 6 when status is 0 and 1 otherwise, but canapproval 1 overrides
            // either to 4; for example, status 0 with canapproval 1 ends at 4, not 6.
            if (mWorkDetail.getStatus() == 0) {
                buttonType = 6;
            } else {
                buttonType = 1;
            }
            if (mWorkDetail.getCanapproval() == 1) {
                buttonType = 4;
            }
        } else {
            // Everyone else gets 7 for status 3; otherwise the code comes from
            // PubFunction.BottomMenus with the revoke and approval flags.
            if (mWorkDetail.getStatus() == 3) {// 3重新申请
                buttonType = 7;
            } else {
                buttonType = PubFunction.BottomMenus(mWorkDetail.getCanrevoke(),
                        mWorkDetail.getCanapproval());
            }
        }

        // Each case shows exactly one row and hides the other three; cases 6 and 7 reuse the rows
        // of cases 4 and 1.
        switch (buttonType) {
            case 1:
                ll_one.setVisibility(View.VISIBLE);
                ll_two.setVisibility(View.GONE);
                ll_four.setVisibility(View.GONE);
                ll_five.setVisibility(View.GONE);
                // The go-back button starts hidden and appears only when both isWait and
                // isMySelfShenQingRen are true; cases 2, 4 and 6 follow the same rule.
                one_goback_button.setVisibility(View.GONE);
                if (isWait) {
                    if (isMySelfShenQingRen) // 当前流程状态是审批中状态 ，能否转交是我申请发出去的 就可以看到 ...
                        one_goback_button.setVisibility(View.VISIBLE);
                }
                break;

            case 2:
                ll_one.setVisibility(View.GONE);
                ll_two.setVisibility(View.VISIBLE);
                ll_four.setVisibility(View.GONE);
                ll_five.setVisibility(View.GONE);
                two_goback_button.setVisibility(View.GONE);
                if (isWait) {
                    if (isMySelfShenQingRen) // 当前流程状态是审批中状态 ，能否转交是我申请发出去的 就可以看到 ...
                        two_goback_button.setVisibility(View.VISIBLE);
                }
                break;

            case 4:
                ll_one.setVisibility(View.GONE);
                ll_two.setVisibility(View.GONE);
                ll_four.setVisibility(View.VISIBLE);
                ll_five.setVisibility(View.GONE);
                four_goback_button.setVisibility(View.GONE);
                if (isWait) {
                    if (isMySelfShenQingRen)  // 当前流程状态是审批中状态 ，能否转交是我申请发出去的 就可以看到 ...
                        four_goback_button.setVisibility(View.VISIBLE);// 能撤销显示撤销按钮
                }
                break;

            case 5:
                ll_one.setVisibility(View.GONE);
                ll_two.setVisibility(View.GONE);
                ll_four.setVisibility(View.GONE);
                ll_five.setVisibility(View.VISIBLE);
                break;

            case 6:
                ll_one.setVisibility(View.GONE);
                ll_two.setVisibility(View.GONE);
                ll_four.setVisibility(View.VISIBLE);
                ll_five.setVisibility(View.GONE);
                four_goback_button.setVisibility(View.GONE);
                if (isWait) {
                    if (isMySelfShenQingRen)  // 当前流程状态是审批中状态 ，能否转交是我申请发出去的 就可以看到 ...
                        four_goback_button.setVisibility(View.VISIBLE);// 能撤销显示撤销按钮
                }
                break;
            case 7: // 重新申请
                ll_one.setVisibility(View.VISIBLE);
                ll_two.setVisibility(View.GONE);
                ll_four.setVisibility(View.GONE);
                ll_five.setVisibility(View.GONE);
                // Unlike case 1, the go-back button stays hidden whatever the flags.
                one_goback_button.setVisibility(View.GONE);
                break;
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned, so buttonType is already set when the listeners
        // are wired.
        initView(view, buttonType);
    }

    /**
     * Looks up the row-specific buttons and registers this fragment as their click listener,
     * following the same layout codes as onCreateView; an unmatched code registers nothing, so no
     * button reacts.
     */
    private void initView(View view, int buttonType) {
        switch (buttonType) {
            case 1:
                one_talk_button = (ImageButton) view.findViewById(R.id.one_talk_button);
                // The row container itself is also registered; its id has no case in onClick.
                ll_one.setOnClickListener(this);
                one_talk_button.setOnClickListener(this);
                one_workTask_button.setOnClickListener(this);
                one_goback_button.setOnClickListener(this);
                break;
            case 2:
                command_button = (ImageButton) view.findViewById(R.id.two_talk_button);
                command_button.setOnClickListener(this);
                two_workTask_button.setOnClickListener(this);
                two_goback_button.setOnClickListener(this);
                break;

            case 4:
                agree_button = (ImageButton) view.findViewById(R.id.four_agree_button);
                reject_button = (ImageButton) view.findViewById(R.id.four_refuse_button);
                transfer_button = (ImageButton) view.findViewById(R.id.four_other_button);
                command_button = (ImageButton) view.findViewById(R.id.four_talk_button);

                agree_button.setOnClickListener(this);
                reject_button.setOnClickListener(this);
                transfer_button.setOnClickListener(this);
                command_button.setOnClickListener(this);

                four_workTask_button.setOnClickListener(this);
                four_goback_button.setOnClickListener(this);
                break;

            case 5:
                // Row five has its own revoke button, found here, instead of a go-back button
                // handled in onCreateView.
                agree_button = (ImageButton) view.findViewById(R.id.five_agree_button);
                reject_button = (ImageButton) view.findViewById(R.id.five_refuse_button);
                transfer_button = (ImageButton) view.findViewById(R.id.five_other_button);
                revoke_button = (ImageButton) view.findViewById(R.id.five_goback_button);
                command_button = (ImageButton) view.findViewById(R.id.five_talk_button);

                agree_button.setOnClickListener(this);
                reject_button.setOnClickListener(this);
                transfer_button.setOnClickListener(this);
                revoke_button.setOnClickListener(this);
                command_button.setOnClickListener(this);

                five_workTask_button.setOnClickListener(this);
                break;

            case 6: // 部门主管
                agree_button = (ImageButton) view.findViewById(R.id.four_agree_button);
                reject_button = (ImageButton) view.findViewById(R.id.four_refuse_button);
                transfer_button = (ImageButton) view.findViewById(R.id.four_other_button);
                // Reuses row four's agree, refuse and comment buttons but hides the transfer
                // button.
                transfer_button.setVisibility(View.GONE);
                command_button = (ImageButton) view.findViewById(R.id.four_talk_button);

                agree_button.setOnClickListener(this);
                reject_button.setOnClickListener(this);
                transfer_button.setOnClickListener(this);
                command_button.setOnClickListener(this);

                four_workTask_button.setOnClickListener(this);
                break;


            case 7: // 重新申请
                one_talk_button = (ImageButton) view.findViewById(R.id.one_talk_button);
                ll_one.setOnClickListener(this);
                one_talk_button.setOnClickListener(this);
                one_workTask_button.setOnClickListener(this);
                one_goback_button.setOnClickListener(this);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // isDialog keeps the shared FlowWorkActivity intent from starting when a confirmation
        // dialog is shown instead.
        boolean isDialog = false;
        final Intent intent = new Intent(getActivity(),
                FlowWorkActivity.class);
        int id = v.getId();
        // Every path that starts FlowWorkActivity carries the work detail and, after the switch,
        // its workid.
        intent.putExtra("mWorkDetail", mWorkDetail);
        switch (id) {
            case R.id.one_workTask_button:
            case R.id.two_workTask_button:
            case R.id.five_workTask_button:
            case R.id.four_workTask_button:
                // Work-task buttons open WorkTaskEditActivity with the task from the arguments and
                // return early, so the FlowWorkActivity intent is dropped.
                Intent intent2 = new Intent(getActivity(), WorkTaskEditActivity.class);
                intent2.putExtra("ARGUMENTS_WORKTASK_INFO", taskInfo);
                intent2.putExtra("ARGUMENTS_FROM", 21);
                intent2.putExtra("ztitle", "审批转任务");
                startActivity(intent2);
                return;
            case R.id.one_goback_button:
            case R.id.two_goback_button:
            case R.id.four_goback_button:
            case R.id.five_goback_button: // 撤销
                isDialog = true;
                // The cast requires the host to be MyApprovalDetilActivity; any other host throws
                // ClassCastException here.
                initReturnBack((MyApprovalDetilActivity) getActivity(), "您确定要撤销审批吗？");
                break;
            case R.id.one_talk_button:
            case R.id.two_talk_button:
            case R.id.four_talk_button:
            case R.id.five_talk_button:
                // Talk buttons send type 1, agree buttons 3, refuse buttons 4 and other buttons 5,
                // each with its own title.
                intent.putExtra("type", 1);
                intent.putExtra("title", "评论");
                break;
            case R.id.four_agree_button:
            case R.id.five_agree_button:
                intent.putExtra("type", 3);
                intent.putExtra("title", "同意");
                // Agree and refuse also pass the department-head flag from the work detail;
                // comment and transfer do not.
                intent.putExtra("isdeparthead", mWorkDetail.isDeparthead());
                break;
            case R.id.four_refuse_button:
            case R.id.five_refuse_button:
                intent.putExtra("type", 4);
                intent.putExtra("title", "拒绝");
                intent.putExtra("isdeparthead", mWorkDetail.isDeparthead());
                break;
            case R.id.five_other_button:
            case R.id.four_other_button:
                intent.putExtra("type", 5); // 转交
                intent.putExtra("title", "转交");
                break;
            // Any other id, such as the row-one container, sets no type or title but still opens
            // FlowWorkActivity with the work detail and workid.
            default:
                break;
        }
        intent.putExtra("workid", mWorkDetail.getWorkid());
        if (!isDialog)
            startActivity(intent);
    }

    /**
     * Shows a confirmation dialog through the activity's support fragment manager; confirming
     * calls Revoke with the host, and cancelling does nothing.
     */
    private void initReturnBack(final MyApprovalDetilActivity approvalActivity, String content) {

        DialogTitleWithContent dialogTitleWithContent = DialogTitleWithContent
                .getInstance(
                        "提示信息",
                        content,
                        new DialogTitleWithContent.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                Revoke(approvalActivity);
                            }
                        },
                        new DialogTitleWithContent.OnCancleClickListener() {
                            @Override
                            public void onCancleClick() {
                            }
                        });

        dialogTitleWithContent.show(getActivity().
                getSupportFragmentManager(), "showAlerDialogWhenUploadFile");

    }

    /**
     * On success the host activity reloads. On failure a short message is shown.
     */
    private void Revoke(final MyApprovalDetilActivity approvalActivity) {
        // Asks IFlowWork to run operation 2 with a 0 argument and an empty string for this workid;
        // the outcome arrives through the IResSouceData callback.
        mFlowWork.Operationflow(2, 0,
                mWorkDetail.getWorkid(), "",
                new IResSouceData() {
                    @Override
                    public void SuccessResSource(Object path) {
                        approvalActivity.Refresh();
                    }

                    @Override
                    public void FiledResSource(String data) {
                        Toast.makeText(approvalActivity, "撤销失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
