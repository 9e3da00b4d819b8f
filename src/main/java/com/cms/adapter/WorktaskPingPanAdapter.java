/*
 * Builds one editable row per user directly inside a caller-supplied container, then reads the
 * rows back as JSON. setList clears the container, inflates a row for each user and hands it to
 * fillView, which wires an edit box, a seek bar and an "已选" label so each reflects the other.
 * Percent values from 0 to 300 map to seek bar units: 0–100% becomes 0–400 at four units per
 * percent, and each percent above 100 adds one unit, so 300% sits at 600. While isCheckedAll is
 * set, a change in any row is copied to every row through setAllProgress. getPercentUsers walks
 * the same container children, using the user object tagged on each row's name view.
 */
package com.cms.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.bubbleseekbar.BubbleSeekBar;
import com.cms.common.Util;
import com.cms.db.model.TaskUserInfoImpl;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows are added straight into parent rather than served to a list view, so every later read or
 * bulk update walks parent's children.
 */
public class WorktaskPingPanAdapter {

    private Context context;
    protected LayoutInflater mInflater;
    protected ViewGroup parent;

    /**
     * The inflater comes from the activity, and list becomes the container that receives every
     * row.
     */
    public WorktaskPingPanAdapter(FragmentActivity ctx, ViewGroup list) {
        context = ctx;
        parent = list;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates a fresh row on each call, with no reuse. The null root means the row takes the
     * layout params passed to addView in setList.
     */
    protected View getView(int position) {

        StateItemHolder holder = new StateItemHolder();
        View container_view = mInflater.inflate(R.layout.fragment_worktask_pingpan_list_item, null);
        holder.content_container = (RelativeLayout) container_view.findViewById(R.id.content_container);
        holder.tip_wanchenglv_tv = (TextView) container_view.findViewById(R.id.tip_wanchenglv_tv);
        holder.bubbleSeekBar = (BubbleSeekBar) container_view.findViewById(R.id.complite_seek_bar);
        holder.username_tv = (TextView) container_view.findViewById(R.id.username_tv);
        holder.p_current_tv = (TextView) container_view.findViewById(R.id.p_current_tv);
        holder.et_input = (EditText) container_view.findViewById(R.id.et_input);

        // The row index is stored under the layout id as key, and setAllProgress reads it back
        // under that key. The holder goes in the plain tag, which setList reads to pass it to
        // fillView.
        container_view.setTag(R.layout.fragment_worktask_pingpan_list_item, position);
        container_view.setTag(holder);

        return container_view;
    }


    /**
     * Running row index, reset to 0 by each setList call and passed by value into fillView, so
     * each row's listeners keep their own index.
     */
    private int position;

    /**
     * Replaces all rows: old ones are removed first, and a null or empty list leaves the container
     * empty. A three-user list yields rows tagged 0, 1 and 2.
     */
    public void setList(List<TaskUserInfoImpl> list) {
        position = 0;

        parent.removeAllViews();

        if (list != null && list.size() > 0) {
            // All rows share this one params object,
            // with a 10dp gap below each.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = Util.dp2Pixel(this.context, 10f);

            for (TaskUserInfoImpl aEntity : list) {
                View view = getView(position);
                parent.addView(view, lp);
                fillView((StateItemHolder) view.getTag(), aEntity, position);
                position++;
            }

        }
    }

    /**
     * Sets the row's texts, gives the seek bar its custom labels and colours, attaches three
     * listeners that keep the edit box, bar and label in step, marks the stored percent and adds a
     * 100% shortcut image.
     */
    protected void fillView(final StateItemHolder holder, TaskUserInfoImpl info, final int position) {
        holder.username_tv.setText(info.getUserName());
        // The user object is kept on the name view so getPercentUsers can recover its UserId from
        // the row alone.
        holder.username_tv.setTag(info);
        holder.tip_wanchenglv_tv.setText("完成率" + info.schedulepercent + "%");

        // Label keys are in seek bar units: 240 is 60% (60 × 4), 400 is 100% (100 × 4) and 600 is
        // 300% (400 + 200). sectionCount is ignored, and clearing the array leaves only these four
        // labels.
        holder.bubbleSeekBar.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {

            @Override
            @NonNull
            public SparseArray<String> onCustomize(int sectionCount, @NonNull SparseArray<String> array) {

                array.clear();
                array.put(0, "0%");
                array.put(240,"60%");
                array.put(400, "100%");
                array.put(600, "300%");

                return array;
            }

            @Override
            @NonNull
            public SparseArray<String> onCustomizeColor(int sectionCount, @NonNull SparseArray<String> array) {

                // Colour keys use the same unit positions as the labels: 0, 240 and 400.
                array.clear();
                array.put(0, "#E4DB8D");
                array.put(240,"#BFBFBF");
                array.put(400, "#A7E6F9");

                return array;
            }
        });

        holder.et_input.setText("" + info.schedulepercent);

        holder.tip_wanchenglv_tv.setText("自认为完成率" + info.schedulepercent);
        holder.p_current_tv.setText("已选:" + info.schedulepercent + "%");

        holder.et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action is handled. Returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String str_progress = holder.et_input.getText().toString();
                    if (TextUtils.isEmpty(str_progress)) {
                        str_progress = "0";
                    }
                    // parseInt throws NumberFormatException on text that is not an integer. Only
                    // the upper bound is clamped.
                    int progress = Integer.parseInt(str_progress);

                    if (progress > 300) {
                        progress = 300;
                    }

                    int color;
                    // Percent thresholds of 60 and 100 match the 240 and 400 unit thresholds used
                    // in onProgressChanged.
                    if (progress <= 60) {
                        color = ContextCompat.getColor(context, R.color.worktask_seekbar_wei_color);
                    }
                    else if(progress > 60 && progress <= 100){
                        color = ContextCompat.getColor(context, R.color.worktask_seekbar_common_color);
                    }
                    else {
                        color = ContextCompat.getColor(context, R.color.worktask_seekbar_chaoe_color);
                    }

                    holder.bubbleSeekBar.setSecondTrackColor( color);

                    // Map percent to seek bar scale: 0-100% -> 0-400, above 100% -> 400 + excess
                    int _progress = progress;
                    // For example, 50% gives 200 units, 150% gives 400 + 50 = 450, and 300% gives
                    // 600.
                    if(progress <= 100){
                        progress = progress*4;
                    }else {
                        _progress = progress - 100;
                        progress = 400 + _progress;
                    }

                    holder.bubbleSeekBar.setBubbleProgressText(progress);

                    // Turns units back into percent for the label, so 200 shows 50 and 450 shows
                    // 150.
                    holder.p_current_tv.setText("已选:" + (progress <= 400 ? progress / 4 : progress - 300) + "%");

                    holder.bubbleSeekBar.setProgress((float) progress);

                    // The percent is parsed again from the typed text and applied to every row.
                    if (isCheckedAll) {
                        setAllProgress(Integer.parseInt(str_progress), position);
                    }
                }

