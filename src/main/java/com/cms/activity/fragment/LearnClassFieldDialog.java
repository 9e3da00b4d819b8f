/*
 * Shows a dialog where the user picks a learning category by drilling down a hierarchy, one row of
 * radio buttons per level. Opening the dialog starts a background task that asks the XMPP server
 * for newer categories if connected, then reads the first-level list from the local provider and
 * builds row 1. Picking a button adds a removable chip to the selected strip, drops deeper rows
 * and chips, and loads that category's children into the next row. The two containers stay in step
 * through integer level tags stored on their child views. Confirming passes the deepest chosen
 * category to the listener, and dismissing cancels any running load.
 */
package com.cms.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.ILearnTypeProvider;
import com.cms.db.model.LearnTypeInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.LearnTypePacket;
import com.cms.xmpp.packet.model.LearnTypesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Level tags keep the rows and chips in step: row views carry their level under the
 * learn_class_dialog_item key and chips under the learn_class_dialog_selected_item key, both
 * counting from 1.
 */
public class LearnClassFieldDialog extends Dialog {

	/**
	 * Callback for the OK button; the argument is the deepest selected category, or null when no
	 * chip is shown.
	 */
	public interface OnFieldDialogConfirmListener
	{
		void onDialogConfirm(LearnTypeInfoImpl info);
	}
	
	private OnFieldDialogConfirmListener onDialogConfirmListener;
	

	public OnFieldDialogConfirmListener getOnDialogConfirmListener() {
		return onDialogConfirmListener;
	}

	public void setOnDialogConfirmListener(
			OnFieldDialogConfirmListener onDialogConfirmListener) {
		this.onDialogConfirmListener = onDialogConfirmListener;
	}

	/**
	 * The context is kept for building radio buttons and chips and for resolving colors outside
	 * onCreate.
	 */
	public LearnClassFieldDialog(Context context) {
		super(context, R.style.DialogTransparent);
		this.context = context;
	}

	private Context context;
	private LinearLayout selected_container;
	private LinearLayout class_container;
	
	private ProgressBar loading_progressbar;
	
