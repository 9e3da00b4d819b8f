/*
 * Shows a date picker dialog limited to a range and reports the chosen Calendar to a listener when
 * OK is pressed. getInstance stores the title and three Calendars in the arguments, and onCreate
 * reads them back. onCreateView sets a UIArrayDatePickerView to the default date and the range and
 * places it in the dialog layout. onResume fixes the window width from a dp resource, and the
 * picker is kept in the OK button's tag so the click handler can read its Calendar.
 */
package com.cms.base.widget.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.UIArrayDatePickerView;
import com.cms.common.Util;

import java.util.Calendar;

public class DialogSelectDate extends DialogFragment implements View.OnClickListener {

    public static final String TITLE = "title";
    public static final String CALENDAR_DEFAULT = "default";
    public static final String CALENDAR_MAX = "max";
    public static final String CALENDAR_MIN = "min";

    private String title;

    private Calendar calendarDefault;
    private Calendar calendarMax;
    private Calendar calendarMin;

    private OnSubmitClickListener onSubmitClickListener;


    public interface OnSubmitClickListener {
        void onSubmitClick(Calendar calendar);
    }

    /**
     * 获取实例
     */
    public static DialogSelectDate getInstance(String title, Calendar calendarDefault, Calendar calendarMax, Calendar calendarMin,
                                               OnSubmitClickListener onSubmitClickListener) {
        DialogSelectDate dlog = new DialogSelectDate();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        // Calendar is Serializable, so each of the three values, including null, can be stored
        // under its key.
        args.putSerializable(CALENDAR_DEFAULT, calendarDefault);
        args.putSerializable(CALENDAR_MAX, calendarMax);
        args.putSerializable(CALENDAR_MIN, calendarMin);
        dlog.onSubmitClickListener = onSubmitClickListener;
        dlog.setArguments(args);
        return dlog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
        Bundle bund = getArguments();
        title = bund.getString(TITLE);
        calendarDefault = (Calendar) bund.getSerializable(CALENDAR_DEFAULT);
        calendarMax = (Calendar) bund.getSerializable(CALENDAR_MAX);
        calendarMin = (Calendar) bund.getSerializable(CALENDAR_MIN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int[] minutes = {0};
        final UIArrayDatePickerView picker = new UIArrayDatePickerView(getActivity(), minutes);
        picker.initDatePicker(R.layout.view_spinnerwheel_picker_date);
        // The default and the range are set before resetCurrent. setCalendarRange takes the
        // maximum first and the minimum second.
        picker.setCalendar(calendarDefault);
        picker.setCalendarRange(calendarMax, calendarMin);
        picker.resetCurrent();

        View view = View.inflate(getActivity(), R.layout.view_dialog_date, null);
        ViewGroup date_time_container = (ViewGroup) view.findViewById(R.id.dialog_date_time_container);
        date_time_container.addView(picker);

        TextView titleView = (TextView) view.findViewById(R.id.textview_alert_title);
        titleView.setText(title);
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) view.findViewById(R.id.okBtn);
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        // The tag lets onClick reach the picker without keeping it in a field.
        okBtn.setTag(picker);

        return view;
    }

    @Override
    public void onResume() {
        // The width resource is in dp and is converted to pixels, while the height wraps the
        // content. getDialog() already exists by onResume, so its window can be sized here.
        int width = getResources().getInteger(R.integer.date_dialog_width);
        getDialog().getWindow().setLayout(Util.dp2px(getActivity(), width), ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                // Hides any keyboard before closing. Cancel does not notify the listener.
                Util.hideSoftInputWindow(getActivity(), v);
                dismiss();
                break;
            case R.id.okBtn:
                // The listener is not kept in the arguments, so it is null after recreation.
                if (onSubmitClickListener != null) {
                    onSubmitClickListener.onSubmitClick(((UIArrayDatePickerView) v.getTag()).getCalendar());
                }
                dismiss();
                break;
        }
    }
}
