/*
 * Lists memorandums page by page in a pull-to-refresh list with swipe menus, filtered by an
 * optional search keyword. The paging state lives in pulltype, memoid and keywork. A pull-down
 * resets that state and clears the list, getItemView advances it when the last row is drawn, and
 * getData sends it in a MemorandumPacket tagged 1000001. onNetResult appends each page, turns off
 * pull-up after a short page, and on a delete reply tagged 2000002 drops the deleted row. Row
 * clicks open MemorandumDetailsActivity, and the swipe menu either deletes after a confirmation or
 * opens AddMemorandumActivity for editing.
 */
package com.cms.activity.memorandum;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.CommonObjectAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.Tools;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.base.widget.dialogfragment.DialogConfirm;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.swipemenulistview.SwipeMenu;
import com.cms.base.widget.swipemenulistview.SwipeMenuCreator;
import com.cms.base.widget.swipemenulistview.SwipeMenuItem;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;
import com.cms.common.Util;
import com.cms.net.MCAPI;
import com.cms.xmpp.packet.MemorandumPacket;
import com.cms.xmpp.packet.model.MemorandumModel;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class MemorandumListActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHead;
	/**
	 * 进度ProgressBar和没有结果TextView
	 */
	private ProgressBar progress;
	private TextView noData;
	private PullToRefreshSwipeMenuListView plist;
	private CommonObjectAdapter adapter;
	private List<Object> list;
	private WorkRequestHelpSearchView search;
	private int deleteIndex;
	/**
	 * Id of the memo whose delete request is pending; the 2000002 reply removes the row with this
	 * id.
	 */
	private String deleteMemoId;
	/**
	 * onCreate already loads the first page, so the first resume skips the refresh; later resumes,
	 * such as returning from the editor, call setRefreshing.
	 */
	private boolean firstResume = true;

	@Override
	protected void onResume() {
		super.onResume();
		if (!firstResume) {
			plist.setRefreshing();
		}
		firstResume = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memorandum_list);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		initEvent();
		getData();
	}

	/**
	 * Paging cursor: pulltype "0" with memoid "0" requests the first page, and getItemView
	 * switches it to pulltype "1" with the id of the last row drawn.
	 */
	private String pulltype = "0";
	private String memoid = "0";
	/**
	 * Search keyword; getData adds it to the request only when it is not empty.
	 */
	private String keywork = "";

	/**
	 * 获取备忘录
	 */
	private void getData() {
		MemorandumPacket packet = new MemorandumPacket();
		MemorandumPacket.Memorandums sMemo = new MemorandumPacket.Memorandums();
		sMemo.pulltype = pulltype;
		sMemo.memoid = memoid;
		if (!TextUtils.isEmpty(keywork)) {
			sMemo.keyword = keywork;
		}
		packet.addItem(sMemo);
		MCAPI.NetRequest(this, packet, 1000001);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mHead = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		search = (WorkRequestHelpSearchView) findViewById(R.id.search_bar_sv);
		search.setHighSearchEnable(false);
		progress = (ProgressBar) findViewById(R.id.loading_progressbar);
		noData = (TextView) findViewById(R.id.noResult_tv);
		plist = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_memorandun);

		list = new ArrayList<Object>();
		adapter = new CommonObjectAdapter(list);
		adapter.setCommonAdapterCallBack(new CommonObjectAdapter.CommonAdapterCallBack() {

			@Override
			public View getItemView(List<Object> list, int position,
					View convertView, ViewGroup parent) {
				MemorandumModel memo = (MemorandumModel) list.get(position);
				// Drawing the last row moves the cursor to that row's id, so the next pull-up
				// continues from there. This happens when the row is rendered, not when a page
				// arrives.
				if (position == list.size() - 1) {
					memoid = memo.memoid;
					pulltype = "1";
				}
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = getLayoutInflater().inflate(
							R.layout.item_memorandum_list, null);
					viewHolder.title = (TextView) convertView
							.findViewById(R.id.title_item_mem_list);
					viewHolder.date = (TextView) convertView
							.findViewById(R.id.date_item_mem_list);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// A row without text is titled as a voice memo.
				viewHolder.title.setText(TextUtils.isEmpty(memo.contents) ? "语音备忘" : memo.contents);
				viewHolder.date.setText(Tools.TimeConvert(
						"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd",
						memo.updatetime));
				// The background is one of three tints, chosen by whether the memo has no text,
				// text without attachments, or text with attachments.
				if (TextUtils.isEmpty(memo.contents)) {
					convertView.setBackgroundColor(0xfff7fcff); // 录音
				} else if (memo.atts == null || memo.atts.size() == 0) {
					// 纯文本
					convertView.setBackgroundColor(0xfffffcf7);
				} else {
					// 带附件
					convertView.setBackgroundColor(0xfffffff7);
				}

				return convertView;
			}

			class ViewHolder {
				TextView title;
				TextView date;
			}
		});
		plist.setAdapter(adapter);
		// Both pull directions are enabled at the start, and onNetResult narrows this after a
		// short page.
		plist.setMode(PullToRefreshBase.Mode.BOTH);
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		mHead.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {
				Intent intent = new Intent(MemorandumListActivity.this,
						AddMemorandumActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}

		});
		plist.getRefreshableView().setMenuCreator(new SwipeMenuCreator() {

			@Override
			public <T> void create(SwipeMenu menu, T adapterItem) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						MemorandumListActivity.this);
				// Delete is added first and edit second, so the click handler's index 0 means
				// delete and index 1 means edit.
				deleteItem.setId(0);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color
						.parseColor("#EA0302")));
				// set item width
				deleteItem.setWidth(Util.dp2Pixel(
						MemorandumListActivity.this, 70));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
				SwipeMenuItem editItem = new SwipeMenuItem(
						MemorandumListActivity.this);
				editItem.setId(1);
				// set item background
				editItem.setBackground(new ColorDrawable(Color
						.parseColor("#B7B7B7")));
				// set item width
				editItem.setWidth(Util.dp2Pixel(MemorandumListActivity.this,
						70));
				editItem.setTitle("修改");
				editItem.setTitleSize(18);
				editItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(editItem);
			}
		});

		plist.getRefreshableView().setOnMenuItemClickListener(
				new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(final int position, SwipeMenu menu,
							int index) {
						// The menu position is used directly as the data index, whereas the row
						// click handler below subtracts one.
						final MemorandumModel sMemo = (MemorandumModel) list.get(position);
						switch (index) {
						case 0:

							DialogConfirm.getInstance("提示信息", "确定要删除吗?", new DialogConfirm.OnSubmitClickListener() {

									@Override
									public void onSubmitClick() {
										// 删除
										MemorandumPacket packet = new MemorandumPacket();
										MemorandumPacket.Memorandums sMemos = new MemorandumPacket.Memorandums();
										MemorandumModel sMemo2 = new MemorandumModel();
										sMemo2.memoid = sMemo.memoid;

										// 删除
										sMemo2.isdel = 1;

										// Only the id and isdel = 1 are sent. The row stays in the
										// list until the 2000002 reply arrives.
										sMemos.addItem(sMemo2);

										packet.addItem(sMemos);

										// 位置
										deleteIndex = position;
										// Kept so that the reply handler can find the row by id
										// rather than by position.
										deleteMemoId = sMemo.memoid;

										packet.setType(IQ.IqType.SET);

										MCAPI.NetRequest(MemorandumListActivity.this, packet, 2000002);
									}

								}).show(getSupportFragmentManager(), "tag");

							break;
						case 1:
							Intent intent = new Intent(
									MemorandumListActivity.this,
									AddMemorandumActivity.class);
							intent.putExtra("memo", sMemo);
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right,
									R.anim.out_of_left_half);
							break;
						}
						return true;
					}
				});

		plist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				// A pull-down restarts paging at the first page and takes the keyword from the
				// search box, so an empty box drops the filter.
				pulltype = "0";
				memoid = "0";
				list.clear();
				adapter.notifyDataSetChanged();
				Editable ed = search.getKeywordEditText().getText();
				keywork = ((ed != null && !(TextUtils.isEmpty(ed.toString()))) ? ed.toString()
								: "");
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				// Continues from the cursor that getItemView left when it drew the last row.
				getData();
			}
		});

		search.setOnSearchEditorActionListener(new WorkRequestHelpSearchView.OnSearchEditorActionListener() {

					@Override
					public void onAction(String keyword) {
						// Stores the keyword and puts the list into its refreshing state; a
						// pull-down refresh itself reads the keyword from the search box text.
						keywork = keyword;
						plist.setRefreshing();
					}

				});
		plist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicked positions are one higher than data indices here, so position 1 reads
				// list item 0.
				MemorandumModel memo = (MemorandumModel) list.get(position - 1);
				Intent intent = new Intent(MemorandumListActivity.this,
						MemorandumDetailsActivity.class);
				intent.putExtra("memo", memo);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		});
	}

	@Override
	public void onNetResult(Object response, int watchAPI) {
		super.onNetResult(response, watchAPI);
		MemorandumPacket packet;
		switch (watchAPI) {
			// A page of fewer than 10 items counts as the last one: with 7 items, only
			// PULL_FROM_START stays enabled, and a page of 10 or more restores BOTH.
			case 1000001:
				plist.onRefreshComplete();
				packet = (MemorandumPacket) response;
				List<MemorandumModel> mList = (packet
						.getItems().get(0).list);
				if (mList.size() < 10) {
					plist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					plist.setMode(PullToRefreshBase.Mode.BOTH);
				}
				// Pages are appended, and only a pull-down clears the list.
				list.addAll(mList);
				// noData depends on the whole list, not just this page, so an empty later page
				// keeps earlier rows visible.
				if (list.size() == 0)
					noData.setVisibility(View.VISIBLE);
				else
					noData.setVisibility(View.GONE);
				break;
			case 2000002:
				// Any reply for 2000002 removes the row with deleteMemoId; the reply content is not
				// read.
				for (int i = 0; i < list.size(); i++) {
					if (TextUtils.equals(((MemorandumModel) list.get(i)).memoid, deleteMemoId)) {
						list.remove(i);
						break;
					}
				}
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "提交成功");
				break;
		}
		// Runs after every reply, including codes the switch does not handle, so the list always
		// redraws.
		adapter.notifyDataSetChanged();
	}

}
