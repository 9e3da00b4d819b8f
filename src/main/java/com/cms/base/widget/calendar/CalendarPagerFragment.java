/*
 * Shows one page of a pager-based calendar: either a month label such as "2024年03月", or a grid of
 * day cells whose tip markers show which days have daily entries, plans, or both. The grid is
 * built by LoadCalendarTableTask, and per-day counts come from LoadDataTask, which asks the XMPP
 * server and falls back to the local database when no usable reply comes back. Both tasks run on a
 * two-thread executor and may finish in either order. They share mTipViews, mCountInfos and the
 * selection under the lock of mCellViewListReference, and whichever finishes second paints the
 * markers. A broadcast receiver lets other screens mark a day, mark a plan range, or ask for a
 * full reload while the grid is shown.
 */
package com.cms.base.widget.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.BaseApplication;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IDailyProvider;
import com.cms.db.model.CalendarPlanInfoImpl;
import com.cms.db.model.DailyInfoImpl;
import com.cms.db.provider.CalendarPlanProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.DailyPlanCountPacket;
import com.cms.xmpp.packet.model.DailyCountInfo;
import com.cms.xmpp.packet.model.DailyCountsInfo;
import com.cms.xmpp.packet.model.PlanCountInfo;
import com.cms.xmpp.packet.model.PlanCountsInfo;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 规划fragment
 * */
public class CalendarPagerFragment extends Fragment {

    /**
     * Only way the fragment gets its arguments, which onCreate reads without a null check, so
     * pages must be created here. detail 2 selects the day grid and any other value the month
     * label. page is the month index counted from LunarCalendar.getMinYear().
     */
    public static CalendarPagerFragment newInstance(int userId, int page, int detail) {
        CalendarPagerFragment fragment = new CalendarPagerFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_PAGE, page);
        arguments.putInt(ARG_DETAIL, detail);
        arguments.putInt(ARG_USER_ID, userId);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Action the refresh receiver listens for. The int extra under FlAG_BROADCAST_TYPE picks the
     * update: 0 marks today, 1 marks a plan range from the "startTime" and "endTime" extras, and 3
     * reloads all counts.
     */
    protected static final String MOS_ACTION_DAILY_AND_PLAN_REFLASH = "MOS_ACTION_DAILY_AND_PLAN_REFLASH";
    public static final String FlAG_BROADCAST_TYPE = "FlAG_BROADCAST_TYPE";

    public static final String ARG_PAGE = "page";
    public static final String ARG_DETAIL = "detail";
    public static final String ARG_USER_ID = "userid";
    /**
     * User whose calendar is shown. It is sent in the count request and used for the local
     * queries.
     */
    private int mUserId;
    private final boolean isShowWeekIndex = false;
    /**
     * Copied from ARG_DETAIL. Only the value 2 builds the grid, registers the receiver and loads
     * counts.
     */
    private int monthTableType;
    /**
     * Month index counted from LunarCalendar.getMinYear(). Index 14 is the third month of the
     * second year.
     */
    private int mMonthIndex;
    /**
     * Built in onCreateView for the grid only. Positions 1 and 47 give the first and last dates
     * used for every range check and day offset in this class.
     */
    private CalendarTableCellProvider adpt;
    private LoadCalendarTableTask mLoadCalendarTableTask;
    /**
     * Weak reference so the background task can add rows without keeping a discarded table alive.
     */
    private WeakReference<TableLayout> mTableViewReference;
    private OnCellClickListener mOnCellClickListener = null;
    /**
     * Id of the logged-in user. Plan counts are shown only when it equals mUserId.
     */
    private int iUserId;


