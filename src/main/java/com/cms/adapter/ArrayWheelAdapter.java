/*
 * Supplies two-digit number labels to a spinner wheel, keeping the shown values in realValue,
 * which starts as a copy of defaultValues. updateMinutes rebuilds that list from the three
 * calendars. When the current calendar falls in the same hour as the minimum, the list runs from
 * the minimum's minute in steps of 30. Otherwise it falls back to the defaults. Call updateMinutes
 * after the current calendar changes so that the count, text, item and position lookups see the
 * new list.
 */
package com.cms.adapter;

import android.content.Context;

import com.cms.base.widget.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class ArrayWheelAdapter extends AbstractWheelTextAdapter {
    /**
     * Zero-pads to two digits, so 5 is shown as "05".
     */
    private final String format = "%02d";
    private int[] defaultValues;
	private int mMaximum;
	private int mMinimum;
	private ArrayList<Integer> realValue;
	private final Calendar mCurrent;
	private int step = 30;
    protected final Calendar cmMaximum;
    protected final Calendar cmMinimum;
    // Constructor
    public ArrayWheelAdapter(Context context,int[] defaultValues,Calendar current,Calendar max, Calendar mix) {
        super(context);

        this.defaultValues = defaultValues;
        realValue = new ArrayList<Integer>();
        mCurrent = current;
        this.cmMaximum = max;
        this.cmMinimum = mix;
        for(int i=0;i<defaultValues.length;i++){
        	realValue.add(defaultValues[i]);
        }
    }

    @Override
    public int getItemsCount() {
        return realValue.size();
    }
    @Override
    public CharSequence getItemText(int index) {
        // Text comes from realValue, not defaultValues, so it follows the last updateMinutes call.
        return String.format(format,realValue.get(index));
    }

    @Override
    public Integer getItem(int index){
    	return realValue.get(index);
    }
    // 与value向对应的position positon的值是从0开始
    @Override
    public int getPosition(Object value) {
    	// When no entry matches, the result stays 0, so the wheel falls back to the first item.
    	int index=0;
    	for(int i=0;i<realValue.size();i++){
    		if(realValue.get(i)==value){
    			index=i;
    			break;
    		}
    	}
		return index;

    }
    
	/**
	 * 更新分钟判断日历是否相同，不同的话日历的时和分显示全部
	 */
	public void updateMinutes() {
		realValue.clear();
		// The range is only narrowed when the current calendar is in the minimum's year, month,
		// day and hour; any other hour shows every default value.
		if ((mCurrent.get(Calendar.YEAR) == cmMinimum.get(Calendar.YEAR)
				&& mCurrent.get(Calendar.MONTH) == cmMinimum.get(Calendar.MONTH)
				&& mCurrent.get(Calendar.DATE) == cmMinimum
						.get(Calendar.DATE) && mCurrent.get(Calendar.HOUR_OF_DAY) == cmMinimum.get(Calendar.HOUR_OF_DAY))) {
			// A zero maximum marks that the maximum calendar is not in the current hour; it is
			// replaced just below.
			mMaximum = 0;
			mMinimum = 0;
			if (cmMinimum != null) {
				mMinimum = cmMinimum.get(Calendar.MINUTE);
			}
			if (cmMaximum != null
					&& cmMaximum.get(Calendar.YEAR) == mCurrent.get(Calendar.YEAR)
					&& cmMaximum.get(Calendar.DAY_OF_YEAR) == mCurrent.get(Calendar.DAY_OF_YEAR)
					&& cmMaximum.get(Calendar.HOUR_OF_DAY) == mCurrent.get(Calendar.HOUR_OF_DAY)) {
				mMaximum = cmMaximum.get(Calendar.MINUTE);
			}
			
			// Should not be less than 0
			if (mMaximum <= 0) {
				// The upper bound falls back to the last default value. For example, minimum 10:15
				// with defaults {0, 30} gives i = 15, then 45 > 30 stops the loop, so the list is
				// {15}.
				mMaximum =defaultValues[defaultValues.length-1];
			}
			// Stepping by 30 from the minimum minute: minimum 10:15 and maximum 10:50 yield 15 and
			// 45.
			for (int i = mMinimum; i <= mMaximum; i+=step) {
				realValue.add(i);
			}
		} else {
			
			for(int i=0;i<defaultValues.length;i++){
	        	realValue.add(defaultValues[i]);
	        }
			
		}

	}
}
