/*
 * Binds MyApplyWorkChatInfo entries as the steps of an approval flow: avatar, name, role, time, a
 * status label and icon, optional remark text, and a nested attachment list. getView inflates a
 * row and keeps its ViewHolder as the view's tag, and fillView fills it from one entry. The label
 * and icon come from MyApplyWorkChatInfo.getTypeName, and setState(1) changes them so that only
 * the last row keeps a label. Attachment rows show a thumbnail or icon and a download-state name,
 * and a tap opens the image viewer or opens or downloads the file.
 */
package com.cms.activity.review.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.activity.utils.ImageUtils;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.CommonObjectAdapter;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.attachment.OpenAttachment;
import com.cms.base.filemanager.FileManager;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.NoScrollListView;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.xmpp.packet.model.MyApplyWorkChatInfo;

import java.util.ArrayList;
import java.util.List;

public class ApprovalFlowAdapter extends BaseAdapter<MyApplyWorkChatInfo, ApprovalFlowAdapter.ViewHolder>

{
	private LayoutInflater inflater;
	private Context mContext;
	private Attachment mediaRec;
	/**
	 * Display mode read in fillView, where only the value 1 has an effect. setState does not
	 * refresh rows itself, so it must be called before the list is drawn.
	 */
	private int state = 0;

	private final ImageFetcher mImageFetcher;
	private DBHelper dbHelper;
	private OpenAttachment open;
	public ApprovalFlowAdapter(Context context)

	{

		super(context);
		this.mContext = context;
		dbHelper = DBHelper.getInstance();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		open = new OpenAttachment(context);
		mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
	}

	public void setState(int stateVal) {
		this.state = stateVal;
	}
	@Override
	protected View getView(int position)

	{
		View view = inflater.inflate(R.layout.item_approval_flow, null);
		ViewHolder mHolder = new ViewHolder();
		mHolder.iv_avator = (JumpImageView) view.findViewById(R.id.iv_avator);
		mHolder.iv_state = (ImageView) view.findViewById(R.id.iv_state);
		mHolder.tv_role = (TextView) view.findViewById(R.id.tv_role);
		mHolder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		mHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
		mHolder.tv_state = (TextView) view.findViewById(R.id.tv_state);
		mHolder.tv_state_context = (TextView) view.findViewById(R.id.tv_state_context);
		mHolder.fujian_list = (NoScrollListView) view.findViewById(R.id.list_item_flow);
		view.setTag(mHolder);
		return view;
	}

	@Override
	protected void fillView(ViewHolder holder, MyApplyWorkChatInfo info, int position)

