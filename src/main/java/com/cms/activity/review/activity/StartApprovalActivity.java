/*
 * Runs the screen for starting an approval from a flow template. onCreate asks BuildViewImp for
 * the flow data by flowid and templateid. On success it builds the form, the approver and copy
 * grids, a deadline picker and the attachment list; on failure it returns the message to the
 * caller and closes. Results from picker screens arrive in onActivityResult, keyed by request
 * code, and update the grids, the form fields through EditChildViewData, the project label or the
 * attachment list. Each added file becomes a pending Attachment that uploadFile hands to
 * AttachmentManager, and UploadTaskResult reports progress back into the list and into the
 * request's attachment ids.
 */
package com.cms.activity.review.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.cms.activity.FileListActivity;
import com.cms.activity.R;
import com.cms.activity.SendPictureActivity;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.review.adapter.PublicViewWithGridviewAdapter;
import com.cms.activity.review.model.IResSouceData;
import com.cms.activity.review.presenter.BuildCreateView;
import com.cms.activity.review.presenter.BuildViewImp;
import com.cms.activity.review.presenter.PubFunction;
import com.cms.adapter.ContentAttachmentAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.AuthorityRunnable;
import com.cms.attachment.CacheUploadFiles;
import com.cms.attachment.PostUrls;
import com.cms.attachment.UploadParam;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectDate;
import com.cms.common.DepartHeadUsers;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.MyApplyWorkDetailInfo;
import com.cms.xmpp.packet.model.ReviewFlowinfo;
import com.cms.xmpp.packet.model.ReviewFlowinfoSteps;
import com.cms.xmpp.packet.model.TaskProjectInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity implements OnContentChangeListener because onPostExecute casts context, which is
 * set to this activity, to that listener after each successful upload.
 */
