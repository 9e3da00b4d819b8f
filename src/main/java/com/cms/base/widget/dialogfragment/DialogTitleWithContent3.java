/*
 * Shows a title-and-content dialog with cancel and OK buttons, inflated from the versioncontext
 * layout, in which both button labels can be replaced. Strings go into the fragment arguments, the
 * cancel label under the literal key "cancelText" rather than a constant. onCreate reads them back
 * before super.onCreate; listeners are plain fields lost on recreation. Both buttons call their
 * callback first and then dismiss while allowing state loss. onDismiss clears two
 * SharedPreferences keys and then notifies an optional dismiss listener.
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

public class DialogTitleWithContent3 extends DialogFragment implements View.OnClickListener {
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String OK_NAME = "ok_name";
    public static final String LISTENER_OK = "listener_ok";
    public static final String LISTENER_CANCEL = "listener_cancel";

    private String title;
    private String defContent;
    private String okName;
    private String cancelText;
    private String okText;

    private SharedPreferencesUtils sharedPrefsUtils;

    private OnSubmitClickListener onSubmitClickListener;
    private OnCancleClickListener onCancleClickListener;
    private OnDialogDismissListener onDialogDismissListener;


    public static DialogTitleWithContent3 getInstance(String title, String defContent, OnSubmitClickListener onSubmitClickListener) {
        DialogTitleWithContent3 dialogFragment = new DialogTitleWithContent3();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(CONTENT, defContent);
        dialogFragment.onSubmitClickListener = onSubmitClickListener;
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }
    /**
     * The only overload that sets a cancel label. It takes no cancel listener, so cancel merely
     * hides the keyboard and dismisses. Its parameter order, with the listener before the labels,
     * tells it apart from the other five-argument overload.
     */
    public static DialogTitleWithContent3 getInstance(String title, String defContent, OnSubmitClickListener onSubmitClickListener, String okName,String cancelName) {
        DialogTitleWithContent3 dialogFragment = new DialogTitleWithContent3();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(CONTENT, defContent);
        bundle.putString(OK_NAME, okName);
        // The key is a literal, so onCreate must read exactly "cancelText" to find it.
        bundle.putString("cancelText", cancelName);
        dialogFragment.onSubmitClickListener = onSubmitClickListener;
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    public static DialogTitleWithContent3 getInstance(String title, String defContent, OnSubmitClickListener onSubmitClickListener, OnCancleClickListener onCancleClickListener) {
        DialogTitleWithContent3 dialogFragment = new DialogTitleWithContent3();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(CONTENT, defContent);
        dialogFragment.onSubmitClickListener = onSubmitClickListener;
        dialogFragment.onCancleClickListener = onCancleClickListener;
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Has the same count of parameters as the label overload; the compiler picks by type, with a
     * String third here and a listener third there.
     */
    public static DialogTitleWithContent3 getInstance(String title, String defContent,
                                                      String okName, OnSubmitClickListener onSubmitClickListener,
                                                      OnCancleClickListener onCancleClickListener) {
        DialogTitleWithContent3 dialogFragment = getInstance(title, defContent, onSubmitClickListener, onCancleClickListener);
        // Adds to the bundle already attached by the four-argument overload, which onCreate reads.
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
        okName = bundle.getString(OK_NAME);
        // Null unless the label overload was used; when it is null, the layout's own cancel text
        // stays.
        cancelText = bundle.getString("cancelText");
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(getActivity());

        // Runs last, after the style and every argument field are set.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.view_dialog_versioncontext, null);
        TextView textview_title = (TextView) dialogView.findViewById(R.id.title_dl);
        TextView editview_content = (TextView) dialogView.findViewById(R.id.add_content_et);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);

        if (okName != null) {
            okBtn.setText(okName);
        }
        // Each label is replaced only when given; a null keeps the layout's text.
        if (cancelText != null) {
            cancelBtn.setText(cancelText);
        }
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        okBtn.setTag(editview_content);
        textview_title.setText(title);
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
        // Removed on every dismissal, whether from a button or a cancel, before super.onDismiss.
        sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_ISHOW");
        sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_TIP_HOW");
        super.onDismiss(dialog);
        // Called after the framework finishes its own dismiss handling.
        if (onDialogDismissListener != null)
            onDialogDismissListener.onDismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                if (onCancleClickListener != null) {
                    onCancleClickListener.onCancleClick();
                }
                // Hides the keyboard via Util after the optional cancel callback and before
                // closing.
                Util.hideSoftInputWindow(getActivity(), v);
                // Allows state loss, so a click after the host saved its state still closes the
                // dialog without throwing.
                this.dismissAllowingStateLoss();
                break;
            case R.id.okBtn:
                // Null after the fragment is recreated, as listeners are not kept in the
                // arguments. It runs before dismissal.
                if (onSubmitClickListener != null) {
                    onSubmitClickListener.onSubmitClick();
                }
                this.dismissAllowingStateLoss();
                break;

        }
    }


    /**
     * No arguments are passed, so callers do not receive the content text.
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
