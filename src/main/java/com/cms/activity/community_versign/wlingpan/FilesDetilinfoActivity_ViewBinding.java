/*
 * Connects a FilesDetilinfoActivity to the views of its layout and later disconnects them. The
 * constructor finds each annotated view by id under the source view and stores it in the matching
 * field. unbind() sets those fields back to null.
 */
package com.cms.activity.community_versign.wlingpan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cms.activity.R;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.rockerhieu.emojicon.EmojiconTextView;

public class FilesDetilinfoActivity_ViewBinding<T extends FilesDetilinfoActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FilesDetilinfoActivity_ViewBinding(T target, View source) {
    this.target = target;

    // A missing view or a view of the wrong type makes the lookup throw, naming the field in the
    // description string.
    target.uiNavigationHeader = Utils.findRequiredViewAsType(source, R.id.ui_navigation_header, "field 'uiNavigationHeader'", UIHeaderBarView.class);
    target.lvFileslist = Utils.findRequiredViewAsType(source, R.id.lv_fileslist, "field 'lvFileslist'", PullToRefreshListView.class);
    target.tvDatesort = Utils.findRequiredViewAsType(source, R.id.tv_datesort, "field 'tvDatesort'", EmojiconTextView.class);
    target.tvMulchose = Utils.findRequiredViewAsType(source, R.id.tv_mulchose, "field 'tvMulchose'", EmojiconTextView.class);
    target.tvNewfiles = Utils.findRequiredViewAsType(source, R.id.tv_newfiles, "field 'tvNewfiles'", EmojiconTextView.class);
    target.toolBar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolBar'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields drops the activity's references to the views.
    target.uiNavigationHeader = null;
    target.lvFileslist = null;
    target.tvDatesort = null;
    target.tvMulchose = null;
    target.tvNewfiles = null;
    target.toolBar = null;

    this.target = null;
  }
}
