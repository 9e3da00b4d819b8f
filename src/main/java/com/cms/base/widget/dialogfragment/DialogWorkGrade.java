/*
 * Lets the user pick a task type and, for the second type, a grade on two wheels, then reports a
 * grade number through OnSubmitClickListener. Building the view starts a network query, and its
 * success callback posts message 100 to MyHandler with the parsed Result in arg1. MyHandler fills
 * mTypeDatas and mGradeDatasMap, sets the type wheel's adapter and calls updateGrades. Later type
 * wheel changes reach updateGrades through onChanged, which rebuilds the grade wheel from the map.
 * On OK, onClick turns the two wheel positions into the grade value and closes the dialog.
 */
package com.cms.base.widget.dialogfragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.sea.widget.ArrayWheelAdapter;
import com.cms.activity.sea.widget.OnWheelChangedListener;
import com.cms.activity.sea.widget.WheelView;
import com.cms.common.Util;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 工作等级设定
 */
public class DialogWorkGrade extends DialogFragment implements View.OnClickListener, OnWheelChangedListener{

	public static final String TITLE="title";
    /**
     * Type labels in wheel order; they stay null until the server reply is handled, and index 1,
     * when present, is the only type onClick treats as graded.
     */
    protected String[] mTypeDatas;
	/**
	 * key：任务类型 Values：该类型下的等级
	 */
	protected Map<String, String[]> mGradeDatasMap = new HashMap<>();

	private WheelView mViewType;
	private WheelView mViewGrade;
	private String title;
	public interface OnSubmitClickListener{
		public void onSubmitClick(int grade);
	}
	private OnSubmitClickListener onSubmitClickListener;
	
	/**
	 * Only the title goes into the arguments; the listener is kept in a field, so a dialog made
	 * again by the system has none and onClick then skips the call.
	 */
	public static DialogWorkGrade getInstance(String title, String edit1Text, String edit2Text,
											  OnSubmitClickListener onSubmitClickListener) {
		DialogWorkGrade dialog2=new DialogWorkGrade();
		Bundle bundle=new Bundle();
		bundle.putString(TITLE, title);
		dialog2.onSubmitClickListener=onSubmitClickListener;
		dialog2.setArguments(bundle);
		return dialog2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style is set before super.onCreate, ahead of the dialog being built; arguments must
		// exist here, so the dialog has to come from getInstance.
		setCancelable(true);
		setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
		Bundle bundle=getArguments();
		title=bundle.getString(TITLE);

		super.onCreate(savedInstanceState);

	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.view_dialog_work_grade, null);
		TextView textview_title=(TextView)view.findViewById(R.id.title_dl);
		textview_title.setText(title);

		mViewType = (WheelView) view.findViewById(R.id.id_type);
		mViewGrade = (WheelView) view.findViewById(R.id.id_grade);


	    mViewType.addChangingListener(this);
	    mViewType.addChangingListener(this);
        // setUpData only starts the request; the wheels stay empty until the reply reaches
        // MyHandler, and the view is returned at once.
        setUpData();

		Button cancelBtn=(Button)view.findViewById(R.id.cancelBtn);
		Button okBtn=(Button)view.findViewById(R.id.okBtn);
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);

		return view;
	}
	

	@Override
	public void onResume() {
		// The width resource is in dp and is converted to pixels for the window, while the height
		// follows the content.
		int width = getResources().getInteger(R.integer.date_dialog_width);
		getDialog().getWindow().setLayout(Util.dp2px(getActivity(), width), LinearLayout.LayoutParams.WRAP_CONTENT);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			Util.hideSoftInputWindow(getActivity(), v);
			dismiss();
			break;

		case R.id.okBtn:
			// Grade 0 stands for the first type; with the second type the grade is the grade wheel
			// index plus one, so the third entry (index 2) gives 3.
			int grade = 0;
			if(mViewType.getCurrentItem() == 1) {
                int pCurrentGrade = mViewGrade.getCurrentItem();
                grade = pCurrentGrade + 1;

            }
			if(onSubmitClickListener != null){
			    onSubmitClickListener.onSubmitClick(grade);
            }
			dismiss();
			break;
		default:
			break;
		}
	}

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewType) {
            updateGrades();
        }
    }

	private void setUpData() {
		initProvinceDatas();
	}

	String url = "/api/users/CanAddImportantTask";
    /**
     * 查询是否可添加重点任务，以初始化类型和等级数据
     */
	protected void initProvinceDatas() {
        canAddImportantTask();
	}

	/**
	 * Created with the instance, so it is bound to the looper of the thread that constructs the
	 * dialog, and handleMessage runs there rather than on the network callback's thread.
	 */
	MyHandler handler = new MyHandler();
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 100 is handled: arg1 1 gives two types, the second with five grades, 0
			// gives one type, and any other value leaves mTypeDatas and the map as they were.
			if(msg.what == 100){
				int visibleItems = 0;
				// 1：可添加重点任务；0：只有普通任务
				if(msg.arg1 == 1) {
					mTypeDatas = new String[]{"普通任务", "重点任务"};
					String[] work0 = {"普通任务"};
					String[] work1 = {"一级重点（2倍积分）","二级重点（3倍积分）",
							"三级重点（4倍积分）","四级重点（5倍积分）","五级重点（6倍积分）"};
					mGradeDatasMap.put(mTypeDatas[0], work0);
					mGradeDatasMap.put(mTypeDatas[1], work1);
					visibleItems = 2;
				} else if(msg.arg1 == 0) {
					mTypeDatas = new String[]{"普通任务"};
					String[] work0 = {"普通任务"};
					mGradeDatasMap.put(mTypeDatas[0], work0);
					visibleItems = 1;
				}

				ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(
						getActivity(), mTypeDatas);
				adapter.setTextSize(16);
				mViewType.setViewAdapter(adapter);
				mViewType.setVisibleItems(visibleItems);
				mViewGrade.setVisibleItems(visibleItems);
				updateGrades();
			}
		}
	}

	private void canAddImportantTask() {
		NetManager nm = new NetManager(getActivity());
		Map<String, String> params = new HashMap<>();
		nm.get("CanAddImportantTask", url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				// Result must be an integer string; an empty or missing value sends no message, so
				// the wheels keep no data.
				NetManager.JSONResult jsonResult = new NetManager.JSONResult(response.body());
				String strResult = jsonResult.getStringValue("Result");
				if (!TextUtils.isEmpty(strResult)) {
					Message message = Message.obtain();
					message.what = 100;
					message.arg1 = Integer.parseInt(strResult);
					handler.sendMessage(message);
				}
			}

			@Override
			public void onFinish() {

			}
		});

	}
    /**
     * 根据当前的任务类型,更新等级WheelView信息
     */
    private void updateGrades() {
        // Reads mTypeDatas, which only the handler fills; a type with no map entry gets a single
        // blank row, and the grade wheel always restarts at its first row.
        int pCurrent = mViewType.getCurrentItem();
        String mCurrentProviceName = mTypeDatas[pCurrent];
        String[] cities = mGradeDatasMap.get(mCurrentProviceName);
        if (cities == null) {
            cities = new String[] {""};
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(getActivity(), cities);
        adapter.setTextSize(16);
        mViewGrade.setViewAdapter(adapter);
        mViewGrade.setCurrentItem(0);
    }

	
	
	
}