                return false;
            }
        });

        // Runs the same steps as the Done handler when the edit box loses focus, which the
        // container's touch listener causes. Any parse error is caught and only printed.
        holder.et_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        String str_progress = holder.et_input.getText().toString();
                        if (TextUtils.isEmpty(str_progress)) {
                            str_progress = "0";
                        }
                        int progress = Integer.parseInt(str_progress);

                        if (progress > 300) {
                            progress = 300;
                        }

                        int color;
                        if (progress <= 60) {
                            color = ContextCompat.getColor(context, R.color.worktask_seekbar_wei_color);
                        }
                        else if(progress > 60 && progress <= 100){
                            color = ContextCompat.getColor(context, R.color.worktask_seekbar_common_color);
                        }
                        else {
                            color = ContextCompat.getColor(context, R.color.worktask_seekbar_chaoe_color);
                        }

                        holder.bubbleSeekBar.setSecondTrackColor( color);

                        int _progress = progress;
                        if(progress <= 100){
                            progress = progress*4;
                        }else {
                            _progress = progress - 100;
                            progress = 400 + _progress;
                        }

                        holder.bubbleSeekBar.setBubbleProgressText(progress);

                        holder.p_current_tv.setText("已选:" + (progress <= 400 ? progress / 4 : progress - 300) + "%");

                        holder.bubbleSeekBar.setProgress((float) progress);

                        if (isCheckedAll) {
                            setAllProgress(Integer.parseInt(str_progress), position);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        holder.bubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

                // Thresholds here are in units: 240 units is 60% and 400 units is 100%.
                int color;
                if (progress <= 240) {
                    color = ContextCompat.getColor(context, R.color.worktask_seekbar_wei_color);
                }
                else if(progress > 240 && progress <= 400){
                    color = ContextCompat.getColor(context, R.color.worktask_seekbar_common_color);
                }
                else {
                    color = ContextCompat.getColor(context, R.color.worktask_seekbar_chaoe_color);
                }

                bubbleSeekBar.setSecondTrackColor( color);

                Log.i("DemoFragment4", "progress： " + progress + ",progressFloat: " + progressFloat);

                // At 0 the bubble text, label and input keep their previous values, unless the
                // user dragged the bar there.
                if (progress != 0 || fromUser) {

                    // From here on, progress holds a percent rather than seek bar units.
                    progress = getCustomBubbleIntProgress(progress);

                    bubbleSeekBar.setBubbleProgressText(progress);

                    holder.p_current_tv.setText("已选:" + progress + "%");

                    holder.et_input.setText("" + progress);

                    // Dragging one bar while isCheckedAll is set pushes the same percent to every
                    // row, this one included.
                    if (isCheckedAll) {
                        setAllProgress(progress, position);
                    }
                }
            }

            // Converts seek bar scale back to percent
            @Override
            public int getCustomBubbleIntProgress(final int progress) {
                if (progress != 0) {
                    int newProgress;
                    if (progress <= 400) {
                        newProgress = (int) (progress * 0.25);
                    } else {
                        newProgress = progress - 400 + 100;
                    }
                    return newProgress;
                }
                return 0;
            }
        });

        int currentProgress = info.schedulepercent;
        // A single mark is placed at the stored percent, keyed by converProgress of that value. A
        // stored percent of 0 or less adds no mark.
        if (info.schedulepercent > 0) {
            SparseArray<String> mSinglePointArray = new SparseArray<>();
            mSinglePointArray.put((int) holder.bubbleSeekBar.converProgress(currentProgress), "" + currentProgress);
            holder.bubbleSeekBar.setMarkPointArray(mSinglePointArray);
        }

        holder.bubbleSeekBar.setConverProgress(0);

        // Adds a shortcut image to the row, and tapping it moves the bar to 400 units, which is
        // 100%.
        ImageView img = new ImageView(context);
        img.setImageDrawable(context.getResources().getDrawable(R.drawable.pingpan_press));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int w = 0;
        if(width >0)
            w=width*3/5-50;
        // Margins are raw pixels. On a 1080-pixel-wide display the left margin is 1080 × 3 / 5 −
        // 50 = 598, and if the width reads as 0 it stays 0.
        params.setMargins(w, 250, 0, 50);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.bubbleSeekBar.setProgress(400);
            }
        });
        holder.content_container.addView(img, params);

        // Touching the row moves focus from the edit box to the container, which fires the edit
        // box's focus listener, then hides the keyboard. Returning false leaves the touch
        // unconsumed.
        holder.content_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                holder.content_container.setFocusable(true);
                holder.content_container.setFocusableInTouchMode(true);
                holder.content_container.requestFocus();

                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(holder.et_input.getWindowToken(), 0);

                return false;
            }
        });
    }

    /**
     * Public flag that the listeners read at event time, so changing it affects rows that already
     * exist without rebuilding them.
     */
    public boolean isCheckedAll;

    /**
     * Writes one percent into every row, the source row included. Units are 4 per percent up to
     * 100, then percent + 300, so 150% gives 450, the same value as 400 + 50.
     */
    private void setAllProgress(int progress, int position) {
        int count = parent.getChildCount();

        for (int i = 0; i < count; i++) {
            View viewGroup = parent.getChildAt(i);

            // Each row made by getView carries this keyed Integer tag.
            int p = (Integer) viewGroup.getTag(R.layout.fragment_worktask_pingpan_list_item);

            BubbleSeekBar seekBar = (BubbleSeekBar) viewGroup.findViewById(R.id.complite_seek_bar);
            // Uses the listener-free setter, unlike the edit box handlers, which call setProgress.
            seekBar.setProgressNoProgressListener(progress <= 100 ? progress * 4 : progress + 300);

            TextView view = (TextView) viewGroup.findViewById(R.id.tip_wanchenglv_tv);

            TextView p_current_tv = (TextView) viewGroup.findViewById(R.id.p_current_tv);
            TextView et_input = (TextView) viewGroup.findViewById(R.id.et_input);


            p_current_tv.setText("已选:" + progress + "%");
            et_input.setText("" + progress);
        }
    }

    /**
     * Produces one UserId/NewPercent object per row, in the container's child order. Text in the
     * edit box wins, and an empty box falls back to converting the bar's units, so 450 becomes
     * 150.
     */
    public JSONArray getPercentUsers() {
        JSONArray jas = new JSONArray();

        try {
            int count = parent.getChildCount();

            for (int i = 0; i < count; i++) {
                View viewGroup = parent.getChildAt(i);
                TextView username_tv = (TextView) viewGroup.findViewById(R.id.username_tv);
                TaskUserInfoImpl info = (TaskUserInfoImpl) username_tv.getTag();

                EditText et_input = (EditText) viewGroup.findViewById(R.id.et_input);
                BubbleSeekBar seekBar = (BubbleSeekBar) viewGroup.findViewById(R.id.complite_seek_bar);
                int progress = (int) seekBar.getProgress();

                JSONObject jo = new JSONObject();
                jo.put("UserId", info.getUserId());

                if (et_input != null && !TextUtils.isEmpty(et_input.getText().toString())) {
                    jo.put("NewPercent", Integer.parseInt(et_input.getText().toString()));
                }
                else{
                    // This listener is the one set in fillView, so the conversion follows
                    // getCustomBubbleIntProgress.
                    jo.put("NewPercent", seekBar.getOnProgressChangedListener().getCustomBubbleIntProgress(progress));
                }

                jas.put(jo);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return jas;
    }

    /**
     * Holds references to one row's child views, kept only as that row's plain tag, so fillView
     * never looks them up itself.
     */
    class StateItemHolder {
        RelativeLayout content_container;
        TextView tip_wanchenglv_tv;
        BubbleSeekBar bubbleSeekBar;
        EditText et_input;
        TextView username_tv;
        TextView p_current_tv;
    }
}
