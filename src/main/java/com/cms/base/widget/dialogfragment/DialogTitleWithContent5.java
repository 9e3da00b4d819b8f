/*
 * Displays a frameless dialog with a title, a content text and two buttons, and reports OK or
 * Cancel to optional callbacks before it closes. Title, content and an optional button label
 * travel in the arguments Bundle: the factories write it, onCreate reads it into fields, and
 * onCreateView applies those fields to the inflated layout. The callbacks are kept only as fields.
 * Closing by any route ends in onDismiss, which removes two preference keys and then calls the
 * dismiss listener if one is set.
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

public class DialogTitleWithContent5 extends DialogFragment implements View.OnClickListener {
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String OK_NAME = "ok_name";

    public final static String LISTENER_OK = "listener_ok";
    public static final String LISTENER_CANCEL = "listener_cancel";

    private String title;
    private String defContent;
    private String okName;

    /**
     * Listeners are plain fields outside the arguments Bundle, so none of them is restored when
     * the system recreates the fragment.
     */
    private OnSubmitClickListener onSubmitClickListener;
    private OnCancleClickListener onCancleClickListener;
    private OnDialogDismissListener onDialogDismissListener;

    /**
     * Obtained in onCreate and needed by onDismiss, so onCreate has to have run before any
     * dismissal.
     */
    private SharedPreferencesUtils sharedPrefsUtils;

    public DialogTitleWithContent5() {
    }

    /**
     * Stores only title and content. With no cancel listener, Cancel still hides the keyboard and
     * dismisses.
     */
    public static DialogTitleWithContent5 getInstance(String title, String content,
                                                      OnSubmitClickListener onSubmitClickListener) {
        DialogTitleWithContent5 dialog = new DialogTitleWithContent5();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(CONTENT, content);
        dialog.onSubmitClickListener = onSubmitClickListener;
        dialog.setArguments(args);
        return dialog;
    }

    public static DialogTitleWithContent5 getInstance(String title, String content,
                                                      OnSubmitClickListener onSubmitClickListener,
                                                      OnCancleClickListener onCancleClickListener) {
        DialogTitleWithContent5 dialog = new DialogTitleWithContent5();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(CONTENT, content);
        dialog.onSubmitClickListener = onSubmitClickListener;
        dialog.onCancleClickListener = onCancleClickListener;
        dialog.setArguments(args);
        return dialog;
    }

    public static DialogTitleWithContent5 getInstance(String title, String content, String okName,
                                                      OnSubmitClickListener onSubmitClickListener,
                                                      OnCancleClickListener onCancleClickListener) {
        // The label goes into the Bundle the delegate already attached, so onCreate sees it
        // provided the fragment has not been created yet.
        DialogTitleWithContent5 dialog = getInstance(title, content,
                onSubmitClickListener, onCancleClickListener);
        dialog.getArguments().putString(OK_NAME, okName);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setCancelable(true);
        // The style is chosen before super.onCreate and before the dialog exists, because
        // DialogFragment builds the dialog later using this style.
        this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
        Bundle bundle = this.getArguments();
        title = bundle.getString(TITLE);
        defContent = bundle.getString(CONTENT);
        okName = bundle.getString(OK_NAME);
        // getActivity() is non-null here because onCreate runs only once the fragment is attached.
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, the view is not attached to container; DialogFragment sets
        // it as the dialog's content.
        View dialogView = inflater.inflate(R.layout.view_dialog_context5, null);
        TextView textview_title = (TextView) dialogView.findViewById(R.id.title_dl);
        TextView editview_content = (TextView) dialogView.findViewById(R.id.add_content_et);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);

        // Without a label from the five-argument factory, okName is null and the layout's label
        // stays.
        if (okName != null) {
            okBtn.setText(okName);
        }

        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        okBtn.setTag(editview_content);

        textview_title.setText(title);
        // Content passed as null to a factory leaves the layout's default text.
        if (defContent != null) {
            editview_content.setText(defContent);
        }
        return dialogView;
    }

    /**
     * @return the onDialogDismissListener
     */
    public OnDialogDismissListener getOnDialogDismissListener() {
        return onDialogDismissListener;
    }

    /**
     * @param onDialogDismissListener the onDialogDismissListener to set
     */
    public void setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener) {
        this.onDialogDismissListener = onDialogDismissListener;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.DialogFragment#onDismiss(android.content.DialogInterface)
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Both keys are cleared each time this dialog closes, whether by a button or by the back
        // key, and this happens before super.onDismiss and the optional listener.
        sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_ISHOW");
        sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_TIP_HOW");
        super.onDismiss(dialog);
        if (onDialogDismissListener != null) {
            onDialogDismissListener.onDismiss();
        }
    }

    public interface OnSubmitClickListener {
        void onSubmitClick();
    }

    public interface OnCancleClickListener {
        void onCancleClick();
    }

    public interface OnDialogDismissListener {
        void onDismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                if (onCancleClickListener != null) {
                    onCancleClickListener.onCancleClick();
                }
                // The keyboard is hidden on the Cancel path only. dismissAllowingStateLoss avoids
                // an exception if the host has already saved its state.
                Util.hideSoftInputWindow(getActivity(), v);
                dismissAllowingStateLoss();
                break;
            case R.id.okBtn:
                // A recreated instance has no submit listener, so the call is skipped then.
                if (onSubmitClickListener != null) {
                    onSubmitClickListener.onSubmitClick();
                }
                // The OK path closes without hiding the keyboard.
                dismissAllowingStateLoss();
                break;
        }
    }

}