	private Button okBtn;
	private Button cancelBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initView runs after, so every findViewById
		// there resolves against the inflated layout.
		setContentView(R.layout.learn_class_dialog);
		super.onCreate(savedInstanceState);
		initView();
		initEvent();
	}

	private void initView() {
		selected_container = (LinearLayout)findViewById(R.id.selected_class_container);
		class_container = (LinearLayout) findViewById(R.id.class_type_container);
		loading_progressbar = (ProgressBar)findViewById(R.id.loading_progressbar);
		cancelBtn = (Button)findViewById(R.id.cancelBtn);
		okBtn = (Button)findViewById(R.id.okBtn);
	}

	private void initEvent() {
		android.view.View.OnClickListener click = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With no listener set, both buttons only close the dialog; with one set, only OK
				// reports the selection and Cancel still dismisses.
				if(onDialogConfirmListener != null)
				{
					LearnTypeInfoImpl info = getSelectedLearnTypeInfoImpl();
					
					if(v.getId() == R.id.okBtn)
					{
						onDialogConfirmListener.onDialogConfirm(info);
					}
				}
				
				dismiss();
			}
		};
		cancelBtn.setOnClickListener(click);
		okBtn.setOnClickListener(click);
	}

	/**
	 * Held so dismiss can cancel the load started by show.
	 */
	private LoadCourseTypeTask courseTypeTask;
	class LoadCourseTypeTask extends AsyncTask<String, Void, List<LearnTypeInfoImpl>>
	{
		private PacketCollector collector;

		/**
		 * Also called directly from dismiss, so the reply collector is cancelled at once rather
		 * than only when the framework delivers the cancellation.
		 */
		@Override
		public void onCancelled() {
			if(collector != null)
				collector.cancel();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(List<LearnTypeInfoImpl> result) {
			// Runs only if the task was not cancelled. Level 0 makes addGroupClassView drop every
			// tagged row and rebuild row 1, so showing the dialog again replaces the old rows.
			loading_progressbar.setVisibility(View.GONE);
			
			addGroupClassView(0, result);
			
			super.onPostExecute(result);
		}

		@Override
		protected List<LearnTypeInfoImpl> doInBackground(String... params) {
			// The list it returns always comes from the local provider, whether the server request
			// was skipped, failed or answered.
			ILearnTypeProvider typeProvider = DBHelper.getInstance().getProvider(ILearnTypeProvider.class);
			String maxTime = typeProvider.getMaxTime();
			
			XmppManager xm = XmppManager.getInstance();
			
			XmppManager.XmppParams ps = new XmppManager.XmppParams();
			xm.xmppPreExecute(ps);

			if(xm.isAuthenticated() && xm.isConnected())
			{
				XMPPConnection conn = xm.getConnection();
				LearnTypePacket typePacket = new LearnTypePacket();
				LearnTypesInfo typesInfo = new LearnTypesInfo();
				// The newest time already stored locally is sent as maxtime so the request can be
				// limited to categories newer than that.
				typesInfo.setIsread(1);
				/**
				 * 提交最大时间，从服务器获取最新的分类
				 */
				typesInfo.setMaxtime(maxTime);
				typePacket.addItem(typesInfo);
				// The collector is created before the packet is sent so a reply matching this
				// packet id cannot arrive before anything is listening for it.
				collector = conn.createPacketCollector(new PacketIDFilter(typePacket.getPacketID()));
				try {
					conn.sendPacket(typePacket);
					// Blocks for at most the Smack reply timeout; any error from sending or
					// waiting is printed and swallowed, so loading continues from local data.
					IQ iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					// Cancelling the collector here removes it from the connection on every path,
					// including a timeout.
					if(collector != null)
						collector.cancel(); // Stop queuing results
				}
			}
			// The first-level rows are the children of the category with type id 1.
			LearnTypeInfoImpl info = new LearnTypeInfoImpl();
			info.setTypeid(1);
			List<LearnTypeInfoImpl> types =  typeProvider.getChildLearnTypes(info);
			return types;
		}
		
	}
	

	
	@Override
	public void dismiss() {
		if(courseTypeTask != null)
		{
			// cancel(true) interrupts the worker thread and keeps onPostExecute from running, so
			// no views are added after the dialog closes.
			courseTypeTask.cancel(true);
			courseTypeTask.onCancelled();
		}
		
		if(loadChildCourseTypeTask != null)
		{
			loadChildCourseTypeTask.cancel(true);
		}
		
		super.dismiss();
	}

	@Override
	public void show() {
		super.show();
		
		// The load starts only if the dialog is actually showing after super.show().
		if(isShowing())
		{
			courseTypeTask = new LoadCourseTypeTask();
			courseTypeTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
		}
		
	}
	
	/**
	 * 添加要选择的 分类 单相按钮
	 * @param info
	 */
	private RadioButton getClassRadioButton(LearnTypeInfoImpl info)
	{
		RadioButton rb = new RadioButton(context);
		rb.setText(info.getTypename());
		// The button id is the category's type id; the check listener finds the checked button by
		// this id through the dialog's findViewById.
		rb.setId(info.getTypeid());
		// A transparent button drawable hides the radio circle, so only the selector background
		// shows the checked state.
		rb.setButtonDrawable(android.R.color.transparent);
		rb.setBackgroundResource(R.drawable.selector_learn_class_bg);
		
		// The default tag carries the category back to the check listener; the level tag is added
		// separately by addGroupClassView.
		rb.setTag(info);
		
		rb.setTextSize(16);
		rb.setTextColor(context.getResources().getColor(R.color.abc_text_black_color));
		rb.setPadding(10, 5, 10, 5);
		
		return rb;
	}
	
	/**
	 * Removes chips at gradeLevel and deeper (>=), because the chip for that level is being
	 * replaced or cleared. With chips at levels 1, 2 and 3, a call with 2 leaves only the level-1
	 * chip.
	 */
	private void removeSelectedClassView(int gradeLevel)
	{
		List<ViewGroup> removeViews = new ArrayList<ViewGroup>();
		int childCount = selected_container.getChildCount();
		for (int i = 0; i < childCount; i++) {
			ViewGroup view = (ViewGroup) selected_container.getChildAt(i);
			Object o = view.getTag(R.layout.learn_class_dialog_selected_item);
			if(o != null)
			{
				Integer childLevel = (Integer)o;
				if(childLevel >= gradeLevel )
				{
					removeViews.add(view);
				}
			}
		}
		
		for (ViewGroup v : removeViews) {
			selected_container.removeView(v);
		}
	}
	
	private void clickedRemoveSelectedClassView(int gradeLevel)
	{
		// Assumes row N sits at index N-1, which holds while rows are appended in level order and
		// deeper ones are removed first. Closing the level-1 chip uses index 0.
		ViewGroup view = (ViewGroup) class_container.getChildAt(gradeLevel - 1);
		if(view != null)
		{
			/**
			 * 清除 选定的列表
			 */
			removeSelectedClassView(gradeLevel);
			/**
			 * 清除 比 当前子级高的级别
			 */
			removeGroupClassView(gradeLevel);
			/**
			 * 清除 当前子级 的选定值
			 */
			RadioGroup group = (RadioGroup) view.findViewById(R.id.class_type_names);
			if(group != null)
			{
				int count = group.getChildCount();
				for (int i = 0; i < count; i++) {
					RadioButton rb = (RadioButton)group.getChildAt(i);
					// Only the checked button is reset to black text; clearCheck fires the group
					// listener with no checked button, which that listener ignores.
					if(rb.isChecked())
					{
						rb.setTextColor(context.getResources().getColor(R.color.abc_text_black_color));
						rb.setChecked(false);
						group.clearCheck();
					}
				}
			}
		}
	}
	
	/**
	 * 添加 已选定的分类
	 * @param gradeLevel
	 * @param info
	 */
	private void addSelectedClassView(int gradeLevel , LearnTypeInfoImpl info)
	{
		// A null category adds no chip and removes none.
		if(info != null)
		{
			removeSelectedClassView(gradeLevel);
			
			ViewGroup view = (ViewGroup) View.inflate(context, R.layout.learn_class_dialog_selected_item,null);
			// The level tag lets removeSelectedClassView find this chip; the default tag holds the
			// category read by getSelectedLearnTypeInfoImpl.
			view.setTag(R.layout.learn_class_dialog_selected_item, gradeLevel);
			view.setTag(info);
			
			TextView class_grade_name = (TextView) view.findViewById(R.id.class_grade_name);
			ImageView close_class_grade = (ImageView) view.findViewById(R.id.close_class_grade);
			
			// The close icon carries its own copy of the level so its click handler knows which
			// level to clear.
			close_class_grade.setTag(R.layout.learn_class_dialog_selected_item, gradeLevel);
			
			class_grade_name.setText(info.getTypename());
			
			close_class_grade.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Object o = v.getTag(R.layout.learn_class_dialog_selected_item);
					if(o != null)
					{
						int level = (Integer)o;
						clickedRemoveSelectedClassView(level);
					}
				}
			});
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 5;
			lp.rightMargin = 5;
			selected_container.addView(view, lp);
		}
	}
	
	/**
	 * Unlike chip removal this uses > and keeps the row at gradeLevel, since that row holds the
	 * button just picked and only deeper rows are stale.
	 */
	private void removeGroupClassView(int gradeLevel)
	{
		List<ViewGroup> removeViews = new ArrayList<ViewGroup>();
		int childCount = class_container.getChildCount();
		for (int i = 0; i < childCount; i++) {
			ViewGroup view = (ViewGroup) class_container.getChildAt(i);
			Object o = view.getTag(R.layout.learn_class_dialog_item);
			if(o != null)
			{
				Integer childLevel = (Integer)o;
				if(childLevel > gradeLevel )
				{
					removeViews.add(view);
				}
			}
		}
		
		for (ViewGroup v : removeViews) {
			class_container.removeView(v);
		}
	}
	
	/**
	 * 获取 已选定的 分类对象
	 */
	private LearnTypeInfoImpl getSelectedLearnTypeInfoImpl()
	{
		LearnTypeInfoImpl info = null;
		
		// Chips are appended in level order and deeper ones are removed before a new one is added,
		// so the last child is the deepest selection; an empty strip gives null.
		int childCount = selected_container.getChildCount();
		if(childCount > 0)
		{
			ViewGroup view = (ViewGroup) selected_container.getChildAt(childCount - 1);
			info = (LearnTypeInfoImpl) view.getTag();
		}
				
		return info;
	}
	
	private void addGroupClassView(int gradeLevel, List<LearnTypeInfoImpl> result)
	{
		// Deeper rows are removed even when the new list is empty or null, so picking a leaf
		// category leaves no stale child row.
		removeGroupClassView(gradeLevel);
		
		/**
		 * 当前类中，有子类 再显示选择类
		 */
		if(result != null && result.size() > 0)
		{
			// For example, choosing in row 1 calls this with 1, so the new row is level 2 and its
			// buttons carry level 2.
			final int childGradeLevel = gradeLevel + 1;
			
			ViewGroup view = (ViewGroup) View.inflate(context, R.layout.learn_class_dialog_item, null);
			view.setTag(R.layout.learn_class_dialog_item, childGradeLevel);
			
			TextView class_grade_name = (TextView) view.findViewById(R.id.class_grade_name);
			// The label reads like "2级分类: ", numbering the level shown in the row.
			class_grade_name.setText(childGradeLevel + "级分类: ");
			
			RadioGroup class_type_names = (RadioGroup) view.findViewById(R.id.class_type_names);
			
			class_type_names.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// The callback also fires with no checked button, for example after
					// clearCheck; findViewById then returns null and the branch is skipped.
					RadioButton radioButton = (RadioButton) findViewById(group.getCheckedRadioButtonId());
					
					if(radioButton != null && radioButton.isChecked())
					{
						LearnTypeInfoImpl info = (LearnTypeInfoImpl)radioButton.getTag();
						// This is the level of the row holding the button, not the child level, so
						// the chip and the next row are keyed to it.
						int level = (Integer) radioButton.getTag(R.layout.learn_class_dialog_item);
						addSelectedClassView(level, info);
						
						int count = group.getChildCount();
						for (int i = 0; i < count; i++) {
							RadioButton rb = (RadioButton)group.getChildAt(i);
							if(rb.getId() == checkedId)
							{
								rb.setTextColor(context.getResources().getColor(R.color.white));
							}else {
								rb.setTextColor(context.getResources().getColor(R.color.abc_text_black_color));
							}
						}
						
						// The field keeps only the newest child load, so dismiss cancels that one;
						// an earlier load that finishes later still rebuilds the rows from its own
						// level.
						loadChildCourseTypeTask = new LoadChildCourseTypeTask(info,level);
						loadChildCourseTypeTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					}
				}
			});
			
			for (int i = 0; i < result.size(); i++) {
				LearnTypeInfoImpl info = result.get(i);
				RadioButton rb = getClassRadioButton(info);
				rb.setTag(R.layout.learn_class_dialog_item,childGradeLevel);
				class_type_names.addView(rb);
			}
						
			class_container.addView(view);
		}
	}
	
	private LoadChildCourseTypeTask loadChildCourseTypeTask;
	/**
	 * Loads the children of one picked category from the local provider and shows them as the row
	 * below the one clicked.
	 */
	class LoadChildCourseTypeTask extends AsyncTask<String, Void, List<LearnTypeInfoImpl>>
	{

		private LearnTypeInfoImpl info;
		private int clickedGradeLevel;
		
		public LoadChildCourseTypeTask(LearnTypeInfoImpl info , int clickedGradeLevel) {
			this.info = info;
			this.clickedGradeLevel = clickedGradeLevel;
		}

		@Override
		protected void onPostExecute(List<LearnTypeInfoImpl> result) {
			// Passing the clicked level removes rows deeper than it before adding the level+1 row,
			// if there are children.
			addGroupClassView(clickedGradeLevel, result);
			super.onPostExecute(result);
		}

		@Override
		protected List<LearnTypeInfoImpl> doInBackground(String... params) {
			ILearnTypeProvider typeProvider = DBHelper.getInstance().getProvider(ILearnTypeProvider.class);
			
			List<LearnTypeInfoImpl> types =  typeProvider.getChildLearnTypes(info);
			return types;
		}
	}
}
