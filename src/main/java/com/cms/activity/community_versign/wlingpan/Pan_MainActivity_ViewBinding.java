/*
 * Connects a Pan_MainActivity to its layout's views and forwards clicks on the three storage area
 * containers to its OnClick. The constructor looks up each required view, casts it to the field's
 * type and keeps the clickable ones so their listeners can be removed later. unbind() clears the
 * activity's fields and these listeners.
 */
package com.cms.activity.community_versign.wlingpan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cms.activity.R;
import com.cms.base.widget.UIHeaderBarView;

public class Pan_MainActivity_ViewBinding<T extends Pan_MainActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind() can remove the click listener even after the activity's own field has been
   * set to null.
   */
  private View myfilesLinearView;

  private View publicLinearView;

  private View teamLinearView;

  @UiThread
  public Pan_MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.uiNavigationHeader = Utils.findRequiredViewAsType(source, R.id.ui_navigation_header, "field 'uiNavigationHeader'", UIHeaderBarView.class);
    target.tvMyfilesStored = Utils.findRequiredViewAsType(source, R.id.tv_myfiles_stored, "field 'tvMyfilesStored'", TextView.class);
    // A single lookup fills both the field and the click hookup, so the description names both for
    // error messages.
    view = Utils.findRequiredView(source, R.id.myfiles_linear, "field 'myfilesLinear' and method 'OnClick'");
    target.myfilesLinear = Utils.castView(view, R.id.myfiles_linear, "field 'myfilesLinear'", LinearLayout.class);
    myfilesLinearView = view;
    // The debouncing listener filters out rapid repeated clicks, which keeps a double tap from
    // opening the file list twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.public_linear, "field 'publicLinear' and method 'OnClick'");
    target.publicLinear = Utils.castView(view, R.id.public_linear, "field 'publicLinear'", LinearLayout.class);
    publicLinearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.tvTeamStored = Utils.findRequiredViewAsType(source, R.id.tv_team_stored, "field 'tvTeamStored'", TextView.class);
    view = Utils.findRequiredView(source, R.id.team_linear, "field 'teamLinear' and method 'OnClick'");
    target.teamLinear = Utils.castView(view, R.id.team_linear, "field 'teamLinear'", LinearLayout.class);
    teamLinearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.uiNavigationHeader = null;
    target.tvMyfilesStored = null;
    target.myfilesLinear = null;
    target.publicLinear = null;
    target.tvTeamStored = null;
    target.teamLinear = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which in turn
    // hold the activity.
    myfilesLinearView.setOnClickListener(null);
    myfilesLinearView = null;
    publicLinearView.setOnClickListener(null);
    publicLinearView = null;
    teamLinearView.setOnClickListener(null);
    teamLinearView = null;

    this.target = null;
  }
}
