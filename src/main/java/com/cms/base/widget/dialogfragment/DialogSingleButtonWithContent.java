/*
 * Shows a dialog with a title, a content text and an OK button, and reports OK and cancel taps to
 * optional callbacks. The getInstance variants store the title and content in the arguments bundle
 * and set one or both callbacks as fields. onCreate reads the texts back, and onCreateView fills
 * the layout. The cancel button is hidden as soon as it is inflated, and the back key cancels
 * through DialogFragment itself without calling onCancleClick, because only onClick invokes that
 * callback.
 */
package com.cms.base.widget.dialogfragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.Util;

@SuppressLint("ValidFragment")
public class DialogSingleButtonWithContent extends DialogFragment implements View.OnClickListener {
    public static final String TITLE = "title";

    public static final String CONTENT = "content";

    public static final String LISTENER_OK = "listener_ok";
    public static final String LISTENER_CANCEL = "listener_cancel";

    private String title;

    private String defContent;

    private OnCancleClickListener onCancleClickListener;
    private OnSubmitClickListener onSubmitClickListener;

    public interface OnSubmitClickListener {
        void onSubmitClick();
    }

    public interface OnCancleClickListener {
        void onCancleClick();
    }

    /**
     * Leaves onCancleClickListener null, so the cancel branch in onClick only hides the keyboard
     * and closes.
     */
    public static DialogSingleButtonWithContent getInstance(String title, String content, OnSubmitClickListener onSubmitClickListener) {
        DialogSingleButtonWithContent dialog = new DialogSingleButtonWithContent();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(CONTENT, content);
        dialog.onSubmitClickListener = onSubmitClickListener;
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Same as the other variant, plus the cancel callback that onClick's cancel branch calls
     * before dismissing.
     */
    public static DialogSingleButtonWithContent getInstance(String title, String content, OnSubmitClickListener onSubmitClickListener, OnCancleClickListener onCancleClickListener) {
        DialogSingleButtonWithContent dialog = new DialogSingleButtonWithContent();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(CONTENT, content);
        dialog.onSubmitClickListener = onSubmitClickListener;
        dialog.onCancleClickListener = onCancleClickListener;
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 可用“返回键”取消
        setCancelable(true);
        // CustomDialog是一个自定义dialog的样式
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);

        Bundle bundle = getArguments();
        title = bundle.getString(TITLE);
        // May be null; onCreateView then leaves the layout's own text in place.
        defContent = bundle.getString(CONTENT);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.view_dialog_context, null);
        TextView textview_title = (TextView) dialogView.findViewById(R.id.title_dl);
        TextView editview_content = (TextView) dialogView.findViewById(R.id.add_content_et);
        final Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        // Hidden before the listeners are attached, so OK is the only visible action.
        cancelBtn.setVisibility(View.GONE);
        final Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);

        okBtn.setTag(editview_content);

        textview_title.setText(title);
        if (defContent != null) {
            editview_content.setText(defContent);
        }

        return dialogView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.cancelBtn:
                // The callback runs before the keyboard is hidden and the dialog dismissed, so it
                // sees the dialog still showing.
                if (onCancleClickListener != null) {
                    onCancleClickListener.onCancleClick();
                }
                Util.hideSoftInputWindow(getActivity(), v);
                dismiss();
                break;
            case R.id.okBtn:
                // The listener is not kept across recreation, so it may be null here.
                if (onSubmitClickListener != null) {
                    onSubmitClickListener.onSubmitClick();
                }
                // Closes after the callback, whether or not one is set.
                dismiss();
                break;
        }
    }
}
