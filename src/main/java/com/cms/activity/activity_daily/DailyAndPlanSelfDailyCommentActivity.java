/*
 * Shows the comments left on one daily report, whose id arrives in the launching intent. onCreate
 * reads the id, binds the header, list and spinner, builds the adapter and starts a background
 * task. The task reads every comment for that id and looks up each commenter, turning each pair
 * into one list row. Back on the UI thread it hides the spinner and hands the rows to the adapter.
 * The header's back button and the system back key both finish with the same slide animation.
 */
package com.cms.activity.activity_daily;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.cms.activity.R;
import com.cms.adapter.DailySelfDetailAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IDailyCommentProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.DailyCommentInfoImpl;
import com.cms.db.model.UserInfoImpl;

import java.util.ArrayList;
import java.util.List;

public class DailyAndPlanSelfDailyCommentActivity extends BaseFragmentActivity
{
  public static final String MOS_DAILY_AND_PLAN_SELF_INTENT_DAILY_ID = "MOS_DAILY_AND_PLAN_SELF_INTENT_DAILY_ID";
  public static final String MOS_DAILY_AND_PLAN_SELF_INTENT_DAILY_DATE = "MOS_DAILY_AND_PLAN_SELF_INTENT_DAILY_DATE";
  protected static final String MOS_ACTION_DAILY_AND_PLAN_SELF_DAILY_SHOW_REFLASH = "MOS_ACTION_DAILY_AND_PLAN_SELF_DAILY_SHOW_REFLASH";
  /**
   * Id of the daily whose comments are listed; it stays 0 when the intent has no such extra, and
   * the task then returns an empty list.
   */
  private long iDailyId;
  private final boolean isDeleting = false;
  private DailySelfDetailAdapter mDailyDetailAdapter;
  private ListView mDailyDetail;
  private UIHeaderBarView mHeader;
  private ProgressBar loading_progressbar;
  /**
   * Holds the running load task so onDestroy can cancel it; it is set back to null once the task
   * delivers its result.
   */
  private LoadDailyDetailTask mLoadDailyDetailTask;

  public void onBackPressed()
  {
    super.onBackPressed();
    // Called after super.onBackPressed so the animation applies to this finishing activity.
    overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
  }

  protected void onDestroy()
  {
    // cancel(true) may interrupt the background query, and AsyncTask then skips onPostExecute, so
    // views of a destroyed activity are not touched.
    if (this.mLoadDailyDetailTask != null)
      this.mLoadDailyDetailTask.cancel(true);
    this.mLoadDailyDetailTask = null;
    super.onDestroy();
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.iDailyId = getIntent().getLongExtra("MOS_DAILY_AND_PLAN_SELF_INTENT_DAILY_ID", 0L);
    getIntent().getStringExtra("MOS_DAILY_AND_PLAN_SELF_INTENT_DAILY_DATE");
    setContentView(R.layout.activity_daily_and_plan_self_dailyshow);
    initContext();
    // Must run after initContext, because the task's result callback uses the list and spinner
    // found there.
    initData();
    initEvents();
  }

  private void initContext()
  {
    this.mHeader = ((UIHeaderBarView)findViewById(R.id.ui_navigation_header));
    this.mDailyDetail = ((ListView)findViewById(R.id.listview_dailydetail));
    this.loading_progressbar = ((ProgressBar)findViewById(R.id.loading_progressbar));
  }

  private void initData()
  {
    this.mDailyDetailAdapter = new DailySelfDetailAdapter(this);
    this.mLoadDailyDetailTask = new LoadDailyDetailTask();
    // The id travels as the task's single parameter, so doInBackground reads it from params[0].
    this.mLoadDailyDetailTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Long[] { Long.valueOf(this.iDailyId) });
  }

  private void initEvents()
  {
    this.mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
      public void onButtonPrevClick(View view) {
        DailyAndPlanSelfDailyCommentActivity.this.finish();
        DailyAndPlanSelfDailyCommentActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
      }

      public void onButtonNextClick(View button)
      {
      }

      public void onButtonLastClick(View button)
      {
      }
    });
  }

  /**
   * Builds the rows off the main thread and installs them on it; run once per activity from
   * initData.
   */
  private class LoadDailyDetailTask extends AsyncTask<Long, Void, List<DailySelfDetailAdapter.DailyItemInfo>>
  {
    protected void onPostExecute(List<DailySelfDetailAdapter.DailyItemInfo> result)
    {
      super.onPostExecute(result);
      // The spinner gives up its space once any result arrives, even an empty one.
      DailyAndPlanSelfDailyCommentActivity.this.loading_progressbar.setVisibility(View.GONE);
      // The list is replaced before the adapter is attached or refreshed, so the first load
      // attaches it and a later load only notifies.
      DailyAndPlanSelfDailyCommentActivity.this.mDailyDetailAdapter.setList(result);
      if (DailyAndPlanSelfDailyCommentActivity.this.mDailyDetail.getAdapter() == DailyAndPlanSelfDailyCommentActivity.this.mDailyDetailAdapter)
        DailyAndPlanSelfDailyCommentActivity.this.mDailyDetailAdapter.notifyDataSetChanged();
      else {
        DailyAndPlanSelfDailyCommentActivity.this.mDailyDetail.setAdapter(DailyAndPlanSelfDailyCommentActivity.this.mDailyDetailAdapter);
      }
      // Dropping the reference lets onDestroy skip cancelling a task that has already finished.
      DailyAndPlanSelfDailyCommentActivity.this.mLoadDailyDetailTask = null;
    }

    protected List<DailySelfDetailAdapter.DailyItemInfo> doInBackground(Long... params) {
      List<DailySelfDetailAdapter.DailyItemInfo> result = new ArrayList<>();
      // Nothing to load without a valid daily id
      if ((params.length == 0) || (params[0].longValue() <= 0L)) {
        return result;
      }
      DBHelper helper = DBHelper.getInstance();
      IDailyCommentProvider commentProvider = helper.getProvider(IDailyCommentProvider.class);
      IUserProvider userProvider = helper.getProvider(IUserProvider.class);
      // Every comment row for this daily id, in the order the provider returns it.
      List<DailyCommentInfoImpl> source = commentProvider.getAllDailyComment(params[0].longValue()).getList();

      DailySelfDetailAdapter.DailyItemInfo dailyItem = new DailySelfDetailAdapter.DailyItemInfo();
      UserInfoImpl user;
      for (DailyCommentInfoImpl info : source)
      {
        // One user lookup per comment, so a daily with five comments costs five queries.
        user = userProvider.getUserById(info.getUserId());

        // A new item is built each pass, so each row in the result is its own object.
        dailyItem = new DailySelfDetailAdapter.DailyItemInfo();
        dailyItem.daily_comment = info.getComment();
        dailyItem.daily_comment_time = info.getCreateTime();
        dailyItem.daily_comment_useravator = user.getAvatar();
        dailyItem.daily_comment_username = user.getUserName();
        dailyItem.sex = user.getSex();
        dailyItem.item_type = DailySelfDetailAdapter.ItemType.COMMENT;

        result.add(dailyItem);
      }

      return result;
    }
  }
}
