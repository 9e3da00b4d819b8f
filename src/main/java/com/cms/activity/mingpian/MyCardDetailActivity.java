/*
 * Shows one business card loaded by LoadCardDetailsTask for the userid and requestid passed in the
 * launching Intent, and offers actions that depend on whether the card is the viewer's own and
 * whether the screen was opened from MingPianChiActivity. onCreate reads the extras, then
 * initContext sets the starting visibility of views, initEvents attaches listeners, registers a
 * refresh receiver and starts a red-packet lookup, and initData loads the card asynchronously and
 * fills or masks the views in its callback. receivedInfo stays null until the first load finishes,
 * so the click handlers that need it check for null first. Submitting a card, either to the
 * displayed user or to users picked in SelectUserNewActivity, goes through oper and OperCardTask.
 */
package com.cms.activity.mingpian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.PlayVideoActivity;
import com.cms.activity.R;
import com.cms.activity.SelectUserNewActivity;
import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.mingpian.tasks.LoadCardDetailsTask;
import com.cms.activity.mingpian.tasks.MingPianChiRedPacketInfoTask;
import com.cms.activity.mingpian.tasks.OperCardTask;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.FlowLayout;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CardReceivedPacket;
import com.cms.xmpp.packet.model.CardReceivedInfo;
import com.cms.xmpp.packet.model.CardReceivedsInfo;
import com.cms.xmpp.packet.model.CardTagInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCardDetailActivity extends BaseFragmentActivity {
	TextView name_tv, unitname_tv, duty_tv, industry_tv,area_tv,address_tv,url_tv;
	ImageView zhengmian_iv,fanmian_iv;
	TextView mobile_tv,tel_tv,fax_tv,email_tv;
	FlowLayout keyword_fl,tags_fl;
	RelativeLayout tags_ll;
	Button sendBtn;
	private LoadCardDetailsTask loadCardDetailsTask;
	/**
	 * type starts at 0 and is passed to LoadCardDetailsTask; each load then overwrites it with
	 * info.type, so a later reload sends the type from the previous response. isopen is
	 * overwritten the same way.
	 */
	private int requsttype,requestid,type,isopen, userid,state,position;
	private boolean isEnshrine;
	private UIHeaderBarView mHeader;
	private int iUserId;
	private ProgressBar loading_progressbar;
	protected ImageLoader imageLoader;
	/**
	 * Set from info.iscardenshrine after each load that returns a non-empty realname.
	 */
	int isCardEnshrine;
	TextView open_tv;
	ImageView twocode_iv;
	ImageView video_pic_iv;
	ImageView playicon_iv;
	private CProgressDialog dialog;
	private BroadcastReceiver mRefreshReceiver;
	/**
	 * Action that the receiver registered in initEvents listens for; a broadcast with it reloads
	 * this screen.
	 */
	public static final String ACTION_REFRESH_DETAIL_INFO="ACTION_REFRESH_REQUEST_BASEINFO";
	MainType mainType; 
	
	private String intentFrom;//判断是否来自名片池的意图
	private boolean isStateChange=false;
	
	/**
	 * Request code that pairs startActivityForResult for SelectUserNewActivity with its branch in
	 * onActivityResult.
	 */
	private int intent_to_selected_users=1010;
	
	Button dijiaomingpianBtn;
	/**
	 * Copied from info.iscardexchange on each load; while it is true, the submit button's click
	 * does nothing.
	 */
	private boolean iscardexchange;
	
	Button geitadashangBtn;
	TextView mingpianchi_tip_tv;//名片池 标注tv
	
	/**
	 * Relative path passed to NetManager.get in dashangShiBai, with TAG as the request tag.
	 */
	private String url="/Api/Card/RecordGratuityFailJson";// 记录打赏失败json接口
    private String TAG="dashangShiBai";

	LinearLayout tarenbtns_ll; // 其他用户 两个按钮所在的线性布局
	CardReceivedInfo myCardReceivedInfo;//我的名片
	/**
	 * jine and yue are not used here; toDaShang forwards them unchanged to the pay-confirm or
	 * agreement screen.
	 */
	private int jine; // 打赏金额
	private int yue; // 红包余额
	private boolean myAgreeProto;//我是否同意协议
	private boolean toAgreeProto;  //对方是否同意协议
	private boolean haveRedPacket;//是否有红包
	private int cardPoolId; // 名片池ID
	private String cardvideo; // 名片视频

	CardReceivedInfo cardReceivedInfo;
	int sex;
	private String sexStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_card_detail);
		iUserId = XmppManager.getInstance().getUserId();
		imageLoader = ImageLoader.getInstance();
		Intent i=getIntent();
		requsttype = i.getIntExtra("requesttype", 1);
		userid = i.getIntExtra("userid", 0);
		requestid = i.getIntExtra("requestid", 0);
		state = i.getIntExtra("state", 0);
		// 记录从哪里来
		intentFrom = i.getStringExtra("intentFrom");
		// 协议有关
		myAgreeProto = i.getBooleanExtra("myAgreeProto", false);
		toAgreeProto= i.getBooleanExtra("toAgreeProto", false);
		haveRedPacket = i.getBooleanExtra("haveRedPacket", false);
		jine = i.getIntExtra("jine", 0);
		yue = i.getIntExtra("yue", 0);
		cardPoolId = i.getIntExtra("cardPoolId", 0);

		isEnshrine = i.getBooleanExtra("isEnshrine", false);
		position = i.getIntExtra("position", 0);
		sex = i.getIntExtra("sex", 0);

		// Pronoun used in the button labels: sex 2 and sex 1 each pick their own word, and any
		// other value, such as the default 0, keeps "TA".
		sexStr = "TA";
		if(sex == 2){
			sexStr = "她";
		}else if(sex == 1){
			sexStr = "他";
		}

		// cardReceivedInfo from the caller is read only when the loaded detail has an empty
		// realname, as a fallback for name and unit.
		myCardReceivedInfo=(CardReceivedInfo) i.getSerializableExtra("myCardReceivedInfo");
		cardReceivedInfo =(CardReceivedInfo) i.getSerializableExtra("cardReceivedInfo");

		// Prefix for the relative image and video paths in the loaded card; it must be set before
		// initData, whose callback uses it.
		httpBase = ImageFetcherFectory.getImageHttpBase(this);

		mainType = MainType.getObj();
	
		// Order matters: initContext finds the views that initEvents attaches listeners to, and
		// initData fills them last.
		initContext();
		
		initEvents();
		
		initData();
	}

	private void initContext() {
		mHeader=(UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// Both header side buttons start hidden; initData's callback reveals them depending on the
		// loaded card. Another user's card gets the "more" drawable on the next button, and your
		// own card gets a fixed title instead.
		mHeader.setButtonNextVisible(false);
		mHeader.setButtonLastVisible(false);

		if(userid != iUserId){
			mHeader.setButtonNextDrawable(R.drawable.more_normal);
		}else {
			mHeader.setTitle("我的名片");
		}

		mHeader.getTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
		name_tv=(TextView) findViewById(R.id.name_tv);
		
		unitname_tv=(TextView) findViewById(R.id.unitname_tv);
		
		duty_tv=(TextView) findViewById(R.id.duty_tv);
		
		industry_tv=(TextView) findViewById(R.id.industry_tv);
		area_tv=(TextView) findViewById(R.id.area_tv);
		address_tv=(TextView) findViewById(R.id.address_tv);
		url_tv=(TextView) findViewById(R.id.url_tv);
		
		zhengmian_iv=(ImageView) findViewById(R.id.zhengmian_iv);
		fanmian_iv=(ImageView) findViewById(R.id.fanmian_iv);
		
		mobile_tv=(TextView) findViewById(R.id.mobile_tv);
		tel_tv=(TextView) findViewById(R.id.tel_tv);
		fax_tv=(TextView) findViewById(R.id.fax_tv);
		email_tv=(TextView) findViewById(R.id.email_tv);
		
		keyword_fl=(FlowLayout) findViewById(R.id.keyword_fl);
		tags_fl=(FlowLayout) findViewById(R.id.tags_fl);
		tags_ll=(RelativeLayout) findViewById(R.id.tags_ll);
		
		sendBtn=(Button) findViewById(R.id.sendBtn);
		// 名片池提示
		mingpianchi_tip_tv=(TextView) findViewById(R.id.mingpianchi_tip_tv);
		mingpianchi_tip_tv.setVisibility(View.GONE);
		// 他人名片两个按钮的布局
		tarenbtns_ll=(LinearLayout) findViewById(R.id.tarenbtns_ll);
		tarenbtns_ll.setVisibility(View.GONE);
		
		dijiaomingpianBtn=(Button) findViewById(R.id.dijiaomingpianBtn);
		geitadashangBtn = (Button) findViewById(R.id.geitadashangBtn);
		// These labels depend on sexStr, so sex must be read in onCreate before initContext runs.
		dijiaomingpianBtn.setText("向" + sexStr + "递交名片");
		geitadashangBtn.setText("赞赏" + sexStr);
		
		twocode_iv=(ImageView) findViewById(R.id.twocode_iv);
		open_tv=(TextView) findViewById(R.id.open_tv);
		//二维码与是否开放一行 默认隐藏
		findViewById(R.id.ly_open).setVisibility(View.GONE);
		video_pic_iv = (ImageView) findViewById(R.id.video_pic_iv);
		playicon_iv  = (ImageView) findViewById(R.id.playicon_iv);
		loading_progressbar=(ProgressBar) findViewById(R.id.loading_progressbar);
	    
		// For your own card, tags are hidden and the open/QR row is shown; the send button appears
		// unless MainType reports isWeiLing.
		if (userid == iUserId) {
			//我自己的
			tags_ll.setVisibility(View.GONE);

			if (!mainType.isWeiLing()) {
				sendBtn.setVisibility(View.VISIBLE);
			}

			findViewById(R.id.ly_open).setVisibility(View.VISIBLE);
		}
		
		//名片池查看 
		if (isIntentFromMingPianChi()) {
			sendBtn.setVisibility(View.GONE);
			
			if (userid == iUserId) {
				//我自己的名片
				tarenbtns_ll.setVisibility(View.GONE);
				
				//微领 不显示递交按钮
				if (!mainType.isWeiLing()) {
					sendBtn.setVisibility(View.VISIBLE);
				}
				
			} else {
				//别人的名片
				mHeader.setButtonNextVisible(true);
				tarenbtns_ll.setVisibility(View.VISIBLE);
				findViewById(R.id.ly_open_line).setVisibility(View.GONE);
				findViewById(R.id.ly_open).setVisibility(View.GONE);
			}
		}
	}
	
	private boolean isIntentFromMingPianChi() {
		// True only when the intentFrom extra is exactly "MingPianChiActivity".
		return !Util.isNullOrEmpty(intentFrom) && "MingPianChiActivity".equals(intentFrom);
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				// Returns RESULT_OK with the isStateChange flag, which the dialog callbacks set,
				// so the caller can tell whether anything changed.
				Intent i = new Intent();
				i.putExtra("IS_STATE_CHANGERE", isStateChange);
				setResult(RESULT_OK,i);
				finish();
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
				// On your own card, next opens the editor with the loaded receivedInfo; otherwise
				// it opens an operation dialog chosen by where the screen came from.
				if (userid == iUserId) {
					Intent i = new Intent(MyCardDetailActivity.this, MyCardEditActivity.class);
					i.putExtra("receivedInfo", receivedInfo);
					startActivity(i);
				}else {
					//弹出操作 menu
					if (isIntentFromMingPianChi()) {
						MingPianChiDetailOperateDialog dalog=new MingPianChiDetailOperateDialog(MyCardDetailActivity.this, receivedInfo,userid, isEnshrine);
						dalog.setOnCardStateChangeListener(new MingPianChiDetailOperateDialog.OnCardStateChangeListener() {
							
							@Override
							public void onStateChange(int currState) {
								// currState 1 sets isEnshrine and 2 clears it; other values leave
								// it as is. Every call still marks the state changed and
								// broadcasts, with the position from the Intent, so the pool list
								// can update that row.
								isStateChange =true;
								//收藏
								if (currState == 1) {
									isEnshrine=true;
								}
								//取消收藏
								else if(currState == 2){
									isEnshrine=false;
								}
								//通知名片池列表页刷新
						        Intent intent=new Intent("ACTION_refresh_isEnshrine_state");
						        intent.putExtra("position", position);
						        intent.putExtra("isEnshrine", isEnshrine);
						        sendBroadcast(intent);
							}
						});
						dalog.show();
					}else {
						DetailOperateDialog dalog=new DetailOperateDialog(MyCardDetailActivity.this,receivedInfo,myCardReceivedInfo,userid);
						dalog.setOnCardStateChangeListener(new DetailOperateDialog.OnCardStateChangeListener() {
							
							@Override
							public void onStateChange(int currState) {
								// Outside the pool, any state change reloads the whole detail
								// through initData.
								isStateChange =true;
								initData();
							}
							
							@Override
							public void onDelete() {
								Intent i = new Intent();
								i.putExtra("IS_STATE_CHANGERE", true);
								setResult(RESULT_OK,i);
								finish();
								overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
							}
							@Override
							public void onCancelEnshrined() {
								// Cancelling the collection is handled like deletion: the screen
								// closes and reports a changed state.
								onDelete();
							}
						});
						dalog.show();
					}
					
				}

			}

			@Override
			public void onButtonLastClick(View view) {
				//分享
				ShareDialog dialog=new ShareDialog(MyCardDetailActivity.this,receivedInfo);
				dialog.show();
			}
		});

		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCardDetailActivity.this,SelectUserNewActivity.class);
				intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
				intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择递交人员");
				// Multiple selection is allowed; the chosen users come back in onActivityResult
				// under intent_to_selected_users.
				startActivityForResult(intent, intent_to_selected_users);
			}
		});

		dijiaomingpianBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored before the detail has loaded or when the card was already exchanged.
				// Otherwise it submits with type 1 to the single displayed userid.
				if (!iscardexchange && receivedInfo !=null) {
					CardReceivedPacket packet=new CardReceivedPacket();
					packet.iscardoperate=1;
					CardReceivedsInfo cardsInfo=new CardReceivedsInfo();
					cardsInfo.operateduserids=""+userid;
					cardsInfo.type=1;
					oper(packet,cardsInfo);
				}
			}
		});
		geitadashangBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toDaShang();
			}
		});
		
		mingpianchi_tip_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyCardDetailActivity.this, MingPianChiActivity.class);
				i.putExtra("myCardReceivedInfo", myCardReceivedInfo);
				startActivity(i);
			}
		});
		setZhengFanmianEvent();
		
		// A refresh broadcast sets isNeedRefreshList, so onDestroy later tells the list to
		// refresh. It also shows a progress dialog that initData's callback dismisses.
		mRefreshReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action= intent.getAction();
				if(ACTION_REFRESH_DETAIL_INFO.equals(action))
				{
					isNeedRefreshList=true;
		    		dialog = new CProgressDialog(MyCardDetailActivity.this);
		    		dialog.show();
		    		initData();
				}
			}
		}; 
        
        IntentFilter filter=new IntentFilter();
		filter.addAction(ACTION_REFRESH_DETAIL_INFO);
		// Registered here and unregistered in onDestroy.
		registerReceiver(mRefreshReceiver,filter);

		//加载红包信息
		loadRedpacketInfos();
        
	}

	private void setZhengFanmianEvent() {
		zhengmian_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 详情未加载时不响应
				if(receivedInfo == null)return;
				ArrayList<String> picUrlList = new ArrayList<String>();
				// Opens the viewer with a single-image list at position 0; a path that Util.isNull
				// rejects leaves the list empty and the click does nothing.
				String path = receivedInfo.cardfront;
				if(!Util.isNull(path))
					picUrlList.add(path);
					
				// 如果列表中没有图片就不响应事件
				if(picUrlList.size()==0)return;
				Intent intent = new Intent(MyCardDetailActivity.this, MySpaceImageDetailActivity.class);
				intent.putExtra("pic_position",0);
				intent.putExtra("pic_list", picUrlList);
				startActivity(intent);					
			}
		});
		
		fanmian_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 详情未加载时不响应
				if(receivedInfo == null)return;
				
				ArrayList<String> picUrlList = new ArrayList<String>();
				String path = receivedInfo.cardbehind;
				
				if(!Util.isNull(path))
					picUrlList.add(path);
				
				// 如果列表中没有图片就不响应事件
				if(picUrlList.size()==0)return;
				
				Intent intent = new Intent(MyCardDetailActivity.this, MySpaceImageDetailActivity.class);
				intent.putExtra("pic_position",0);
				intent.putExtra("pic_list", picUrlList);
				startActivity(intent);					
			}
		});
	}
	
	/**
	 * 去打赏
	 */
	private void toDaShang() {
		
		// Checks run in order: no red packet gives a toast; a receiver who has not agreed gets a
		// failure record and a notice; otherwise your own agreement decides between the
		// pay-confirm screen and the agreement screen. Both screens get the same extras, and the
		// agreement screen also gets intentFrom "mingpianchi".
		if (!haveRedPacket){
			Toast.makeText(MyCardDetailActivity.this, "没有设置红包周期，不能打赏！", Toast.LENGTH_SHORT).show();
		}else if (!toAgreeProto){
			//对方没有同意协议
            dashangShiBai(userid);
			MingPianChiEnterDialog enterDialog = new MingPianChiEnterDialog(MyCardDetailActivity.this, "知道了", null, "很抱歉,该用户目前还未参与本活动，暂时无法接受打赏。我们将在第一时间通知他尽快参与。", false, true, new MingPianChiEnterDialog.OnEnterDialogButtonClickedListener() {
				@Override
				public void onOk() {

				}

				@Override
				public void onCancel() {

				}
			});
			enterDialog.setTitleCenter(false);
			enterDialog.show();
		}else {
			if (myAgreeProto) {
				Intent intent = new Intent();
				intent.setClass(MyCardDetailActivity.this,
						MingPianChiPayConfirmActivity.class);
				intent.putExtra("jine", jine);
				intent.putExtra("yue", yue);
				intent.putExtra("toUserId", userid);
				intent.putExtra("cardPoolId", cardPoolId);
				intent.putExtra("cardVideo", cardvideo); // 视频名片
				startActivity(intent);
			}else {
				Intent intent = new Intent();
				intent.setClass(MyCardDetailActivity.this, MingPianChiXieYiActivity.class);
				intent.putExtra("jine", jine);
				intent.putExtra("yue", yue);
				intent.putExtra("toUserId", userid);
				intent.putExtra("cardPoolId", cardPoolId);
				intent.putExtra("cardVideo", cardvideo); // 视频名片
				intent.putExtra("intentFrom", "mingpianchi");
				startActivity(intent);
            }
		}
	}
	
	private void loadRedpacketInfos(){
		MingPianChiRedPacketInfoTask redPacketInfoTask = new MingPianChiRedPacketInfoTask(MyCardDetailActivity.this, new MingPianChiRedPacketInfoTask.OnLoadRedPacketInfoListener() {
			@Override
			public void onLoadRedPacketInfoFinish(MingPianChiRedPacketInfoTask.RedPacketInfoBean infoBean) {
				
				// The button is shown first, then hidden only when infoBean is non-null and
				// isGrabRedPacket is true; a null bean leaves it visible.
				geitadashangBtn.setVisibility(View.VISIBLE);
				if (infoBean != null && infoBean.isGrabRedPacket()) {
					geitadashangBtn.setVisibility(View.GONE);
				}
			}
		});	
		redPacketInfoTask.loadRedpacketInfos();
	}
    /**
     * 对方未同意协议时点击赞赏 记录打赏失败
     */
    private void dashangShiBai(int toUserId) {
        // The target id is sent as a string query parameter named toUserId.
        HashMap<String,String> params=new HashMap<>();
	    params.put("toUserId",""+toUserId);
	    NetManager netManager=new NetManager(MyCardDetailActivity.this);
        netManager.get(TAG,url,params,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }

            @Override
            public void onFinish() {
            }
        });

    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only RESULT_OK for the select-users request is handled here; everything still reaches
		// super afterwards.
		if (resultCode == RESULT_OK && intent_to_selected_users == requestCode) {
			List<PersonInfo> persons = data.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
			StringBuilder sb = new StringBuilder();
			if(null != persons && persons.size() > 0){
				for	(PersonInfo p:persons){
					// Ids are joined with a trailing comma, which the next step drops. Example:
					// ids 12 and 34 give "12,34," and then "12,34".
					sb.append(p.getUserId()).append(",");
				}
				
				// Each person appends at least a comma, so the length is always above zero once
				// the list is non-empty.
				if (sb.length() > 0) {
					sb.setLength(sb.length() - 1);
					String userids=sb.toString();
					
					CardReceivedPacket packet=new CardReceivedPacket();
					packet.iscardoperate=1;
					
					CardReceivedsInfo cardsInfo=new CardReceivedsInfo();
					
					cardsInfo.operateduserids=userids;
					cardsInfo.type=1;
	
					oper(packet,cardsInfo);
				}
				
			}else{
				// A null or empty person list only shows a toast; nothing is submitted.
				Toast.makeText(this, "请选择人员", Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void oper(CardReceivedPacket packet, CardReceivedsInfo cardsInfo) {
	    // The dialog field is shared with the refresh receiver and initData, so oper replaces
	    // whatever it held, and onFinish dismisses whichever dialog the field holds when the task
	    // ends.
	    dialog = new CProgressDialog(this);
	    dialog.show();
		OperCardTask task=new OperCardTask(packet,cardsInfo,new OperCardTask.OnSubmitFinishListener() {
			
			@Override
			public void onFinish(Boolean success,String errormsg) {
				
				if (dialog != null) {
					dialog.dismiss();
				}
				// On success the submit button is relabelled and disabled whichever path called
				// oper, including a send to several selected users.
				if (success) {
					dijiaomingpianBtn.setText("已向"+sexStr+"递交名片");
					dijiaomingpianBtn.setEnabled(false);
					Toast.makeText(MyCardDetailActivity.this, "递交名片成功", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(MyCardDetailActivity.this, "递交名片失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Runs on the shared pool executor from ThreadUtils rather than the default serial
		// AsyncTask executor.
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	   private boolean isNeedRefreshList;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRefreshReceiver != null) {
			unregisterReceiver(mRefreshReceiver);
		}
		// isNeedRefreshList is set only by a refresh broadcast; then the card list is asked to
		// refresh through ACTION_REFRESH_CARD_LIST.
		if (isNeedRefreshList) {
			Intent intent=new Intent("ACTION_REFRESH_CARD_LIST");
			sendBroadcast(intent);
			finish();
		}
	}
    /**
     * Set in initData's callback on each non-null result and read by the click handlers, the
     * dialogs and the share action.
     */
    private CardReceivedInfo receivedInfo;
    private String httpBase;
	private void initData() {
		// Each call starts a new task; the callback runs on the UI thread and updates views
		// directly.
		loadCardDetailsTask = new LoadCardDetailsTask(requsttype,type,userid,requestid, new LoadCardDetailsTask.OnLoadFinishListener() {
			
			@Override
			public void onFinish(CardReceivedInfo info) {
				// The progress bar and any dialog are cleared even when info is null; a null
				// result leaves every other view unchanged.
				loading_progressbar.setVisibility(View.GONE);
				if (dialog != null) {
					dialog.dismiss();
				}
				if (info != null) {
					// Copies the Intent's requestid into the result so the dialogs and the editor
					// that receive receivedInfo carry it.
					info.requestid=requestid;
					receivedInfo=info;
					
					// With an empty realname, only the name and unit come from the caller's
					// cardReceivedInfo, all contact fields show "未知", and the next button is
					// shown; the rest of the views are left unchanged.
					if (Util.isNullOrEmpty(info.realname)) {//详情无姓名时 显示传入的名片信息
						mHeader.setButtonNextVisible(true);
						
						name_tv.setText(cardReceivedInfo.realname);
						unitname_tv.setText(cardReceivedInfo.unitname);
						
						mobile_tv.setText("未知");
						tel_tv.setText("未知");
						fax_tv.setText("未知");
						email_tv.setText("未知");
						
					}else {
						if (info.iscardexchange==1) {
							dijiaomingpianBtn.setText("已向"+sexStr+"递交名片");
							iscardexchange=true;
						}else {
							dijiaomingpianBtn.setText("向"+sexStr+"递交名片");
							iscardexchange=false;
						}
						
						//有requestid时 显示操作按钮
						if (requestid>0)  {
							mHeader.setButtonNextVisible(true);
						}
						
						//若userid是我自己 可编辑
						if (userid == iUserId ) {
							mHeader.setButtonNextVisible(true);
							mHeader.setButtonLastVisible(true);
						}else {
							mHeader.setTitle(receivedInfo.realname+"的名片");
						}
						
						// Stored so the next reload passes the loaded type back to
						// LoadCardDetailsTask.
						type=info.type;
						isopen=info.isopen;
						isCardEnshrine=info.iscardenshrine;
						
						name_tv.setText(info.realname);
						unitname_tv.setText(info.unitname);
						duty_tv.setText(info.title);
						industry_tv.setText(info.industrytext);
						area_tv.setText(info.provincename+info.cityname);
						address_tv.setText(info.address);
						//url
						if (Util.isNullOrEmpty(info.url)) {
							url_tv.setText("无");
						}else {
							url_tv.setText(info.url);
						}
						if (!Util.isNullOrEmpty(info.cardfront))
							imageLoader.displayImage(httpBase + info.cardfront+"?v=0012003", zhengmian_iv);
						if (!Util.isNullOrEmpty(info.cardbehind))
							imageLoader.displayImage(httpBase + info.cardbehind+"?v=0012003", fanmian_iv);

						//添加正反面点击事件
						setZhengFanmianEvent();

						cardvideo = info.cardvideo;
						if (!Util.isNullOrEmpty(info.cardvideo)) {
							playicon_iv.setVisibility(View.VISIBLE);
							// The video thumbnail is fetched from the video path with ".png"
							// appended; the play click uses receivedInfo at click time, not the
							// info captured here.
							imageLoader.displayImage(httpBase + info.cardvideo+".png", video_pic_iv);

							video_pic_iv.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if(null==receivedInfo || Util.isNullOrEmpty(receivedInfo.cardvideo))return;
									Intent i = new Intent(MyCardDetailActivity.this, PlayVideoActivity.class);
									i.putExtra("VEDIO_PATH", httpBase + receivedInfo.cardvideo);
									startActivity(i);
									overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
								}
							});
						} else {
							playicon_iv.setVisibility(View.INVISIBLE);
							video_pic_iv.setImageResource(R.drawable.mingpianchi_nocardvideo);
						}

						// A field shows "无" when Util.isNull reports it missing; the branches
						// below may overwrite these values.
						mobile_tv.setText(Util.isNull(info.mobilephone) ? "无" : info.mobilephone);
						tel_tv.setText(Util.isNull(info.tel) ? "无" : info.tel);
						fax_tv.setText(Util.isNull(info.fax)? "无" : info.fax);
						email_tv.setText(Util.isNull(info.email)? "无" : info.email);
						
						FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
								FlowLayout.LayoutParams.WRAP_CONTENT,
								FlowLayout.LayoutParams.WRAP_CONTENT);
						// One LayoutParams with 10dp left and top margins is shared by every
						// keyword and tag view.
						lp.leftMargin = Util.dp2Pixel(MyCardDetailActivity.this, 10);
						lp.topMargin = Util.dp2Pixel(MyCardDetailActivity.this, 10);
						
						// Cleared before adding so a reload does not duplicate the chips.
						keyword_fl.removeAllViews();
						
						if(info.keywords.size()>0){
							for (CardTagInfo tag : info.keywords) {
								String name = tag.tagname;
								
								TextView v = (TextView) View.inflate(MyCardDetailActivity.this,
										R.layout.mycard_keywords_item, null);
								v.setBackgroundResource(R.drawable.shape_corners_lightblue_bg);
								
								v.setText(name);
								keyword_fl.addView(v, lp);
							}
						}
						
						tags_fl.removeAllViews();
						
						if(info.tags.size()>0){
							for (CardTagInfo tag : info.tags) {
								String name = tag.tagname;
								
								TextView v = (TextView) View.inflate(MyCardDetailActivity.this,
										R.layout.mycard_keywords_item, null);
								v.setBackgroundResource(R.drawable.shape_corners_grey_bg);
								
								v.setText(name);
								tags_fl.addView(v, lp);
							}
						}

						// QR and masking rules: isopen 1 shows the QR; otherwise type 1, or type 2
						// with iscardaskok 1, shows it; otherwise another user's uncollected card
						// is masked and any other case shows it. Example: isopen 0, type 2,
						// iscardaskok 0, another user, iscardenshrine 0 gives the masked card.
						if (info.isopen == 1) {
							open_tv.setText("是");
							if (!Util.isNullOrEmpty(info.imgurl)) {
								imageLoader.displayImage(info.imgurl, twocode_iv);
							}
						} else {
							open_tv.setText("否");
								//1 2时候 显示二维码
								if (type==1 || ( type == 2  && info.iscardaskok == 1)) {
									if (!Util.isNullOrEmpty(info.imgurl)) {
										imageLoader.displayImage(info.imgurl, twocode_iv);
									}
								}else {
									//不是我 未收藏时 保密显示
									if (userid != iUserId) {
										if (info.iscardenshrine==0) {
											mobile_tv.setText("未知");
											tel_tv.setText("未知");
											fax_tv.setText("未知");
											email_tv.setText("未知");

											// Removes the image-viewer listener and cancels the
											// pending load started above; without the cancel, that
											// load could finish later and replace the placeholder.
											zhengmian_iv.setOnClickListener(null);
											imageLoader.cancelDisplayTask(zhengmian_iv);
											zhengmian_iv.setImageResource(R.drawable.mingpian_weigongkai_bg);

											fanmian_iv.setOnClickListener(null);
											imageLoader.cancelDisplayTask(fanmian_iv);
											fanmian_iv.setImageResource(R.drawable.mingpian_weigongkai_bg);
										}else {
											//收藏显示二维码
											if (!Util.isNullOrEmpty(info.imgurl)) {
												imageLoader.displayImage(info.imgurl, twocode_iv);
											}
										}
									}else {//我自己 显示二维码
										if (!Util.isNullOrEmpty(info.imgurl)) {
											imageLoader.displayImage(info.imgurl, twocode_iv);
										}
									}
								}
						}
						
						//来自名片池、已收藏或已互换时 显示隐私信息
						if (isIntentFromMingPianChi() || info.iscardenshrine==1 ||info.iscardexchanged==1) {
							
							mobile_tv.setText(Util.isNull(info.mobilephone)? "无": info.mobilephone);
							tel_tv.setText(Util.isNull(info.tel)? "无" : info.tel);
							fax_tv.setText(Util.isNull(info.fax)? "无" : info.fax);
							email_tv.setText(Util.isNull(info.email)? "无": info.email);

							if (!Util.isNullOrEmpty(info.cardfront)) {
								imageLoader.displayImage(httpBase+info.cardfront, zhengmian_iv);
							}else {
								zhengmian_iv.setImageResource(R.drawable.mingpian_weishangchuan);
							}
							if (!Util.isNullOrEmpty(info.cardbehind)) {
								imageLoader.displayImage(httpBase+info.cardbehind, fanmian_iv);
							}else {
								fanmian_iv.setImageResource(R.drawable.mingpian_weishangchuan);
							}

							//添加正反面点击事件
							setZhengFanmianEvent();

							cardvideo = info.cardvideo;
							if (!Util.isNullOrEmpty(info.cardvideo)) {
								playicon_iv.setVisibility(View.VISIBLE);
								imageLoader.displayImage(httpBase + info.cardvideo+".png", video_pic_iv);

								video_pic_iv.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if(null==receivedInfo || Util.isNullOrEmpty(receivedInfo.cardvideo))return;
										Intent i = new Intent(MyCardDetailActivity.this, PlayVideoActivity.class);
										i.putExtra("VEDIO_PATH", httpBase + receivedInfo.cardvideo);
										startActivity(i);
										overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
									}
								});
							} else {
								playicon_iv.setVisibility(View.INVISIBLE);
								video_pic_iv.setImageResource(R.drawable.mingpianchi_nocardvideo);
							}

							if (!Util.isNullOrEmpty(info.imgurl)) {
								imageLoader.displayImage(info.imgurl, twocode_iv);
							}
							
							// Only switches the label to the submitted form; it never sets it
							// back.
							if (info.iscardexchange==1) {
								dijiaomingpianBtn.setText("已向"+sexStr+"递交名片");
							}
						}
						
					}
				}
			}
		});
		loadCardDetailsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
}
