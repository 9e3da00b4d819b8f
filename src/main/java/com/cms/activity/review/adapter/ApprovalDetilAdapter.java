/*
 * Binds a list of DetilItem rows for an approval detail screen. Most rows show a title and a
 * value, while a row titled "附件" switches to an attachment block with its own nested list. getView
 * inflates a row and stores its ViewHolder as the view's tag, and fillView fills that holder from
 * one item. Each attachment row shows a thumbnail or file-type icon and a name with its download
 * state. A tap either opens the image viewer over all of the item's image attachments, or opens or
 * downloads the file through the shared OpenAttachment.
 */
package com.cms.activity.review.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.activity.review.uitool.AlignTextView;
import com.cms.activity.utils.ImageUtils;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.CommonObjectAdapter;
import com.cms.attachment.Attachment;
import com.cms.attachment.OpenAttachment;
import com.cms.base.filemanager.FileManager;
import com.cms.base.widget.NoScrollListView;
import com.cms.common.io.ImageFetcherFectory;

import java.util.ArrayList;
import java.util.List;

public class ApprovalDetilAdapter extends BaseAdapter<ApprovalDetilAdapter.DetilItem, ApprovalDetilAdapter.ViewHolder>

{
	private LayoutInflater inflater;

	private Context mContext;
	private Attachment mediaRec;

    /**
     * One OpenAttachment per adapter, shared by every nested attachment list for opening and
     * downloading files.
     */
    OpenAttachment open;
	public ApprovalDetilAdapter(Context context)

	{

		super(context);
		this.mContext = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        open = new OpenAttachment(mContext);
	}

	@Override
	protected View getView(int position)

	{
		// A fresh row is inflated on each call with no parent, and its holder is kept on the view
		// as its tag.
		View view = inflater.inflate(R.layout.item_approvaldetil_info, null);
		ViewHolder mHolder = new ViewHolder();
		mHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
		mHolder.tv_fujian = (AlignTextView) view.findViewById(R.id.tv_fujian);
		mHolder.tv_value = (TextView) view.findViewById(R.id.tv_value);
		mHolder.attListView =(NoScrollListView) view.findViewById(R.id.attListView);
         mHolder.layout_fujian=(LinearLayout)view.findViewById(R.id.layout_fujian);
		mHolder.layout_info=(LinearLayout)view.findViewById(R.id.layout_info);
		view.setTag(mHolder);
		return view;
	}

	@Override
	protected void fillView(ViewHolder holder, DetilItem info, int position)

	{
		// The attachment block is shown, and the title/value block hidden, only when the title is
		// exactly "附件" and atts is non-empty; every other title shows title and value.
		if("附件".equals(info.title)){
			 if(info.atts != null && info.atts.size()>0){
			holder.attListView.setVisibility(View.VISIBLE);
			holder.tv_fujian.setText(info.title);
			// The attachments are copied into a List<Object> because CommonObjectAdapter takes
			// that type; each nested row casts its entry back to Attachment.
			final List<Object> list = new ArrayList<Object>();
			list.addAll(info.atts);
			final CommonObjectAdapter adapter = new CommonObjectAdapter(list);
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

					// Images get a thumbnail loaded from HTTP_BASE plus the DownloadPic path and
					// fileid; other extensions get an icon chosen by fileext.
					if(FileManager.FILE_EXT_IMAGE.contains(at.fileext)) {
						String url = ImageFetcherFectory.HTTP_BASE + "/Attachment/DownloadPic/" + at.fileid;
						ImageUtils.LoadImage(url, holders.img);
					} else {
						ImageUtils.LoadFileIcon(holders.img, at.fileext);
					}

					// fileState 1 or 2 appends a success or failure mark to the name, 3 replaces
					// the name with a downloading label, and any other value shows the bare name.
					String state = at.fileName;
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
					// Collects the image attachments in list order and finds this one's index
					// among them. For example, with [doc, imgA, pdf, imgB], a tap on imgB gives
					// picList [imgA, imgB] and index 1. Non-image rows never use the index.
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

					// Each bind passes the nested adapter to downloadFiles, so this call repeats
					// for every attachment row drawn.
					open.downloadFiles(adapter);
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(FileManager.FILE_EXT_IMAGE.contains(at.fileext)) {
								Intent intent = new Intent(mContext, MySpaceImageDetailActivity.class);
								intent.putExtra("pic_position", finalPicPosition);
								intent.putExtra("pic_list", getAllPicUrl(picList));
								mContext.startActivity(intent);
							} else {    //判断文件是否存在
								// A file in state 1 is opened and its localPath is shown in a
								// toast; any other state refreshes the list and calls
								// downloadFiles again.
								if(at.fileState == 1){
									open.OpenFile(at);
									Toast.makeText(mContext, "文件已保存在："+at.localPath, Toast.LENGTH_LONG).show();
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
			holder.attListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			holder.layout_fujian.setVisibility(View.VISIBLE);
			 holder.layout_info.setVisibility(View.GONE) ;
		}}
		else{
			holder.layout_fujian.setVisibility(View.GONE);
			holder.layout_info.setVisibility(View.VISIBLE) ;
			holder.tv_title.setText(info.title);
		holder.tv_value.setText(info.value);}
	}



    class ViewHolder

	{
        public LinearLayout layout_fujian;
        public LinearLayout layout_info;
		public TextView tv_title;
		public TextView tv_fujian;
        public NoScrollListView attListView;

		public TextView tv_value;

	}

	/**
	 * One detail row; fillView reads only title, value and atts.
	 */
	public static class DetilItem {

		public int    layout, canelse, detail,  optionlayout;
		public String title, type, subtype, value, describe, options;

		public int  size, sort;

		public int isreadonly,isrequired;
		public 	List<Attachment> atts;

			/**
			 * Items are equal when their titles are the same reference or equal strings, including
			 * both null. No other field is compared, and a non-DetilItem falls back to
			 * Object.equals.
			 */
			@Override
		public boolean equals(Object o) {
			if (o instanceof DetilItem) {
				DetilItem obj = (DetilItem)o;

				return this.title == obj.title || (this.title != null && this.title.equals(obj.title));
				}
			else return   super.equals(o);
		}
	}




    /**
     * Builds relative DownloadFile paths, without HTTP_BASE, one per image in order, for the
     * viewer's "pic_list" extra.
     */
    private ArrayList<String> getAllPicUrl(List<Attachment> attachPicList) {
        ArrayList<String> picUrlList = new ArrayList<String>(attachPicList.size());

        for(Attachment attachmentInfoImpl : attachPicList) {
            picUrlList.add("/Attachment/DownloadFile/" + attachmentInfoImpl.fileid);
        }
        return picUrlList;
    }

}
