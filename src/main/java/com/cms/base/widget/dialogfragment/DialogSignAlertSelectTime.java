/*
 * Shows a dialog with a title and a single vertical wheel of whole numbers from 0 to 12. When OK
 * is pressed, it hands the chosen number as text to a callback. getInstance stores the title and
 * starting index in the arguments bundle and keeps the callback in a field. onCreate reads the
 * bundle back, and onCreateView builds the wheel and positions it at the starting index. The
 * wheel's change listener writes each new selection's text into the wheel view's tag, and onClick
 * reads that tag, so the selection is shared through the view rather than a field.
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
import com.cms.base.widget.spinnerwheel.AbstractWheel;
import com.cms.base.widget.spinnerwheel.OnWheelChangedListener;
import com.cms.base.widget.spinnerwheel.WheelVerticalView;
import com.cms.base.widget.spinnerwheel.adapters.ArrayWheelAdapter;
import com.cms.common.Util;

@SuppressLint("ValidFragment")
public class DialogSignAlertSelectTime extends DialogFragment implements View.OnClickListener {
    private WheelVerticalView arrayWheelView;
    /**
     * Shared by onCreateView, the change listener and onClick, which all turn a wheel index into
     * its text through it.
     */
    private ArrayWheelAdapter<Integer> arrayWheelAdapter;
    public static final String TITLE = "title";
    public static final String NUM_DEFAULT = "default";

    private String title;
    /**
     * Index into the wheel items rather than a value read from them; because each item equals its
     * own index, index 7 and the text "7" coincide. Replaced from the arguments in onCreate.
     */
    private Integer defaultNum = 0;

    private OnSubmitClickListener onSubmitClickListener;

    public interface OnSubmitClickListener {
        void onSubmitClick(String time);
    }

    /**
     * The title and default index go into the arguments bundle, while the callback is only held in
     * a field. The index must be non-null because setCurrentItem and getItemText auto-unbox it.
     */
    public static DialogSignAlertSelectTime getInstance(String title, Integer defaultNum, OnSubmitClickListener onSubmitClickListener) {
        DialogSignAlertSelectTime dialog = new DialogSignAlertSelectTime();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putSerializable(NUM_DEFAULT, defaultNum);
        dialog.onSubmitClickListener = onSubmitClickListener;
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
        // Cast back from Serializable because getInstance stored the index with putSerializable.
        defaultNum = (Integer) bundle.getSerializable(NUM_DEFAULT);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Wheel items in index order, so a valid default index lies in 0 to 12.
        Integer[] minutes = new Integer[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        View wheelview = inflater.inflate(R.layout.view_spinnerwheel_single_array, null);
        arrayWheelView = (WheelVerticalView) wheelview.findViewById(R.id.spinner_wheel_array);
        arrayWheelAdapter = new ArrayWheelAdapter<Integer>(getActivity(), minutes);
        // Fires on each selection change; storing the item's text as the tag lets onClick read the
        // latest choice. For example, scrolling to index 5 stores "5".
        arrayWheelView.addOnWheelChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                String item = String.valueOf(arrayWheelAdapter.getItemText(newValue));
                arrayWheelView.setTag(item);
            }
        });
        arrayWheelView.setViewAdapter(arrayWheelAdapter);
        // onClick does not depend on this call setting the tag, since it falls back to defaultNum
        // itself.
        arrayWheelView.setCurrentItem(defaultNum);
        arrayWheelView.invalidateItemsLayout(true);
        View view = inflater.inflate(R.layout.view_sign_alert_dialog_date, null);
        ViewGroup date_time_container = (ViewGroup) view.findViewById(R.id.dialog_date_time_container);
        // The wheel layout is inflated separately and inserted into the dialog's container, so the
        // dialog layout only supplies the slot.
        date_time_container.addView(wheelview);
        TextView titleView = (TextView) view.findViewById(R.id.textview_alert_title);
        titleView.setText(title);
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) view.findViewById(R.id.okBtn);
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        // auto size
        int width = getResources().getInteger(R.integer.date_dialog_width);
        // The width is read from an integer resource in dp and converted to pixels, and the height
        // wraps the content. The call runs in onResume because the dialog and its window exist by
        // then.
        getDialog().getWindow().setLayout(Util.dp2px(getActivity(), width), ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.cancelBtn:
                // Hides any soft keyboard tied to the tapped view before closing.
                Util.hideSoftInputWindow(getActivity(), v);
                dismiss();
                break;
            case R.id.okBtn:
                if (onSubmitClickListener != null) {
                    // The tag is null until the listener has recorded a selection; until then the
                    // text of the default index is passed on.
                    String time = (String) arrayWheelView.getTag();
                    if (time == null) {
                        time = String.valueOf(arrayWheelAdapter.getItemText(defaultNum));
                    }
                    onSubmitClickListener.onSubmitClick(time);
                }
                // Dismisses whether or not a callback was supplied.
                dismiss();
                break;
        }
    }
}
