/*
 * A dialog that collects text typed by the user plus a toggle, and returns both when OK is
 * pressed. getInstance stores the title and the starting text in the arguments and sets the
 * callbacks directly on the fields. onCreate reads the arguments, and onCreateView fills the title
 * and pre-fills the editable field. OK refuses empty text: it shows a short toast and keeps the
 * dialog open. Otherwise it passes the text and the toggle's checked state to the submit callback
 * and closes the dialog.
 */
package com.cms.activity.mingpian;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cms.activity.R;
import com.cms.common.Util;

/**
 * A variant that takes editable text and checks it before the submit callback runs.
 */
public class DialogRejectConfirm extends DialogFragment implements View.OnClickListener {
    public static final String TITLE = "title";
    public static final String LISTENER_OK = "listener_ok";
    public static final String LISTENER_CANCEL = "listener_cancel";
    public static final String CONTENT = "content";



    /**
     * Filled from the arguments in onCreate. A null defContent leaves the field's text as the
     * layout sets it.
     */
    private String title;
    private String defContent;

    /**
     * Both views are bound in onCreateView, and onClick reads them only when OK is pressed.
     */
    EditText editview_content;
    ToggleButton toggle_open;

    /**
     * Not kept in the bundle, so they stay null once the fragment is rebuilt through the no-arg
     * constructor.
     */
    private OnSubmitClickListener onSubmitClickListener;
    private OnCancleClickListener onCancleClickListener;

    public interface OnCancleClickListener {
        void onCancleClick();
    }

    public interface OnSubmitClickListener {

        /**
         * content is the text as typed, and isOpen is the toggle's state at the moment of the
         * click.
         */
        void onSubmitClick(String content,boolean isOpen);
    }

    /**
     * onComplete is called by the OK handler only when non-null, as it is not kept across recreation. With this
     * form, cancel only closes the dialog.
     */
    public static DialogRejectConfirm getInstance(String title1, String contirmContent, OnSubmitClickListener onComplete) {
        DialogRejectConfirm mDialog = new DialogRejectConfirm();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title1);
        bundle.putString(CONTENT, contirmContent);
        mDialog.onSubmitClickListener = onComplete;
        mDialog.setArguments(bundle);
        return mDialog;
    }

    /**
     * Also takes an optional cancel callback, which runs before the keyboard helper and dismiss.
     */
    public static DialogRejectConfirm getInstance(String title, String contirmContent, OnSubmitClickListener onComplete,OnCancleClickListener onCancle) {
        DialogRejectConfirm mDialog = new DialogRejectConfirm();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(CONTENT, contirmContent);
        mDialog.onSubmitClickListener = onComplete;
        mDialog.onCancleClickListener = onCancle;
        mDialog.setArguments(bundle);
        return mDialog;
    }

    public DialogRejectConfirm() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Closing through back or an outside tap skips onClick, so neither callback is called.
        this.setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_FRAME,
                R.style.CustomDialog);
        // This needs arguments as set by getInstance; otherwise the bundle is null.
        Bundle bundle = getArguments();
        title = bundle.getString(TITLE);
        defContent = bundle.getString(CONTENT);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View dialogView = inflater.inflate(
                R.layout.view_mingpian_reject_dialog, null);
        TextView textview_title = (TextView) dialogView
                .findViewById(R.id.title_dl);
        editview_content = (EditText)dialogView
                .findViewById(R.id.add_content_et);
        toggle_open = (ToggleButton)dialogView
                .findViewById(R.id.toggle_open);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        okBtn.setTag(editview_content);
        textview_title.setText(title);
        // The starting text is put into the editable field, so OK can return it unchanged.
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
                // The clicked button is passed to Util.hideSoftInputWindow before the dialog
                // closes.
                Util.hideSoftInputWindow(getActivity(), v);
                dismiss();
                break;
            case R.id.okBtn:
                // The text is read when OK is clicked and is not trimmed here.
                String content = editview_content.getText().toString();
                if(Util.isNullOrEmpty(content)){
                    Toast.makeText(getContext(),"内容不能为空",Toast.LENGTH_SHORT).show();
                    // return, not break, skips dismiss. With empty text the toast shows, no
                    // callback runs and the dialog stays open for more typing.
                    return;
                }
                if(onSubmitClickListener!=null)
                    onSubmitClickListener.onSubmitClick(content,toggle_open.isChecked());
                dismiss();
                break;
        }
    }
}
