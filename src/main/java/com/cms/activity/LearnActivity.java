/*
 * Shows the course list in a LearnFragment and lets the user filter it by keyword and course type,
 * or switch it to a personal list from a popup menu. The type filter keeps its selected
 * LearnCourseType value as the tag of type_tv; search() and the type dialog both read that tag
 * together with the keyword and pass them to the fragment's query(). Choosing "all courses" in the
 * popup resets that tag to the "all" value and shows the search bar again, and the other popup
 * entries hide it. The header's next button opens LearnAddCourseActivity.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.fragment.LearnFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.db.model.enums.LearnCourseType;

import java.util.ArrayList;
import java.util.List;

public class LearnActivity extends BaseFragmentActivity {
    private LearnFragment studyFragment;
    private FragmentManager fmanger;
    private UIHeaderBarView mHeader;
    private TextView type_tv;
    private EditText search_keyword;
    private RelativeLayout search_rl;
    private ImageView quickSearchBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn);
        // Must be set before initView(), which uses it to attach the list fragment.
        fmanger = getSupportFragmentManager();
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

        type_tv = (TextView) findViewById(R.id.time_tv);
        type_tv.setText(getResources().getString(R.string.str_favorite_search_tip));
        // The tag starts at 0 and holds the selected type value from here on; search() unboxes it,
        // so it must never be left null.
        type_tv.setTag(0);

        search_keyword = (EditText) findViewById(R.id.search_keyword);
        search_keyword.setHint(getResources().getString(R.string.str_study_search_hint));
        search_rl = (RelativeLayout) findViewById(R.id.search_rl);
        quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);

        // Kept in a field so that search, the type dialog and the popup menu all query the same
        // fragment instance.
        studyFragment = new LearnFragment();
        FragmentTransaction trans = fmanger.beginTransaction();
        trans.add(R.id.study_ll, studyFragment);
        trans.commit();
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                // Closes the screen, then replaces the exit animation with a slide out to the
                // right.
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {
                Intent intent = new Intent();
                intent.setClass(LearnActivity.this, LearnAddCourseActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }

            @Override
            public void onButtonLastClick(View view) {
                showMoreDialog();
            }
        });

        search_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed; returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);

                    // The keyboard is hidden before querying so the results are not covered.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    search();
                    handled = true;
                }
                return handled;
            }
        });

        quickSearchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                search();
            }
        });

        type_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeDialog();
            }
        });
    }

    private void search() {
        String keyword = search_keyword.getText().toString();
        // Reads the type value stored by initView or by the type dialog; for example, 0 until the
        // user picks a type.
        int type = (Integer) type_tv.getTag();
        if (studyFragment != null) {
            studyFragment.query(type, keyword);
        }
    }

    private void showTypeDialog() {
        // The four entries are built in a fixed order: all, online course, online teaching,
        // offline teaching, each with the enum's value as id and its name as label.
        List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(LearnCourseType.all.getValue(),
                LearnCourseType.all.getName()));
        menus.add(new DialogUtils.Menu(LearnCourseType.onlineCourse.getValue(),
                LearnCourseType.onlineCourse.getName()));
        menus.add(new DialogUtils.Menu(LearnCourseType.onlineTeaching.getValue(),
                LearnCourseType.onlineTeaching.getName()));
        menus.add(new DialogUtils.Menu(LearnCourseType.offlineTeaching.getValue(),
                LearnCourseType.offlineTeaching.getName()));
        int checkedItem = 0;
        if (type_tv.getTag() != null) {
            // The current tag value is passed as the pre-checked item, so reopening the dialog
            // starts on the last choice.
            checkedItem = (Integer) type_tv.getTag();
        }
        DialogSingleChoice.getInstance("课程类型", menus, checkedItem,
                new DialogSingleChoice.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(DialogUtils.Menu obj) {
                        type_tv.setText(obj.name);
                        // The chosen menu id becomes the new tag, and the list is re-queried
                        // straight away with the current keyword, so no separate search tap is
                        // needed.
                        type_tv.setTag(obj.id);

                        String keyword = search_keyword.getText().toString();
                        int type = (Integer) type_tv.getTag();
                        if (studyFragment != null) {
                            studyFragment.query(type, keyword);
                        }
                    }
                }).show(getSupportFragmentManager(), "DialogSingleChoice");
    }

    private void showMoreDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mMenuView = layoutInflater.inflate(
                R.layout.activity_learn_more_dialog, null);
        // A full-size popup whose root view catches taps outside the menu items.
        final PopupWindow popupWindow = new PopupWindow(mMenuView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The popup gets a background drawable so that outside touches and the back key can close
        // it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        int i = mHeader.getWidth() - mMenuView.getMeasuredWidth();
        popupWindow.showAsDropDown(mHeader);
        TextView myadd_tv = (TextView) mMenuView.findViewById(R.id.myadd_tv);
        TextView mylook_tv = (TextView) mMenuView.findViewById(R.id.mylook_tv);
        TextView mycourse_tv = (TextView) mMenuView.findViewById(R.id.mycourse_tv);
        TextView allcourse_tv = (TextView) mMenuView.findViewById(R.id.allcourse_tv);

        // One listener serves all four menu items. It dismisses the popup, sets the header title,
        // shows or hides the search bar and calls the matching fragment query.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                if (v.getId() == R.id.myadd_tv) {
                    mHeader.setTitle("我添加的课程");
                    search_rl.setVisibility(View.GONE);
                    studyFragment.queryMyAddedCourses();
                }else if (v.getId() == R.id.mycourse_tv) {
                    mHeader.setTitle("我报名的课程");
                    search_rl.setVisibility(View.GONE);
                    studyFragment.queryMyCourses();
                } else if (v.getId() == R.id.allcourse_tv) {
                    mHeader.setTitle("学海无涯");
                    search_rl.setVisibility(View.VISIBLE);
                    type_tv.setText(LearnCourseType.all.getName());
                    type_tv.setTag(LearnCourseType.all.getValue());
                    studyFragment.queryAll();
                } else {
                    mHeader.setTitle("我查看的课程");
                    search_rl.setVisibility(View.GONE);
                    studyFragment.queryMyLookedCourses();
                }
            }
        };

        // Tapping the popup's root view, i.e. anywhere outside the items, just closes the menu.
        mMenuView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        myadd_tv.setOnClickListener(onClickListener);
        mylook_tv.setOnClickListener(onClickListener);
        mycourse_tv.setOnClickListener(onClickListener);
        allcourse_tv.setOnClickListener(onClickListener);
    }

}
