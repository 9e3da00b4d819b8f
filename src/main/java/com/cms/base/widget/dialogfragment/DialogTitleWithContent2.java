/*
 * Shows a title-and-content dialog with cancel and OK buttons, with its own order of steps and
 * teardown. onCreate calls super first, then reads title, content and OK label from the arguments.
 * Listeners are plain fields and are null after recreation. The OK button dismisses before its
 * callback, while cancel calls back first. onDestroyView clears the base Fragment's child fragment
 * manager by reflection, and onDismiss clears two SharedPreferences keys before telling an
 * optional dismiss listener.
 */
package com.cms.base.widget.dialogfragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;

import java.lang.reflect.Field;

public class DialogTitleWithContent2 extends DialogFragment implements View.OnClickListener {
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String OK_NAME = "ok_name";
    public static final String LISTENER_OK = "listener_ok";
    public static final String LISTENER_CANCEL = "listener_cancel";

    private String title;
    private String defContent;
    private String okName;//确认按钮名称

    private SharedPreferencesUtils sharedPrefsUtils;

    private OnSubmitClickListener onSubmitClickListener;
    private OnCancleClickListener onCancleClickListener;
    private OnDialogDismissListener onDialogDismissListener;


    public static DialogTitleWithContent2 getInstance(String title, String defContent, OnSubmitClickListener onSubmitClickListener) {
        DialogTitleWithContent2 dialogFragment = new DialogTitleWithContent2();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(CONTENT, defContent);
        dialogFragment.onSubmitClickListener = onSubmitClickListener;
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    public static DialogTitleWithContent2 getInstance(String title, String defContent, OnSubmitClickListener onSubmitClickListener, OnCancleClickListener onCancleClickListener) {
        DialogTitleWithContent2 dialogFragment = new DialogTitleWithContent2();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(CONTENT, defContent);
        dialogFragment.onSubmitClickListener = onSubmitClickListener;
        dialogFragment.onCancleClickListener = onCancleClickListener;
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    public static DialogTitleWithContent2 getInstance(String title, String defContent,
                                                      String okName, OnSubmitClickListener onSubmitClickListener,
                                                      OnCancleClickListener onCancleClickListener) {
        // Builds through the four-argument overload, then adds OK_NAME to the same argument bundle
        // that onCreate reads.
        DialogTitleWithContent2 dialogFragment = getInstance(title, defContent, onSubmitClickListener, onCancleClickListener);
        dialogFragment.getArguments().putString(OK_NAME, okName);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs before setStyle here; the style still applies because DialogFragment
        // builds the dialog itself later, in onCreateDialog.
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);

        Bundle bundle = getArguments();
        title = bundle.getString(TITLE);
        defContent = bundle.getString(CONTENT);
        okName = bundle.getString(OK_NAME);
        // Needed by onDismiss, so this must be set before any dismissal can happen.
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.view_dialog_context, null);
        TextView textview_title = (TextView) dialogView.findViewById(R.id.title_dl);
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
        // A null content keeps the layout's text instead of clearing it.
        if (defContent != null) {
            editview_content.setText(defContent);
        }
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
        // Cleared on each dismissal, from either button or a cancel, before the framework's own
        // handling.
        sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_ISHOW");
        sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_TIP_HOW");
        super.onDismiss(dialog);
        // Optional hook set only through setOnDialogDismissListener, called after super.onDismiss.
        if (onDialogDismissListener != null) {
            onDialogDismissListener.onDismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // getDeclaredField only sees fields declared by the named class, so the support
            // Fragment class is used rather than getClass(), which would be this subclass.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            // Nulls the private child manager once the view is gone, so the base class no longer
            // holds that old instance.
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // A support library without that field makes onDestroyView fail with a
            // RuntimeException instead of carrying on silently.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two button ids are handled; any other view wired to this listener is ignored.
        switch (v.getId()) {
            case R.id.cancelBtn:
                if (onCancleClickListener != null) {
                    onCancleClickListener.onCancleClick();
                }
                // Keyboard hiding happens after the optional cancel callback and before the
                // state-loss-tolerant dismissal.
                Util.hideSoftInputWindow(getActivity(), v);
                this.dismissAllowingStateLoss();
                break;
            case R.id.okBtn:
                // Unlike the cancel path, this uses dismiss(), which throws once the host state is
                // saved, and it dismisses before the submit callback. The listener therefore runs
                // while removal is pending. A null listener is skipped.
                dismiss();
                if (onSubmitClickListener != null) {
                    onSubmitClickListener.onSubmitClick();
                }

                break;

        }
    }


    /**
     * Takes no arguments, so the content shown is not handed back to the caller.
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
