/*
 * Builds and shows short-lived UI pieces: a centered tip popup that can dismiss itself, progress
 * dialogs, date pickers, text-entry dialogs, a one-button alert, face pickers, a full-screen
 * bottom menu, an in-layout panel that slides in, and drop-down popups anchored to a view. Each
 * show method inflates a layout, binds its views and listeners, displays the result and returns
 * the dialog or popup so the caller can dismiss it early. Results go back through
 * OnDialogListener, OnDialogListener2 or BottomPopupMenuListener, and the no-op implementations
 * let callers override only the callbacks they need. Overloads that take resource ids or omit
 * arguments resolve the values and delegate to one full-argument method.
 */
package com.cms.base.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.GridViewFaceAdapter;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.Util;

import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;

/**
 * Every layout here is inflated with a null parent, and the touch listeners consume events without
 * calling performClick, so both lint checks are suppressed for the whole class.
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class DialogUtils {
    // Auto-dismiss delay in milliseconds, used by each showTips overload that takes no duration.
    private static final int DEFAULT_DURATION = 1200;

    // Icon resources callers can pass as iconResId; passing 0 instead hides the icon entirely.
    public static final int ICON_SUCCESS = R.drawable.abc_popupwindow_icon_success;
    public static final int ICON_ERROR = R.drawable.abc_popupwindow_icon_error;

    // Every showTips overload ends in the five-argument String version below; those without a
    // duration use DEFAULT_DURATION and those without a listener pass null.
    public static PopupWindow showTips(final View container, int iconResId, String tips) {
        return showTips(container, iconResId, tips, DEFAULT_DURATION);
    }

    public static PopupWindow showTips(final View container, int iconResId, String tips, PopupWindow.OnDismissListener onDismissListener) {
        return showTips(container, iconResId, tips, DEFAULT_DURATION, onDismissListener);
    }

    public static PopupWindow showTips(final View container, int iconResId, int tipsResId) {
        return showTips(container, iconResId, tipsResId, DEFAULT_DURATION);
    }

    public static PopupWindow showTips(final View container, int iconResId, int tipsResId, PopupWindow.OnDismissListener onDismissListener) {
        return showTips(container, iconResId, tipsResId, DEFAULT_DURATION, onDismissListener);
    }

    // Resolves the tip text from the container's context, so the container must already have one;
    // the string resource must exist or getString throws.
    public static PopupWindow showTips(final View container, int iconResId, int tipsResId, int duration) {
        Context context = container.getContext();
        String tips = context.getString(tipsResId);
        return showTips(container, iconResId, tips, duration);
    }

    public static PopupWindow showTips(final View container, int iconResId, int tipsResId, int duration, PopupWindow.OnDismissListener onDismissListener) {
        Context context = container.getContext();
        String tips = context.getString(tipsResId);
        return showTips(container, iconResId, tips, duration, onDismissListener);
    }

    public static PopupWindow showTips(final View container, int iconResId, String tips, int duration) {
        return showTips(container, iconResId, tips, duration, null);
    }

    // Inflates the tip layout, centers it in the window that holds container and, when duration is
    // positive, schedules its own dismissal on the content view's message queue.
    public static PopupWindow showTips(final View container, int iconResId, String tips, int duration, PopupWindow.OnDismissListener onDismissListener) {

        final View view = View.inflate(container.getContext(), R.layout.view_popupwindow_tip, null);
        ImageView icon = (ImageView) view.findViewById(R.id.imageview_popupwindow_icon);
        TextView text = (TextView) view.findViewById(android.R.id.message);

        // An icon id of 0 removes the icon from layout (GONE), so the tip collapses to text only.
        if (iconResId == 0) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(iconResId);
        }

        text.setText(tips);

        // The popup wraps its content, and because it is focusable and outside-touchable, a touch
        // outside it or the back key can close it before the timer fires.
        final PopupWindow popup = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAnimationStyle(R.style.PopupAnimation);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setOnDismissListener(onDismissListener);
        // showAtLocation needs container to be attached to a window; Gravity.CENTER with 0,0
        // offsets places it in the middle of that window.
        popup.showAtLocation(container, Gravity.CENTER, 0, 0);

        // A duration of 0 or less schedules nothing; the popup then stays until the user closes it
        // or the caller dismisses the returned PopupWindow.
        if (duration > 0) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Any exception from the delayed dismiss is swallowed, so the timer firing
                    // after the host screen changed does not crash the app.
                    try {
                        // Once the popup is closed its content view leaves the window and has no
                        // token, so a tip already closed by the user is not dismissed a second
                        // time.
                        if (view.getWindowToken() != null) {
                            popup.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            }, duration);
        }
        return popup;
    }


    // Creates the progress dialog, sets its message before showing, and returns it; the caller
    // owns it and must dismiss it when the work ends.
    public static CProgressDialog showProgressDialog(Context mContext, String msg) {
        CProgressDialog dialog = new CProgressDialog(mContext);
        dialog.setMsg(msg);
        dialog.show();
        return dialog;
    }

    // Same as the overload above except the packet collector goes into the dialog's constructor,
    // tying the dialog to that collector.
    public static CProgressDialog showProgressDialog(Context mContext, String msg, PacketCollector collector) {
        CProgressDialog dialog = new CProgressDialog(mContext, collector);
        dialog.setMsg(msg);
        dialog.show();
        return dialog;
    }

    // Overloads without a default calendar pass null to the full version, leaving the picker's
    // starting date to however UIDatePickerView handles a null calendar.
    public static AlertDialog showDatePickerDialog(Context context, int titleResId,
                                                   Calendar maxCalendar, Calendar minCalendar, OnDialogListener<Calendar> onDialogListener) {
        String title = context.getString(titleResId);
        return showDatePickerDialog(context, title, null, maxCalendar, minCalendar, onDialogListener);
    }

    public static AlertDialog showDatePickerDialog(Context context, String title,
                                                   Calendar maxCalendar, Calendar minCalendar, OnDialogListener<Calendar> onDialogListener) {
        return showDatePickerDialog(context, title, null, maxCalendar, minCalendar, onDialogListener);
    }

    public static AlertDialog showDatePickerDialog(Context context, int titleResId, Calendar defaultCalendar,
                                                   Calendar maxCalendar, Calendar minCalendar, OnDialogListener<Calendar> onDialogListener) {
        String title = context.getString(titleResId);
        return showDatePickerDialog(context, title, defaultCalendar, maxCalendar, minCalendar, onDialogListener);
    }

    // Hosts a UIDatePickerView in the shared date dialog layout; OK reports the picked Calendar
    // through onDialogSubmit, Cancel calls onDialogCancel, and both close the dialog first.
    public static AlertDialog showDatePickerDialog(Context context, String title, Calendar defaultCalendar,
                                                   Calendar maxCalendar, Calendar minCalendar, final OnDialogListener<Calendar> onDialogListener) {
        final UIDatePickerView picker = new UIDatePickerView(context);
        // Order matters: the default date and then the allowed range are set before resetCurrent,
        // so the picker starts from the configured values. Note the range is passed maximum first,
        // then minimum.
        picker.setCalendar(defaultCalendar);
        picker.setCalendarRange(maxCalendar, minCalendar);
        picker.setShowSplitLine(false);
        picker.resetCurrent();
        View view = View.inflate(context, R.layout.view_dialog_date, null);
        ViewGroup date_time_container = (ViewGroup) view.findViewById(R.id.dialog_date_time_container);
        date_time_container.addView(picker);
        TextView titleView = (TextView) view.findViewById(R.id.textview_alert_title);
        titleView.setText(title);
        final Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        final Button okBtn = (Button) view.findViewById(R.id.okBtn);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // builder.show() both creates and displays the dialog; the buttons are wired afterwards,
        // which is fine because clicks can only arrive once it is on screen.
        final AlertDialog alertDialog = builder.show();
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (onDialogListener != null) {
                    onDialogListener.onDialogCancel();
                }
            }
        });
        okBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes before the value is read; the picker instance still holds the
                // selection, so getCalendar works after dismissal.
                alertDialog.dismiss();
                Calendar cal = picker.getCalendar();
                if (onDialogListener != null) {
                    onDialogListener.onDialogSubmit(cal);
                }
            }
        });
        return alertDialog;
    }

    // Same flow as showDatePickerDialog but with UIArrayDatePickerView, which must have
    // initDatePicker called with its wheel layout before the calendar and range are applied.
    public static AlertDialog showTaskRequestDatePickerDialog(Context context, String title, Calendar defaultCalendar,
                                                              Calendar maxCalendar, Calendar minCalendar, final OnDialogListener<Calendar> onDialogListener) {

        // The int array and layout id are passed straight to the picker, which decides how to use
        // them.
        final UIArrayDatePickerView picker = new UIArrayDatePickerView(context, new int[]{0});
        picker.initDatePicker(R.layout.view_spinnerwheel_picker_date);
        picker.setCalendar(defaultCalendar);
        picker.setCalendarRange(maxCalendar, minCalendar);
        picker.resetCurrent();
        View view = View.inflate(context, R.layout.view_dialog_date, null);
        ViewGroup date_time_container = (ViewGroup) view.findViewById(R.id.dialog_date_time_container);
        date_time_container.addView(picker);
        TextView titleView = (TextView) view.findViewById(R.id.textview_alert_title);
        titleView.setText(title);
        final Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        final Button okBtn = (Button) view.findViewById(R.id.okBtn);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog alertDialog = builder.show();
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (onDialogListener != null) {
                    onDialogListener.onDialogCancel();
                }
            }
        });
        okBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Read after dismissal, as in the date picker above; listener may be null, in
                // which case the picked date is discarded.
                Calendar cal = picker.getCalendar();
                if (onDialogListener != null) {
                    onDialogListener.onDialogSubmit(cal);
                }
            }
        });
        return alertDialog;
    }

    // Each of these overloads resolves any resource ids and calls the full version with isPassword
    // false, so the text stays visible.
    public static AlertDialog showEditDialog(Context context, int titleResId, String defContent,
                                             OnDialogListener<CharSequence> onDialogListener) {
        String title = context.getString(titleResId);
        return showEditDialog(context, title, defContent, onDialogListener, false);
    }

    public static AlertDialog showEditDialog(Context context, String title, int defContentResId,
                                             OnDialogListener<CharSequence> onDialogListener) {
        String defContent = context.getString(defContentResId);
        return showEditDialog(context, title, defContent, onDialogListener, false);
    }

    public static AlertDialog showEditDialog(Context context, int titleResId, int defContentResId,
                                             OnDialogListener<CharSequence> onDialogListener) {
        String title = context.getString(titleResId);
        String defContent = context.getString(defContentResId);
        return showEditDialog(context, title, defContent, onDialogListener, false);
    }

    public static AlertDialog showEditDialog(Context context, String title, String defContent,
                                             OnDialogListener<CharSequence> onDialogListener) {
        return showEditDialog(context, title, defContent, onDialogListener, false);
    }

    // Single-field text dialog. Unlike the other dialogs it is created without showing, so the
    // show and dismiss listeners are registered before display and onShow is sure to fire.
    public static AlertDialog showEditDialog(final Context context, String title, String defContent,
                                             final OnDialogListener<CharSequence> onDialogListener, boolean isPassword) {
        View dialogView = View.inflate(context, R.layout.view_dialog_edit, null);
        TextView textview_title = (TextView) dialogView
                .findViewById(R.id.title_dl);
        final EditText editview_content = (EditText) dialogView
                .findViewById(R.id.add_content_et);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
        textview_title
                .setText(title);
        // A null default leaves the field with whatever text the layout defines.
        if (defContent != null) {
            editview_content.setText(defContent);
        }
        // With isPassword the typed characters are masked; getText still returns the real
        // characters on submit.
        if (isPassword) {
            editview_content.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        final AlertDialog dlg = builder.create();

        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing focus and disabling the field before hiding the soft keyboard keeps it
                // from reopening while the dialog closes.
                editview_content.clearFocus();
                editview_content.setEnabled(false);
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(editview_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The listener gets onDialogCancel first, then onDialogDismiss from the dismiss
                // listener when dlg.dismiss() runs.
                if (onDialogListener != null) {
                    onDialogListener.onDialogCancel();
                }
                dlg.dismiss();
            }
        });
        okBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                editview_content.clearFocus();
                editview_content.setEnabled(false);
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(editview_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (onDialogListener != null) {
                    // Submits the field text as a String; an empty field submits "". The dismiss
                    // that follows also triggers onDialogDismiss.
                    onDialogListener.onDialogSubmit(editview_content.getText().toString());
                }
                dlg.dismiss();
            }
        });
        // On show the listener receives the EditText, for example to set limits, and the soft
        // keyboard is requested 200 ms later so the window has time to gain focus.
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                editview_content.forceLayout();
                if (onDialogListener != null) {
                    onDialogListener.onDialogShow(editview_content);
                }
                editview_content.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Util.showSoftInputWindow(context, editview_content);
                    }
                }, 200);
            }
        });
        // Runs for every way the dialog closes, including the back key and an outside touch, which
        // do not call onDialogCancel.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDialogListener != null) {
                    onDialogListener.onDialogDismiss(editview_content);
                }
            }
        });
        dlg.show();
        return dlg;
    }

    // Two-field variant with the appeal layout: a content field and a percent field. Submit passes
    // both strings, and the percent field receives focus and the keyboard on show.
    public static AlertDialog showEditDialog2(final Context context, String title, String defContent, final OnDialogListener2<CharSequence> onDialogListener, boolean isPassword) {
        View dialogView = View.inflate(context, R.layout.view_dialog_edit_appeal, null);
        TextView textview_title = (TextView) dialogView.findViewById(R.id.title_dl);
        final EditText editview_content = (EditText) dialogView.findViewById(R.id.add_content_et);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
        // The percent field has no default here; showEditDialog3 is the variant that can prefill
        // it.
        final EditText add_percents = (EditText) dialogView.findViewById(R.id.add_percents);
        textview_title.setText(title);
        if (defContent != null) {
            editview_content.setText(defContent);
        }
        if (isPassword) {
            editview_content.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        final AlertDialog dlg = builder.create();

        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                editview_content.clearFocus();
                editview_content.setEnabled(false);
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(editview_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (onDialogListener != null) {
                    onDialogListener.onDialogCancel();
                }
                dlg.dismiss();
            }
        });
        okBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                editview_content.clearFocus();
                editview_content.setEnabled(false);
                // OK disables both fields and hides the keyboard for each before reporting, so
                // neither can take input while the dialog closes.
                add_percents.clearFocus();
                add_percents.setEnabled(false);
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(editview_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                inputManager.hideSoftInputFromWindow(add_percents.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏输入法
                if (onDialogListener != null) {
                    // Values arrive in a fixed order: obj[0] is the content text, obj[1] the
                    // percent text. Entering "late" and "30" submits {"late", "30"}.
                    onDialogListener.onDialogSubmit(editview_content.getText().toString(), add_percents.getText().toString());
                }
                dlg.dismiss();
            }
        });

        // Here the percent field, not the content field, is handed to onDialogShow and gets the
        // keyboard.
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                add_percents.forceLayout();
                if (onDialogListener != null) {
                    onDialogListener.onDialogShow(add_percents);
                }
                add_percents.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Util.showSoftInputWindow(context, add_percents);
                    }
                }, 200);
            }
        });
        // onDialogDismiss receives the content field; afterwards the keyboard is hidden for both
        // fields and the percent field is disabled.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDialogListener != null) {
                    onDialogListener.onDialogDismiss(editview_content);
                }
                // 隐藏输入法
                Util.hideSoftInputWindow(context, editview_content);
                add_percents.clearFocus();
                add_percents.setEnabled(false);
                Util.hideSoftInputWindow(context, add_percents);
            }
        });
        dlg.show();
        return dlg;
    }

    // Same two-field dialog as showEditDialog2, but the percent field can be prefilled and the
    // content field gets focus on show.
    public static AlertDialog showEditDialog3(final Context context, String title, String defContent, String defPercent, final OnDialogListener2<CharSequence> onDialogListener, boolean isPassword) {
        View dialogView = View.inflate(context, R.layout.view_dialog_edit_appeal, null);
        TextView textview_title = (TextView) dialogView.findViewById(R.id.title_dl);
        final EditText editview_content = (EditText) dialogView.findViewById(R.id.add_content_et);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
        final EditText add_percents = (EditText) dialogView.findViewById(R.id.add_percents);
        // A null defPercent leaves the percent field at its layout default.
        if (defPercent != null) {
            add_percents.setText(defPercent);
        }
        textview_title.setText(title);
        if (defContent != null) {
            editview_content.setText(defContent);
        }
        if (isPassword) {
            editview_content.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        final AlertDialog dlg = builder.create();

        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                editview_content.clearFocus();
                editview_content.setEnabled(false);
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(editview_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (onDialogListener != null) {
                    onDialogListener.onDialogCancel();
                }
                dlg.dismiss();
            }
        });
        okBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                editview_content.clearFocus();
                editview_content.setEnabled(false);
                add_percents.clearFocus();
                add_percents.setEnabled(false);
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(editview_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                inputManager.hideSoftInputFromWindow(add_percents.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏输入法
                if (onDialogListener != null) {
                    onDialogListener.onDialogSubmit(editview_content.getText().toString(), add_percents.getText().toString());
                }
                dlg.dismiss();
            }
        });
        // Focus goes to the content field, as in showEditDialog, and its EditText is what
        // onDialogShow receives.
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                editview_content.forceLayout();
                if (onDialogListener != null) {
                    onDialogListener.onDialogShow(editview_content);
                }
                editview_content.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Util.showSoftInputWindow(context, editview_content);
                    }
                }, 200);
            }
        });
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDialogListener != null) {
                    onDialogListener.onDialogDismiss(editview_content);
                }
                // 隐藏输入法
                Util.hideSoftInputWindow(context, editview_content);
                add_percents.clearFocus();
                add_percents.setEnabled(false);
                Util.hideSoftInputWindow(context, add_percents);
            }
        });
        dlg.show();
        return dlg;
    }

    // Alert with one OK button: the layout's cancel button is hidden, and OK closes the dialog and
    // then calls onDialogSubmit(null), since there is no value to return.
    public static AlertDialog showSingleButtonAlterDialog(Context context, String title, String content,
                                                          final OnDialogListener<Void> onDialogListener) {
        View view = View.inflate(context, R.layout.view_dialog_alert, null);
        TextView titleView = (TextView) view.findViewById(R.id.textview_alert_title);
        TextView textView = (TextView) view.findViewById(R.id.textview_alert_text);
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        cancelBtn.setVisibility(View.GONE);
        final Button okBtn = (Button) view.findViewById(R.id.okBtn);
        titleView.setText(title);
        textView.setText(content);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog alertDialog = builder.show();
        okBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (onDialogListener != null) {
                    onDialogListener.onDialogSubmit(null);
                }
            }
        });
        return alertDialog;
    }

    // Face grid whose pick is inserted straight into input at the cursor; the dialog closes after
    // one pick, and Cancel closes it without changes.
    public static AlertDialog showFaceChoiceDialog(Context context, String title, final EditText input) {
        View view = View.inflate(context, R.layout.dialog_show_face, null);
        TextView titleView = (TextView) view.findViewById(R.id.textview_alert_title);
        GridView faces_gv = (GridView) view.findViewById(R.id.faces_gv);
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        titleView.setText(title);
        GridViewFaceAdapter mGVFaceAdapter = new GridViewFaceAdapter(context);
        faces_gv.setAdapter(mGVFaceAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog alertDialog = builder.show();
        final TextForTextToImage faceParser = new TextForTextToImage(context);
        // The smiley text array is indexed by grid position, so it must list faces in the same
        // order as GridViewFaceAdapter and have at least as many entries as the grid.
        final String[] mSmileyTexts = context.getResources().getStringArray(R.array.default_smiley_texts);
        faces_gv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                final String text2 = mSmileyTexts[position];
                // The face code for the clicked cell goes through faceParser.replace, and the
                // result is inserted at the selection start, so text after the cursor shifts
                // right.
                int index = input.getSelectionStart();//获取光标所在位置
                Editable editable = input.getText();//获取EditText的文字
                editable.insert(index, faceParser.replace(text2));//光标所在位置插入文字
                alertDialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        return alertDialog;
    }


    // Variant that returns the raw face code instead of editing a field. The listener is required
    // here, since it is called without a null check.
    public static AlertDialog showFaceChoiceDialog(Context context, String title, final OnDialogListener<String> onDialogListener) {
        View view = View.inflate(context, R.layout.dialog_show_face, null);
        TextView titleView = (TextView) view.findViewById(R.id.textview_alert_title);
        GridView faces_gv = (GridView) view.findViewById(R.id.faces_gv);
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        titleView.setText(title);
        GridViewFaceAdapter mGVFaceAdapter = new GridViewFaceAdapter(context);
        faces_gv.setAdapter(mGVFaceAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog alertDialog = builder.show();
        final TextForTextToImage faceParser = new TextForTextToImage(context);
        final String[] mSmileyTexts = context.getResources().getStringArray(R.array.default_smiley_texts);
        faces_gv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                final String text2 = mSmileyTexts[position];
                // The code string from the array is reported as-is, not converted by faceParser;
                // the parser built above is not used in this path.
                onDialogListener.onDialogSubmit(text2);
                alertDialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        return alertDialog;
    }

    /**
     * 设置Dialog的分割线颜色
     * */
    public static void setDialogTitleDividerColor(Dialog dialog, int color) {
        Context context = dialog.getContext();
        // Looks up the platform title divider by name at runtime; when the dialog has no such
        // view, findViewById gives null and the color is left unchanged.
        int divierId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(divierId);
        if (divider != null) {
            divider.setBackgroundColor(color);
        }
    }

    // A non-null title string takes precedence; resTitleId is only used when title is null, so it
    // must then be a valid string resource.
    public static View getDialogCustomTitle(Context context , String title , int resTitleId){
        View view = View.inflate(context, R.layout.view_dialog_title, null);
        TextView titleView = (TextView) view.findViewById(R.id.textview_alert_title);
        if(title != null){
            titleView.setText(title);
        }else{
            titleView.setText(resTitleId);
        }
        return view;
    }


    // One entry in the bottom popup menu. color and bgDrawable are resource ids, the padding
    // values are in pixels, and a textSize of 0 keeps the layout's size; tag carries caller data
    // back through onMenuClicked.
    public static class Menu {
        public int id;
        public String name;
        public int color;
        public int top;
        public int bottom;
        public int left;
        public int right;
        public int bgDrawable;
        public int textSize;
        public int otherid;
        public boolean select = false;
        public String tip;
        public Object tag;

        /**
         * Leaves bgDrawable and textSize at 0, so the button gets no background resource and keeps
         * its layout text size.
         */
        public Menu(int id, String name, int color, int top, int bottom, int left, int right) {
            super();
            this.id = id;
            this.name = name;
            this.color = color;
            this.top = top;
            this.bottom = bottom;
            this.left = left;
            this.right = right;
        }

        public Menu(int id, String name, int color, int top, int bottom, int left, int right, int bgDrawable) {
            super();
            this.id = id;
            this.name = name;
            this.color = color;
            this.top = top;
            this.bottom = bottom;
            this.left = left;
            this.right = right;
            this.bgDrawable = bgDrawable;
        }

        /**
         * Note the argument order: textSize comes before the four padding values, unlike the other
         * constructors.
         */
        public Menu(int id, String name, int color, int textSize, int top, int bottom, int left, int right, int bgDrawable) {
            super();
            this.id = id;
            this.name = name;
            this.color = color;
            this.textSize = textSize;
            this.top = top;
            this.bottom = bottom;
            this.left = left;
            this.right = right;
            this.bgDrawable = bgDrawable;
        }

        /**
         * Uses the default dark text color and no padding, by way of the three-argument
         * constructor.
         */
        public Menu(int id, String name) {
            this(id, name, R.color.abc_text_black_color2);
        }


        public Menu(int id, String name, int color) {
            this(id, name, color, 0, 0, 0, 0);
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public Object getTag() {
            return tag;
        }
    }

    // Full-screen popup with a list of menu buttons, shown at the bottom center of the activity's
    // decor view. Tapping above the list or choosing an item closes it, and a choice is reported
    // to popupMenuEvent with its position and Menu.
    public static PopupWindow showPopupMenuFromBottom(final Activity context, List<Menu> menus, final BottomPopupMenuListener popupMenuEvent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        final View mMenuView = inflater.inflate(R.layout.widget_bottom_popup_menu, null);
        // MATCH_PARENT in both directions makes the popup cover the screen, so the area above the
        // list can catch taps that close it.
        final PopupWindow popupWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final ListView menus_lv = (ListView) mMenuView.findViewById(R.id.bottom_popup_menu_lv);
        BottomMenuAdapter menuAdapter = new BottomMenuAdapter(context, popupWindow, R.layout.widget_popup_common_menu_list_item);
        menuAdapter.setList(menus);
        menuAdapter.setPopupMenuEvent(popupMenuEvent);
        menus_lv.setAdapter(menuAdapter);
        //设置SelectPicPopupWindow弹出窗体可点击
        popupWindow.setFocusable(true);
        // 设置SelectPicPopupWindow弹出窗体动画效果
        popupWindow.setAnimationStyle(R.style.AnimationsPopMenuFromBottom);

        // 点击菜单列表上方的区域时关闭窗口
        mMenuView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only touches the list does not consume get here. Example: with the list's top at
                // y=900, a release at y=400 closes the menu, while a release at y=950 does
                // nothing.
                int height = menus_lv.getTop();
                final int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (y < height) {

                        popupWindow.dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the overlay, so nothing behind
                // the menu gets it.
                return true;
            }
        });
        // 显示窗口
        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置MenuWindow的显示的位置
        return popupWindow;
    }

    // List adapter for the bottom menu. Each row is a button whose click closes the shared popup
    // and then reports the row; BaseAdapter supplies mInflater and mList and calls getView and
    // fillView.
    public static class BottomMenuAdapter extends BaseAdapter<Menu, BottomMenuAdapter.ItemHolder> {

        private final Context context;
        private BottomPopupMenuListener popupMenuEvent;
        private final PopupWindow popupWindow;
        private final int menu_list_item_layout;

        public BottomMenuAdapter(Context context, PopupWindow popupWindow, int menu_list_item_layout) {
            super(context);
            this.context = context;
            this.popupWindow = popupWindow;
            this.menu_list_item_layout = menu_list_item_layout;
        }

        public void setPopupMenuEvent(BottomPopupMenuListener popupMenuEvent) {
            this.popupMenuEvent = popupMenuEvent;
        }

        @Override
        protected View getView(int position) {
            ItemHolder itemholder = new ItemHolder();
            View view = mInflater.inflate(menu_list_item_layout, null);
            itemholder.name_tv = (Button) view.findViewById(R.id.tv_1);
            itemholder.border = view.findViewById(R.id.border);
            itemholder.view = view;
            view.setTag(itemholder);
            return view;
        }

        @Override
        protected void fillView(ItemHolder holder, final Menu info, final int position) {
            holder.name_tv.setText(info.name);
            // info.color is a color resource id resolved through getColor, not an ARGB value.
            holder.name_tv.setTextColor(context.getResources().getColor(info.color));
            // A bgDrawable of 0 removes the button's background.
            holder.name_tv.setBackgroundResource(info.bgDrawable);
            // Padding goes to the whole row in pixels, in setPadding order left, top, right,
            // bottom, not the constructor order.
            holder.view.setPadding(info.left, info.top, info.right, info.bottom);

            if (info.textSize > 0) {
                holder.name_tv.setTextSize(info.textSize);
            }

            // The divider is hidden on the last two rows. With 5 menus, positions 3 and 4 have
            // none; with one menu, position 0 matches size-1 and size-2 is -1, which never
            // matches.
            if (position == mList.size() - 1 || position == mList.size() - 2) {
                holder.border.setVisibility(View.GONE);
            } else {
                holder.border.setVisibility(View.VISIBLE);
            }

            holder.name_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The popup closes before the callback runs, so a listener that opens another
                    // popup is not stacked over this one.
                    popupWindow.dismiss();
                    if (popupMenuEvent != null) {
                        popupMenuEvent.onMenuClicked(position, info);
                    }
                }
            });
        }

        class ItemHolder {

            Button name_tv;
            View view;
            View border;
        }

    }

    // Callback for showPopupMenuFromBottom; position is the row index in the list given to the
    // adapter.
    public interface BottomPopupMenuListener {

        void onMenuClicked(int position, Menu meun);
    }


    // Panel built inside an existing ViewGroup rather than a window. It slides in from the top on
    // show and slides out on dismiss or on an upward swipe, and reports show and dismiss to an
    // OnDialogListener<String>.
    public static class ViewBottomPopupWindow<T extends OnDialogListener<String>> {

        private boolean isShowing;
        private ViewGroup rootView;
        private View contentView;
        private T onDialogListener;

        /**
         * Per-gesture swipe totals and the last touch point, reset on each ACTION_DOWN and used to
         * tell an upward swipe from sideways movement.
         */
        private float xDistance = 0 , yDistance = 0;
        private float xLast = 0 , yLast = 0;

        public ViewBottomPopupWindow(Context context) {
            this.context = context;
        }

        private Context context;

        public T getOnDialogListener() {
            return onDialogListener;
        }

        public void setOnDialogListener(T onDialogListener) {
            this.onDialogListener = onDialogListener;
        }

        public boolean isShowing() {
            return isShowing;
        }

        public void setShowing(boolean isShowing) {
            this.isShowing = isShowing;
        }

        /**
         * Must be called before show or dismiss, which do nothing while contentView is null. The
         * view is added to rootView right away, so it is visible even before show runs its
         * animation.
         */
        public View createView(ViewGroup rootView, int layout) {
            this.rootView = rootView;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(layout, null);
            contentView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            // A new gesture starts the totals from zero at the down point.
                            xDistance = yDistance = 0f;
                            xLast = event.getX();
                            yLast = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            final float curX = event.getX();
                            final float curY = event.getY();

                            // Dismisses once vertical travel exceeds horizontal, the latest move
                            // is upward, and the vertical total passes 120 pixels. Example: y
                            // going 300, 250, 160 with small x changes totals 140 vertical, so the
                            // 160 move dismisses.
                            final float yDirection = curY - yLast;

                            xDistance += Math.abs(curX - xLast);
                            yDistance += Math.abs(curY - yLast);

                            xLast = curX;
                            yLast = curY;

                            // 主要为向上滑动且距离足够时关闭
                            if(yDistance > xDistance && yDirection < 0 && yDistance > 120){
                                // The listener is removed first so further moves in the same swipe
                                // cannot call dismiss again.
                                v.setOnTouchListener(null);
                                dismiss();
                            }
                            // Move events are consumed; down and any other action return false and
                            // go on to other handlers.
                            return true;
                        default:
                            break;
                    }
                    return false;
                }
            });
            // Semi-transparent black background (ARGB, alpha 0xB0) so the layout behind shows
            // dimmed.
            contentView.setBackgroundColor(0xB0000000);
            rootView.addView(contentView);
            return contentView;
        }

        /**
         * Marks the panel showing and tells the listener before the slide-in starts, so
         * onDialogShow can fill in the content view.
         */
        public void show() {
            if (contentView == null)
                return;
            isShowing = true;
            if (onDialogListener != null) {
                onDialogListener.onDialogShow(contentView);
            }
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.in_from_top);
            contentView.startAnimation(animation);
        }

        /**
         * isShowing and onDialogDismiss change at once, but the view leaves rootView only when the
         * slide-out animation ends.
         */
        public void dismiss() {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.out_of_top);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hides and removes the view; contentView itself is kept, so show after this
                    // would animate a view that is no longer attached.
                    if (contentView != null) {
                        contentView.setVisibility(View.GONE);
                        rootView.removeView(contentView);
                    }
                }
            });
            if (contentView == null)
                return;
            isShowing = false;
            if (onDialogListener != null) {
                onDialogListener.onDialogDismiss(contentView);
            }
            contentView.startAnimation(animation);
        }
    }

    // No-op menu listener for callers that need a non-null BottomPopupMenuListener and want to
    // ignore clicks.
    public static class BottomPopupMenuEvent implements BottomPopupMenuListener {

        @Override
        public void onMenuClicked(int position, Menu meun) {

        }
    }

    // All four callbacks do nothing, so a subclass overrides only the ones it needs.
    public static class DefaultOnDialogListener<T> implements OnDialogListener<T> {

        @Override
        public void onDialogSubmit(T obj) {
        }

        @Override
        public void onDialogCancel() {
        }

        @Override
        public void onDialogShow(View v) {

        }

        @Override
        public void onDialogDismiss(View v) {

        }
    }

    // Dialog callbacks: submit carries the result, or null for the plain alert; show and dismiss
    // pass the view the dialog chose, such as its EditText.
    public interface OnDialogListener<T> {
        void onDialogSubmit(T obj);

        void onDialogCancel();

        void onDialogShow(View v);

        void onDialogDismiss(View v);
    }

    public interface OnDialogListener2<T> {
        /**
         * Varargs submit lets the two-field edit dialogs pass both strings at once, in the order
         * they document.
         */
        void onDialogSubmit(T... obj);

        void onDialogCancel();

        void onDialogShow(View v);

        void onDialogDismiss(View v);
    }

    // Drop-down popup under container with two options; each option just forwards to the listener
    // given, and the popup does not close itself when one is clicked.
    public static PopupWindow showChatDialog(final Context context, final View container, final OnClickListener onTopListener,
                                             final OnClickListener onBottomListener) {
        // 引入窗口配置文件
        View dialogView = View.inflate(context, R.layout.view_dialog_chat, null);
        TextView tvGroupChat = (TextView) dialogView.findViewById(R.id.tvGroupChat);
        TextView tvQrcode = (TextView) dialogView.findViewById(R.id.tvQrcode);
        tvGroupChat.setOnClickListener(onTopListener);
        tvQrcode.setOnClickListener(onBottomListener);
        // 创建PopupWindow对象，指定宽度和高度
        PopupWindow popup = new PopupWindow(dialogView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置动画
        popup.setAnimationStyle(R.style.PopupAnimation);

        // 设置可以获取焦点
        popup.setFocusable(true);
        // 设置可以触摸弹出框以外的区域
        popup.setOutsideTouchable(true);
        // A background drawable is set so that outside touches and the back key dismiss the
        // focusable popup as expected.
        popup.setBackgroundDrawable(new ColorDrawable());
        int[] location = new int[2];
        container.getLocationOnScreen(location);
        // Horizontal offset is -(dp2px(50) + dp2px(5)) and vertical is dp2px(5), so the popup
        // drops just below container and extends to the left of its left edge.
        int left = Util.dp2px(context, 50);
        int top = Util.dp2px(context, 5);
        // 显示在加号的下面,xoff表示距离加号的左下角的水平距离,yoff表示距离加号左下角的垂直距离
        popup.showAsDropDown(container, -left - top, top);

        return popup;
    }

    // Same drop-down setup as showChatDialog with five invite options, each wired straight to the
    // listener of the same name.
    public static PopupWindow showInvitePopupView(final Context context, final View container, final OnClickListener onEmailListener,
                                                  final OnClickListener onPhoneListener, final OnClickListener onPhoneListener2,
                                                  final OnClickListener onQQListener, final OnClickListener onWeiXinListener
    ) {
        // 引入窗口配置文件
        View dialogView = View.inflate(context, R.layout.view_dialog_invite, null);
        TextView tvInviteEmail = (TextView) dialogView.findViewById(R.id.tvInviteEmail);
        TextView tvInvitePhone = (TextView) dialogView.findViewById(R.id.tvInvitePhone);
        TextView tvInvitePhone2 = (TextView) dialogView.findViewById(R.id.tvInvitePhone2);
        TextView tvInviteQQ = (TextView) dialogView.findViewById(R.id.tvInviteQQ);
        TextView tvInviteWeiXin = (TextView) dialogView.findViewById(R.id.tvInviteWeiXin);
        tvInviteEmail.setOnClickListener(onEmailListener);
        tvInvitePhone.setOnClickListener(onPhoneListener);
        tvInvitePhone2.setOnClickListener(onPhoneListener2);
        tvInviteQQ.setOnClickListener(onQQListener);
        tvInviteWeiXin.setOnClickListener(onWeiXinListener);
        // 创建PopupWindow对象，指定宽度和高度
        PopupWindow popup = new PopupWindow(dialogView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置动画
        popup.setAnimationStyle(R.style.PopupAnimation);
        // 设置可以获取焦点
        popup.setFocusable(true);
        // 设置可以触摸弹出框以外的区域
        popup.setOutsideTouchable(true);
        // As in showChatDialog, the background drawable lets outside touches and the back key
        // close the popup.
        popup.setBackgroundDrawable(new ColorDrawable());
        int[] location = new int[2];
        container.getLocationOnScreen(location);
        // Same offsets as showChatDialog: left by dp2px(50) + dp2px(5) and down by dp2px(5) from
        // container's bottom-left corner.
        int left = Util.dp2px(context, 50);
        int top = Util.dp2px(context, 5);
        // 显示在加号的下面,xoff表示距离加号的左下角的水平距离,yoff表示距离加号左下角的垂直距离
        popup.showAsDropDown(container, -left - top, top);
        return popup;
    }
}
