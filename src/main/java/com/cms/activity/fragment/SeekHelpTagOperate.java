/*
 * Runs tag delete and tag add requests for one help request as background XMPP IQ exchanges, then
 * updates the local database and the owning fragment's tag list. Each task shows a progress dialog
 * first and sends a SET packet on a worker thread. It then waits for the reply matched by packet
 * ID and, on a non-error reply, changes or rereads the database. Back on the UI thread it
 * dismisses the dialog, shows a success or failure toast, and passes the result to the fragment.
 * The outer instance supplies the context and fragment that both tasks use.
 */
package com.cms.activity.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.base.widget.CProgressDialog;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ISeekHelpTagProvider;
import com.cms.db.model.SeekHelpTagInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeekHelpTagPacket;
import com.cms.xmpp.packet.model.SeekHelpTagInfo;
import com.cms.xmpp.packet.model.SeekHelpTagsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SeekHelpTagOperate {
	
	private SeekHelpBaseInfoFragment baseInfoFragment;
	
	private final int iUserId;
	private int askHelpId;
	private Context context;
	
	public SeekHelpTagOperate(Context context,int askHelpId,SeekHelpBaseInfoFragment baseInfoFragment) {
		this.context = context;
		this.askHelpId = askHelpId;
		this.baseInfoFragment = baseInfoFragment;
		// The user id is read once at construction from the XMPP manager singleton.
		iUserId = XmppManager.getInstance().getUserId();
	}
	
	
	// 异步删除标签功能
			public class DeleteTagTask extends AsyncTask<Integer, Void, Integer> {

				private PacketCollector collector;
				private CProgressDialog dialog;
				private final int taskTagId;

				public DeleteTagTask(int taskTagId) {
					this.taskTagId = taskTagId;
				}

				@Override
				protected void onPreExecute() {
					dialog = new CProgressDialog(context, collector);
					dialog.show();
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(Integer result) {
					dialog.dismiss();
					// doInBackground returns the tag id only after a non-error server reply and
					// the local delete, so success needs a non-null id above zero; every failure
					// path returns null.
					if (result!=null && result > 0) {
						Toast.makeText(context,"操作成功",Toast.LENGTH_SHORT).show();
						// The returned id tells the fragment which entry to remove from its list.
						baseInfoFragment.deleteTagFromlistView(result);
					} else {
						Toast.makeText(context,"操作失败",Toast.LENGTH_SHORT).show();
					}
					super.onPostExecute(result);
				}

				@Override
				protected Integer doInBackground(Integer... params) {

					XmppManager xm = XmppManager.getInstance();
					XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
					// Prepares the connection before the checks below; if it is not both
					// authenticated and connected, the task returns null.
					xm.xmppPreExecute(xmppParams);

					if (xm.isAuthenticated() && xm.isConnected()) {

						XMPPConnection conn = xm.getConnection();

						SeekHelpTagPacket packet = new SeekHelpTagPacket();
						// The collector is created before the packet is sent so a fast reply is
						// not missed; the filter keeps only packets carrying this request's ID.
						collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
						
						SeekHelpTagsInfo tags = new SeekHelpTagsInfo();
						packet.setType(IQ.IqType.SET);
						SeekHelpTagInfo tag = new SeekHelpTagInfo();
						tag.setId(taskTagId);
						tags.addSeekHelpTag(tag);
						
						packet.addItem(tags);

						IQ response;
						try {
							response = null;
							try {

								conn.sendPacket(packet);

								// Waits up to Smack's reply timeout; a timeout leaves response
								// null, and so does any exception, which is logged and not
								// rethrown.
								response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

							} catch (Exception e) {
								e.printStackTrace();
							}
						} finally {
							// The collector is cancelled whether the send succeeded or threw, so
							// it stops gathering packets.
							if (collector != null)
								collector.cancel();
						}

						if (response != null && response.getType() != IQ.IqType.ERROR) {

							/*********************** 处理DB操作 ****************************/
							ISeekHelpTagProvider dbProvider = DBHelper.getInstance().getProvider(ISeekHelpTagProvider.class);
							// The local row is removed only after the server accepted the delete,
							// so the database changes only when the server did.
							dbProvider.deleteSeekHelpTag(taskTagId);
							/*********************** 处理DB操作 ****************************/
							
							return taskTagId;
						}
					}
					return null;
				}
			}
	
	
	// 异步方式添加标签
		class AddTagsTask extends AsyncTask<String, Void, List<SeekHelpTagInfoImpl>> {

			private PacketCollector collector;
			private CProgressDialog dialog;
			/**
			 * Shadows the outer askHelpId, so this task uses its own constructor value.
			 */
			private long askHelpId;
			private String tagIds;
			private String tagNames;
			
			public AddTagsTask(long askHelpId,String tagNames,String tagids) {
				this.askHelpId = askHelpId;
				this.tagIds = tagids;
				this.tagNames = tagNames;
			}

			@Override
			protected void onPreExecute() {
				// The dialog is built on the fragment's activity rather than on the stored
				// context.
				dialog = new CProgressDialog(baseInfoFragment.getActivity(), collector);
				dialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(List<SeekHelpTagInfoImpl> result) {
				dialog.dismiss();
				// Any non-null list counts as success, including an empty one.
				if (result != null) {
					Toast.makeText(context,"操作成功",Toast.LENGTH_SHORT).show();
					baseInfoFragment.updateTagViewlist(result);
				} else {
					Toast.makeText(context,"操作失败",Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}

			@Override
			protected List<SeekHelpTagInfoImpl> doInBackground(String... params) {

				XmppManager xm = XmppManager.getInstance();
				XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
				xm.xmppPreExecute(xmppParams);

				if (xm.isAuthenticated() && xm.isConnected()) {

					XMPPConnection conn = xm.getConnection();

					SeekHelpTagPacket packet = new SeekHelpTagPacket();
					packet.setType(IQ.IqType.SET);
					SeekHelpTagsInfo tags = new SeekHelpTagsInfo();
					collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

					/*********** 设置包类容 *************/
					tags.setAddids(tagIds);
					tags.setAddnames(tagNames);
					tags.setAskHelpId(askHelpId);
					/*********** 设置包类容 *************/
					packet.addItem(tags);

					IQ response;
					try {
						response = null;
						try {

							conn.sendPacket(packet);

							response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

						} catch (Exception e) {
							e.printStackTrace();
						}
					} finally {
						if (collector != null)
							collector.cancel();
					}

					if (response != null && response.getType() != IQ.IqType.ERROR) {

						/*********************** 处理DB操作 ****************************/
						ISeekHelpTagProvider dbProvider = DBHelper.getInstance().getProvider(ISeekHelpTagProvider.class);
						// After the server accepts, the tags are reread from the local database
						// for this help request and the connection's user, not built from the
						// reply.
						DbResult<SeekHelpTagInfoImpl> tgs = dbProvider.getSeekHelpTags(askHelpId, conn.getUserId());
						return tgs.getList();
						/*********************** 处理DB操作 ****************************/
					}
				}
				return null;
			}

		}
}
