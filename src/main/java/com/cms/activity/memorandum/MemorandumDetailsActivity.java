/*
 * Shows one memorandum's text, update time and attachment grid, starting from the "memo" intent
 * extra and refetching it from the server on every resume. setMemo renders the current memo and
 * appends its attachments to the list that backs the grid adapter. getData clears that list and
 * requests the memo by id, and onNetResult swaps in the server copy and calls setMemo again.
 * Tapping an attachment opens it only once it is downloaded, and the header's last button hands
 * the memo to AddMemorandumActivity for editing.
 */
package com.cms.activity.memorandum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.adapter.CommonObjectAdapter;
import com.cms.attachment.Attachment;
import com.cms.attachment.OpenAttachment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.NoScrollGridView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.net.MCAPI;
import com.cms.xmpp.packet.MemorandumPacket;
import com.cms.xmpp.packet.model.MemorandumModel;

import java.util.ArrayList;
import java.util.List;

public class MemorandumDetailsActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHead;
	private TextView tv_time;
	private TextView tv_content;
	private NoScrollGridView gridView;
	private OpenAttachment open;
	private MemorandumModel memo;
	private List<Object> list;
	private CommonObjectAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memorandum_details);
		// The extra must be present, because initView calls setMemo, which reads this memo
		// straight away.
		memo = (MemorandumModel) getIntent().getSerializableExtra("memo");
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	private void initView() {

		open = new OpenAttachment(this);
		mHead = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		tv_time = (TextView) findViewById(R.id.tv_time_memorandum);
		tv_content = (TextView) findViewById(R.id.tv_content_memorandum);
		gridView = (NoScrollGridView) findViewById(R.id.gv_memorandum);
		list = new ArrayList<Object>();
		adapter = new CommonObjectAdapter(list);
		adapter.setCommonAdapterCallBack(new CommonObjectAdapter.CommonAdapterCallBack() {

			@Override
			public View getItemView(List<Object> list, int position,
					View convertView, ViewGroup parent) {
				final Attachment att = (Attachment) list.get(position);
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = getLayoutInflater().inflate(
							R.layout.item_memorandum_gridview, null);
					viewHolder.name = (TextView) convertView
							.findViewById(R.id.tv_fileName);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// fileState 1 marks a downloaded file; any other state shows a placeholder name,
				// and a click then only shows a toast.
				viewHolder.name.setText(att.fileState == 1 ? att.fileName : "正在下载...");
				open.downloadFiles(adapter);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (att.fileState == 1)
							open.OpenFile(att);
						else
							Toast.makeText(MemorandumDetailsActivity.this,
									"文件加载中...", Toast.LENGTH_SHORT).show();
					}
				});
				return convertView;
			}

			class ViewHolder {
				TextView name;
			}
		});
		gridView.setAdapter(adapter);
		setMemo();
	}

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
				Intent intent = new Intent(MemorandumDetailsActivity.this,
						AddMemorandumActivity.class);
				// The editor receives the memo currently shown, which after a reply is the server
				// copy.
				intent.putExtra("memo", memo);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		});
	}

	private void getData() {
		// Clearing first keeps the attachments from doubling, since setMemo appends to the list on
		// every reply.
		list.clear();
		MemorandumPacket packet = new MemorandumPacket();
		MemorandumPacket.Memorandums sMemo = new MemorandumPacket.Memorandums();
		// isgetmemoinfo "1" together with the memo id asks for this one memo's details, and
		// 1000002 tags the reply.
		sMemo.isgetmemoinfo = "1";
		sMemo.memoid = memo.memoid;
		packet.addItem(sMemo);
		MCAPI.NetRequest(this, packet, 1000002);
	}

	@Override
	public void onNetResult(Object response, int watchAPI) {
		super.onNetResult(response, watchAPI);
		MemorandumPacket.Memorandums memos = ((MemorandumPacket) response)
				.getItems().get(0);
		// Only the first item of the reply is read; an empty list leaves the memo already on
		// screen.
		if (memos != null && memos.list.size() > 0) {
			memo = memos.list.get(0);
			setMemo();
		}
	}

	private void setMemo() {
		tv_content.setText(memo.contents);
		// Cuts the last seven characters of the update time; for example, a 23-character value
		// keeps its first 16.
		tv_time.setText(memo.updatetime.substring(0,
				memo.updatetime.length() - 7));
		// This appends without clearing; getData is what empties the list before a refetch.
		if (memo.atts != null && memo.atts.size() > 0) {
			list.addAll(memo.atts);
		}
		adapter.notifyDataSetChanged();

	}
}
