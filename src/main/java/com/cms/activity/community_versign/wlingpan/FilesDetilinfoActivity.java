/*
 * Shows the file list screen of one storage area and runs its two drop-down menus: a file-type
 * filter opened from the header's next button and a sort-order menu opened from the date-sort
 * label. onCreate binds the views, wires the header and label listeners, and sets the title from
 * the "type" extra. Each popup is built on its first request and then only toggled. Filter items
 * and the date-sort label all route to this activity's onClick. The filter items only close the
 * filter popup and show a toast, and choosing a sort option only relabels the date-sort label.
 */
package com.cms.activity.community_versign.wlingpan;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cms.activity.R;
import com.cms.base.BaseActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.rockerhieu.emojicon.EmojiconTextView;

public class FilesDetilinfoActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.ui_navigation_header)
    UIHeaderBarView uiNavigationHeader;
    @BindView(R.id.lv_fileslist)
    PullToRefreshListView lvFileslist;
    @BindView(R.id.tv_datesort)
    EmojiconTextView tvDatesort;
    @BindView(R.id.tv_mulchose)
    EmojiconTextView tvMulchose;
    @BindView(R.id.tv_newfiles)
    EmojiconTextView tvNewfiles;
    @BindView(R.id.tool_bar)
    LinearLayout toolBar;


    /**
     * Storage area code sent by Pan_MainActivity; it only selects the header title.
     */
    private int type;
    /**
     * Filter popup; stays null until the first show() call, which both builds and displays it.
     */
    PopupWindow popup;
    /**
     * Sort popup; stays null until the first showOrder() call.
     */
    PopupWindow popupOrder;
    /**
     * Holds whichever layout show() or showOrder() inflated last; each method reads it only while
     * building its own popup, so one overwriting it does not affect the other.
     */
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pan_fileslist);
        ButterKnife.bind(this);
        initView();
        // A missing extra gives 0, so the screen falls back to the MY_PLACE title.
        type = getIntent().getIntExtra("type", 0);
        // A value matching no case leaves the header title unchanged.
        switch (type) {
            case Pan_MainActivity.MY_PLACE:
                uiNavigationHeader.setTitle(getResources().getString(R.string.str_pan_myfiles));
                break;
            case Pan_MainActivity.PUBLIC_PLACE:
                uiNavigationHeader.setTitle(getResources().getString(R.string.str_pan_publicplace));
                break;
            case Pan_MainActivity.TEAM_PLACE:
                uiNavigationHeader.setTitle(getResources().getString(R.string.str_pan_teamfiles));
                break;
        }
    }

    private void initView() {
        uiNavigationHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View v) {
                // Finish first, then override the transition so the screen slides out to the right
                // instead of using the default exit.
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View v) {
                // 筛选
                show();
            }

            @Override
            public void onButtonLastClick(View v) {
                // 云端
                Toast.makeText(getApplicationContext(), "云端", Toast.LENGTH_SHORT).show();
            }
        });
        // The label shares the activity's onClick, whose tv_datesort case opens the sort menu.
        tvDatesort.setOnClickListener(this);
    }

    /**
     * 筛选
     */
    public void show() {
        // The first call builds the popup and shows it at once; later calls only toggle it, so
        // repeated taps on the header button open and close the same instance.
        if (popup == null) {
            // 一个自定义的布局，作为显示的内容
            contentView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.dialog_pan_title_shaxuan, null);
            popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // With focus and outside touch both off, taps outside the content do not close the
            // popup. It closes only through other_layout, a filter item, or another header tap.
            popup.setFocusable(false);
            popup.setOutsideTouchable(false);
            popup.setBackgroundDrawable(new ColorDrawable());
            // Shifting the anchor by half the header's width places the popup from the middle of
            // the header, e.g. a 1080 px header gives an x offset of 540.
            int measuredWidth = uiNavigationHeader.getWidth();
            popup.showAsDropDown(uiNavigationHeader, measuredWidth / 2, 0);
            LinearLayout other_layout = contentView.findViewById(R.id.other_layout);
            EmojiconTextView tv_video = contentView.findViewById(R.id.tv_video);
            EmojiconTextView tv_sound = contentView.findViewById(R.id.tv_sound);
            EmojiconTextView tv_picture = contentView.findViewById(R.id.tv_picture);
            EmojiconTextView tv_excel = contentView.findViewById(R.id.tv_excel);
            EmojiconTextView tv_word = contentView.findViewById(R.id.tv_word);
            EmojiconTextView tv_ppt = contentView.findViewById(R.id.tv_ppt);
            EmojiconTextView tv_pdf = contentView.findViewById(R.id.tv_pdf);
            EmojiconTextView tv_other = contentView.findViewById(R.id.tv_other);

            // All eight items go to the activity's onClick, which closes the popup and shows the
            // matching label.
            tv_video.setOnClickListener(this);
            tv_sound.setOnClickListener(this);
            tv_picture.setOnClickListener(this);
            tv_excel.setOnClickListener(this);
            tv_word.setOnClickListener(this);
            tv_ppt.setOnClickListener(this);
            tv_pdf.setOnClickListener(this);
            tv_other.setOnClickListener(this);
            // Tapping the area outside the menu items closes the filter.
            other_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });

            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        } else {
            // Toggle: a visible popup is closed, a hidden one is shown again at the same anchor
            // and offset.
            if (popup.isShowing()) {
                popup.dismiss();
            } else {
                int measuredWidth = uiNavigationHeader.getWidth();
                popup.showAsDropDown(uiNavigationHeader, measuredWidth / 2, 0);
            }
        }
    }

    /**
     * 时间排序
     */
    public void showOrder() {
        if (popupOrder == null) {
            // The label is highlighted while the sort menu is open. Every way the menu closes
            // resets it to black through the dismiss listener.
            tvDatesort.setTextColor(0xff0698FF);
            contentView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.dialog_pan_time_shaxuan, null);
            popupOrder = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popupOrder.setFocusable(false);
            popupOrder.setOutsideTouchable(false);
            popupOrder.setBackgroundDrawable(new ColorDrawable());
            int measuredWidth = toolBar.getWidth();
            // Anchored below the toolbar and shifted by half its width, the same way the filter
            // popup uses the header.
            popupOrder.showAsDropDown(toolBar, measuredWidth / 2, 0);
            LinearLayout other_layout = contentView.findViewById(R.id.other_layout);
            RadioButton time_order_rb = contentView.
                    findViewById(R.id.time_order_rb);
            RadioButton name_order_rb = contentView.findViewById(R.id.name_order_rb);

            // Unchecking the other radio button also fires this listener with b false; returning
            // early means only the newly chosen option updates the label.
            time_order_rb.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!b) return;
                    // The label takes the chosen option's text, so it shows the current sort
                    // order.
                    tvDatesort.setText(time_order_rb.getText());
                    tvDatesort.setTextColor(Color.BLACK);
                    popupOrder.dismiss();
                }
            });
            name_order_rb.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!b) return;
                    tvDatesort.setText(compoundButton.getText());
                    tvDatesort.setTextColor(Color.BLACK);
                    popupOrder.dismiss();
                }
            });
            // Tapping the option that is already checked fires no checked-change event, so this
            // click listener is what still closes the menu in that case.
            name_order_rb.setOnClickListener(new RadioButton.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupOrder.dismiss();
                }
            });
            time_order_rb.setOnClickListener(new RadioButton.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupOrder.dismiss();

                }
            });
            other_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupOrder.dismiss();
                    tvDatesort.setTextColor(Color.BLACK);
                }
            });

            // The label resets here for every close path, including a header re-tap that toggles
            // the menu off.
            popupOrder.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tvDatesort.setTextColor(Color.BLACK);
                }
            });
        } else {
            if (popupOrder.isShowing()) {
                popupOrder.dismiss();
            } else {
                // Reapply the highlight when reopening, since the earlier dismiss set the label
                // back to black.
                tvDatesort.setTextColor(0xff0698FF);
                int measuredWidth = toolBar.getWidth();
                popupOrder.showAsDropDown(toolBar, measuredWidth / 2, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Receives clicks from the filter items set up in show() and from the date-sort label set
        // up in initView().
        switch (v.getId()) {
            case R.id.tv_video:
                // popup is non-null here because these item views exist only in its content and
                // get their listeners only after it is built.
                popup.dismiss();
                Toast.makeText(this, "视频", Toast.LENGTH_LONG).show();
                break;
            case R.id.tv_sound:
                popup.dismiss();
                Toast.makeText(this, "声音", Toast.LENGTH_LONG).show();
                break;
            case R.id.tv_picture:
                popup.dismiss();
                Toast.makeText(this, "图片", Toast.LENGTH_LONG).show();
                break;
            case R.id.tv_excel:
                popup.dismiss();
                Toast.makeText(this, "Excel", Toast.LENGTH_LONG).show();
                break;
            case R.id.tv_word:
                popup.dismiss();
                Toast.makeText(this, "Word", Toast.LENGTH_LONG).show();
                break;
            case R.id.tv_ppt:
                popup.dismiss();
                Toast.makeText(this, "PPT", Toast.LENGTH_LONG).show();
                break;
            case R.id.tv_pdf:
                popup.dismiss();
                Toast.makeText(this, "PDF", Toast.LENGTH_LONG).show();
                break;
            case R.id.tv_other:
                popup.dismiss();
                Toast.makeText(this, "其它", Toast.LENGTH_LONG).show();
                break;

            // The date-sort label is the only case here that does not touch the filter popup.
            case R.id.tv_datesort:
                showOrder();
                break;
        }
    }
}
