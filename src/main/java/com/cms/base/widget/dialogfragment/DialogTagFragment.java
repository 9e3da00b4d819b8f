/*
 * Shows a tag-picking dialog: the user can type a new tag in a text field or check tags from a
 * list loaded in the background. getInstance packs the default tag ids, load type and record id
 * into the arguments, and onCreate reads them back and seeds the adapter with the default ids.
 * onViewCreated picks a loading task by type and runs it; its callback hides the spinner and binds
 * the loaded tags to the list. OK passes the typed text and the checked ids to the listener, and
 * onDestroyView cancels any task still running.
 */
package com.cms.base.widget.dialogfragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.cms.activity.R;
import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.activity.utils.tagstask.MeetingTagTask;
import com.cms.activity.utils.tagstask.RequestTagTask;
import com.cms.activity.utils.tagstask.SeekHelpTagTask;
import com.cms.activity.utils.tagstask.SubjectTagTask;
import com.cms.activity.utils.tagstask.WorkTaskTagTask;
import com.cms.adapter.CustomTagSelectAdapter;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.CustomTagInfoImpl;

import java.io.Serializable;
import java.util.List;

// 选择标签dialog
public class DialogTagFragment extends DialogFragment implements
		View.OnClickListener {
	/**
	 * List that shows the loaded tags; the adapter is only attached once the load callback fires.
	 */
	private ListView history_tag_lv;
	private EditText add_tag_et;
	private ProgressBar loading_progressbar;

	/**
	 * Id of the record whose tags are loaded; each task constructor receives it.
	 */
	private long dataId;
	private String tag = DialogTagFragment.class.getName();
	/**
	 * Held as a plain field rather than in the arguments, so only an instance built through
	 * getInstance carries it.
	 */
	private OnSubmitClickListener onSubmitClickListener;
	private CustomTagSelectAdapter customTagSelectAdapter;

	/**
	 * Ids passed to the adapter so it can mark them among the loaded tags.
	 */
	private String defaultTagIds;
	private LoadTagType loadTagType;
	/**
	 * Serializable so the type can travel in the argument Bundle through putSerializable.
	 */
	public static enum LoadTagType implements Serializable{LOAD_TASK,LOAD_REQUEST,LOAD_SEEKHELP,LOAD_SUBJECT,LOAD_MEETING};

	/**
	 * Kept in a field so onDestroyView can cancel it; getCustomTagTask also writes this field.
	 */
	private BaseCustomTagTask customTagTask;

	public DialogTagFragment() {
	}

	public static DialogTagFragment getInstance(
			OnSubmitClickListener onSubmitClickListener, String defaultTagIds ,long dataId,LoadTagType loadTagType) {
		DialogTagFragment dialog = new DialogTagFragment();
		Bundle bundle = new Bundle();
		bundle.putString("defaultTagIds", defaultTagIds);
		bundle.putSerializable("loadTagType", loadTagType);
		bundle.putLong("dataId", dataId);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setStyle must run before the dialog is built, so it belongs in onCreate rather than
		// later callbacks.
		setCancelable(true);
		setStyle(STYLE_NO_FRAME, R.style.CustomDialog);

		// Arguments are expected from getInstance; a fragment made with the bare constructor has
		// none, and these reads would throw.
		Bundle bundle = getArguments();
		defaultTagIds = bundle.getString("defaultTagIds");
		loadTagType = (LoadTagType) bundle.getSerializable("loadTagType");
		dataId = bundle.getLong("dataId");
		// Created once per fragment, before any data, so onClick can always read checked ids from
		// it.
		customTagSelectAdapter = new CustomTagSelectAdapter(getActivity());
		customTagSelectAdapter.setDefaultTagIds(defaultTagIds);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View dialogView = inflater.inflate(
				R.layout.fragment_ask_detail_tag_dialog, null);
		add_tag_et = (EditText) dialogView.findViewById(R.id.add_tag_et);
		final Button cancelBtn = (Button) dialogView
				.findViewById(R.id.cancelBtn);
		final Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
		history_tag_lv = (ListView) dialogView
				.findViewById(R.id.history_tag_lv);
		loading_progressbar = (ProgressBar) dialogView
				.findViewById(R.id.select_tag_loading_progressbar);

		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);

		return dialogView;
	}

	
	//绑定视图之后开始获取标签数据
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Keyboard opens as soon as the view exists so the user can type a new tag straight away.
		Util.showSoftInputWindow(getActivity(), add_tag_et);
		
		customTagTask = getCustomTagTask(loadTagType);

		// Null when no type matched, for example a missing type in the arguments; nothing loads
		// and the progress bar stays visible.
		if (customTagTask == null) {
			Log.i(tag, "CustomTagTask is null..................");
		}else {
			
		// The callback writes to views, so it relies on them still existing; onDestroyView cancels
		// the task for that reason.
		customTagTask.setOnCustomTagLoadListener(new BaseCustomTagTask.OnCustomTagLoadListener() {
			
//			回调先加载(自定义标签)
			@Override
			public void onCustomTagLoad(List<CustomTagInfoImpl> tagInfos) {
				loading_progressbar.setVisibility(View.GONE);
				customTagSelectAdapter.setTagInfos(tagInfos);
				history_tag_lv.setAdapter(customTagSelectAdapter);	
			}
		});
		
		// Runs on the shared two-thread executor with an empty parameter array.
		customTagTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
		
			super.onViewCreated(view, savedInstanceState);
		}
	}
	
	/*
	 * 根据加载类型创建对应的标签加载任务
	 * */
	private BaseCustomTagTask getCustomTagTask(LoadTagType loadTagType) {
		if (loadTagType == LoadTagType.LOAD_REQUEST) {//加载请示单
			customTagTask = new RequestTagTask(dataId);
		}else if (loadTagType == LoadTagType.LOAD_TASK) {//加载任务单
			customTagTask = new WorkTaskTagTask(dataId);
		}else if (loadTagType == LoadTagType.LOAD_SEEKHELP) {//加载求助
			customTagTask = new SeekHelpTagTask((int)dataId);
		}else if (loadTagType == LoadTagType.LOAD_SUBJECT) {//加载个人论题
			customTagTask = new SubjectTagTask(dataId);
		}else if (loadTagType == LoadTagType.LOAD_MEETING) {//加载会议
			customTagTask = new MeetingTagTask(dataId);
		}
		
		return customTagTask;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			Util.hideSoftInputWindow(getActivity(), v);
			dismiss();
			break;
		case R.id.okBtn:
			// Listener is optional; without it the dialog still hides the keyboard and closes.
			if (onSubmitClickListener != null) {
				// The typed text may be empty; the second argument is whatever id string the
				// adapter reports as checked.
				onSubmitClickListener.onSubmitClick(add_tag_et.getText()
						.toString(), customTagSelectAdapter.getCheckedTagIds());
			}
			Util.hideSoftInputWindow(getActivity(), v);
			dismiss();
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroyView() {
		// Cancels the load and calls onCancelled directly so no callback lands on views that are
		// being torn down.
		if (customTagTask != null) {
			customTagTask.cancel(true);
			customTagTask.onCancelled();
		}
		super.onDestroyView();
	}

	public interface OnSubmitClickListener {
		public void onSubmitClick(String tagName, String tagId);
	}

}
