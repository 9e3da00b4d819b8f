/*
 * Shows a dialog with a title, up to four lines of text and OK and Cancel buttons. Each
 * getInstance puts the texts into the arguments Bundle, so they survive the fragment being
 * recreated. The click listeners are kept only in fields, so they are lost on recreation, and
 * onCreate then closes the dialog. A button click calls its listener first and then dismisses.
 * Every dismissal clears two preference keys and then tells the optional dismiss listener.
 */
package com.cms.activity.community_versign.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;

/**
 * 自定义提示框
 */
public class DialogMeetingRegister extends DialogFragment implements View.OnClickListener {
    /**
     * 标题
     */
    public static final String TITLE = "title";
    /**
     * 弹出框显示的内容
     */
    public static final String FIRST_CONTENT = "firContent";
    /**
     * Key for the default content line, shown in the view with id add_content_et.
     */
    public static final String CONTENT = "content";
    public static final String LAST_CONTENT = "lastContent";
    public static final String SECOND_CONTENT = "secContent";

    /**
     * 点击了确定时的回调
     */
    public static final String LISTENER_OK = "listener_ok";
    /**
     * 点击了取消时的回调
     */
    public static final String LISTENER_CANCEL = "listener_cancel";

    /**
     * Key for the OK button label. Only the first getInstance sets it, and when it is absent the
     * button keeps the text from the layout.
     */
    public static final String OK_NAME = "ok_name";

    private String defContent;

    private String firContent;

    private String lastContent;

    private String secContent;

    private String okName;

    private OnSubmitClickListener onSubmitClickListener;

    private OnCancleClickListener onCancleClickListener;

    private String title;

    /**
     * Obtained in onCreate and used only in onDismiss.
     */
    private SharedPreferencesUtils sharedPrefsUtils;

    private OnDialogDismissListener onDialogDismissListener;

    /**
     * Builds a dialog with a custom OK label and no cancel callback. The submit listener goes
     * straight into a field rather than the Bundle, so it exists only on this instance.
     */
    public static DialogMeetingRegister getInstance(String okName, String title, String defaultContent, String firContent, String secContent,
            String lastContent, final OnSubmitClickListener onSubmitClickListener) {

        DialogMeetingRegister dialogMeetingRegister;
        {
            dialogMeetingRegister = new DialogMeetingRegister();
            Bundle bundle_temp = new Bundle();
            bundle_temp.putString(OK_NAME, okName);
            bundle_temp.putString(TITLE, title);
            bundle_temp.putString(CONTENT, defaultContent);
            bundle_temp.putString(FIRST_CONTENT, firContent);
            bundle_temp.putString(SECOND_CONTENT, secContent);
            bundle_temp.putString(LAST_CONTENT, lastContent);
            dialogMeetingRegister.onSubmitClickListener = onSubmitClickListener;

            dialogMeetingRegister.setArguments(bundle_temp);
        }

        return dialogMeetingRegister;
    }

    /**
     * Builds a dialog with both callbacks but no OK label, so the OK button shows the layout's
     * text.
     */
    public static DialogMeetingRegister getInstance(String title, String defaultContent, String firContent, String secContent, String lastContent,
            final OnSubmitClickListener onSubmitClickListener, OnCancleClickListener onCancleClickListener) {

        DialogMeetingRegister dialogMeetingRegister;
        {
            dialogMeetingRegister = new DialogMeetingRegister();
            Bundle bundle_temp = new Bundle();
            bundle_temp.putString(TITLE, title);
            bundle_temp.putString(CONTENT, defaultContent);
            bundle_temp.putString(FIRST_CONTENT, firContent);
            bundle_temp.putString(SECOND_CONTENT, secContent);
            bundle_temp.putString(LAST_CONTENT, lastContent);
            dialogMeetingRegister.onSubmitClickListener = onSubmitClickListener;
            dialogMeetingRegister.onCancleClickListener = onCancleClickListener;

            dialogMeetingRegister.setArguments(bundle_temp);
        }

        return dialogMeetingRegister;
    }

