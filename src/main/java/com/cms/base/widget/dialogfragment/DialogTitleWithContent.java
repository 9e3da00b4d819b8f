/*
 * Shows a title-and-content dialog with cancel and OK buttons whose callbacks run before it
 * closes. Title, content and an optional OK label travel in the fragment arguments and are read
 * back in onCreate, so they survive recreation. The listeners are plain fields set by getInstance
 * or the setter and come back null. Every dismissal clears two SharedPreferences keys in onDismiss
 * and then notifies the optional dismiss listener; sharedPrefsUtils is set in onCreate, which
 * therefore has to run before any dismissal.
 */
package com.cms.base.widget.dialogfragment;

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

public class DialogTitleWithContent extends DialogFragment implements View.OnClickListener {
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String OK_NAME = "ok_name";
    public static final String LISTENER_OK = "listener_ok";
    public static final String LISTENER_CANCEL = "listener_cancel";

    private String title;
    private String defContent;
    private String okName;

    private SharedPreferencesUtils sharedPrefsUtils;

    private OnSubmitClickListener onSubmitClickListener;
    private OnCancleClickListener onCancleClickListener;
    private OnDialogDismissListener onDialogDismissListener;


    /**
     * Sets only the submit listener; with no cancel listener, the cancel button still hides the
     * keyboard and dismisses.
     */
    public static DialogTitleWithContent getInstance(String title, String defContent, OnSubmitClickListener onSubmitClickListener) {
        DialogTitleWithContent dialogFragment = new DialogTitleWithContent();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(CONTENT, defContent);
        dialogFragment.onSubmitClickListener = onSubmitClickListener;
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    public static DialogTitleWithContent getInstance(String title, String defContent, OnSubmitClickListener onSubmitClickListener, OnCancleClickListener onCancleClickListener) {
        DialogTitleWithContent dialogFragment = new DialogTitleWithContent();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(CONTENT, defContent);
        dialogFragment.onSubmitClickListener = onSubmitClickListener;
        dialogFragment.onCancleClickListener = onCancleClickListener;
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    public static DialogTitleWithContent getInstance(String title, String defContent,
                                                     String okName, OnSubmitClickListener onSubmitClickListener,
                                                     OnCancleClickListener onCancleClickListener) {
        DialogTitleWithContent dialogFragment = getInstance(title, defContent, onSubmitClickListener, onCancleClickListener);
        // getArguments returns the bundle the four-argument overload just attached, so adding
        // OK_NAME here still reaches onCreate; a null okName leaves the layout's own label.
        dialogFragment.getArguments().putString(OK_NAME, okName);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);

        Bundle bundle = getArguments();
        title = bundle.getString(TITLE);
        defContent = bundle.getString(CONTENT);
        // Missing keys yield null: OK_NAME is absent for the two shorter overloads, which keeps
        // the default button text.
        okName = bundle.getString(OK_NAME);

        sharedPrefsUtils = SharedPreferencesUtils.getInstance(getActivity());

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.view_dialog_context, null);
        TextView textview_title = (TextView) dialogView.findViewById(R.id.title_dl);
        // The content view is handled as a plain TextView and is also stored as the OK button's
        // tag.
        TextView editview_content = (TextView) dialogView.findViewById(R.id.add_content_et);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);

        if (okName != null) {
            okBtn.setText(okName);
        }
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        okBtn.setTag(editview_content);
        textview_title.setText(title);
        // A null default content leaves whatever text the layout defines.
        if (defContent != null)
            editview_content.setText(defContent);


        return dialogView;
    }

    public OnDialogDismissListener getOnDialogDismissListener() {
        return onDialogDismissListener;
    }

    public void setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener) {
        this.onDialogDismissListener = onDialogDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // These two keys are removed on every dismissal, whether it comes from a button or from
        // cancelling the dialog.
        sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_ISHOW");
        sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_TIP_HOW");
        super.onDismiss(dialog);
        // The dismiss listener is told only after the framework's own dismissal handling has run.
        if (onDialogDismissListener != null)
            onDialogDismissListener.onDismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                if (onCancleClickListener != null)
                    onCancleClickListener.onCancleClick();
                // The keyboard is hidden through Util after the optional cancel callback and
                // before closing.
                Util.hideSoftInputWindow(getActivity(), v);
                // dismissAllowingStateLoss does not throw when the host state is already saved, at
                // the cost of the dismissal possibly being lost on restore.
                this.dismissAllowingStateLoss();
                break;
            case R.id.okBtn:
                // The submit listener is only a field and is null after recreation. The callback
                // runs before the dialog is dismissed.
                if (onSubmitClickListener != null)
                    onSubmitClickListener.onSubmitClick();
                this.dismissAllowingStateLoss();
                break;

        }
    }


    /**
     * OK callback with no arguments; the content text is not passed to it.
     */
    public interface OnSubmitClickListener {
        public void onSubmitClick();
    }

    public interface OnCancleClickListener {
        public void onCancleClick();
    }

    public interface OnDialogDismissListener {
        public void onDismiss();
    }

}
