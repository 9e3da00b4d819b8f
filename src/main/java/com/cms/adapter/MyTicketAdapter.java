/*
 * Binds a list of penalty tickets to rows and lets the listed user's own tickets be appealed over
 * XMPP. setList replaces the list and sorts it newest first with SticketListDateComparator.
 * getView builds each row and its TicketItemHolder; fillView then binds the row as a loading row,
 * an exchange summary or a normal ticket with reason, time, amount, state and appeal button. The
 * appeal dialog validates its input and starts ApplealContentTask, which sends an IQ SET and waits
 * for the reply. On success the task marks the same ticket object as appealing in the local
 * database and refreshes the list.
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.utils.jumptask.JumpWorkRequestDailyHelpTask;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogEditTow;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.ITicketProvider;
import com.cms.db.model.TicketAppealInfoImpl;
import com.cms.db.model.TicketExchangeInfoImpl;
import com.cms.db.model.TicketInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TicketAppealPacket;
import com.cms.xmpp.packet.model.PenaltyType;
import com.cms.xmpp.packet.model.TicketAppealInfo;
import com.cms.xmpp.packet.model.TicketAppealState;
import com.cms.xmpp.packet.model.TicketState;
import com.cms.xmpp.packet.model.TicketType;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class MyTicketAdapter extends BaseAdapter<TicketInfoImpl,MyTicketAdapter.TicketItemHolder> {

	/**
	 * Id of the user whose tickets are listed, 0 until setUserId is called; fillView disables the
	 * appeal button when it differs from iSelfUserId.
	 */
	private int userId;
    /**
     * Shared by every bind: fillView switches its pattern on each call, so its pattern is not
     * fixed after the first normal row.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.getDefault());
    /**
     * Parses exchange end dates, which carry no time part.
     */
    private final SimpleDateFormat datesf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private ImageFetcher imageFetcher=null;
    /**
     * Used as both width and height of the fetched exchange image.
     */
    private final int imageSize = 60;
	/**
	 * Shown when an exchange has no image path, and as the placeholder while a fetch is loading.
	 */
	private Drawable defaultAvator = null;
	private int resonTipColor;
	/**
	 * Called when the text in a loading row is tapped; while it is null, taps do nothing.
	 */
	private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;
	
	public RequestStateAdapter.OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(
			RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}

	/**
	 * Read once in the constructor from XmppManager and not assigned anywhere else in this class.
	 */
	private int iSelfUserId;
	
    public MyTicketAdapter(FragmentActivity context) {
        super(context);
        resonTipColor=mContext.getResources().getColor(R.color.common_deep_blue_color);
		imageFetcher=ImageFetcherFectory.getHttpImageFetcher(context);
		defaultAvator = context.getResources().getDrawable(R.drawable.msg_item_image_to);
		iSelfUserId = XmppManager.getInstance().getUserId();
    }

    /**
     * Every item passed in, including any loading row, must carry a create date the comparator can
     * parse, or the sort throws.
     */
    @Override
	public void setList(List<TicketInfoImpl> list) {
		this.mList.clear();
		addAll(list);
		Collections.sort(mList, new SticketListDateComparator());
	}
    
	public static class SticketListDateComparator implements Comparator<TicketInfoImpl>
	{

		@Override
		public int compare(TicketInfoImpl lhs, TicketInfoImpl rhs) {
			
			// Stripping '-', ':', whitespace and any fractional seconds turns a "yyyy-MM-dd
			// HH:mm:ss" date into one 14-digit number, such as 2 digits per field after a 4-digit
			// year. Numeric order then equals time order only while every field is zero-padded.
			long l=Long.parseLong(lhs.getCreateDate().replaceAll("[-:\\s]|\\.\\d*", ""));
			long r=Long.parseLong(rhs.getCreateDate().replaceAll("[-:\\s]|\\.\\d*", ""));
			
			// Compares with == and > rather than subtracting, so two 14-digit values cannot
			// overflow an int result; a left value ending 120000 against a right one ending 110000
			// gives -1, so the later ticket sorts first.
			return l==r?0:l > r?-1:1;
		}
		
	}
	
    public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Returns false because isEnabled disables some rows.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	@Override
	public boolean isEnabled(int position) {
		// Rows with itemType 1 are the loading rows and are disabled as list items; their loading
		// text still handles its own taps.
		TicketInfoImpl info=getItem(position);
		return info.itemType!=1;
	}

    @Override
    protected View getView(int position) {
        // Each call inflates a new row; the holder is stored as the view's tag for later binding.
        final TicketItemHolder itemHoolder = new TicketItemHolder();
        View view = mInflater.inflate(R.layout.listview_mybill_item, null);
    	
        itemHoolder.content_tv = (TextView) view.findViewById(R.id.mybill_listview_content);
        itemHoolder.mybill_listview_time=(TextView) view.findViewById(R.id.mybill_listview_time);
        itemHoolder.money_tv = (TextView) view.findViewById(R.id.mybill_listview_money);
        itemHoolder.request_notifies_count_tv=(TextView)view.findViewById(R.id.request_notifies_count_tv);
        itemHoolder.appealBtn=(Button)view.findViewById(R.id.appeal_btn);
        itemHoolder.mybill_listview_no=(TextView)view.findViewById(R.id.mybill_listview_no);
        itemHoolder.mybill_state =(TextView)view.findViewById(R.id.mybill_state);
        
        itemHoolder.all_description_rl = (LinearLayout) view.findViewById(R.id.all_description_rl);
        itemHoolder.all_description = (TextView) view.findViewById(R.id.all_description);
        itemHoolder.exchange_iv = (ImageView) view.findViewById(R.id.exchange_iv);
        
        itemHoolder.content_ll=(RelativeLayout)view.findViewById(R.id.content_ll);
        
        itemHoolder.loading_container=(ViewGroup)view.findViewById(R.id.loading_container);
        itemHoolder.loading_progressbar=(ProgressBar)view.findViewById(R.id.loading_progressbar);
        itemHoolder.loading_text=(TextView)view.findViewById(R.id.loading_text);
        // Only the loading text is clickable in a loading row, and it forwards to whatever
        // listener is set at tap time.
        itemHoolder.loading_text.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(loadingBtnClickListener!=null)
        		{
					loadingBtnClickListener.onLoadingBtnClick();
        		}	
			}
        });
        view.setTag(itemHoolder);
        return view;
    }

	@Override
	protected void fillView(TicketItemHolder holder, final TicketInfoImpl info, int position) {
        // A loading row hides both content blocks; loadingState then decides what part of the
        // loading container shows.
        if(info.itemType==1)
        {
            holder.all_description_rl.setVisibility(View.GONE);
            holder.content_ll.setVisibility(View.GONE);
        	holder.loading_container.setVisibility(View.VISIBLE);
        	// State 1 hides the whole container, -1 shows only the text, and any other value shows
        	// both the spinner and the text.
        	if(info.loadingState==1)
        	{
        		holder.loading_container.setVisibility(View.GONE);
        	}
        	else if(info.loadingState==-1)
        	{
        		holder.loading_progressbar.setVisibility(View.GONE);
        		holder.loading_text.setVisibility(View.VISIBLE);
        		holder.loading_text.setText(info.loadingText);
        	}
        	else
        	{
        		holder.loading_progressbar.setVisibility(View.VISIBLE);
        		holder.loading_text.setVisibility(View.VISIBLE);
        		holder.loading_text.setText(info.loadingText);
        	}
        }
        else
        {
			// Every part is hidden first, so a view earlier bound to another kind of row shows
			// only the parts for this one.
			holder.loading_container.setVisibility(View.GONE);
        	//初始化
            holder.all_description_rl.setVisibility(View.GONE);
            holder.content_ll.setVisibility(View.GONE);
            holder.exchange_iv.setVisibility(View.GONE);
			
			TicketExchangeInfoImpl exchangeInfo = info.getExchangeInfo();

			if (exchangeInfo != null) { // 兑换单据
				holder.all_description_rl.setVisibility(View.VISIBLE);

				// Builds a line such as start date, "至", end date, "共计罚分" total "分,折算为", then the
				// exchange target for types 1 and 3.
				StringBuffer description = new StringBuffer();
				description.append(exchangeInfo.getStartdate());
				description.append("至");
				String enddate = exchangeInfo.getEnddate();

				// A parseable end date later than the current time, with its hour, minute, second
				// and millisecond fields cleared, is shown as "今"; a parse failure keeps the raw
				// string, and a null end date is appended as the text "null".
				if (enddate != null) {
					try {
						Date date = datesf.parse(enddate);
						Calendar cal = Calendar.getInstance();
						cal.clear(Calendar.HOUR);
						cal.clear(Calendar.MINUTE);
						cal.clear(Calendar.SECOND);
						cal.clear(Calendar.MILLISECOND);
						if (date.after(cal.getTime())) {
							enddate = "今";
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				description.append(enddate);
				description.append("共计罚分").append(exchangeInfo.getTotalvalue())
						.append("分,折算为");

				// Type 2 appends nothing more to the text and shows the image instead; types other
				// than 1, 2 and 3 leave the text ending at "折算为".
				if (exchangeInfo.getExchangetype() == 1) {// 文字描述
					description.append("文字:").append(
							exchangeInfo.getExchangeobject());
				} else if (exchangeInfo.getExchangetype() == 2) {
					holder.exchange_iv.setVisibility(View.VISIBLE);
					// A blank path skips the fetch; otherwise a 60 by 60 image is loaded from the
					// HTTP base with the default drawable as placeholder.
					if (exchangeInfo.getExchangeobject() == null
							|| exchangeInfo.getExchangeobject().trim()
									.equals("")) {
						holder.exchange_iv.setImageDrawable(defaultAvator);
					} else {
						ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(imageSize, imageSize, exchangeInfo.getExchangeobject(),ImageFetcherFectory.HTTP_BASE,false);
						imageFetcher.loadImage(data,holder.exchange_iv,defaultAvator);
					}
				} else if (exchangeInfo.getExchangetype() == 3) {// 金钱
					description.append("钱:").append(
							exchangeInfo.getExchangemoney()).append("元");
				}
				holder.all_description.setText(description.toString());
			} else { // 正常单据
				holder.content_ll.setVisibility(View.VISIBLE);
				// Cleared first so that a reason-less ticket does not keep the jump listener of a
				// row bound earlier.
				holder.content_tv.setOnClickListener(null);// 清空点击事件
				
				String reson = info.getReason();
				if (!Util.isNullOrEmpty(reson)) {

					// For "abc<!--def-->", removing "-->" gives "abc<!--def"; the span then covers
					// index 3 to 10, and deleting the four marker characters leaves "abcdef" with
					// the span shrunk to "def".
					reson = reson.replace("-->", ""); // 若内容存在＃＃asdfa--> ，去除－－>
					SpannableStringBuilder style1 = new SpannableStringBuilder(
							reson);
					int n = reson.indexOf("<!--");

					if (n != -1) { // 去除<!--标记，同时将其之后的内容颜色设置为蓝色
						style1 .setSpan(
								new ForegroundColorSpan(resonTipColor), n,
								reson.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						style1.replace(n, n + "<!--".length(), "");
					}

					holder.content_tv.setText(style1);
					holder.content_tv.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Each of four ticket types maps to a jump-task code opening
									// the item the ticket came from; any other type leaves
									// jumpTask null, so the tap does nothing.
									JumpWorkRequestDailyHelpTask jumpTask = null;

									if (info.getTicketType() == TicketType
											.getValue(TicketType.TASK)) {
										jumpTask = new JumpWorkRequestDailyHelpTask(
												mContext,
												2,
												info.getFromId());
									} else if (info.getTicketType() == TicketType
											.getValue(TicketType.REQUEST)) {
										jumpTask = new JumpWorkRequestDailyHelpTask(
												mContext,
												4,
												info.getFromId());
									} else if (info.getTicketType() == TicketType
											.getValue(TicketType.DIARIES)) {
										jumpTask = new JumpWorkRequestDailyHelpTask(
												mContext,
												9,
												info.getFromId());
									} else if (info.getTicketType() == TicketType
											.getValue(TicketType.HELP)) {
										jumpTask = new JumpWorkRequestDailyHelpTask(
												mContext,
												15,
												info.getFromId());
									}
									if (jumpTask != null) {
										// Runs on the shared thread pool, so navigation work stays
										// off the UI thread.
										jumpTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
									}
								}
							});
				}
				
				try {
					// DateFormat.parse reads from the start of the string and may stop early, so a
					// stored ".SSS" suffix is ignored; the pattern then drops seconds for display.
					sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
				
					Date d=sdf.parse(info.getCreateDate());
					sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm");
					String t=sdf.format(d);
					holder.mybill_listview_time.setText("生成时间:"+t);
				} catch (ParseException e) {
					// On a parse failure the time view keeps whatever text it already had.
					e.printStackTrace();
				}

				// Cleared so that a penalty type other than money or points shows no amount.
				holder.money_tv.setText(null);

				// The amount is value times execpercent percent: value 200 with execpercent 50
				// gives 200 × 50 × 0.01 = 100, shown as "-100.00元" or "-100.00分".
				DecimalFormat df = new DecimalFormat("####0.00");   
				if(info.getPenalty() == PenaltyType.getValue(PenaltyType.MONEY) ){ //罚钱
					holder.money_tv.setText("-" + df.format((info.getValue() * info.getExecpercent()* 0.01))+"元");
				} else if (info.getPenalty() == PenaltyType.getValue(PenaltyType.POINT)) {	//罚分
					holder.money_tv.setText("-" + df.format((info.getValue() * info.getExecpercent()* 0.01))+"分");
				}
				
				// 默认的显示
				holder.money_tv.setTextColor(mContext.getResources().getColor(R.color.btnnormal));
				// Defaults restored on each bind before the owner and state checks change them.
				holder.appealBtn.setEnabled(true);
				holder.appealBtn.setVisibility(View.GONE);
				
				// Only the owner may appeal; the button stays disabled for anyone else, and only
				// new tickets make it visible.
				if(iSelfUserId != userId)
					holder.appealBtn.setEnabled(false);
				
				
				int ticketStateNew = TicketState.getValue(TicketState.NEW);
				int ticketStateExe = TicketState.getValue(TicketState.EXECUTED);
				int ticketStateRev = TicketState.getValue(TicketState.REVOCATION);
				int ticketStateApp = TicketState.getValue(TicketState.APPEALING);
				
				// Ticket states other than these four set no state text here.
				int ticketState = info.getTicketState();
				if(ticketState == ticketStateNew){ // 新罚单
					holder.mybill_state.setText("新罚单");
					holder.appealBtn.setVisibility(View.VISIBLE);
				}
				else if(ticketState == ticketStateExe){ // 已罚单
					holder.mybill_state.setText("已处罚");
				}else if(ticketState == ticketStateRev){ //不处罚
					holder.mybill_state.setText("不处罚");
					holder.money_tv.setTextColor(mContext.getResources().getColor(R.color.subtitle));
				}else if(ticketState == ticketStateApp){
					holder.mybill_state.setText("申诉中");
				}
				
				holder.mybill_listview_no.setText("编号:"+info.getTicketId());
				holder.request_notifies_count_tv.setVisibility(View.GONE);
				// The badge is visible only when there is at least one new tip.
				if(info.getNewTipCount()>0)
				{
					holder.request_notifies_count_tv.setVisibility(View.VISIBLE);
				}
				
				holder.appealBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						DialogEditTow.getInstance("罚单申诉", null, "0",  new DialogEditTow.OnSubmitClickListener() {
							
							@Override
							public void onSubmitClick(String content1, String content2) {
								
								// Checks run in order: reason first, then percentage, then its
								// range, showing one error tip and keeping the dialog input for
								// each failure.
								if(content1 == null || content1.toString().trim().equals(""))
								{
									DialogUtils.showTips(
											((Activity)mContext).getWindow().getDecorView(),
											R.drawable.abc_popupwindow_icon_error, "内容不能为空");	
								}
								else if(content2 == null || content2.toString().trim().equals(""))
								{
									DialogUtils.showTips(
											((Activity)mContext).getWindow().getDecorView(),
											R.drawable.abc_popupwindow_icon_error, "执行百分比不能为空");								
								}
								else
								{
									int percent;
									try {
										// Input that is not an integer becomes -1 so the range
										// check rejects it: "50" passes, "150" and "abc" fail, and
										// 0 and 100 are both accepted.
										percent = Integer.valueOf(content2.toString());
									} catch (NumberFormatException e) {
										percent = -1;
									}
									if(percent<0||percent>100)
									{
										DialogUtils.showTips(
												((Activity)mContext).getWindow().getDecorView(),
												R.drawable.abc_popupwindow_icon_error, "申诉百分比填写不正确！");
									}
									else
									{
										// A new task is created for each submission, since an
										// AsyncTask can run only once.
										new ApplealContentTask(mContext,info)
											.submit(content1.toString(), content2.toString());
									}
								}
							}
						}).show(((FragmentActivity)mContext).getSupportFragmentManager(), "dialogedittow");
						
					}
				});
			}
		}
	}

	class TicketItemHolder {
        public TextView content_tv,mybill_listview_no,
        			mybill_listview_time,money_tv,mybill_state;
        public Button appealBtn;
        
        public RelativeLayout content_ll;
        
        public LinearLayout all_description_rl;
        public TextView all_description;
        public ImageView exchange_iv;
        public TextView request_notifies_count_tv;
        
        ViewGroup loading_container;
    	TextView loading_text;
    	ProgressBar loading_progressbar;
    }

    /**
     * 罚单申诉内容
     * 
     */
    class ApplealContentTask extends AsyncTask<String, Void, String> {

    	/**
    	 * The same object the list holds, so the updates in doInBackground show up once the list
    	 * refreshes.
    	 */
    	private final TicketInfoImpl ticketInfoImpl;
    	private final Context context;
    	private CProgressDialog progressDialog;
    	/**
    	 * Created in doInBackground and read by onCancelled, so it is null until the request is
    	 * built.
    	 */
    	private PacketCollector collector;

    	public ApplealContentTask(Context context,TicketInfoImpl ticketInfoImpl) {
    		this.ticketInfoImpl = ticketInfoImpl;
    		this.context = context;
    	}

    	public void submit(String content,String percents){
    		// The serial executor runs appeals one at a time, in submission order.
    		executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR,new String[]{content,percents});
    	}


    	@Override
    	protected void onPreExecute() {
    		progressDialog = new CProgressDialog(context,collector);
    		progressDialog.show();
    		super.onPreExecute();
    	}

    	@Override
    	protected void onPostExecute(String result) {
    		// Any non-null result means success; the refresh redraws the ticket, whose state the
    		// background step changed in place.
    		progressDialog.dismiss();
    		if(result!=null)
    		{
    			DialogUtils.showTips(
    					((Activity) context).getWindow().getDecorView(),
    					R.drawable.abc_popupwindow_icon_success, "操作成功");	
    			//刷新界面
    			notifyDataSetChanged();
    		}
    		else
    		{
    			DialogUtils.showTips(
    					((Activity)context).getWindow().getDecorView(),
    					R.drawable.abc_popupwindow_icon_error, "操作失败");
    		}	
    		super.onPostExecute(result);
    	}
    	
        @Override
      	public void onCancelled() {
      		// Cancelling the collector removes it from the connection if the task is cancelled
      		// while a request is pending.
      		if(collector!=null)
      		{
      			collector.cancel();
      		}
      		super.onCancelled();
      	}

        @Override
        protected String doInBackground(String... params) {
        	final String content = params[0];
        	
        	XmppManager xm=XmppManager.getInstance();
    		// When the connection is not up and authenticated afterwards, no packet is sent and
    		// the null result shows the failure tip.
    		xm.xmppPreExecute(new XmppManager.XmppParams());
    		if(xm.isConnected()&&xm.isAuthenticated())
    		{
    			XMPPConnection conn=xm.getConnection();
    	    	TicketAppealPacket packet= new TicketAppealPacket();
    	    	packet.setType(IQ.IqType.SET);
    	    	
    	    	TicketAppealInfo appeal = new TicketAppealInfo();
    	    	appeal.setTicketId(ticketInfoImpl.getTicketId());
    	    	appeal.setAppealcontent(content);
    	    	appeal.setPercents(params[1]);
    	    	packet.addItem(appeal);

    	    	// The collector is created before sending and filtered by this packet's id, so the
    	    	// reply is caught even if it arrives at once.
    	    	collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
    	    	
    	    	IQ response = null;
    	    	try {
    	    		try {
    	    			conn.sendPacket(packet);
    	    			// Waits up to the Smack reply timeout; a timeout or any exception leaves
    	    			// response null, which is reported as a failure.
    	    			response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
    	    		} catch (Exception e) {
    	    			e.printStackTrace();
    	    		}
    	    	} finally {
    	    		if(collector!=null)
    	    		{
    	    			// Runs whether or not sending succeeded, so the collector never stays
    	    			// registered after this step.
    	    			collector.cancel();
    	    		}
    	    	}
    	    	
    	    	// Success needs a non-error reply carrying at least one appeal item; only the
    	    	// first item's appeal id is read.
    	    	if (response != null && response.getType() != IQ.IqType.ERROR) {
    	    		TicketAppealPacket tpacket = (TicketAppealPacket) response;
    	    		List<TicketAppealInfo> tickAppealInfos = tpacket.getItems();
    	    		
    	    		if (tickAppealInfos != null && tickAppealInfos.size() > 0) {
    	    			
    	    			TicketAppealInfo tickAppealInfo = tickAppealInfos.get(0);
    	    			
    	    			TicketAppealInfoImpl ticketAppealInfoImpl = new TicketAppealInfoImpl();
    	    			ticketAppealInfoImpl.setAppealId(tickAppealInfo.getAppealId());
    	    			ticketAppealInfoImpl.setContent(content);
    	    			int applealState = TicketAppealState.getValue(TicketAppealState.APPEAL);
    	    			ticketAppealInfoImpl.setAppealState(applealState);
    	    			
    	    			// Uses the same millisecond pattern as the stored ticket dates.
    	    			String appealTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.getDefault())
    	    			.format(Calendar.getInstance().getTime());
    	    			ticketAppealInfoImpl.setCreateDate(appealTime);
    	    			
						ITicketProvider ticketProvider = DBHelper.getInstance().getProvider(
								ITicketProvider.class);

						// The ticket is set to appealing before it is saved, so the list and the
						// database both show it as under appeal.
						ticketInfoImpl.setAppealState(applealState);
						ticketInfoImpl.setTicketState(TicketState
								.getValue(TicketState.APPEALING));
						ticketProvider.updateTicket(ticketInfoImpl);
    	    			return "success";
    	    		}
    	    	}
    		}
    		return null;
        }
    	
		
    }

}
