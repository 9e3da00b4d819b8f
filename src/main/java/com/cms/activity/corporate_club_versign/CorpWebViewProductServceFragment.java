/*
 * Lets the user add a product or service for an enterprise: a title limited to 30 characters, body
 * text and attachments from a child ContentFragment, and a logo picture. Tapping the logo opens
 * the gallery (request 1), then the crop screen (request 3). onActivityResult stores the cropped
 * image as a JPEG and uploads it through AttachmentManager, and UploadPersonalFaceTaskResult then
 * parses the server reply into the attachment id. submit() starts SubmitTask, which sends an XMPP
 * SET IQ carrying that id as the icon and waits for the reply with the same packet ID.
 */
package com.cms.activity.corporate_club_versign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.CropPicActivity;
import com.cms.activity.R;
import com.cms.activity.WebViewAddType;
import com.cms.activity.fragment.ContentFragment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.AuthorityRunnable;
import com.cms.attachment.PostUrls;
import com.cms.attachment.UploadParam;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpClubPacket;
import com.cms.xmpp.packet.model.CorpClubProductsInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fragment 产品服务添加
 *
 */
public class CorpWebViewProductServceFragment extends BaseWebViewAddFragment implements ContentFragment.OnContentChangeListener {
    /**
     * Shared temp folder for the cropped logo; setPicToView writes mosprodctimage.jpg here and
     * uploadFile reads the same name back, so each new crop overwrites the last one.
     */
    public static String tempLocalFacePath = BaseApplication.getTempRootDir() + "/temp/";
    WebViewAddType.Type type;
    ImageView logo_iv;
    private CProgressDialog progressDialog;
    private TextView title_tip_tv;
    private FragmentActivity context;
    private FragmentManager fm;
    private EditText forum_title_et;
    private String avtar;// 上传图片的完整路径
    private String name;// 图片名字
    private String houZhui;// 图片格式
    private String path;// 图片上传完保存的位置
    /**
     * Stays 0 until an upload reply is parsed, so a submit without a logo sends "0" as the icon.
     */
    private int attid;// 附件id
    private ContentFragment contentFrg;
    private int enterpriseid;
    private final AttachmentHandler sHandler = new AttachmentHandler();
    private AttachmentManager attachmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The context field is already set here, because onAttach runs before onCreate;
        // AttachmentManager therefore gets the attached activity. The arguments must carry "type"
        // and "enterpriseid".
        fm = getChildFragmentManager();
        Bundle arg = getArguments();
        type = (WebViewAddType.Type) arg.getSerializable("type");
        enterpriseid = arg.getInt("enterpriseid");
        attachmentManager = new AttachmentManager(context, sHandler);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        context = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview_productsserviceadd, container, false);

        Bundle bundle = new Bundle();
        // Reuses a ContentFragment that the child manager has already restored, so recreating the
        // view does not add a second one to subject_ll.
        contentFrg = (ContentFragment) fm.findFragmentById(R.id.subject_ll);
        if (contentFrg == null) {
            contentFrg = new ContentFragment();
            contentFrg.setArguments(bundle);
            FragmentTransaction trans = fm.beginTransaction();
            trans.add(R.id.subject_ll, contentFrg);
            trans.commit();
        }
        forum_title_et = (EditText) view.findViewById(R.id.forum_title_et);
        title_tip_tv = (TextView) view.findViewById(R.id.title_input_tv);
        logo_iv = (ImageView) view.findViewById(R.id.logo_iv);
        logo_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
            }
        });

        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int index, int before,
                                      int count) {
                // Reads the whole field instead of the callback arguments. When more than 30
                // characters are present, the text is cut to 30 and the cursor moved to the end.
                // The setText call fires this method again, and that second pass sees exactly 30
                // and leaves the text alone.
                String disContent = forum_title_et.getText().toString();
                int len = 0;
                if (!Util.isNullOrEmpty(disContent))
                    len = disContent.length();

                if (len > 30) {
                    disContent = disContent.substring(0, 30);
                    forum_title_et.setText(disContent);
                    forum_title_et.setSelection(30);
                    len = 30;
                }

                String tip = "（已写" + len + "/30个字）";
                SpannableString spanText = new SpannableString(tip);
                // Colours only the count red: the span starts after the 3 characters of "（已写" and
                // ends 6 characters before the end, e.g. "（已写12/30个字）" has length 11, giving span
                // 3..5, which covers "12".
                spanText.setSpan(new ForegroundColorSpan(Color.RED),
                        "（已写".length(), spanText.length() - "/30个字）".length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                title_tip_tv.setText(spanText);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        forum_title_et.addTextChangedListener(textWatcher);
        // Shows the counter at 0 before any typing, because the watcher only fires on a change.
        String tip = "（已写" + 0 + "/30个字）";
        SpannableString spanText = new SpannableString(tip);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), "（已写".length(),
                spanText.length() - "/30个字）".length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        title_tip_tv.setText(spanText);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both OK and cancelled results are handled, and the data null checks protect the
        // cancelled case. Request 1 is the gallery pick, which leads on to cropping; request 3 is
        // the crop result. Every such result is also handed to the content fragment, whatever its
        // code.
        if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 1:
                    if (data != null)
                        startPhotoZoom(data.getData());
                    break;
                case 3:
                    if (data != null)
                        setPicToView(data);
                    break;
                default:
                    break;
            }
            if (contentFrg != null)
                contentFrg.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens CropPicActivity with the picked image URI; its result comes back with request code 3.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent(context, CropPicActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("headerTitile", "配图编辑");
        startActivityForResult(intent, 3);
    }

    /**
     * The crop screen returns a directory in the "data" extra, and the cropped image is expected
     * there as temp.jpg. A missing file or an undecodable image ends the method with no upload.
     */
    private void setPicToView(Intent picdata) {
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            File tempFile = new File(bundle.getString("data") + "/temp.jpg"); // 读取裁剪后保存的图片
            Bitmap bitmap;
            try {
                FileInputStream in = new FileInputStream(tempFile);
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }

            if (bitmap == null)
                return;

            File file = new File(tempLocalFacePath);
            if (!file.exists())
                file.mkdirs();
            FileOutputStream b = null;
            try {
                // Written at JPEG quality 100. A false result from compress is turned into an
                // exception so that the upload is skipped.
                b = new FileOutputStream(file.getPath() + "/" + "mosprodctimage.jpg");
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b))
                    throw new IOException("compress failed");
                b.close();
                // Nulling the stream after a successful close keeps the finally block from closing
                // it a second time.
                b = null;
                System.out.println("saveBmp is here");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                if (b != null) {
                    try {
                        b.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            // Preview, removal of the crop's temp file and upload happen only after the local copy
            // was saved.
            logo_iv.setImageBitmap(bitmap);
            if (tempFile.exists())
                tempFile.delete();
            uploadFile();
        }
    }

    /**
     * 上传文件
     */
    private void uploadFile() {
        // The dialog stays open until the upload result's onPostExecute, or until
        // authorityFailure, dismisses it.
        progressDialog = DialogUtils.showProgressDialog(context, "上传中...");
        UploadPersonalFaceTaskResult result = new UploadPersonalFaceTaskResult(0, "上传中...");
        // Called directly, and the override is empty.
        result.onPreExecute();
        HashMap<String, String> formParams = new HashMap<String, String>();
        formParams.put("userId", String.valueOf(XmppManager.getInstance().getUserId()));
        formParams.put("client", "3");
        formParams.put("model", "11");
        String localpath = tempLocalFacePath + "/" + "mosprodctimage.jpg";
        formParams.put("origin", "0");

        File file = new File(localpath);


        // Sends the byte length of the saved JPEG, read after setPicToView has written it.
        formParams.put("size", String.valueOf(file.length()));
        String queryUrl = PostUrls.HTTP_BASE
                + "/Attachment/QueryFile2";
        String postUrl = PostUrls.HTTP_BASE
                + "/Attachment/PostFile2";


        // The result object is the callback that receives the server's reply and success flag.
        UploadParam uploadParam = new UploadParam(0, XmppManager.getInstance().getUserId(), localpath,
                queryUrl, postUrl,
                formParams, result);

        attachmentManager.uploadFile(uploadParam, new AuthorityRunnable.OnAuthorityListener() {

            // Nothing happens on success here; the reply is handled later in
            // UploadPersonalFaceTaskResult.
            @Override
            public void authoritySuccess(String srcPath, int position) {
            }

            @Override
            public void authorityFailure() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onContentChange() {
    }


    @Override
    public void submit() {
        // The title is the only required input; content and attachment ids come from the content
        // fragment, and the logo id from the last parsed upload.
        String title = forum_title_et.getText().toString();
        if (Util.isNullOrEmpty(title)) {
            Toast.makeText(getActivity(), "请输入标题！", Toast.LENGTH_SHORT).show();
        } else {
            String content = contentFrg.getTextContent();
            String attids = contentFrg.getAllSuccessAttachmentIds();
            SubmitTask task = new SubmitTask(title, content, attids);
            task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Runs on ThreadUtils.THREAD_POOL_EXECUTOR. Its result string is only ever "success" or
     * "fail", and onPostExecute turns that into a tip.
     */
    class SubmitTask extends AsyncTask<String, Void, String> {
        private CProgressDialog dialog;
        String title;
        String content;
        String attids;
        private PacketCollector collector;

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(context, collector);
            dialog.show();
            super.onPreExecute();
        }

        public SubmitTask(
                String title, String content,
                String attids) {
            super();

            this.title = title;
            this.content = content;
            this.attids = attids;

        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            if (result.equals("success")) {
                DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
                // Waits 1200 ms so the success tip can be seen, then finishes the host activity
                // and broadcasts ACTION_REFRESH_WEBVIEW.
                forum_title_et.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.finish();
                        Intent i = new Intent("ACTION_REFRESH_WEBVIEW");
                        context.sendBroadcast(i);
                    }
                }, 1200);
            } else
                DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            XmppManager xm = XmppManager.getInstance();
            // Both the authentication check and the connection check must pass; otherwise the task
            // reports "fail" without sending anything.
            xm.xmppPreExecute(new XmppManager.XmppParams());
            String pack = "success";
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                CorpClubPacket subjectPacket = new CorpClubPacket();
                subjectPacket.setType(IQ.IqType.SET);
                // productid 0 together with the add-or-edit flag marks this packet as a new
                // product.
                subjectPacket.isaddoreditclubproducts = 1;
                CorpClubProductsInfo info = new CorpClubProductsInfo();
                info.productid = 0;
                info.enterpriseid = enterpriseid;
                info.attachmentids = attids;
                info.title = title;
                info.describe = content;
                info.icon = attid + "";
                subjectPacket.clubProductsInfo = info;
                // Filtering by this packet's ID means only the reply to this request is collected;
                // it must be created before sending so the reply cannot be missed.
                collector = conn.createPacketCollector(new PacketIDFilter(subjectPacket.getPacketID()));
                IQ response = null;
                try {
                    conn.sendPacket(subjectPacket);
                    // nextResult returns null when the reply timeout from SmackConfiguration runs
                    // out, and the check below counts that as "fail", as it does an ERROR reply.
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path so the collector is always released, even after a send
                    // error.
                    if (collector != null)
                        collector.cancel(); // Cancel the collector to close the message stream
                }

                if (response == null || response.getType() == IQ.IqType.ERROR)
                    pack = "fail";

            } else
                pack = "fail";

            return pack;

        }
    }

    /**
     * Upload callback created with type 0; it reports the outcome through toasts and fills the
     * fragment's avtar, name, path, houZhui and attid fields.
     */
    class UploadPersonalFaceTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {

        protected UploadPersonalFaceTaskResult(int type, String name, long... value) {
            super(type, name, value);
        }

        @Override
        protected View updateItemProgress(int positon, String srcPath) {
            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onCancel() {
            // updateItemProgress returns null in this class, so a cancel has no visible effect.
            updateItemProgress(position, tip);
        }

        @Override
        protected void onPostExecute() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // data[0] equal to 1 is the success flag; any other value shows the failure toast.
            if (data[0] == 1) {
                parseJsonResult();
                // Plain concatenation with no separator added, e.g. FilePath "/img/", FileId "abc"
                // and FileExt ".jpg" give "/img/abc.jpg".
                avtar = path + name + houZhui;
                System.out.println(avtar);
                Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
            }
        }

        private void parseJsonResult() {
            // Only the first reply string is parsed, and from it only the first element of the
            // "Data" array. Any JSON error is printed and the fields keep their earlier values, so
            // attid may stay 0.
            if (result != null && result.length > 0) {
                String jsonStr = result[0];
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    {
                        JSONArray msgList = jsonObject.getJSONArray("Data");
                        JSONObject oj = (JSONObject) msgList.opt(0);
                        name = oj.getString("FileId");// 图片名字
                        path = oj.getString("FilePath");// 图片上传完保存的位置
                        houZhui = oj.getString("FileExt");// 图片格式
                        attid = oj.getInt("Id");// 图片附件id
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }
}
