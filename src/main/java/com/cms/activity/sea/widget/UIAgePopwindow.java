/*
 * A full-screen popup with two wheels that pick a pair of age bounds as strings. The province and
 * city names are reused as they stand for the first and second wheel. Each wheel change stores the
 * label at the new index and reports both values through onChanged. The confirm button passes them
 * to onClick, and any click closes the popup. setUpData runs in the constructor before a listener
 * can be set, so its first onChanged calls reach no one.
 */
package com.cms.activity.sea.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.common.Util;

public class UIAgePopwindow extends PopupWindow implements
        android.view.View.OnClickListener, OnWheelChangedListener {

    private Context context;
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private TextView btnSure;
    private TextView btnCancel;
    /**
     * Both arrays hold 100 labels: index 0 is "不限" and index k is the number k, so the wheel index
     * equals the age shown for 1 to 99.
     */
    protected String[] mProvinceDatas = new String[100];
    protected String[] mCitisDatasMap = new String[100];
    protected String mCurrentZipCode = "";
    protected String mCurrentProviceName;
    protected String mCurrentCityName;

    public UIAgePopwindow(Context context) {
        super(context);
        this.context = context;
        View view = View.inflate(context, R.layout.sea_dialog_myinfo_age, null);
        mViewProvince = (WheelView) view.findViewById(R.id.id_province);
        mViewCity = (WheelView) view.findViewById(R.id.id_city);
        btnSure = (TextView) view.findViewById(R.id.btn_myinfo_sure);
        btnCancel = (TextView) view.findViewById(R.id.btn_myinfo_cancel);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        setUpData();
    }

    // 获取省份集合数据
    protected void initProvinceDatas() {

        mProvinceDatas[0] = "不限";
        for (int k = 1; k < 100; k++) {
            mProvinceDatas[k] = k + "";
        }


        mCitisDatasMap[0] = "不限";
        for (int k = 1; k < 100; k++) {
            mCitisDatasMap[k] = k + "";
        }
    }
    public interface OnAgeConfirmListener {
        public void onClick(String mCurrentProviceName, String mCurrentCityName);
        public void onChanged(String mCurrentProviceName, String mCurrentCityName);
    }

    private OnAgeConfirmListener onAgeConfirmListener;

    public OnAgeConfirmListener getOnAgeConfirmListener() {
        return onAgeConfirmListener;
    }

    public void setOnAgeConfirmListener(OnAgeConfirmListener onAgeConfirmListener) {
        this.onAgeConfirmListener = onAgeConfirmListener;
    }

    /**
     * 设置默认选项
     */
    public void setDefault(String province, String city) {
        // Labels are matched by string equality, so setDefault("18", "30") moves the wheels to
        // index 18 and 30. A value with no matching label is still stored as the current name, but
        // its wheel keeps its position. Null or empty arguments change nothing.
        String m;
        if(!Util.isNullOrEmpty(province)){
            int i=0;
            mCurrentProviceName=province;
            for (String province_datum : mProvinceDatas) {
                m = province_datum;
                if (m.equals(province)) {
                    mViewProvince.setCurrentItem(i);
                    break;
                }
                i++;
            }
        }
        if (!Util.isNullOrEmpty(city)){
            int  i = 0;
            mCurrentCityName=city;
            for (String aMCitisDatasMap : mCitisDatasMap) {
                m = aMCitisDatasMap;
                if (m.equals(city)) {
                    mViewCity.setCurrentItem(i);
                    break;
                }
                i++;
            }
        }
    }

    /**
     * Only the confirm button reports a choice, and every click, confirm included, closes the
     * popup.
     */
    @Override
    public void onClick(View v) {
        if (v == btnSure) {
            if (onAgeConfirmListener != null) {
                onAgeConfirmListener.onClick(mCurrentProviceName, mCurrentCityName);
            }
        } else {
            dismiss();
        }
        dismiss();
    }

    /**
     * 初始化省市区数据
     */

    private void setUpData() {
        initProvinceDatas();
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<>(context, mProvinceDatas));
        // Seven rows are visible on each wheel; the adapters wrap the label arrays built just
        // above.
        mViewProvince.setVisibleItems(7);
        // 设置可见条目数量
        mViewCity.setViewAdapter(new ArrayWheelAdapter<>(context, mCitisDatasMap));
        mViewCity.setVisibleItems(7);
        updateCities();
        updateAreas();
    }

    /**
     * 根据当前的市，更新区WheelView的信息
     */
    private void updateAreas() {
        // Reads the second wheel's index, so index 0 stores "不限" and index 25 stores "25", and
        // then reports both current values.
        int pCurrent = mViewCity.getCurrentItem();
        mCurrentCityName = mCitisDatasMap[pCurrent];
        if(onAgeConfirmListener!=null){
            onAgeConfirmListener.onChanged(mCurrentProviceName, mCurrentCityName);
        }


    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCities() {
        int pCurrent = mViewProvince.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
        if(onAgeConfirmListener!=null){
            onAgeConfirmListener.onChanged(mCurrentProviceName, mCurrentCityName);
        }

    }

    /**
     * 显示结果，便于调试
     */
    private void showSelectedResult() {
        Toast.makeText(context, "当前选中:" + mCurrentProviceName + ","
                + mCurrentCityName, Toast.LENGTH_SHORT).show();
    }

    /**
     * Wheels are told apart by identity, so a change on any wheel not created here is ignored.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } 
    }

}
