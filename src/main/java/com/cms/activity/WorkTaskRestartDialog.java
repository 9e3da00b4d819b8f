/*
 * Shows a dialog with two date pickers, both starting at the current time, and returns the chosen
 * reply and completion times through a listener. The OK button requires a reply time and rejects a
 * completion time earlier than it, showing a toast and keeping the dialog open. Cancel closes the
 * dialog and calls onDialogCancel. The listener should be set before the user taps a button.
 */
package com.cms.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIArrayDatePickerView;

import java.util.Calendar;

/**
 * 工作任务重启对话框，用于选择“最晚回复时间”和“完成时间”
 */
public class WorkTaskRestartDialog {

    private Context context;
    private Button cancelBtn;
    private Button okBtn;

    /**
     * These are bound again from a freshly inflated view on every show call.
     */
    private UIArrayDatePickerView replyTime_uv;
    private UIArrayDatePickerView completeTime_uv;

    /**
     * Optional; null means the buttons only close the dialog.
     */
    private DialogUtils.OnDialogListener<Calendar[]> onDialogListener;

    public WorkTaskRestartDialog(Context context) {
        this.context = context;
    }

    /**
     * 组件初始化并显示对话框
     */
    public void show() {

        final View view = View.inflate(context, R.layout.worktask_show_optionmenu_restart, null);

        replyTime_uv = (UIArrayDatePickerView) view.findViewById(R.id.worktask_new_require_reply_time);
        completeTime_uv = (UIArrayDatePickerView) view.findViewById(R.id.worktask_new_require_complete_time);
        cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        okBtn = (Button) view.findViewById(R.id.okBtn);

        // Each picker starts at the current time, with setCalendarRange called with null and the
        // current time, before resetCurrent.
        replyTime_uv.setCalendar(Calendar.getInstance());
        replyTime_uv.setCalendarRange(null, Calendar.getInstance());
        replyTime_uv.resetCurrent();

        completeTime_uv.setCalendar(Calendar.getInstance());
        completeTime_uv.setCalendarRange(null, Calendar.getInstance());
        completeTime_uv.resetCurrent();

        AlertDialog.Builder adBuilder = new AlertDialog.Builder(context);
        adBuilder.setView(view);
        // builder.show() returns the shown dialog, which the button handlers close.
        final AlertDialog alertDialog = adBuilder.show();
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (onDialogListener != null)
                    onDialogListener.onDialogCancel();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar rcal = replyTime_uv.getCalendar();
                Calendar ccal = completeTime_uv.getCalendar();

                if (rcal == null) {
                    Toast.makeText(context, "最晚回复时间不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A null completion time is allowed. Equal times pass because before is strict.
                if(ccal != null && ccal.getTime().before(rcal.getTime())) {
                    Toast.makeText(context, "完成时间不能早于回复时间！", Toast.LENGTH_SHORT).show();
                    return;
                }

                alertDialog.dismiss();

                if (onDialogListener != null){
                    // Order is fixed: index 0 is the reply time, and index 1 is the completion
                    // time, which may be null.
                    Calendar[] cals = new Calendar[]{rcal,ccal};
                    onDialogListener.onDialogSubmit(cals);
                }
            }
        });
    }

    /**
     * 获取回调接口实现类
     */
    public DialogUtils.OnDialogListener<Calendar[]> getOnDialogListener() {
        return onDialogListener;
    }

    /**
     * 设置回调接口实现类
     */
    public WorkTaskRestartDialog setOnDialogListener(DialogUtils.OnDialogListener<Calendar[]> onDialogListener) {
        // Returns this so the call can be chained before show.
        this.onDialogListener = onDialogListener;
        return this;
    }
}
