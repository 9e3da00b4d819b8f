/*
 * Screen for creating a new entry with a title, a body with attachments, and a cover image, which
 * it then posts to the server. Body text and attachments live in a ContentFragment. Tapping the
 * cover starts a chain: the camera or gallery returns to onActivityResult, the image goes to
 * CropPicActivity, setPicToView saves the cropped bitmap, and uploadFile sends it.
 * UploadPersonalFaceTaskResult then reads the server reply into filePaths. Submission reads the
 * form in getSubjectParams and validates it in checkParam, which requires filePaths; submit then
 * posts it. Fragment callbacks set isNotSaved, which goBack checks before leaving.
 */
package com.cms.activity.chengguozhanshi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.CropPicActivity;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.activity.zixun.fragment.ZiXunIssuedUsersFragment;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.AuthorityRunnable;
import com.cms.attachment.PostUrls;
import com.cms.attachment.UploadParam;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.BitmapUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Gets content-change, user-change and voice-dialog callbacks from the fragments it hosts; the
 * first two mark the form as unsaved and the third hides the keyboard.
 */
public class ChengGuoNewActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener,
        ZiXunIssuedUsersFragment.OnUsersChangeListener, ContentFragment.OnVoiceDialogShowListener {
    private UIHeaderBarView mHeader;
    /**
     * 主题
     */
    private EditText mWorktaskTitle;

    private ContentFragment contentFrg;
    /**
     * Any broadcast with this action finishes the activity; the receiver is registered in
     * initEvents.
     */
    public static final String ACTION_FINISH_ZIXUN_NEW_ACTIVITY = "ACTION_FINISH_ZIXUN_NEW_ACTIVITY";// 本类结束
    private BroadcastReceiver mFinishReceiver;
    private CProgressDialog dialog;
    private FragmentManager fmanger;
    private int iUserId;
    private Context mContext;
    private AttachmentManager attachmentManager;

    RelativeLayout fengmian_rl;
    /**
     * Rebuilt each time the cover menu opens. The camera writes its full-size photo here, and the
     * request-2 result reads it back.
     */
    String takePhotoSavePath;

    ImageView pic_iv;

    private TextView input_tip3_tv;

    ImageLoader imageLoader;
    private DisplayImageOptions options;// 创建配置过得DisplayImageOption对象
    /**
     * name, path and houZhui are filled together by parseJsonResult from the upload reply.
     */
    private String name;
    private String path;
    private String houZhui;
    private CProgressDialog progressDialog;
    private String avtar;
    /**
     * Shared directory under the application's temp root where the cropped cover is saved as
     * mosfaceimage.jpg before upload.
     */
    public static String tempLocalFacePath = BaseApplication.getTempRootDir() + "/face/temp/";
    private int attid;// 图片id
    /**
     * Handed to the AttachmentManager created in onCreate, so upload results are delivered through
     * it.
     */
    private final AttachmentHandler sHandler = new AttachmentHandler();
    private int mUserId;
    NetManager netManager;
    /**
     * Relative endpoint for the final submit, posted through NetManager with aTAG as the request
     * tag.
     */
    private String aurl = "/Api/Harvest/AddHarvestInfoJson";
    /**
     * Set only when parseJsonResult succeeds. checkParam refuses to submit while it is empty, and
     * submit sends it as "Icon".
     */
    private String filePaths;// 封面图片url

    private String aTAG = "AddConsultInfoJson";

    /**
     * Starts false and becomes true through onUsersChange or onContentChange; goBack asks for
     * confirmation while it is true.
     */
    private boolean isNotSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader must be initialised before getInstance is called on the next line.
        UniversalImageLoader.init(this);
        this.imageLoader = ImageLoader.getInstance();
        attachmentManager = new AttachmentManager(this, sHandler);
        mContext = this;
        fmanger = getSupportFragmentManager();
        iUserId = XmppManager.getInstance().getUserId();
        // Falls back to 0 when the launching intent has no "userid" extra.
        mUserId = getIntent().getIntExtra("userid", 0);
        // The layout must be set before initViews, because initViews looks up every view by id.
        setContentView(R.layout.activity_chengguozhanshi_edit);
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.common_defalt_bg)// 设置图片URI为空时默认显示的图片
                .showImageOnFail(R.drawable.common_defalt_bg) // 设置图片加载失败时默认显示的图片
                .cacheInMemory(false) // 不使用内存缓存
                .cacheOnDisk(false) // 不使用磁盘缓存
                .considerExifParams(true) // 按EXIF信息处理图片方向
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片以如何的编码方式显示
                .build();// 创建配置好的 DisplayImageOptions 对象

        // initViews must run first: initEvents wires listeners onto mHeader, which initViews
        // assigns.
        initViews();
        initEvents();
    }

    private void initViews() {
        TextWatcher textWatcher = new TextWatcher() {

            // Recounts the whole field instead of trusting the count argument. If 35 characters
            // are pasted, the text is cut to 30 and written back. That setText fires this watcher
            // again with 30 characters, so no further cut happens, and the counter shows 30. When
            // the field is empty, the count argument is kept, and it is 0 after a full deletion.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String disContent = mWorktaskTitle.getText().toString();
                if (!Util.isNullOrEmpty(disContent)) {
                    count = disContent.length();
                }
                if (count > 30) {
                    disContent = disContent.substring(0, 30);
                    mWorktaskTitle.setText(disContent);
                    // setText moves the cursor, so it is put back at the end of the truncated
                    // text.
                    mWorktaskTitle.setSelection(30);
                    count = 30;
                }
                setNumberOfWords(count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mWorktaskTitle = (EditText) findViewById(R.id.worktask_new_title);
        input_tip3_tv = (TextView) findViewById(R.id.input_tip3_tv);

        // Passing null gives the fragment an empty body.
        initContentFrgView(null);
        // Shows the zero counter before the watcher is attached, since the watcher only runs on
        // edits.
        setNumberOfWords(0);
        mWorktaskTitle.addTextChangedListener(textWatcher);

        TextView content_tip = (TextView) findViewById(R.id.content_tip);
        // The drawable is loaded only for its intrinsic width, which becomes right padding after
        // all compound drawables are cleared.
        Drawable right = getResources().getDrawable(R.drawable.xing);
        content_tip.setCompoundDrawables(null, null, null, null); // 先清空所有位置的图片
        content_tip.setPadding(0, 0, right.getIntrinsicWidth(), 0);

        fengmian_rl = (RelativeLayout) findViewById(R.id.fengmian_rl);
        fengmian_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The layout id is passed through and becomes part of the camera photo's file
                // name.
                showDefaultPagePop(R.id.fengmian_rl);
            }
        });
        pic_iv = (ImageView) findViewById(R.id.pic_iv);
    }

    /**
     * 封面图片选择框
     * 
     * @param id
     */
    public void showDefaultPagePop(int id) {

        // The same id gives the same file name each time, so a new photo overwrites the previous
        // capture.
        takePhotoSavePath = Environment.getExternalStorageDirectory() + "/mingpian" + id + ".jpg";
        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
        // Menu ids 1 and 2 are handled in the switch below; the cancel entry (id 12) matches no
        // case, so it starts nothing.
        menus.add(new DialogUtils.Menu(1, "拍照", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_single));
        menus.add(new DialogUtils.Menu(2, "从相册选择", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_bottom));
        menus.add(new DialogUtils.Menu(12, "取消", R.color.title1, 10, 10, 0, 0, R.drawable.shape_radius_single));

        DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {
            @Override
            public void onMenuClicked(int position, DialogUtils.Menu menu) {
                switch (menu.id) {
                    case 1:
                        // The camera writes straight to takePhotoSavePath. Request code 2 tells
                        // onActivityResult to read that file instead of the returned intent.
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoSavePath)));
                        startActivityForResult(intent, 2);
                        break;
                    case 2:
                        // Gallery pick with request code 1; the chosen image comes back as the
                        // result intent's data Uri.
                        Intent intent2 = new Intent(Intent.ACTION_PICK, null);
                        intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent2, 1);
                        break;
                }
            }
        });
    }

    /**
     * Receives the outcome of a cover upload. data[0] carries the success flag and result holds
     * the server's response strings.
     */
    class UploadPersonalFaceTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {

        protected UploadPersonalFaceTaskResult(int position, String tip, long... data) {
            super(position, tip, data);
        }

        @Override
        protected void onCancel() {
            // Cancelling only calls updateItemProgress, which returns null here, so nothing on
            // screen changes apart from what the base class does.
            updateItemProgress(position, tip);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute() {
            // The progress dialog is dismissed whether the upload succeeded or failed.
            if (progressDialog != null)
                progressDialog.dismiss();

            // A first data value of 1 marks success; any other value shows the failure toast.
            if (data[0] == 1) {
                parseJsonResult();
                // Built the same way as filePaths, from whatever parseJsonResult left in the three
                // fields.
                avtar = path + name + houZhui;
                System.out.println(avtar);
                Toast.makeText(ChengGuoNewActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ChengGuoNewActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected View updateItemProgress(int position, String tip) {
            return null;
        }

        private void parseJsonResult() {
            if (result == null || result.length <= 0)
                return;

            String json = result[0];
            JSONObject j;
            try {
                // Reads the first element of the "Data" array. If it is absent, or any key is
                // missing, the exception is caught and printed. Because fields are assigned in
                // order, a failure part-way keeps the earlier fields updated and leaves filePaths
                // unchanged. For example, FilePath "/up/", FileId "abc" and FileExt ".jpg" give
                // "/up/abc.jpg".
                j = (JSONObject) new JSONObject(json).getJSONArray("Data").opt(0);
                name = j.getString("FileId");
                path = j.getString("FilePath");
                houZhui = j.getString("FileExt");
                attid = j.getInt("Id");
                filePaths = path + name + houZhui;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 执行文件上传
     * 
     * @param localpath
     */
    private void uploadFile(String localpath) {

        // 使用Dialog
        progressDialog = DialogUtils.showProgressDialog(this, "上传中...");

        // Position 0 and the tip text are passed through to the base result; onPreExecute is empty
        // and is called directly.
        UploadPersonalFaceTaskResult taskResult = new UploadPersonalFaceTaskResult(0, "上传中...");
        taskResult.onPreExecute();

        // Form fields sent with the upload. size is the local file length in bytes, and client,
        // model and origin are fixed values passed as they stand.
        HashMap<String, String> formParams = new HashMap<String, String>();
        formParams.put("userId", String.valueOf(XmppManager.getInstance().getUserId()));
        formParams.put("client", "3");
        formParams.put("model", "11");
        formParams.put("origin", "0");
        formParams.put("size", String.valueOf(new File(localpath).length()));
        String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
        String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";

        // Combines the local file, the query and post URLs under PostUrls.HTTP_BASE, the form
        // fields and taskResult, which gets the completion callback.
        UploadParam param = new UploadParam(0, XmppManager.getInstance().getUserId(), localpath, queryUrl, postUrl,
                formParams, taskResult);

        // On authority failure only the progress dialog is closed. The success callback does
        // nothing here; the upload outcome arrives through taskResult.
        attachmentManager.uploadFile(param, new AuthorityRunnable.OnAuthorityListener() {

            @Override
            public void authoritySuccess(String fileToken, int position) {
            }

            @Override
            public void authorityFailure() {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * 裁剪头像
     * 
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Sends the image Uri and a header title to the crop screen; its result returns with
        // request code 3.
        Intent intent = new Intent(this, CropPicActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("headerTitile", "裁剪图片");
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are acted on, so cancelled pickers change nothing; super is
        // called in every case.
        if (resultCode == RESULT_OK) {
            // The camera result is read from takePhotoSavePath, because the photo was written
            // there rather than returned in the intent.
            if (requestCode == 2) {
                File file = new File(takePhotoSavePath);
                startPhotoZoom(Uri.fromFile(file));
            } else if (requestCode == 1) {
                startPhotoZoom(data.getData());
            } else if (requestCode == 3) {
                String imagePath = (String) data.getSerializableExtra("data");
                if (data != null) {
                    // Request code 3 means the crop screen finished, so the cropped image is
                    // loaded, shown and uploaded.
                    setPicToView(data);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 保存图片
     * 
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            // The crop screen returns a directory in the "data" extra, and the cropped image is
            // read from temp.jpg inside it.
            File tempFile = new File(extras.getString("data") + "/temp.jpg");
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(new FileInputStream(tempFile));

                // Rotates by the EXIF angle that BitmapUtils reads; a 90 degree rotation swaps the
                // bitmap's width and height.
                int degree = BitmapUtils.readPictureDegree(tempFile.getPath());
                if (degree != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(degree);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                }

            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                return;
            }
            File file = new File(tempLocalFacePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            FileOutputStream fileOutputStream = null;
            try {
                // Saves at JPEG quality 100 over any earlier mosfaceimage.jpg. A write error is
                // only printed, and the view update and upload below still run.
                fileOutputStream = new FileOutputStream(file.getPath() + "/mosfaceimage.jpg");
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.close();
                System.out.println("saveBmp is here");
            } catch (Exception e) {
                e.printStackTrace();
            }

            pic_iv.setImageBitmap(bitmap);
            if (tempFile.exists()) {
                // The crop output is deleted once the bitmap is decoded and the copy saved; only
                // the saved copy is uploaded.
                tempFile.delete();
            }
            uploadFile(tempLocalFacePath + "/mosfaceimage.jpg");
        }
    }

    /**
     * Builds the body fragment's arguments from p, or an empty body when p is null. intent_from 23
     * is passed as it stands. replace drops any fragment already in the container, and contentFrg
     * points at the new one.
     */
    private void initContentFrgView(ChengguoParams p) {
        Bundle attBundle = new Bundle();
        if (p == null)
            attBundle.putString("content", "");
        else
            attBundle.putString("content", p.content);

        attBundle.putInt("intent_from", 23);

        contentFrg = new ContentFragment();
        contentFrg.setArguments(attBundle);
        FragmentTransaction ft = fmanger.beginTransaction();
        ft.replace(R.id.att_content_fl, contentFrg);
        ft.commit();
    }

    private void setNumberOfWords(int num) {
        SpannableString spanText = new SpannableString("已输入" + num + "个字(30个字以内)");
        // Colours only the number. Index 3 skips the three-character prefix, and length minus 10
        // cuts off the ten-character suffix. For num 12, the text has 15 characters and the span
        // covers indexes 3 to 5, which is "12".
        spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        input_tip3_tv.setText(spanText);
    }

    /**
     * 初始化事件
     */
    private void initEvents() {
        mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the soft keyboard from whatever view has focus before leaving, using both
                // hide flags in turn.
                View focusView = ChengGuoNewActivity.this.getCurrentFocus();
                if (focusView != null) {
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(ChengGuoNewActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    im.hideSoftInputFromWindow(ChengGuoNewActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                goBack();
            }
        });
        mHeader.getButtonNext().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the form, stops at the first failed check, and posts only when every check
                // passes.
                ChengguoParams p = getSubjectParams();
                if (checkParam(p)) {
                    submit(p);
                }

            }
        });

        // Lets other screens close this one by broadcasting ACTION_FINISH_ZIXUN_NEW_ACTIVITY.
        mFinishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ChengGuoNewActivity.this.finish();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FINISH_ZIXUN_NEW_ACTIVITY);
        registerReceiver(mFinishReceiver, filter);
    }

    /**
     * 提交成果
     * 
     * @param p
     */
    private void submit(ChengguoParams p) {
        // The progress dialog stays up until onFinish runs, whatever the result.
        this.dialog = new CProgressDialog(this);
        this.dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        //标题
        params.put("Title", p.title);
        //内容
        params.put("Contents", p.content);
        //附件id
        params.put("AttachmentIds", p.attids);
        //图片路径
        params.put("Icon", filePaths);
        params.put("client", "3");
        netManager = new NetManager(ChengGuoNewActivity.this);
        netManager.post(aTAG, aurl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                // The server message is shown on every reply. Only a positive code refreshes
                // listeners through ACTION_ASK_LIST_REFRESH and closes the screen.
                Toast.makeText(ChengGuoNewActivity.this, res.getMessage2(), Toast.LENGTH_SHORT).show();
                if (res.getCode() > 0) {
                    Intent i = new Intent("ACTION_ASK_LIST_REFRESH");
                    sendBroadcast(i);
                    ChengGuoNewActivity.this.finish();
                }
            }

            @Override
            public void onFinish() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Collects the title, body and attachment ids from the fragment. userids, consultId and atts
     * are left unset.
     */
    protected ChengguoParams getSubjectParams() {
        ChengguoParams sp = new ChengguoParams();
        sp.title = mWorktaskTitle.getText().toString();
        sp.content = contentFrg.getTextContent();
        StringBuffer sb = new StringBuffer();
        // 附件编号
        List<Attachment> mrecs = contentFrg.getAllSuccessAttachments();
        // Skips ids of 0, joins the rest with commas, and trims the final comma. For ids 5, 0 and
        // 9 the loop builds "5,9," and ret becomes "5,9". With no usable ids the result is "".
        if (mrecs != null) {
            for (Attachment rec : mrecs) {
                if (rec.id != 0)
                    sb.append(rec.id).append(",");
            }
        }
        String ret = "";
        if (sb.length() > 0)
            ret = sb.substring(0, sb.length() - 1);

        sp.attids = ret;
        return sp;
    }

    /**
     * Checks run in this order: title, body, attachments still uploading, cover. The first failure
     * shows its tip and returns false, and a title or body of only spaces counts as empty.
     */
    private boolean checkParam(ChengguoParams p) {
        boolean ret = false;
        if (p.title == null || "".equals(p.title.trim())) {
            DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请填写标题");
        } else if (p.content == null || "".equals(p.content.trim())) {
            DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请填写内容");
        } else if (contentFrg.hasAttUploading()) {
            DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
        } else if (Util.isNullOrEmpty(filePaths)) {
            DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请上传封面!");
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * 返回上页
     */
    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the header's back button, including the
        // unsaved-changes prompt.
        goBack();
    }

    /**
     * Closes at once with a slide animation while nothing is marked unsaved. Otherwise it shows a
     * confirmation dialog, and confirming finishes the screen 200 ms later through
     * mHeader.postDelayed.
     */
    private void goBack() {
        if (!isNotSaved) {
            finish();
            overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
        } else {
            DialogTitleWithContent dialog = DialogTitleWithContent.getInstance("提示", "您有尚未保存的信息，确定要离开？",
                    new DialogTitleWithContent.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            mHeader.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                    overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                                }
                            }, 200);
                        }
                    });
            dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
        }
    }

    @Override
    public void onUsersChange(int userRole, List<PersonInfo> persons) {
        isNotSaved = true;
    }

    @Override
    public void onContentChange() {
        isNotSaved = true;
    }

    /**
     * Serializable holder for the submitted form values; getSubjectParams fills only title,
     * content and attids.
     */
    public static class ChengguoParams implements Serializable {
        public String title;
        public String content;
        public String attids;
        public String userids;
        public int consultId;
        public ArrayList<Attachment> atts;
    }

    /**
     * Called when the body fragment's voice dialog appears; it hides the keyboard from both the
     * title field and the body's edit text.
     */
    @Override
    public void onShow() {
        Util.hideSoftInputWindow(mContext, this.mWorktaskTitle);
        Util.hideSoftInputWindow(mContext, this.contentFrg.getContentEditText());
    }

    /**
     * Returns the current time plus replyMinute minutes in Util.DATE_FORMAT_DATE_TIME; for
     * example, 90 minutes adds 5,400,000 ms.
     */
    private String getReplyTime(int replyMinute) {
        Calendar cal = Calendar.getInstance();
        long f = cal.getTimeInMillis() + replyMinute * 60 * 1000;
        cal.setTimeInMillis(f);
        String t = Util.DATE_FORMAT_DATE_TIME.format(cal.getTime());
        return t;
    }
}
