/*
 * Asks the user to confirm deleting one saved collection from a list and, on confirmation, sends a
 * delete request and mirrors the outcome in the adapter. The dialog offers one item, id 1; picking
 * it reads the collection at the stored position and sends it with a delete flag through
 * SubmitCollectionsTask. The callbacks show a progress dialog while the request runs, then either
 * drop that row from the adapter or toast the error message.
 */
package com.cms.activity.sea;

import android.content.Context;
import android.widget.Toast;

import com.cms.activity.sea.adapter.SeaCollectionsAdapter;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitCollectionsTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.xmpp.packet.model.SeaCollectionInfo;

import java.util.ArrayList;
import java.util.List;

public class DeleteCollectionDialog {
	private Context context;
	private SeaCollectionsAdapter itemAdapter;
	/**
	 * Index into itemAdapter read twice, once when building the request and again on success to
	 * remove the row, so it must still point at the same item when the request finishes.
	 */
	private int position;
	/**
	 * Created in onPre and dismissed in onSuccess or onFail; the null checks cover a result
	 * arriving without onPre having created it.
	 */
	private CProgressDialog dialog;

	public DeleteCollectionDialog(Context context, SeaCollectionsAdapter itemAdapter,
			int position) {
		this.context = context;
		this.itemAdapter = itemAdapter;
		this.position = position;
	}

	// 删除收藏
	public void show() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		DialogUtils.Menu menu = new DialogUtils.Menu(1, "删除");
		menus.add(menu);
		DialogSingleChoice.getInstance("", menus, 0,
				new DialogSingleChoice.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(DialogUtils.Menu obj) {
						if (obj.id == 1) {
							SeaCollectionInfo info = itemAdapter
										.getItem(position);
							SubmitCollectionsTask.DoCollection doc = new SubmitCollectionsTask.DoCollection(
									context, new BaseSeaAsyncTask.OnRequestEvent<String>() {

										@Override
										public void onSuccess(String result) {
											if (dialog != null) {
												dialog.dismiss();
											}
											itemAdapter
													.remove(position);
											itemAdapter.notifyDataSetChanged();
											Toast.makeText(context, "操作成功!",
													Toast.LENGTH_SHORT).show();
										}

										@Override
										public void onPre() {
											dialog = new CProgressDialog(context);
											dialog.setMsg("正在执行操作...");
											dialog.show();
										}

										@Override
										public void onFail(int errorCode,
												String errorMsg) {
											if (dialog != null) {
												dialog.dismiss();
											}
											Toast.makeText(context, errorMsg,
													Toast.LENGTH_SHORT).show();
										}
									});
							doc.collectionid = info.collectionid;
							doc.isdelcollection = 1;
							// The collection id and the delete flag 1 are set on the task before
							// execute() starts it.
							doc.execute();
						}
					}
				}).show(((BaseFragmentActivity) context)
				.getSupportFragmentManager(), "DialogSingleChoice");
	}
}