    /**
     * Tip marker views of the dated cells, in build order. A day's offset from cell 1 is used as
     * the index. The tag of each view holds the drawable resource id last set, so later updates
     * can merge a daily mark and a plan mark into the combined one.
     */
    private View[] mTipViews = null;
    /**
     * Last counts delivered by LoadDataTask, keyed by day offset from cell 1. It is null while a
     * load is in progress, so a grid built then is not painted with old counts.
     */
    private SparseArray<DailyPlanCountInfo> mCountInfos = null;
    /**
     * Marks today as having a daily entry. An empty marker gets the daily icon, a plan marker
     * becomes the combined icon, and a daily or combined marker is left unchanged. Nothing happens
     * if today is outside cells 1 to 47 or the grid is not built yet.
     */
    private void updateDailyDayTip(){
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        java.util.Calendar sc = adpt.getLunarCalendar(1).getGregorianCalendar();
        java.util.Calendar ec = adpt.getLunarCalendar(47).getGregorianCalendar();
        if(now.getTimeInMillis()< sc.getTimeInMillis()
                || now.getTimeInMillis()> ec.getTimeInMillis()) return;
        // Integer division drops the part of a day. A time 2 days and 14 hours after cell 1 gives
        // index 2.
        int day = (int) ((now.getTime().getTime() -sc.getTime().getTime()) / (1000 * 60 * 60 * 24));
        if(mTipViews == null) return;
        if(day < 0 || day >= mTipViews.length) return;
        // The tag is used to tell which icon is showing. A null tag means no marker has been set
        // on this view yet.
        if(mTipViews[day].getTag() == null){
            mTipViews[day].setBackgroundResource(R.drawable.abc_ic_count_daily);
            mTipViews[day].setTag(R.drawable.abc_ic_count_daily);
            mTipViews[day].setPadding(0, 0, 0, 0);
        }
         else{
        	// The stored tag is unboxed for the comparison with the resource id.
        	Integer resId = (Integer) mTipViews[day].getTag();
            if(resId == R.drawable.abc_ic_count_plan){
            	mTipViews[day].setBackgroundResource(R.drawable.abc_ic_count_daily_plan);
                mTipViews[day].setTag(R.drawable.abc_ic_count_daily_plan);
                mTipViews[day].setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Marks every day of a plan from its start date through its end date, merging with existing
     * daily markers like updateDailyDayTip does. Only the date part before the first space of each
     * time is used. A null time, or a time without a space, does nothing.
     */
    private void updatePlanDayTip(String startTime, String endTime){
        java.util.Calendar sc = adpt.getLunarCalendar(1).getGregorianCalendar();
        java.util.Calendar ec = adpt.getLunarCalendar(47).getGregorianCalendar();
        Calendar sCalendar = java.util.Calendar.getInstance();
        Calendar eCalendar = java.util.Calendar.getInstance();
        java.text.SimpleDateFormat sf = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
        if(startTime == null || endTime == null) return;
        int startSpace = startTime.indexOf(" ");
        int endSpace = endTime.indexOf(" ");
        if(startSpace < 0 || endSpace < 0) return;
        String tstartTime = startTime.substring(0,startSpace);
        String tendTime = endTime.substring(0,endSpace);
        // If a date fails to parse, its calendar keeps the current time from getInstance.
        try {
            sCalendar.setTime(sf.parse(tstartTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            eCalendar.setTime( sf.parse(tendTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Returns when the plan ends before cell 1 or starts after cell 47.
        if(eCalendar.getTimeInMillis()< sc.getTimeInMillis()
                || sCalendar.getTimeInMillis()> ec.getTimeInMillis()) {
            return;
        }
        // Clamping the end to the last cell stops the loop from walking past the grid. Days before
        // cell 1 are still counted, so the offsets stay correct.
        if(eCalendar.after(ec)){eCalendar.setTime(ec.getTime());}
        // Math.round on a fractional day count absorbs the one-hour difference of daylight-saving
        // days between two midnights. A plan from the 2nd to the 4th gives difDay 2, so three days
        // are visited.
        long difDay = Math.round((eCalendar.getTime().getTime() -sCalendar.getTime().getTime()) / (1000.0 * 60 * 60 * 24))  ;
        for(int i=0;i<=difDay;i++){
            // If cell 1 is the 3rd and the plan runs from the 2nd to the 4th, the offsets are -1,
            // 0 and 1. Only the last two are marked.
            int day = (int) Math.round((sCalendar.getTime().getTime() -sc.getTime().getTime()) / (1000.0 * 60 * 60 * 24));
            // days before the visible range are skipped, but the date still advances
            if(day<0) {
                sCalendar.add(java.util.Calendar.DATE, 1);
                continue;
            }
            // The grid may not be built yet when the broadcast arrives. Markers are then painted
            // later from the reloaded counts.
            if(mTipViews == null) return;
            if(day >= mTipViews.length) return;
            if(mTipViews[day].getTag() == null){
            	mTipViews[day].setBackgroundResource(R.drawable.abc_ic_count_plan);
                mTipViews[day].setTag(R.drawable.abc_ic_count_plan);
                mTipViews[day].setPadding(0, 0, 0, 0);
            }
             else{
            	Integer resId = (Integer) mTipViews[day].getTag();
            	if(resId == R.drawable.abc_ic_count_daily){
            		mTipViews[day].setBackgroundResource(R.drawable.abc_ic_count_daily_plan);
                    mTipViews[day].setTag(R.drawable.abc_ic_count_daily_plan);
                    mTipViews[day].setPadding(0, 0, 0, 0);
                }
            }
            sCalendar.add(java.util.Calendar.DATE, 1);
        }
    }


    /**
     * Reads the arguments set by newInstance, and captures the logged-in user id used to decide
     * whether plan counts are loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        mMonthIndex = arguments.getInt(ARG_PAGE);
        monthTableType = arguments.getInt(ARG_DETAIL);
        mUserId = arguments.getInt(ARG_USER_ID);
        iUserId = XmppManager.getInstance().getUserId();
    }
    /**
     * Selected date, compared field by field with each cell's getGregorianDate values for YEAR,
     * MONTH and DAY_OF_MONTH. Callers must use the same month numbering that method returns.
     */
    private int iSelectedYear;
    private int iSelectedMonth;
    private int iSelectedDay;
	private BroadcastReceiver mRefreshDailyReceiver;

    /**
     * Stores the selection and updates each live cell so only the matching date looks selected.
     * Calling with the current date does nothing.
     */
    public void setSelectedDate(int year, int month, int day) {
        if (this.iSelectedYear == year && this.iSelectedMonth == month && this.iSelectedDay == day) return;
        // The date is stored even when no cells exist yet, because LoadCalendarTableTask reads it
        // under the same lock while building cells and applies it then.
        synchronized (mCellViewListReference) {
            iSelectedYear = year;
            iSelectedMonth = month;
            iSelectedDay = day;
            if (mCellViewListReference.size() == 0) {
                return;
            }
            for (int i = 0; i < mCellViewListReference.size(); i++) {
                View cellView = mCellViewListReference.get(i).get();
                if (cellView == null) continue;
                LunarCalendar date = (LunarCalendar) cellView.getTag();
                cellView.setSelected(iSelectedYear == date.getGregorianDate(Calendar.YEAR)
                        && iSelectedMonth == date.getGregorianDate(Calendar.MONTH) && iSelectedDay == date.getGregorianDate(Calendar.DAY_OF_MONTH));
            }

        }
    }

    /**
     * For the grid, returns an empty table at once and starts building rows and loading counts 500
     * ms later. For any other detail value, returns a white centred label showing the month.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        if (monthTableType == 2) {
            adpt = new CalendarTableCellProvider(getResources(), mMonthIndex, isShowWeekIndex);
            final TableLayout table = (TableLayout) inflater.inflate(R.layout.view_calendar_table, container, false);
            table.findViewById(R.id.week_index).setVisibility(View.GONE);
            mTableViewReference = new WeakReference<TableLayout>(table);

            // Both tasks run on the two-thread executor, so they can run at the same time. Their
            // shared fields are guarded by the lock on mCellViewListReference.
            table.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLoadCalendarTableTask = new LoadCalendarTableTask(inflater);
                    mLoadCalendarTableTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);

                    // Cancels a load that is still running so only the newest result is delivered.
                    if (loadDataTask != null) {
                        loadDataTask.cancel(true);
                        loadDataTask = null;
                    }
                    loadDataTask = new LoadDataTask();
                    loadDataTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }
            }, 500);


            view = table;
        } else { // 月区块
            TextView textMonth = new TextView(getActivity());
            textMonth.setBackgroundResource(0);
            textMonth.setTextColor(getActivity().getResources().getColor(R.color.white));
            textMonth.setGravity(Gravity.CENTER);
            textMonth.setTextSize(16);

            // Twelve indices per year. Index 14 gives getMinYear() + 1 and month 3.
            int year = LunarCalendar.getMinYear() + (mMonthIndex / 12);
            int month = (mMonthIndex % 12) + 1;
            // Pads single-digit months, so month 3 shows as "03".
            if(month<10){
                textMonth.setText(year + "年" + "0" +month+"月");
            }else{
                textMonth.setText(year + "年" + month+"月");
            }

            view = textMonth;
        }
        return view;
    }

    /**
     * Registers the refresh receiver for grid pages only. It stays registered until onDestroyView
     * or onDestroy.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (monthTableType == 2) {

            mRefreshDailyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any other type, including the default -1 when the extra is missing, is
                    // ignored.
                    int type = intent.getIntExtra(FlAG_BROADCAST_TYPE, -1);
                    if (type == 0) {
                        updateDailyDayTip();
                    } else if (type == 1) {
                        String startTime = intent.getStringExtra("startTime");
                        String endTime = intent.getStringExtra("endTime");
                        updatePlanDayTip(startTime, endTime);
                    } else if (type == 3) {
                        // Type 3 reloads from scratch. The new task's constructor clears
                        // mCountInfos.
                        if (loadDataTask != null) {
                            loadDataTask.cancel(true);
                        }
                        loadDataTask = new LoadDataTask();
                        loadDataTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                    }
                }
            };

            getActivity().registerReceiver(mRefreshDailyReceiver, new IntentFilter(MOS_ACTION_DAILY_AND_PLAN_REFLASH));
        }

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Unregisters again in case the view was never torn down. Exceptions are swallowed, such as
     * the IllegalArgumentException thrown when the receiver was already unregistered in
     * onDestroyView.
     */
    @Override
    public void onDestroy() {
    	try {
    		getActivity().unregisterReceiver(mRefreshDailyReceiver);
		} catch (Exception e) {
		}
        super.onDestroy();
    }

    /**
     * Stops both background tasks and the receiver together with the view. onViewCreated registers
     * a new receiver if the view is created again.
     */
    @Override
    public void onDestroyView() {
        if (mLoadCalendarTableTask != null) {
            synchronized (mLoadCalendarTableTask) {
                mLoadCalendarTableTask.cancel(true);
            }

        }
        if (loadDataTask != null) {
            loadDataTask.cancel(true);
        }
        // Only grid pages register the receiver, so label pages skip this step.
        if (monthTableType == 2 && mRefreshDailyReceiver != null) {
            try {
                getActivity().unregisterReceiver(mRefreshDailyReceiver);
            } catch (Exception e) {
            }
        }

        super.onDestroyView();
    }

    /**
     * Weak references to every dated cell, used for selection updates. The list object is also the
     * lock for the selection fields, mTipViews and mCountInfos. Its capacity of 48 matches 8 cells
     * per row for six rows.
     */
    private final List<WeakReference<View>> mCellViewListReference = new ArrayList<WeakReference<View>>(48);

    /**
     * Single selection: the clicked cell is selected and every other live cell is cleared before
     * the outside listener hears of the click.
     */
    private final View.OnClickListener mOnInternalCellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mCellViewListReference.size(); i++) {
                View cellView = mCellViewListReference.get(i).get();
                if (cellView != null) {
                    cellView.setSelected(v == cellView);
                }
            }
            if (mOnCellClickListener != null) {
                mOnCellClickListener.onCellClick(v);
            }
        }
    };

    /**
     * Builds the grid rows off the UI thread and attaches them to the table in onPostExecute.
     * Cells come from the provider at position row * 8 + column.
     */
    private class LoadCalendarTableTask extends AsyncTask<Void, Void, TableRow[]> {
        private final LayoutInflater inflater;

        public LoadCalendarTableTask(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Swaps the loading placeholder for the built rows. If the table was already collected,
         * the rows are dropped and the task reference is kept.
         */
        @Override
        protected void onPostExecute(TableRow[] result) {
            super.onPostExecute(result);

            TableLayout table = mTableViewReference.get();
            if (table != null) {
                table.removeView(table.findViewById(R.id.loading_frame));
                for (TableRow row : result) {
                    table.addView(row);
                }

                mLoadCalendarTableTask = null;
            }
        }

        @Override
        protected void onCancelled() {
            mLoadCalendarTableTask = null;
            super.onCancelled();
        }

        /**
         * The rows use the application context, since the fragment's activity is not touched from
         * this thread.
         */
        @Override
        protected TableRow[] doInBackground(Void... params) {
            // One TableRow per week reported by the provider, each filled with 8 cells.
            TableRow[] _tableRows = new TableRow[adpt.getWeekCount()];

            List<View> tipViews = new ArrayList<View>();

            synchronized (mCellViewListReference) {
                for (int row = 0; row < adpt.getWeekCount(); row++) {
                    TableRow tableRow = new TableRow(BaseApplication.getContext());

                    for (int column = 0; column < 8; column++) {
                        View cellView = adpt.getView(row * 8 + column, inflater, tableRow);
                        // Only cells that carry a LunarCalendar tag are dates. The others get no
                        // click handling, no selection and no tip view, so tip index i is the i-th
                        // dated cell.
                        LunarCalendar date = (LunarCalendar) cellView.getTag();
                        if (date != null) {
                            tipViews.add((View) cellView.findViewById(R.id.layoutTipHint));
                            cellView.setOnClickListener(mOnInternalCellClickListener);
                            mCellViewListReference.add(new WeakReference<View>(cellView));
                            cellView.setSelected(iSelectedYear == date.getGregorianDate(Calendar.YEAR)
                                    && iSelectedMonth == date.getGregorianDate(Calendar.MONTH) && iSelectedDay == date.getGregorianDate(Calendar.DAY_OF_MONTH));

                        }
                        // The eighth column gets 3 pixels of padding on the left and right.
                        if( column == 7 ){
                            cellView.setPadding(3,0,3,0);
                        }
                        tableRow.addView(cellView);
                    }
                    _tableRows[row] = tableRow;
                }
            }

            // If LoadDataTask finished first, its counts are in mCountInfos and are painted here.
            // Otherwise mCountInfos is null, and LoadDataTask.onPostExecute paints them after
            // mTipViews is published below. Doing both steps under one lock means one of the two
            // paths always paints the markers.
            synchronized (mCellViewListReference) {
            SparseArray<DailyPlanCountInfo> countInfos = mCountInfos;
            if (countInfos != null) {
                for (int i = 0; i < tipViews.size(); i++) {
                    View v = tipViews.get(i);

                    // Tip index i is looked up as a day offset. The marker picks the combined,
                    // daily or plan icon from which counts are above zero, and is cleared when
                    // neither is.
                    int j = countInfos.indexOfKey(i);
                    if (j >= 0) {
                        DailyPlanCountInfo val = countInfos.valueAt(j);
                        v.setVisibility(View.VISIBLE);
                        if (val.dailyCount > 0 && val.planCount > 0) {
                            v.setBackgroundResource(R.drawable.abc_ic_count_daily_plan);
                            v.setTag(R.drawable.abc_ic_count_daily_plan);
                        } else if (val.dailyCount > 0) {
                            v.setBackgroundResource(R.drawable.abc_ic_count_daily);
                            v.setTag(R.drawable.abc_ic_count_daily);
                        } else if (val.planCount > 0) {
                            v.setBackgroundResource(R.drawable.abc_ic_count_plan);
                            v.setTag(R.drawable.abc_ic_count_plan);
                        } else {
                            v.setBackgroundResource(0);
                        }
                    } else {
                        v.setBackgroundResource(0);
                    }
                    v.setPadding(0, 0, 0, 0);
                }
            }

            // Published last and under the lock, so LoadDataTask never sees a half-built array.
            mTipViews = tipViews.toArray(new View[tipViews.size()]);
            }
            return _tableRows;
        }
    }




    /**
     * The current count load. Replacing it cancels the previous one first, both here and in the
     * receiver.
     */
    private LoadDataTask loadDataTask;

    /**
     * Fetches per-day daily and plan counts for cells 1 to 47, keyed by day offset from cell 1. A
     * missing key means no marker.
     */
    class LoadDataTask extends AsyncTask<Void, Void, SparseArray<DailyPlanCountInfo>> {
        /**
         * Runs on the UI thread when the task is created, clearing old counts before the new ones
         * arrive.
         */
        public LoadDataTask() {
            mCountInfos = null;
        }

        /**
         * Paints the markers with the same rules as LoadCalendarTableTask when the grid already
         * exists, then stores the result so a grid built later can paint itself.
         */
        @Override
        protected void onPostExecute(SparseArray<DailyPlanCountInfo> result) {
            super.onPostExecute(result);
            synchronized (mCellViewListReference) {
            if (mTipViews != null) {
                for (int i = 0; i < mTipViews.length; i++) {
                    int j = result.indexOfKey(i);
                    if (j >= 0) {
                        DailyPlanCountInfo val = result.valueAt(j);
                        if (val.dailyCount > 0 && val.planCount > 0) {
                        	mTipViews[i].setBackgroundResource(R.drawable.abc_ic_count_daily_plan);
                            mTipViews[i].setTag(R.drawable.abc_ic_count_daily_plan);
                        } else if (val.dailyCount > 0) {
                        	mTipViews[i].setBackgroundResource(R.drawable.abc_ic_count_daily);
                            mTipViews[i].setTag(R.drawable.abc_ic_count_daily);
                        } else if (val.planCount > 0) {
                        	mTipViews[i].setBackgroundResource(R.drawable.abc_ic_count_plan);
                            mTipViews[i].setTag(R.drawable.abc_ic_count_plan);
                        } else {
                        	mTipViews[i].setBackgroundResource(0);
                        }
                    } else {
                    	mTipViews[i].setBackgroundResource(0);
                    }
                    mTipViews[i].setPadding(0, 0, 0, 0);
                }
            }
            mCountInfos = result;
            }
        }

        /**
         * Offline or unauthenticated returns an empty array, which clears every marker. A server
         * reply that fails or times out falls back to the local database.
         */
        @Override
        protected SparseArray<DailyPlanCountInfo> doInBackground(Void... params) {
            SparseArray<DailyPlanCountInfo> _countInfos = new SparseArray<DailyPlanCountInfo>();

            XmppManager xmpp = XmppManager.getInstance();
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                XMPPConnection connection = xmpp.getConnection();
                DailyPlanCountPacket packet = new DailyPlanCountPacket();
                DailyPlanCountPacket daily = new DailyPlanCountPacket();

                // The collector is created before sending, and filtered on this packet's id, so
                // the reply cannot arrive unseen.
                org.jivesoftware.smack.PacketCollector collector = connection.createPacketCollector(
                        new PacketIDFilter(packet.getPacketID()));

                packet.setUserId(xmpp.getUserId());

                // The range sent is the dates of cells 1 and 47 as yyyy-MM-dd. sc is also the base
                // for every day offset below.
                LunarCalendar lunarCalendar = adpt.getLunarCalendar(1);
                java.util.Calendar sc = lunarCalendar.getGregorianCalendar();
                java.text.SimpleDateFormat sf = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
                String startTime = sf.format(sc.getTime());
                java.util.Calendar ec = adpt.getLunarCalendar(47).getGregorianCalendar();
                String endTime = sf.format(ec.getTime());

                packet.setSDay(startTime);
                packet.setEDay(endTime);
                // Set again to the displayed user before sending.
                packet.setUserId(mUserId);
                connection.sendPacket(packet);

                // Waits at most Smack's reply timeout. nextResult returns null on timeout, which
                // leads to the local fallback.
                IQ response = (IQ) collector.nextResult(org.jivesoftware.smack.SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                // A reply that is missing or of type ERROR is treated the same way, and local data
                // is read instead.
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    packet = (DailyPlanCountPacket) response;
                    DailyCountsInfo dailyCountsInfo = packet.getDailyCounts();
                    if (dailyCountsInfo != null) {
                        for (DailyCountInfo daily2 : dailyCountsInfo.getDailyCounts()) {
                            DailyPlanCountInfo dp = new DailyPlanCountInfo();
                            dp.dailyCount = daily2.getCount();
                            try {
                                // Day offset is elapsed milliseconds divided by 86,400,000,
                                // rounded to the nearest day. If cell 1 is the 3rd and the entry is the 5th, the
                                // key is 2. A day that fails to parse is dropped silently.
                                int day = (int) Math.round((sf.parse(daily2.getDay()).getTime() - sc.getTime().getTime()) / (1000.0 * 60 * 60 * 24));
                                _countInfos.put(day, dp);
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Plans are counted only on the logged-in user's own calendar. Another user's
                    // page shows daily markers only.
                    if (mUserId == iUserId) {
                        PlanCountsInfo planCountsInfo = packet.getPlanCounts();
                        if (planCountsInfo != null) {
                            for (PlanCountInfo pc : planCountsInfo.getPlanCounts()) {
                                try {
                                    int day = (int) Math.round((sf.parse(pc.getDay()).getTime() - sc.getTime().getTime()) / (1000.0 * 60 * 60 * 24));
                                    // Adds the plan count to an existing daily entry for that day,
                                    // or creates a plan-only entry.
                                    if (_countInfos.indexOfKey(day) >= 0) {
                                        DailyPlanCountInfo dp = _countInfos.get(day);
                                        dp.planCount = pc.getCount();
                                    } else {
                                        DailyPlanCountInfo dp = new DailyPlanCountInfo();
                                        dp.planCount = pc.getCount();
                                        _countInfos.put(day, dp);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
                else {
                    // Each stored daily row becomes one entry. A later row for the same day
                    // replaces the earlier one.
                    IDailyProvider dailyProvider = DBHelper.getInstance().getProvider(IDailyProvider.class);
                    List<DailyInfoImpl> dailyInfos = dailyProvider.getAllDaily(startTime,endTime,mUserId).getList();
                    if (dailyInfos != null) {
                        for (DailyInfoImpl info : dailyInfos) {
                            DailyPlanCountInfo dp = new DailyPlanCountInfo();
                            dp.dailyCount = info.getDailyCount();
                            try {
                                int day = (int) Math.round((sf.parse(info.getDailyDate()).getTime() - sc.getTime().getTime()) / (1000.0 * 60 * 60 * 24));
                                _countInfos.put(day, dp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (mUserId == iUserId) {
                        CalendarPlanProviderImpl planProvider = new CalendarPlanProviderImpl();
                        // The times are widened to 00:00 and 23:59 so plans on the first and last
                        // days are included.
                        List<CalendarPlanInfoImpl> cplans = planProvider.getAllPlan(startTime + " 00:00",
                                        endTime + " 23:59", mUserId).getList(); // 时间是否需要包含时分
                        if (cplans != null) {
                            java.util.Calendar sCalendar = java.util.Calendar.getInstance();
                            java.util.Calendar eCalendar = java.util.Calendar.getInstance();
                            for(CalendarPlanInfoImpl pinfo: cplans){
                                String tstartTime = pinfo.getStartTime().substring(0, pinfo.getStartTime().indexOf(" "));
                                String tendTime = pinfo.getEndTime().substring(0, pinfo.getEndTime().indexOf(" "));
                                try {
                                    sCalendar.setTime(sf.parse(tstartTime));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    eCalendar.setTime(sf.parse(tendTime));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Same clamping as updatePlanDayTip. Here, though, days before
                                // cell 1 are stored under negative keys, which no tip index ever
                                // looks up.
                                if(eCalendar.after(ec)){
                                    eCalendar.setTime(ec.getTime());
                                }
                                long difDay = Math.round((eCalendar.getTime().getTime() -sCalendar.getTime().getTime()) / (1000.0 * 60 * 60 * 24))  ;
                                for(int i=0;i<=difDay;i++){
                                    // Each plan adds 1 to each day it covers. Two plans covering
                                    // the 5th give planCount 2 for that offset.
                                    int day = (int) Math.round((sCalendar.getTime().getTime() -sc.getTime().getTime()) / (1000.0 * 60 * 60 * 24));
                                    if (_countInfos.indexOfKey(day) >= 0) {
                                        DailyPlanCountInfo dp = _countInfos.get(day);
                                        dp.planCount = dp.planCount+1;
                                    } else {
                                        DailyPlanCountInfo dp = new DailyPlanCountInfo();
                                        dp.planCount = 1;
                                        _countInfos.put(day, dp);
                                    }
                                    sCalendar.add(java.util.Calendar.DATE, 1);
                                }
                            }

                        }
                    }
                }

            }
            // The result is delivered to onPostExecute on the UI thread unless the task was
            // cancelled.
            return _countInfos;
        }
    }

    /**
     * Counts for one day. Both start at 0, and a value above zero in either one shows a marker.
     */
    public static class DailyPlanCountInfo {
        public int dailyCount;
        public int planCount;
    }

    public OnCellClickListener getOnCellClickListener() {
        return mOnCellClickListener;
    }

    /**
     * The listener receives the clicked cell view. Its tag holds the cell's LunarCalendar.
     */
    public void setOnCellClickListener(OnCellClickListener onCellClickListener) {
        this.mOnCellClickListener = onCellClickListener;
    }

    public interface OnCellClickListener {
        void onCellClick(View v);
    }

}