public class StartApprovalActivity extends BaseFragmentActivity implements
		ContentFragment.OnContentChangeListener {

	/**
	 * These are field keys for BuildViewImp.EditChildViewData; in this class only APPROVALIDS and
	 * COPYIDS are passed to it.
	 */
	public static int ATTIDS = 1;
	public static int APPROVALIDS = 2;
	public static int COPYIDS = 3;
	public static int PROJECT = 4;
	/**
	 * This is the static result code sent back when loading the flow fails. Inside
	 * onActivityResult the parameter of the same name hides it.
	 */
	public static int resultCode = PROJECT;
	private GridView gv_approval;
	private GridView gv_copy;
	private UIGroupViews lv_file;
	private ViewGroup viewGroup;
	private Context context;
	private View viewline;
	UIHeaderBarView uiNavigationHeader;
	String projectid;

	private ArrayList<String> hobbyList = new ArrayList<String>();
	private PublicViewWithGridviewAdapter madapter_approval;
	private PublicViewWithGridviewAdapter madapter_copy;
	private List<PersonInfo> users_copy = new ArrayList<PersonInfo>();
	private List<PersonInfo> users_approval = new ArrayList<PersonInfo>();
	private BuildViewImp newView;
	private int flowid;
	private int templateid;
	private List<ReviewFlowinfoSteps> steps = new ArrayList<ReviewFlowinfoSteps>();
	private ProgressBar loading_ProgressBar;
	private String funcName;
	private int icon;
	private String des;
	ReviewFlowinfo requset;
	/**
	 * Keyed by attachment id, the value is the id and list position joined by an underscore, e.g.
	 * id -3 at position 2 gives "-3_2".
	 */
	private SparseArray<String> threadIdPositions = new SparseArray<String>();

	private final AttachmentHandler sHandler = new AttachmentHandler();
	private AttachmentManager attachmentManager;
	private CacheUploadFiles cachefiles;
	/**
	 * Each local file takes the current value and the counter then decrements, so files get -1,
	 * -2, -3 and so on. parseJsonResult later overwrites the id with the server's Id.
	 */
	private int tempAttId = -1;
	private ContentAttachmentAdapter fileListAdapter;
	private TextView project_add_tv; //所属项目

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		viewGroup = (ViewGroup) inflater.inflate(
				R.layout.activity_start_approval, null);
		setContentView(viewGroup);
		loading_ProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
		uiNavigationHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		uiNavigationHeader.setButtonLastEnabled(true);
		uiNavigationHeader.setButtonLastVisible(true);
		uiNavigationHeader.setButtonLastText("提交");
		ButterKnife.bind(this);

		this.context = this;
		// Missing extras fall back to 0 for the ints and null for the strings.
		flowid = getIntent().getIntExtra("flowid", 0);
		 templateid = getIntent().getIntExtra("templateid", 0);
		 funcName = getIntent().getStringExtra("funcName");
		 icon = getIntent().getIntExtra("icon", 0);
		 des = getIntent().getStringExtra("des");
		 newView = new BuildViewImp(context);
		 // Only this success callback assigns the grids, their adapters, viewline, project_add_tv
		 // and fileListAdapter. onActivityResult and addFileToAdapter therefore depend on it
		 // having run.
		 newView.GetViewData(flowid,templateid, new IResSouceData() {

			@Override
			public void SuccessResSource(Object minterface) {
				requset = (ReviewFlowinfo) minterface;
				// The attachment field is cleared here; onPostExecute rebuilds it from the file
				// list after every upload result.
				requset.setAttachment(null);
				loading_ProgressBar.setVisibility(View.GONE);
				uiNavigationHeader.setTitle(requset.getTitle());
				LinearLayout child_view = (LinearLayout) newView
						.CreateRootView(viewGroup);
				newView.setIcon(icon);
				newView.CreateChildView(child_view, requset);
				// Files chosen from inside the generated form follow the same add-then-upload path
				// as files returned to onActivityResult.
				newView.AddFileListener(new BuildCreateView.AddFileListener() {

					@Override
					public void addFile(String filePath, int fileType, long timelenght) {
						addFileToAdapter(filePath, fileType,timelenght);
						delayUploadFile();
						
					}
					
				});
				
				
				gv_approval = (GridView) viewGroup
						.findViewById(R.id.gv_approvalpeople_menu);
				gv_copy = (GridView) viewGroup
						.findViewById(R.id.gv_copypeople_menu);

				lv_file = (UIGroupViews) viewGroup
						.findViewById(R.id.file_list);
				viewline = viewGroup.findViewById(R.id.approvalpeople_menu_line);

				madapter_approval = new PublicViewWithGridviewAdapter(context,
						users_approval, PublicViewWithGridviewAdapter.APPROVAL_PEOPLE);
				madapter_approval.isStartApproval = true;
				gv_approval.setAdapter(madapter_approval);
				String steps = PubFunction.getSteps(requset.getSteps());
				// The approver grid is seeded from the steps string that PubFunction builds. The
				// grid and its divider line are shown only when that list is non-empty.
				madapter_approval.initList(steps);
				if (madapter_approval.getList() != null
						&& madapter_approval.getList().size() > 0) {
					gv_approval.setVisibility(View.VISIBLE);
					viewline.setVisibility(View.VISIBLE);
				} else {
					gv_approval.setVisibility(View.GONE);
					viewline.setVisibility(View.GONE);
				}
				
				 project_add_tv = (TextView) viewGroup
						.findViewById(R.id.project_add_tv);
				
				final TextView reply_time = (TextView)viewGroup
						.findViewById(R.id.worktask_new_require_reply_time);
				final ImageView time_reply_edit_iv = (ImageView) viewGroup
						.findViewById(R.id.time_reply_edit_iv);
				final TextView tv_time_reply_edit = (TextView) viewGroup
						.findViewById(R.id.tv_time_reply_edit);
				// One listener is shared by the date text, its edit icon and its placeholder. On
				// submit it formats the chosen Calendar with Util.DATE_FORMAT_DATE into reply_time
				// and hides the placeholder.
				View.OnClickListener onClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Calendar now = Calendar.getInstance();
						DialogSelectDate dialogSelectDate = DialogSelectDate
								.getInstance("选择截止时间", now, null, now,
										new DialogSelectDate.OnSubmitClickListener() {
											@Override
											public void onSubmitClick(
													Calendar cal) {
												String t = Util.DATE_FORMAT_DATE
														.format(cal.getTime());
												reply_time.setText(t);
												tv_time_reply_edit.setVisibility(View.GONE);
											}
										});
						dialogSelectDate.show(getSupportFragmentManager(),
								"require_reply_time");
					}
				};
				// 时间单元格都提供点击编辑功能
				tv_time_reply_edit.setOnClickListener(onClickListener);
				reply_time.setOnClickListener(onClickListener);
				time_reply_edit_iv.setOnClickListener(onClickListener);
				
				
				 // This must run before madapter_copy.initList reads getInformuserids, so that the
				 // department leaders it puts in front of the list appear in the copy grid.
				 handleLeaders(requset);
				
				
				
				madapter_copy = new PublicViewWithGridviewAdapter(context,
						users_copy, PublicViewWithGridviewAdapter.COPY_PEOPLE);
				gv_copy.setAdapter(madapter_copy);
				madapter_copy.initList(requset
						.getInformuserids());
				// The attachment adapter is created last, but still in the same callback that
				// registered the file listener, so file adds cannot arrive before it exists.
				fileListAdapter =new ContentAttachmentAdapter(context, lv_file); 
				
			}
			
			@Override
			public void FiledResSource(String str) {
				// The failure text goes back under "info" with resultCode, which is PROJECT (4)
				// unless it has been changed.
				Intent intent = new Intent();
				intent.putExtra("info", str);
				setResult(resultCode, intent); 
				finish();
				StartApprovalActivity.this.overridePendingTransition(
						R.anim.none,R.anim.out_of_right);
			}
		});
		 
		 attachmentManager = new AttachmentManager(context, sHandler);
		 cachefiles = CacheUploadFiles.getInstance(context);
	}
	
	//部门主管设置默认抄送人
	private void handleLeaders(ReviewFlowinfo requset){
		// Builds a comma list of leader user ids, skipping the current user's id, and places it
		// before the existing copy ids. Example: leaders 5, 7 and 9, current user 7, existing
		// "12,13" gives "5,9,12,13". If the existing ids are empty the result is "5,9". If there
		// are no leaders the request is left untouched.
		List<PersonInfo> leaders = DepartHeadUsers.getInstance().getLeadersUsers();
		String ids = requset.getInformuserids();
		if(leaders !=null){
			StringBuffer sb = new StringBuffer();
			for(int i = 0 ; i< leaders.size() ; i++){
				PersonInfo info = leaders.get(i);
				int myid = XmppManager.getInstance().getUserId();
				if (info.getUserId()!=myid) {
					if(sb.length()>0){
						sb.append(",");
					}
					sb.append(info.getUserId());
				}
			}
			if(Util.isNullOrEmpty(ids)){
				requset.setInformuserids(sb.toString());
			}else{
				if(sb.length()>0){
					ids=sb.append(",").toString()+ids;
				}
				requset.setInformuserids(ids);
			}
		}
	}
	
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// The listener is set in onStart, so it is installed again each time the activity starts.
		// The last button, labelled as submit in onCreate, hands the whole view tree to
		// newView.upload.
		uiNavigationHeader
				.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
					@Override
					public void onButtonPrevClick(View buttonView) {
						finish();
						StartApprovalActivity.this.overridePendingTransition(
								R.anim.none, R.anim.out_of_right);
					}

					@Override
					public void onButtonNextClick(View buttonView) {
					}

					@Override
					public void onButtonLastClick(View buttonView) {
					
						newView.upload(viewGroup);
						
					
					}

				});
	}

	/**
	 * The switch handles only OK results: 3000 is files, 4000 approvers, 5000 copy people, 6000
	 * projects, and any other code is treated as the id of a TextView. Codes 111 to 115 are then
	 * handled by the if chain after the switch.
	 */
	@SuppressWarnings({ "unchecked"})
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		if (resultCode == RESULT_OK) {
	
			switch (requestCode) {
			case 3000:
				// Files come back as type 3; addFileToAdapter switches a file to type 4 when its
				// suffix is an image type. A single upload pass is posted after all of them are
				// added.
				ArrayList<String> files = (ArrayList<String>) data.getExtras().get(
						"ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY");
				if (files != null && files.size() > 0) {
					for (String key : files) {
						addFileToAdapter(key,3,0);
					}
					delayUploadFile();
				}
				break;
			case 4000:
				// The chosen approvers replace the previous ones. Steps are renumbered from 1 in
				// selection order, e.g. A, B, C become steps 1:A, 2:B, 3:C, and are passed to the
				// form under APPROVALIDS.
				users_approval.clear();
				List<PersonInfo> persons = data
						.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
				users_approval.addAll(persons);
				madapter_approval.setList(users_approval);
				madapter_approval.notifyDataSetChanged();
				if (madapter_approval.getList() != null
						&& madapter_approval.getList().size() > 0) {
					gv_approval.setVisibility(View.VISIBLE);
					viewline.setVisibility(View.VISIBLE);
				} else {
					gv_approval.setVisibility(View.GONE);
					viewline.setVisibility(View.GONE);
					
				}
				steps.clear();
				for (int i = 0; i < persons.size(); i++) {
					ReviewFlowinfoSteps step = new ReviewFlowinfoSteps();
					step.setStep(i + 1);
					step.setUserid(persons.get(i).getUserId());
					steps.add(step);
				}
				MyApplyWorkDetailInfo newpeoples = new MyApplyWorkDetailInfo();
				newpeoples.setSteps(steps);
				newView.EditChildViewData(APPROVALIDS, newpeoples);
				break;
				
				
				
			case 5000:
				// The copy grid shows the leaders followed by the chosen people. The id string
				// handed to the form holds only the chosen people, e.g. users 4 and 8 give "4,8".
				users_copy.clear();
				//把部门主管添加进去
				ArrayList<PersonInfo> leaders = DepartHeadUsers.getInstance().getLeadersUsers();
				if(leaders !=null){
					users_copy.addAll(leaders);
				}
				List<PersonInfo> persons_copy = data
						.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
				users_copy.addAll(persons_copy);
				madapter_copy.setList(users_copy);
				madapter_copy.notifyDataSetChanged();
				StringBuilder copyids = new StringBuilder();
				for (int i = 0; i < persons_copy.size(); i++) {
					if (i == 0) {
						copyids.append(persons_copy.get(i).getUserId());
					} else {
						copyids.append(",").append(persons_copy.get(i).getUserId());
					}
				}
				newView.EditChildViewData(COPYIDS, copyids);
				break;
			case 6000:
				// With one project, its id and title are used directly. With several, the ids are
				// comma-joined and the label becomes the first title plus " 等", the count and "个",
				// e.g. three projects give "Alpha 等3个". With none, projectid keeps its old value
				// and the label shows only its prefix.
				projectInfos = data
						.getParcelableArrayListExtra("projects");
				String projectTitle ="";
				
				if(projectInfos !=null && projectInfos.size() >0){
					
					if(projectInfos.size() ==1){
						projectid=projectInfos.get(0).getProjectid();
						projectTitle=projectInfos.get(0).getProjecttitle();
					}else{
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < projectInfos.size(); i++) {
							if (i == 0) {
								sb.append(projectInfos.get(i).getProjectid());
							} else {
								sb.append(",").append(projectInfos.get(i).getProjectid());
							}
						}
						projectTitle=projectInfos.get(0).getProjecttitle()+" 等"+projectInfos.size()+"个";
				
						projectid=sb.toString();
					}
					
					
				}
				
				project_add_tv.setText("所属工作事项:  " + projectTitle);
				break;
			default:
				// The request code doubles as a view id here. The returned "hobbys" are joined
				// with commas and the trailing comma is cut, e.g. ["a","b"] gives "a,b". An empty
				// list leaves the text as it was.
				TextView tv = (TextView) viewGroup.findViewById(requestCode);
				if (data == null) {
					break;
				}
				hobbyList = (ArrayList<String>) data
						.getSerializableExtra("hobbys");

				if (hobbyList != null) {
					StringBuffer sb = new StringBuffer();
					for (String t : hobbyList) {
						sb.append(t).append(",");
					}
					if (sb.length() > 0) {
						sb.setLength(sb.length() - 1);
						tv.setText(sb.toString());
					}
				}
				break;
			}

		}
		
		// 111 returns one media path, added as type 2, so its duration is read in
		// addFileToAdapter. 112 returns a list of files added as type 3.
		if (resultCode == RESULT_OK&&requestCode == 111) {
			
			String filePath = data.getStringExtra("path");
			if(filePath!=null){
				addFileToAdapter(filePath,2,0);
				delayUploadFile();
			}
		}else if (resultCode == RESULT_OK&&requestCode == 112) {
			ArrayList<String> voice_files = (ArrayList<String>) data
					.getExtras()
					.get("ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY");
			if (voice_files != null && voice_files.size() > 0) {
				for (String key : voice_files) {
					addFileToAdapter(key,3,0);
				}
				delayUploadFile();
			}
			
		} else if (resultCode == RESULT_OK
				&& requestCode == 115) {
			// After 115, the photo at BuildCreateView.takePhotoSavePath is sent to
			// SendPictureActivity, and its result comes back here as request 114.
			Intent intent = new Intent();
			intent.setClass(context, SendPictureActivity.class);
			intent.putExtra(SendPictureActivity.PARAM_IMG_PATH,
					BuildCreateView.takePhotoSavePath);
			this.startActivityForResult(intent,
					114);
			this.overridePendingTransition(R.anim.in_from_bottom,
					R.anim.none);
		} else if (resultCode == RESULT_OK
				&& requestCode == 114) {
			// 拍照完成
			BuildCreateView.takePhotoSavePath = data.getStringExtra(MediaStore.EXTRA_OUTPUT);
			// The path returned by SendPictureActivity replaces the shared save path before it is
			// added as a picture (type 4).
			if (BuildCreateView.takePhotoSavePath != null) {
				addFileToAdapter(BuildCreateView.takePhotoSavePath,
						4,0);
				delayUploadFile();
			}
		} else if (resultCode == RESULT_OK
				&& requestCode == 113) {
			// 选择本地图片
			ArrayList<String> pickPictures = (ArrayList<String>) data
					.getExtras()
					.get("ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY");
			if (pickPictures != null && pickPictures.size() > 0) {
				for (String key : pickPictures) {
					addFileToAdapter(key, 4,0);
				}
				delayUploadFile();
			}
		}
		
		// The result is passed on to the base class after local handling, non-OK results included.
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Repeated posts are harmless for rows already sent: onPreExecute moves each picked row to
	 * state 4, so a later pass finds nothing new to send for them.
	 */
	private void delayUploadFile() {
		// The upload pass is posted to the UI thread and runs after the current work there.
		viewGroup.post(new Runnable() {
			@Override
			public void run() {
				uploadFile();
			}
		});
	}

	
	/**
	 * Builds a pending list row. Types 1 and 2 get a duration in seconds (65000 ms becomes 65) and
	 * no file name. Type 4 gets its name and byte length. Any other type is reset to 4 or 3 by its
	 * suffix. For example, "report.pdf" gives fileext ".pdf".
	 */
	private void addFileToAdapter(String filePath,
			int fileType,long timelenght) {
		String fileName =FileListActivity.getPathFileName(filePath);
		String fileext = "." + FileListActivity.getSuffix(fileName);
		Attachment rec = new Attachment(null, null,null);
		rec.id = tempAttId--;
		rec.localPath = filePath;
		rec.fileType = fileType;
		File file = new File(filePath);
		
		if (fileType==2||fileType==1) {
			rec.timeLength =	Util.getMediaMataTime(filePath)/1000L;
		} else if (fileType==4) {
			rec.fileName = fileName;
			rec.fileLength = file.length();
		} else {
			boolean isImage = FileListActivity
					.isImageFile(FileListActivity.getSuffix(fileName));
			if (isImage) {
				rec.fileType = 4;
			} else {
				rec.fileType = 3;
			}
			rec.fileName = fileName;
			rec.fileLength = file.length();
		}

		String[] fileSize = FileListActivity.getFormatFilesLength(file
				.length());
		// The size text joins the two parts returned by getFormatFilesLength.
		rec.fileSize = fileSize[0] + fileSize[1];
		rec.fileext = fileext;
		// 待上传
		rec.state = 1;
		rec.loaddingtip = "待上传";
		fileListAdapter.add(rec);
		fileListAdapter.updatePercentTip(fileListAdapter.getCount() - 1, rec.loaddingtip);
	}

	/**
	 * Collects every pending or failed row into one upload batch. For media types 1 and 2, origin
	 * is "1" and size is the duration; for other types, origin is "0" and size is the byte length.
	 * Each row's onPreExecute runs here, before the manager starts.
	 */
	private void uploadFile() {
		List<UploadParam> ups = new ArrayList<UploadParam>();
		for (int i = 0; i < fileListAdapter.getCount(); i++) {
			Attachment info = fileListAdapter.getItem(i);
			if (info.state == 1 || info.state == 7) {
				HashMap<String, String> formParams = new HashMap<String, String>();
				formParams.put("userId",
						String.valueOf(XmppManager.getInstance().getUserId()));
				formParams.put("model", String.valueOf(21));

				if (info.fileType == 1
						|| info.fileType == 2) {
					formParams.put("origin", "1");
					formParams.put("size", String.valueOf(info.timeLength));
				} else {
					formParams.put("origin", "0");
					formParams.put("size",
							String.valueOf(new File(info.localPath).length()));
				}
				UploadTaskResult taskResult = new UploadTaskResult(i, "待上传");
				taskResult.recInfo = info;
				taskResult.onPreExecute();

				String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
				String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
				// The map records the row's id and its position at the moment the batch is built.
				threadIdPositions.put(info.id, info.id+"_"+i);
				UploadParam param = new UploadParam(i, info.id,
						info.localPath, queryUrl, postUrl,
						formParams, taskResult);
				ups.add(param);
			}
		}

		if (ups.size() > 0) {
			attachmentManager.uploadFiles(ups, new AuthorityRunnable.OnAuthorityListener() {
				@Override
				public void authoritySuccess(String fileToken, int position) {
				}

				@Override
				public void authorityFailure() {
					// Any row not yet finished (state 3) is set to 7, so the next uploadFile pass
					// sends it again. The row tips are not updated here.
					for (int i = 0; i < fileListAdapter.getCount(); i++) {
						Attachment info = fileListAdapter.getItem(i);
						if (info.state != 3) {
							info.state = 7;
						}
					}
				}
			});

		}
	}

	/**
	 * Position, tip, data and result come from the base handler result. recInfo lets callbacks
	 * find the row again by id after the list has changed.
	 */
	class UploadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {

		public Attachment recInfo;

		protected UploadTaskResult(int position, String tip, long... data) {
			super(position, tip, data);
		}

		@Override
		protected void onCancel() {
			updateItemProgress(position, tip);
		}

		@Override
		protected void onPreExecute() {
			Attachment info = fileListAdapter.getItem(position);
			info.state = 4;
			info.loaddingtip = tip;
			fileListAdapter.updatePercentTip(position, info.loaddingtip);

		}

		@Override
		protected View updateItemProgress(int position, String tip) {
			// The row is found by attachment id rather than the stored position, so removed or
			// shifted rows do not receive another row's progress. A result of -1 is ignored.
			int attPosition = getAttPosition(recInfo);
			Log.i(ContentFragment.class.getName(),
					"position >= attachmentAdapter.getCount(): "+attPosition);
			if (attPosition >= 0) {
				fileListAdapter.updatePercentTip(attPosition, tip);
			}
			return null;
		}
		private int getAttPosition(Attachment att) {
			List<Attachment> atts = fileListAdapter.getList();
			if (atts != null) {
				for (int i = 0; i < atts.size(); i++) {
					Attachment at = atts.get(i);
					Log.i(ContentFragment.class.getName(),
							"getAttPosition: " + at.id
									+ ",att.id: " + att.id);
					if (at.id == att.id) {
						return i;
					}
				}
			}
			return -1;
		}
		@Override
		protected void onPostExecute() {
			// 检查对应的Position的ID与当前Att.id是否相等，防止删除了Item
			position = getAttPosition(recInfo);
			if (position >= 0) {
				Attachment info = fileListAdapter.getItem(position);
				// data[0] equal to 1 marks success. The parsed server fields are stored on the
				// row, which is then cached under its FileId with extension, local path and
				// attachment so it counts as already uploaded.
				if (data[0] == 1) {
					parseJsonResult();
					info.state = 3;
					info.loaddingtip = info.fileName;
					info.id = recInfo.id;
					Log.d("==========>", info.id+"----"+recInfo.id);
					((ContentFragment.OnContentChangeListener) context)
							.onContentChange();
					// 加入到上传成功的列表中
					HashMap<String, CacheUploadFiles.UploadFile> hm = cachefiles.open();
					CacheUploadFiles.UploadFile uf = new CacheUploadFiles.UploadFile();
					uf.fileId = info.fileid;
					uf.fileExt = info.fileext;
					uf.localFilePath = info.localPath;
					uf.att = info;
					hm.put(info.fileid, uf);
					cachefiles.cacheFile(hm);
				} else {
					// On failure the tip gets the "(失败)" prefix. The calling thread sleeps 500 ms
					// before the retry toast is shown.
					info.state = 7;
					info.loaddingtip = "(失败)" + info.fileName;
					try {
						Thread.sleep(500);
						Toast tost = Toast.makeText(context,
								"上传失败，点击重新上传文件", Toast.LENGTH_LONG);
						tost.setGravity(Gravity.CENTER, 0, 0);
						tost.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				fileListAdapter.updatePercentTip(position, info.loaddingtip);
				// After either outcome the request's attachment string is rebuilt from every row's
				// id in list order, e.g. "101,-2". Rows still pending therefore contribute their
				// temporary negative ids.
				List<Attachment> fileList = fileListAdapter.getList();
				StringBuffer idsbuf = new StringBuffer();
				if(fileList!= null && fileList.size()>0){
					for(Attachment att : fileList){
						if(idsbuf.length()>0){
							idsbuf.append(",").append(att.id);
						}else{
							idsbuf.append(att.id);
						}
						
					}
				}
				Log.d("onPreExecute",idsbuf.toString());
				requset.setAttachment(idsbuf.toString());

			}

		}

		/**
		 * Reads the first result string and takes element 0 of its "Data" array. Size is read as a
		 * long duration for types 1 and 2 and as an int byte length otherwise. On any exception,
		 * fields set before the failing key keep their new values and the rest stay as they were.
		 */
		private void parseJsonResult() {
			if (result != null && result.length > 0) {
				String json = result[0];
				Log.d(FileListActivity.tag, json);
				try {
					JSONObject jobj = new JSONObject(json);
					JSONObject j = (JSONObject) jobj.getJSONArray("Data").opt(
							0);
					recInfo.id = j.getInt("Id");
					if (recInfo.fileType == 1
							|| recInfo.fileType == 2) {
						recInfo.timeLength = j.getLong("size");
					} else {
						recInfo.fileLength = j.getInt("size");
					}
					recInfo.fileid = j.getString("FileId");
					recInfo.fileName = j.getString("FileName");
					recInfo.origin = j.getInt("origin");
					recInfo.fileext = j.getString("FileExt");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * This is empty; onPostExecute calls it after each successful upload.
	 */
	@Override
	public void onContentChange() {
	    
	}
	
	/**
	 * This list is replaced by the 6000 result, and becomes null when that result has no
	 * "projects" extra.
	 */
	ArrayList<TaskProjectInfo>   projectInfos = new ArrayList<TaskProjectInfo>();
	
}