    public OnDialogDismissListener getOnDialogDismissListener() {
        return onDialogDismissListener;
    }

    public void setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener) {
        this.onDialogDismissListener = onDialogDismissListener;
    }

    @Override
    public void onClick(final View v) {
        // Each branch calls its listener before dismissing, so the listener runs while the dialog
        // is still attached. dismissAllowingStateLoss avoids the IllegalStateException that
        // dismiss throws after the host has saved its state.
        switch (v.getId()) {
            case R.id.okBtn:
                if (onSubmitClickListener != null) {
                    onSubmitClickListener.onSubmitClick();
                }
                this.dismissAllowingStateLoss();
                break;
            case R.id.cancelBtn:
                if (onCancleClickListener != null) {
                    onCancleClickListener.onCancleClick();
                }
                // Runs after the cancel callback and before dismissal, while the view passed to
                // Util.hideSoftInputWindow is still attached.
                Util.hideSoftInputWindow(getActivity(), v);
                this.dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog can be cancelled with Back or an outside touch. That path calls neither click
        // listener but still reaches onDismiss.
        setCancelable(true);
        // setStyle only takes effect when called before the dialog is created, which is why it
        // sits in onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
        // The arguments must be present, so instances have to come from getInstance. One made with
        // the bare constructor has no arguments and fails at the first getString.
        Bundle bundle_temp = getArguments();
        title = bundle_temp.getString(TITLE);
        defContent = bundle_temp.getString(CONTENT);
        firContent = bundle_temp.getString(FIRST_CONTENT);
        secContent = bundle_temp.getString(SECOND_CONTENT);
        lastContent = bundle_temp.getString(LAST_CONTENT);
        okName = bundle_temp.getString(OK_NAME);

        sharedPrefsUtils = SharedPreferencesUtils.getInstance(getActivity());
        super.onCreate(savedInstanceState);
        // Made again by the system (turned, or its process restored), the dialog has lost its
        // listeners, so it closes rather than offer an OK that does nothing.
        if (savedInstanceState != null && onSubmitClickListener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout params are not applied.
        View v = inflater.inflate(R.layout.dialog_meeting_register, null);
        TextView textview_title = (TextView) v.findViewById(R.id.title_dl);
        TextView editview_content = (TextView) v.findViewById(R.id.add_content_et);
        TextView editview_first_content = (TextView) v.findViewById(R.id.add_first_content_et);
        TextView editview_second_content = (TextView) v.findViewById(R.id.add_second_content_et);
        TextView editview_last_content = (TextView) v.findViewById(R.id.add_last_content_et);
        Button cancelBtn = (Button) v.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) v.findViewById(R.id.okBtn);

        // A null label or text leaves the layout's own text in place, and the title is always set,
        // even to null.
        if (okName != null) {
            okBtn.setText(okName);
        }
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);

        // 设置标题和内容
        okBtn.setTag(editview_content);
        textview_title.setText(title);
        if (defContent != null) {
            editview_content.setText(defContent);
        }
        if (firContent != null) {
            editview_first_content.setText(firContent);
        }
        if (secContent != null) {
            editview_second_content.setText(secContent);
        }
        if (lastContent != null) {
            editview_last_content.setText(lastContent);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // These two preference keys are removed on every dismissal, whether it comes from OK,
        // Cancel, Back or the recreation check in onCreate.
        sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_ISHOW");
        sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_TIP_HOW");
        super.onDismiss(dialog);
        // Runs after super.onDismiss, so the listener sees the dialog already dismissed.
        if (onDialogDismissListener != null) {
            onDialogDismissListener.onDismiss();
        }
    }

    /**
     * Optional listener set through setOnDialogDismissListener. Like the click listeners, it is
     * not kept when the fragment is recreated.
     */
    public interface OnDialogDismissListener {
        public void onDismiss();
    }

    public interface OnSubmitClickListener {
        public void onSubmitClick();
    }

    public interface OnCancleClickListener {
        public void onCancleClick();
    }
}
