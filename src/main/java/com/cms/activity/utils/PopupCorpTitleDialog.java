/*
 * Shows a tag picker inside a view group the caller supplies, not in a separate window. show()
 * makes the root visible, installs a touch handler that hides it, shows a progress bar and asks
 * the LoadTagsInterface to fetch tags. The result arrives through onCustomTagLoad, which fills the
 * FlowLayout with one Button per tag. Tapping a button hides the root and passes that tag to the
 * OnTagSelectedListener. The root view's visibility is the only record of whether the picker is
 * open.
 */
package com.cms.activity.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.cms.activity.R;
import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.base.widget.FlowLayout;
import com.cms.base.widget.FlowLayout.LayoutParams;
import com.cms.common.Util;
import com.cms.db.model.CustomTagInfoImpl;

import java.util.List;

public class PopupCorpTitleDialog implements BaseCustomTagTask.OnCustomTagLoadListener {
    public static final int TAG_WORKTASK = 1;
    public static final int TAG_REQUEST = 2;
    public static final int TAG_SEEKHELP = 3;

    public interface OnTagSelectedListener {
        void onTagSelected(CustomTagInfoImpl tag);
    }

    private OnTagSelectedListener onTagSelectedListener;
    private Context context;
    private ViewGroup rootView;
    /**
     * Looked up on every show(). onCustomTagLoad uses this field and progressBar, so show() must
     * run before any load result is delivered.
     */
    private FlowLayout tag_fl;
    private LoadTagsInterface loadTagsInterface;
    private ProgressBar progressBar;

    public PopupCorpTitleDialog(Context context, ViewGroup rootView,
                           LoadTagsInterface loadTagsInterface) {
        super();

        this.rootView = rootView;
        this.context = context;
        this.loadTagsInterface = loadTagsInterface;
    }

    /**
     * Does nothing while the root is already visible, so a repeated call neither starts another
     * load nor resets the progress bar.
     */
    public void show() {
        if (!isShowing()) {
            this.rootView.setVisibility(View.VISIBLE);

            final ScrollView tag_sv = (ScrollView) this.rootView
                    .findViewById(R.id.tag_sv);
            // The handler is replaced on each show(). It returns true, which consumes every touch
            // on the root, so events never reach views behind it.
            this.rootView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int height = tag_sv.getTop();
                    int y = (int) event.getY();
                    // Only a finger lift can dismiss, and only when its y is greater than the
                    // scroll view's top edge, that is, lower on screen. A lift at y 100 with the
                    // top at 120 leaves the picker open.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y > height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

            tag_fl = (FlowLayout) this.rootView.findViewById(R.id.tag_fl);
            this.progressBar = (ProgressBar) this.rootView
                    .findViewById(R.id.loading_progressbar);
            this.progressBar.setVisibility(View.VISIBLE);
            // With no loader, nothing calls onCustomTagLoad, so the progress bar stays visible.
            if (loadTagsInterface != null) {
                loadTagsInterface.loadTags();
            }
        }
    }

    public void dismiss() {
        if (this.rootView != null) {
            this.rootView.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return this.rootView != null
                && this.rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Builds one tag chip that is 40dp tall, as wide as its text and followed by a 5dp gap on its
     * right. The view id is taken from the tag id.
     */
    private Button getTagButton(final CustomTagInfoImpl info) {
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                (int) Util.dp2Pixel(context, 40));
        lp.rightMargin = (int) Util.dp2Pixel(context, 5);

        Button btn = new Button(context);
        btn.setId(info.getId());
        btn.setText(info.getName());
        btn.setBackgroundResource(R.drawable.shape_corners_white_bg);
        btn.setLayoutParams(lp);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(
                R.dimen.abc_textsize_10_2));
        btn.setTextColor(context.getResources().getColor(R.color.subtitle));

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker is hidden before the listener runs, so a listener that calls show()
                // again gets a fresh load.
                dismiss();
                if (onTagSelectedListener != null) {
                    onTagSelectedListener.onTagSelected(info);
                }
            }
        });

        return btn;
    }

    public OnTagSelectedListener getOnTagSelectedListener() {
        return onTagSelectedListener;
    }

    public void setOnTagSelectedListener(
            OnTagSelectedListener onTagSelectedListener) {
        this.onTagSelectedListener = onTagSelectedListener;
    }

    @Override
    public void onCustomTagLoad(List<CustomTagInfoImpl> tagInfos) {
        // The spinner is hidden even when the list is null. A null list keeps the previous
        // buttons, while an empty list removes them all.
        progressBar.setVisibility(View.GONE);

        if (tagInfos != null) {
            tag_fl.removeAllViews();
            for (CustomTagInfoImpl info : tagInfos) {
                Button btn = getTagButton(info);
                tag_fl.addView(btn);
            }
        }
    }

    public interface LoadTagsInterface {
        void loadTags();
    }
}
