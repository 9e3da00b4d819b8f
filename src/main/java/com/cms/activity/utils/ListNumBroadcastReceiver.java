/*
 * Receives count-notice broadcasts and passes those with num_type 3 to a listener as a badge
 * count, module id and show flag.
 */
package com.cms.activity.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ListNumBroadcastReceiver extends BroadcastReceiver{
	
	private OnNoticeNumLitener onNoticeNumLitener;
	
	public ListNumBroadcastReceiver(OnNoticeNumLitener onNoticeNumLitener){
		this.onNoticeNumLitener= onNoticeNumLitener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
			// Other actions or types are ignored. Missing extras default to num 0, moduleId -1 and
			// show 0, and a null listener drops the update.
			if(intent.getAction().equals("com.mos.action.NOTICE.NUM")&& intent.getIntExtra("num_type", 0) ==3)
			{
				int num =intent.getIntExtra("num_num", 0);
				int moduleId =intent.getIntExtra("num_moduleId", -1);
				int show =intent.getIntExtra("num_show", 0);
				if(onNoticeNumLitener != null)
					onNoticeNumLitener.showBadgeNum(num, moduleId, show);
				
			}
	}
	
	public interface OnNoticeNumLitener {
		void showBadgeNum(int num,int moduleId,int show);
	}

}
