/*
 * Singleton factory that picks a BaseWebViewAddFragment subclass for a WebViewAddType.Type, sets
 * its header title and save-button text, and adds it to a CorpWebviewAddActivity's container. The
 * title defaults to "发布动态" and the button text to "保存". Only Information changes the button text,
 * and some cases keep the default title.
 */
package com.cms.activity.corporate_club_versign;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cms.activity.WebViewAddType;

public class CorpWebviewFrgFactory
{

	/**
	 * Created eagerly when the class loads, so getInstance returns this instance.
	 */
	private static CorpWebviewFrgFactory frgFactory = new CorpWebviewFrgFactory();

	private CorpWebviewFrgFactory()
	{

	}

	public static synchronized CorpWebviewFrgFactory getInstance()
	{

		if (frgFactory == null)
		{

			frgFactory = new CorpWebviewFrgFactory();

		}
		return frgFactory;
	}

	private BaseWebViewAddFragment getWebViewAddFragment(WebViewAddType.Type type)
	{
		BaseWebViewAddFragment frg = null;

		String title = "发布动态";
                String savebtntext="保存";                                

		// DevelopmentDynamic and ServiceDynamic share one fragment class. Cases without their own
		// title keep the default.
		switch (type)
		{
		case Information:
			title="发布资讯";
                        savebtntext="发布";
			frg = new CorpWebViewZixunFragment();
			break;

		case ZhuHuiChang:
			title="添加会议";
			
		    frg=new CorpWebViewAddMeetingFragment();
	
			break;

		case YanTaoFenHuiChang:
			title="研讨分会场";
			frg = new CorpWebViewAddYantaoFragment();
		
			break;
                case PeiXunFenHuiChang:
			title="培训分会场";
			frg = new CorpWebViewAddPeiXunFragment();
			
			break;
		case ZhanshiKongJianChanPinYuFuwu:

			frg = new CorpWebViewProductServceFragment();
			
			break;
		case DevelopmentDynamic:
		case ServiceDynamic:
			frg = new CorpWebViewServceFragment();
			
			break;
                case AddPinZhiShengHuo:
                    frg=new CorpWebViewPizhiShenghuoFragment();
			
			break;


		default:

			break;
		}
                frg.setHeaderTitle(title);
                frg.setSaveBtnText(savebtntext);
                
		return frg;
	}

	public BaseWebViewAddFragment doInit(Context context, Bundle b, int containerResId, WebViewAddType.Type type)
	{
		BaseWebViewAddFragment frg = getWebViewAddFragment(type);

		// Arguments are set before the fragment is added, so its onCreate can read "type" and
		// "enterpriseid".
		frg.setArguments(b);

		// The context must be a CorpWebviewAddActivity, because it is cast to one to get the
		// support fragment manager.
		FragmentManager fm = ((CorpWebviewAddActivity) context).getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(containerResId, frg);
        // The commit runs asynchronously, but the title and button text were set above, so the
        // caller can read them right away.
        trans.commit();

        return frg;
    }    
    
    
}
