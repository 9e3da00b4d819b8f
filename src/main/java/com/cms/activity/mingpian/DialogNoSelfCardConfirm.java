/*
 * A confirmation dialog that shows a title and a message and has OK and cancel buttons. Each
 * button calls its optional callback and then closes the dialog. The getInstance factories put the
 * title and message into the arguments bundle and set the callbacks directly on the fields.
 * onCreate reads the bundle back before onCreateView fills the views, and onClick picks the action
 * by button id.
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

import com.cms.activity.R;
import com.cms.common.Util;

/**
 * Built through getInstance, which is the only code here that sets the callbacks and the
 * arguments.
 */
public class DialogNoSelfCardConfirm extends DialogFragment implements View.OnClickListener {
    /**
     * TITLE and CONTENT are the keys getInstance writes and onCreate reads.
     */
    public static final String TITLE = "title";
    public static final String LISTENER_OK = "listener_ok";
    public static final String LISTENER_CANCEL = "listener_cancel";
    public static final String CONTENT = "content";



    /**
     * Set from the arguments in onCreate. defContent is null when the caller passed null.
     */
    private String title;
    private String defContent;

    /**
     * Found in onCreateView. Here it is a plain TextView, so the message is shown and not edited.
     */
    TextView add_content_et;

    /**
     * Set only by getInstance and never put in the bundle, so a fragment rebuilt through the
     * no-arg constructor has both callbacks null.
     */
    private OnSubmitClickListener onSubmitClickListener;
    private OnCancleClickListener onCancleClickListener;

    public interface OnCancleClickListener {
        void onCancleClick();
    }

    public interface OnSubmitClickListener {

        void onSubmitClick();
    }

    /**
     * The OK handler checks onComplete for null before calling it. This form sets
     * no cancel listener, so cancel just closes the dialog.
     */
    public static DialogNoSelfCardConfirm getInstance(String title1, String contirmContent, OnSubmitClickListener onComplete) {
        DialogNoSelfCardConfirm mDialog = new DialogNoSelfCardConfirm();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title1);
        bundle.putString(CONTENT, contirmContent);
        mDialog.onSubmitClickListener = onComplete;
        mDialog.setArguments(bundle);
        return mDialog;
    }

    /**
     * Same as the three-argument form, but also keeps a cancel callback. Either callback may be
     * null, and onClick skips a null one.
     */
    public static DialogNoSelfCardConfirm getInstance(String title, String contirmContent, OnSubmitClickListener onComplete,OnCancleClickListener onCancle) {
        DialogNoSelfCardConfirm mDialog = new DialogNoSelfCardConfirm();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(CONTENT, contirmContent);
        mDialog.onSubmitClickListener = onComplete;
        mDialog.onCancleClickListener = onCancle;
        mDialog.setArguments(bundle);
        return mDialog;
    }

    /**
     * A fragment needs a public no-argument constructor so it can be rebuilt; after that, all its
     * state comes from the arguments.
     */
    public DialogNoSelfCardConfirm() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Back or an outside tap closes the dialog without going through onClick, so no callback
        // runs in that case.
        this.setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_FRAME,
                R.style.CustomDialog);
        // This needs arguments, as getInstance sets them; without them the bundle is null at this
        // point.
        Bundle bundle = getArguments();
        title = bundle.getString(TITLE);
        defContent = bundle.getString(CONTENT);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // It is inflated with no parent, so the layout root's layout_* attributes are not applied
        // to any container.
        View dialogView = inflater.inflate(
                R.layout.view_dialog_mingpian_nocard, null);
        TextView textview_title = (TextView) dialogView
                .findViewById(R.id.title_dl);
        add_content_et = (TextView)dialogView
                .findViewById(R.id.add_content_et);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
        // Both buttons use this fragment as their listener, and onClick tells them apart by id.
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        textview_title.setText(title);
        // When the content is null, the text from the layout stays in place.
        if (defContent != null)
            add_content_et.setText(defContent);
        return dialogView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
    @Override
    public void onClick(View v) {
        // Click ids other than the two buttons do nothing.
        switch (v.getId()) {
            case R.id.cancelBtn:
                // On cancel, the callback runs first, then the clicked view goes to
                // Util.hideSoftInputWindow, and then the dialog closes.
                if(onCancleClickListener!=null)
                    onCancleClickListener.onCancleClick();
                Util.hideSoftInputWindow(getActivity(), v);
                dismiss();
                break;
            case R.id.okBtn:
                // The callback runs before dismiss, while the fragment is still attached to its
                // activity.
                if(onSubmitClickListener!=null)
                    onSubmitClickListener.onSubmitClick();
                dismiss();
                break;
        }
    }
}
