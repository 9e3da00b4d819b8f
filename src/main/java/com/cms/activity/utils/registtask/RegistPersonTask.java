/*
 * Runs one registration or verification exchange with the XMPP server off the UI thread and hands
 * the outcome to a listener. Each execute method builds a Task from the account fields, and the
 * Task shows a progress dialog and sends a RegisterPacket whose IQ type depends on taskType. It
 * then waits for the reply that carries the same packet ID. The listener always receives a
 * RegisterPacket tagged with the taskType, whether the server answered, returned an error or never
 * replied.
 */
package com.cms.activity.utils.registtask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RegisterPacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class RegistPersonTask {

	private Context context;
	private OnRegistPersonCompleteListener onRegistPersonCompleteListener;
	/**
	 * Only the most recently started task is kept, so cancleTask cancels that one while any
	 * earlier task keeps running.
	 */
	private Task task;

	public RegistPersonTask(Context context,
			OnRegistPersonCompleteListener onRegistPersonCompleteListener) {
		this.context = context;
		this.onRegistPersonCompleteListener = onRegistPersonCompleteListener;
	}

	public void executeRegist(String account, String code, String accountType,
			String realName, String password, int taskType) {
		task = new Task(account, code, accountType, realName, password,
				taskType);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void executeVerify(String account, String accountType, int taskType) {
		task = new Task(account, accountType, taskType);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void executeVerify(String account, String accountType,
			String verifyCode, int taskType) {
		// The verification code travels in the packet's code field; this constructor takes
		// accountType before code, while the six-argument one takes code before accountType.
		task = new Task(account, accountType, verifyCode, taskType);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void cancleTask() {
		if (task != null) {
			task.cancel(true);
		}
	}

	class Task extends AsyncTask<Void, Void, RegisterPacket> {
		private String account;
		private int taskType;
		private String accountType;
		private String code;
		private String realName;
		private String password;
		private CProgressDialog dialog;
		/**
		 * Assigned on the background thread and cancelled in the finally block, so it stays
		 * registered with the connection for a single request only.
		 */
		private PacketCollector collector = null;

		public Task(String account, String accountType, int taskType) {
			this.account = account;
			this.accountType = accountType;
			this.taskType = taskType;
		}

		public Task(String account, String accountType, String code, int taskType) {
			this.account = account;
			this.accountType = accountType;
			this.code = code;
			this.taskType = taskType;
		}

		public Task(String account, String code, String accountType,
				String realName, String password, int taskType) {
			this.account = account;
			this.code = code;
			this.accountType = accountType;
			this.realName = realName;
			this.password = password;
			this.taskType = taskType;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected RegisterPacket doInBackground(Void... params) {
			XmppManager xm = XmppManager.getInstance();
			// Without a live, authenticated connection no packet is sent and control falls through
			// to the bare result below.
			if (xm.isConnected() && xm.isAuthenticated()) {
				XMPPConnection connection = xm.getConnection();

				IQ response = null;
				collector = null;
				RegisterPacket packet = new RegisterPacket();
				packet.setPassword(password);
				packet.setRealName(realName);
				packet.setAccountType(accountType);
				packet.setCode(code);
				packet.setAccount(account);
				// task types 0 and 1 are queries, everything else submits data
				if (taskType == 0 || taskType == 1) {
					packet.setType(IQ.IqType.GET);
				} else {
					packet.setType(IQ.IqType.SET);
				}
				try {
					// The collector is registered before sending so that a fast reply with the
					// same packet ID cannot be missed.
					collector = connection.createPacketCollector(new PacketIDFilter(
							packet.getPacketID()));
					connection.sendPacket(packet);
					// nextResult waits up to the reply timeout and yields null if nothing matching
					// arrives; exceptions are only printed, which also leaves response null.
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null)
						collector.cancel();
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					packet = (RegisterPacket) response;
					packet.setTaskType(taskType);
					return packet;
				} else if (response != null && response.getType() == IQ.IqType.ERROR) {
					// An error reply becomes a fresh packet carrying only the task type and the
					// error message, so a listener detects failure by registError being set.
					packet = new RegisterPacket();
					packet.setTaskType(taskType);
					packet.setRegistError(response.getError().getMessage());
					return packet;
				}

			}
			// Reached when disconnected or when no reply came; the packet carries only taskType,
			// with no registError.
			RegisterPacket registerPacket = new RegisterPacket();
			registerPacket.setTaskType(taskType);
			return registerPacket;
		}

		@Override
		protected void onPostExecute(RegisterPacket result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (onRegistPersonCompleteListener != null) {
				onRegistPersonCompleteListener.onRegistPersonComplete(result);
			}
		}

		/**
		 * After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the listener is
		 * not notified and only the dialog is closed.
		 */
		@Override
		protected void onCancelled() {
			if (dialog != null) {
				dialog.dismiss();
			}
			super.onCancelled();
		}
	}

	public interface OnRegistPersonCompleteListener {
		void onRegistPersonComplete(RegisterPacket result);
	}
}
