/*
 * A dialog that shows a title, some read-only text and a toggle. When OK is pressed it returns the
 * shown text and the toggle's state. getInstance stores the title and text in the arguments and
 * sets the callbacks directly on the fields. onCreate reads the arguments back, and onCreateView
 * fills the views and wires both buttons to onClick. Unlike an editable variant, OK does not check
 * the text: it always calls the submit callback when one is set, then closes.
 */
package com.cms.activity.mingpian;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cms.activity.R;
import com.cms.common.Util;

/**
 * Read-only variant: the user can change only the toggle.
 */
public class DialogRejectInfo extends DialogFragment implements View.OnClickListener {
    public static final String TITLE = "title";
    public static final String LISTENER_OK = "listener_ok";
    public static final String LISTENER_CANCEL = "listener_cancel";
    public static final String CONTENT = "content";



    /**
     * Filled from the arguments in onCreate. When defContent is null, the text from the layout
     * stays.
     */
    private String title;
    private String defContent;

    /**
     * Declared as a TextView, so what OK returns is only the text that was set or the layout's
     * default.
     */
    TextView editview_content;
    ToggleButton toggle_open;

    /**
     * Set by getInstance alone, so a rebuilt fragment has neither callback.
     */
    private OnSubmitClickListener onSubmitClickListener;
    private OnCancleClickListener onCancleClickListener;

    public interface OnCancleClickListener {
        void onCancleClick();
    }

    public interface OnSubmitClickListener {

        void onSubmitClick(String content,boolean isOpen);
    }

    /**
     * If onComplete is null, or lost when the dialog is recreated, OK only dismisses. No cancel
     * listener is set here.
     */
    public static DialogRejectInfo getInstance(String title1, String contirmContent, OnSubmitClickListener onComplete) {
        DialogRejectInfo mDialog = new DialogRejectInfo();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title1);
        bundle.putString(CONTENT, contirmContent);
        mDialog.onSubmitClickListener = onComplete;
        mDialog.setArguments(bundle);
        return mDialog;
    }

    /**
     * Same as the three-argument form plus a cancel callback, which is skipped if it is null.
     */
    public static DialogRejectInfo getInstance(String title, String contirmContent, OnSubmitClickListener onComplete,OnCancleClickListener onCancle) {
        DialogRejectInfo mDialog = new DialogRejectInfo();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(CONTENT, contirmContent);
        mDialog.onSubmitClickListener = onComplete;
        mDialog.onCancleClickListener = onCancle;
        mDialog.setArguments(bundle);
        return mDialog;
    }

    public DialogRejectInfo() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Closing through back or an outside tap skips onClick, so no callback is called.
        this.setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_FRAME,
                R.style.CustomDialog);
        // This needs arguments from getInstance; otherwise the bundle is null here.
        Bundle bundle = getArguments();
        title = bundle.getString(TITLE);
        defContent = bundle.getString(CONTENT);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View dialogView = inflater.inflate(
                R.layout.view_mingpian_rejectinfo_dialog, null);
        TextView textview_title = (TextView) dialogView
                .findViewById(R.id.title_dl);
        editview_content = (TextView)dialogView
                .findViewById(R.id.add_content_et);
        toggle_open = (ToggleButton)dialogView
                .findViewById(R.id.toggle_open);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        okBtn.setTag(editview_content);
        textview_title.setText(title);
        if (defContent != null)
            editview_content.setText(defContent);
        return dialogView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                if(onCancleClickListener!=null)
                    onCancleClickListener.onCancleClick();
                Util.hideSoftInputWindow(getActivity(), v);
                dismiss();
                break;
            case R.id.okBtn:
                // This text is not checked. An empty string is passed on as it is.
                String content = editview_content.getText().toString();

                if(onSubmitClickListener!=null)
                    onSubmitClickListener.onSubmitClick(content,toggle_open.isChecked());
                dismiss();
                break;
        }
    }
}