	{
		holder.tv_user_name.setText(info.username);
		holder.iv_avator.setUserId(info.getUserid()) ;
		// The sex-based default head is set first and stays when avatar is null or empty;
		// otherwise the avatar + ".90.png" image is loaded over it.
		holder.iv_avator.setImageResource(getHeadResId(info.sex));
		if(!Util.isNullOrEmpty(info.avatar)) {
			loadUserImageHeader(info.avatar+".90.png", holder.iv_avator,info.sex);
		}
		// A leader whose identity is "抄送人" is labelled "負责人"; everyone else shows the identity as
		// given.
		if(info.isleader && "抄送人".equals(info.getIdentity())) {
			holder.tv_role.setText("负责人");
		} else {
			holder.tv_role.setText(info.getIdentity());
		}
		String timeVal = info.getCreatetime();
		// Any createtime containing "9999" is shown as empty.
		if(timeVal!=null && timeVal.indexOf("9999")!=-1) {
			timeVal = "";
		}
		holder.tv_time.setText(timeVal);
		MyApplyWorkChatInfo.WorkType workType=MyApplyWorkChatInfo.getTypeName(info.getType(),info.getIswait());
		// With state 1, the last row takes the label and colour of type 1 for its iswait value.
		// Every other row keeps its own colour and icon, but the name is cleared on the WorkType
		// returned for it.
		if(state == 1) {
			if(position == getCount() - 1) {
				workType = MyApplyWorkChatInfo.getTypeName(1, info.getIswait());
			} else {
				workType.name = "";
			}
		}
		holder.tv_state.setTextColor(mContext.getResources().getColor(workType.color));
		// Type 5 shows the raw content as the status text and hides the icon. Null or empty
		// content and type 4 show only the type name. Other rows show the name plus a remark line.
		if(info.getContent()==null||"".equals(info.getContent())||info.getType() == 4||info.getType() == 5){
			if(info.getType() == 5) {
				holder.tv_state.setVisibility(View.VISIBLE);
				holder.tv_state_context.setVisibility(View.GONE);
				holder.tv_state.setText(info.getContent());
			} else {
				holder.tv_state.setVisibility(View.VISIBLE);
				holder.tv_state_context.setVisibility(View.GONE);
				holder.tv_state.setText(workType.name);
			}
		}else{
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.tv_state_context.setVisibility(View.VISIBLE);
			holder.tv_state.setText(workType.name);

			if(info.getType() == 3){
				// Type 3 content is HTML: span tags become font tags and class attributes become
				// color attributes for Html.fromHtml. For example, <span class="red">x</span>
				// becomes <font color="red">x</font>.
				String strCont = info.getContent().replace("span","font").replace("class","color");
				holder.tv_state_context.setText(Html.fromHtml(strCont));
			}else{
				// Other remarks are wrapped in full-width parentheses and drawn in the subtitle2
				// colour.
				holder.tv_state_context.setText("（"+info.getContent()+"）");
				holder.tv_state_context.setTextColor(mContext.getResources().getColor(R.color.subtitle2));

			}

		}
		if(info.getType() == 5) {
			// INVISIBLE rather than GONE keeps the icon's space in the layout for type 5 rows.
			holder.iv_state.setVisibility(View.INVISIBLE);
		} else {
				holder.iv_state.setVisibility(View.VISIBLE);
		holder.iv_state.setImageResource(workType.uri);
		}
		if(info.attachments != null && info.attachments.size()>0){
			holder.fujian_list.setVisibility(View.VISIBLE);
			final List<Object> taskAtts = new ArrayList<Object>();
			// LoadAttachments.converToFrom turns the entry's attachments into Attachment objects,
			// which are copied into the List<Object> that CommonObjectAdapter takes.
			taskAtts.addAll(LoadAttachments.converToFrom(info.attachments));
			final CommonObjectAdapter adapter = new CommonObjectAdapter(taskAtts);
			adapter.setCommonAdapterCallBack(new CommonObjectAdapter.CommonAdapterCallBack() {
				class ViewHolder {
					ImageView img;
					TextView title;
				}
				@Override
				public View getItemView(List<Object> data, final int position, View convertView, ViewGroup parent) {
					final Attachment at = (Attachment)data.get(position);
					ViewHolder holders;
					if(convertView == null) {
						holders = new ViewHolder();
						convertView = inflater.inflate(R.layout.item_fujian, null);
						holders.img = (ImageView) convertView.findViewById(R.id.img_fujian);
						holders.title = (TextView) convertView.findViewById(R.id.tv_fileName);
						convertView.setTag(holders);
					} else {
						holders = (ViewHolder) convertView.getTag();
					}
					if(FileManager.FILE_EXT_IMAGE.contains(at.fileext)) {
						String url = ImageFetcherFectory.HTTP_BASE + "/Attachment/DownloadPic/" + at.fileid;
						ImageUtils.LoadImage(url, holders.img);
					} else {
						ImageUtils.LoadFileIcon(holders.img, at.fileext);
					}

					// downloadFiles is called with the nested adapter on every bind, and again
					// when a file not in state 1 is tapped.
					open.downloadFiles(adapter);
					String state = at.fileName;
					// State 1 or 2 adds a success or failure mark, 3 replaces the name with a
					// downloading label, and other values show the bare name.
					if(at.fileState == 2) {
						state = at.fileName + "(下载失败)";
					} else if(at.fileState == 1) {
						state = at.fileName + "(成功)";
					} else if(at.fileState == 3) {
						state = "下载中...";
					}
					holders.title.setText(state);
					final List<Attachment> picList = new ArrayList<Attachment>();
					int picPostion = 0;
					int currentPicPostion = 0;
					Attachment mediaPic = null;
					// picList holds the images in order and picPostion holds this attachment's
					// index among them. For example, [imgA, doc, imgB] with imgB tapped gives
					// index 1; only image rows use it.
					for(int i = 0; i < data.size(); i++) {
						mediaPic = (Attachment)data.get(i);
						if(FileManager.FILE_EXT_IMAGE.contains(mediaPic.fileext)) {
							picList.add(mediaPic);
							if(mediaPic.id == at.id) {
								picPostion = currentPicPostion;
							}
							currentPicPostion++;
						}
					}

					final int finalPicPosition = picPostion;
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(FileManager.FILE_EXT_IMAGE.contains(at.fileext)) {
								Intent intent = new Intent(mContext, MySpaceImageDetailActivity.class);
								intent.putExtra("pic_position", finalPicPosition);
								intent.putExtra("pic_list", getAllPicUrl(picList));
								mContext.startActivity(intent);
							} else {
								// A downloaded file (state 1) is opened and its local path
								// toasted; otherwise the list is refreshed and a download
								// requested.
								if(at.fileState == 1){
									open.OpenFile(at);
									Toast.makeText(mContext, "文件已保存在：" + at.localPath, Toast.LENGTH_LONG).show();
								}
								else {
									adapter.notifyDataSetChanged();
									open.downloadFiles(adapter);
								}
							}
						}
					});
					return convertView;
				}
			});
			holder.fujian_list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}else{
			// Hidden when the entry has a null or empty attachment list.
			holder.fujian_list.setVisibility(View.GONE);
		}
	}

	class ViewHolder

	{
		JumpImageView iv_avator;
		ImageView iv_state;
		TextView tv_role;
		TextView tv_user_name;
		TextView tv_time;
		TextView tv_state;
		TextView tv_state_context;
		NoScrollListView fujian_list;
	}

	/**
	 * Relative DownloadFile paths, one per image in picList order, so that index picPostion of
	 * this list is the tapped image.
	 */
	private ArrayList<String> getAllPicUrl(List<Attachment> attachPicList) {
		ArrayList<String> picUrlList = new ArrayList<String>(attachPicList.size());

		for(Attachment attachmentInfoImpl : attachPicList) {
			picUrlList.add("/Attachment/DownloadFile/" + attachmentInfoImpl.fileid);
		}
		return picUrlList;
	}
}
