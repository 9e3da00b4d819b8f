/*
 * A form for applying to create a company space: the user types a name, short name, description
 * and contact, picks a type from a two-item dialog, an industry from SeaCompanyIndustryActivity
 * and a province/city from a popup, and may add a logo. The logo goes through a gallery pick
 * (request 1), then CropPicActivity (request 3). The result is decoded, rotated, saved as a JPEG
 * in a temp folder and uploaded through AttachmentManager, whose result fills avtar and attId.
 * submit() checks the fields in a fixed order, builds a CorporateSpaceApplyPacket and runs
 * SubmitApplySpaceTask, finishing the screen on success. The enter button is enabled by a shared
 * text watcher and directly by each picker callback.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.CropPicActivity;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.tasks.SubmitApplySpaceTask;
import com.cms.activity.corporate_club_versign.tasks.TaskCallbackListener;
import com.cms.activity.sea.SeaCompanyIndustryActivity;
import com.cms.activity.sea.widget.UICityPopwindow;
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
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.common.BitmapUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorporateSpaceApplyPacket;
import com.cms.xmpp.packet.model.SeaIndustryinfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置-企业认证-企业版-创建星球的创建面板
 *
 */
public class SettingCreateCompanyActivity extends BaseFragmentActivity implements View.OnClickListener{

    UIHeaderBarView mHeader;
    EditText company_name_et,smiple_comapyinfo_et,comapyinfo_et,contact_et;
    TextView hangye_tv,suozaidi_tv;
    ImageView logo_iv;
    Button btnEnter;
    private AttachmentManager attachmentManager;
    private TextView company_type_et;
    private int iUserId;
    private final AttachmentHandler sHandler = new AttachmentHandler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_corporateservice_createcompany);
        attachmentManager = new AttachmentManager(SettingCreateCompanyActivity.this, sHandler);
        iUserId = XmppManager.getInstance().getUserId();
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        company_name_et= (EditText) findViewById(R.id.company_name_et);
        smiple_comapyinfo_et= (EditText) findViewById(R.id.smiple_comapyinfo_et);
        comapyinfo_et= (EditText) findViewById(R.id.comapyinfo_et);
        contact_et= (EditText) findViewById(R.id.contact_et);

        logo_iv= (ImageView) findViewById(R.id.logo_iv);
        hangye_tv= (TextView) findViewById(R.id.hangye_tv);
        suozaidi_tv= (TextView) findViewById(R.id.suozaidi_tv);
        company_type_et= (TextView) findViewById(R.id.company_type_et);
        // Tag 0 means no type chosen yet. The watcher and submit() unbox this tag to int and treat
        // anything <= 0 as unset, so the tag must be set before either runs; unboxing a null tag
        // would throw.
        company_type_et.setTag(0);
        btnEnter= (Button) findViewById(R.id.btnEnter);

        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View v) {
                finish();
            }
            @Override
            public void onButtonNextClick(View v) {

            }

            @Override
            public void onButtonLastClick(View v) {

            }
        });
        logo_iv.setOnClickListener(this);
        hangye_tv.setOnClickListener(this);
        suozaidi_tv.setOnClickListener(this);
        btnEnter.setOnClickListener(this);
        company_type_et.setOnClickListener(this);
        // One watcher is shared by the four text fields. The picker callbacks enable the button
        // themselves, because choosing a type, industry or location does not fire this watcher.
        TextWatcher textWatcher=new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String ce=company_name_et.getText().toString();
                String se=smiple_comapyinfo_et.getText().toString();
                String cinfoe=comapyinfo_et.getText().toString();
                String contact=contact_et.getText().toString();
                int companytype=(int)company_type_et.getTag();
                String hangye=hangye_tv.getText().toString();
                String suozaidi=suozaidi_tv.getText().toString();
                // The button is disabled only when every input is empty, including the type tag,
                // the uploaded logo path, industry and location. For example, typing "A" into the
                // company name makes ce non-empty, so the chain is false and the button is
                // enabled. Clearing it again with nothing else set disables the button.
                if(Util.isNullOrEmpty(ce)
                        && Util.isNullOrEmpty(se)
                        && Util.isNullOrEmpty(cinfoe)
                        && Util.isNullOrEmpty(contact)
                        && companytype<=0
                        && Util.isNullOrEmpty(avtar)
                        && Util.isNullOrEmpty(hangye)
                        && Util.isNullOrEmpty(suozaidi)){
                    btnEnter.setEnabled(false);
                }else{
                    btnEnter.setEnabled(true);
                }
            }

        };
        company_name_et.addTextChangedListener(textWatcher);
        smiple_comapyinfo_et.addTextChangedListener(textWatcher);
        comapyinfo_et.addTextChangedListener(textWatcher);
        contact_et.addTextChangedListener(textWatcher);
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.logo_iv:
                // Opens a picker for external images. The chosen image's Uri returns as
                // data.getData() under request code 1.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
                break;
            case R.id.hangye_tv:
                Intent i = new Intent(SettingCreateCompanyActivity.this, SeaCompanyIndustryActivity.class);
                startActivityForResult(i, 100);
                break;
            case R.id.suozaidi_tv:
                showCityDialog(R.id.suozaidi_tv);

                break;
            case R.id.btnEnter:
                submit();
                break;
            case R.id.company_type_et:
                showCompanyTypeDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request 100 checks resultCode. Requests 1 and 3 act whenever data is non-null.
        switch (requestCode) {
            case 100: {
                if (resultCode == RESULT_OK) {
                    SeaIndustryinfo info = (SeaIndustryinfo) data.getSerializableExtra("industryinfo");
                    if (info != null) {
                        btnEnter.setEnabled(true);
                        hangye_tv.setText(info.industryname);
                        // The whole industry object is kept as the tag because submit() reads
                        // industryid from it. The displayed name is not used for submission.
                        hangye_tv.setTag(info);
                    }
                }
            }
            break;
            // Request 3 comes back from CropPicActivity. Its "data" extra names the folder holding
            // the cropped temp.jpg.
            case 3:
                if (data != null) {
                    setPicToView(data);
                }
                break;
            case 1:
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    private void showCityDialog(int resid){
        UICityPopwindow citypop = new UICityPopwindow(this);
        citypop.setOnCityConfirmListener(new UICityPopwindow.OnCityConfirmListener() {
            @Override
            public void onClick(UICityPopwindow.NamePair province, UICityPopwindow.NamePair city, String district) {
                proviceNp=province;
                cityNp=city;
                StringBuffer sb = new StringBuffer();
                if (province != null)
                    sb.append(province.name);
                if (city != null)
                    sb.append("-").append(city.name);
                btnEnter.setEnabled(true);
                suozaidi_tv.setText(sb.toString());
            }
        });

        String t = suozaidi_tv.getText().toString();
        if (t != null) {
            // The current text is split on "-" to preselect the popup. For example,
            // "Guangdong-Shenzhen" gives province "Guangdong", city "Shenzhen" and district null.
            String[] tt = t.split("-");
            citypop.setDefault(tt.length > 0 ? tt[0] : null, tt.length > 1 ? tt[1] : null, tt.length > 2 ? tt[2] : null);
        }

        citypop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * The chosen menu id (1 or 2) becomes the tag. Because submit() rejects values <= 0, the user
     * must make a choice here before submitting.
     */
    private void showCompanyTypeDialog(){
        List<DialogUtils.Menu> menus=new ArrayList<>();
        menus.add(new DialogUtils.Menu(1,"会员单位"));
        menus.add(new DialogUtils.Menu(2,"服务机构"));
        DialogSingleChoice.getInstance("",menus, 0, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                company_type_et.setText(obj.name);
                company_type_et.setTag(obj.id);
                btnEnter.setEnabled(true);
            }
        }).show(getSupportFragmentManager(),"DialogSingleChoice");
    }


    /**
     * The picked Uri is handed to the crop screen under "uri". Its result returns as request 3.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent(SettingCreateCompanyActivity.this, CropPicActivity.class);
        intent.putExtra("uri", uri);
        startActivityForResult(intent, 3);
    }


    /**
     * This is a shared folder under the app's temp root. setPicToView writes tempcompanylogo.jpg
     * here and uploadFile reads the same name back, so the two file names must match.
     */
    public static String tempLocalFacePath = BaseApplication.getTempRootDir()
            + "/face/temp/";
    /**
     * Reads the cropped temp.jpg, decodes it and rotates it if needed. It then writes it out again
     * as a quality-100 JPEG, shows it, deletes the cropped file and starts the upload. A missing
     * cropped file is only logged and the method returns without a preview or upload.
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            File tempFile = new File(extras.getString("data") + "/temp.jpg");
            Bitmap photo;
            try {
                FileInputStream fis = new FileInputStream(tempFile);
                try {
                    photo = BitmapFactory.decodeStream(fis);
                } finally {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                    }
                }
                int degree = BitmapUtils.readPictureDegree(tempFile.getPath());
                // A non-zero degree from BitmapUtils.readPictureDegree yields a new rotated
                // bitmap. A 90-degree turn swaps width and height.
                if (degree != 0){
                    Matrix m = new Matrix();
                    m.postRotate(degree);
                    photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), m, true);
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                return;
            }

            File file = new File(tempLocalFacePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // A failed save is logged and reported to the user, and nothing is uploaded.
            try {
                // File.getPath drops the trailing slash of tempLocalFacePath, so this
                // concatenation gives exactly one separator before the file name.
                FileOutputStream fos = new FileOutputStream(file.getPath() + "/tempcompanylogo.jpg");
                photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                System.out.println("saveBmp is here");
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(SettingCreateCompanyActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // The preview is updated only after the file is saved, so the image on screen matches
            // the file about to be uploaded.
            logo_iv.setImageBitmap(photo);

            if (tempFile.exists()) {
                File file1 = tempFile;
                file1.delete();
            }
            // The upload starts only after the stream is closed, so the size sent in the form
            // reflects the full file.
            uploadFile();
        }
    }
    /**
     * Shows a progress dialog and builds form fields: user id, fixed client/model/origin values
     * and the file size in bytes. These go with the query and post URLs to AttachmentManager.
     * Success or failure arrives in UploadPersonalFaceTaskResult.onPostExecute; an authority
     * failure only dismisses the dialog.
     */
    private void uploadFile() {
        progressDialog = DialogUtils.showProgressDialog(SettingCreateCompanyActivity.this,"上传中...");
        final UploadPersonalFaceTaskResult taskResult = new UploadPersonalFaceTaskResult(0,"上传中...");
        taskResult.onPreExecute();
        HashMap<String, String> formParams = new HashMap<String, String>();
        formParams.put("userId", String.valueOf(iUserId));
        formParams.put("client", "3");
        formParams.put("model", "20");
        // This string ends up with a doubled slash before the file name. java.io.File collapses
        // it, so the size below is read from the file that was just saved.
        String localpath = tempLocalFacePath+"/tempcompanylogo.jpg";
        formParams.put("origin", "0");
        // File.length() returns 0 for a missing file.
        formParams.put("size", String.valueOf(new File(localpath).length()));
        String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
        String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
        UploadParam param = new UploadParam(0, iUserId, localpath, queryUrl, postUrl, formParams, taskResult);
        attachmentManager.uploadFile(param, new AuthorityRunnable.OnAuthorityListener() {
            @Override
            public void authoritySuccess(String authority, int mPosition) {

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
    protected void onDestroy() {
        // Set before the dialog is dismissed so that a late upload result can see the screen is
        // gone and skip its toasts and view updates.
        isActivityFinishing = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }
    private boolean isActivityFinishing;
    /**
     * Upload callbacks for the single logo file at position 0. They dismiss the shared progress
     * dialog and, on success, fill the logo fields that submit() sends.
     */
    class UploadPersonalFaceTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {
        protected UploadPersonalFaceTaskResult(int position, String tip, long... data) {
            super(position, tip, data);
        }

        @Override
        protected void onCancel() {
            // updateItemProgress only returns logo_iv, so a cancel changes no visible state.
            updateItemProgress(position, tip);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute() {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (isActivityFinishing)
                return;
            // data[0] equal to 1 is taken as a successful upload; any other value shows the
            // failure toast.
            if (data[0] == 1) {
                btnEnter.setEnabled(true);
                // Parsing sets avtar, which makes the watcher treat the form as non-empty on the
                // next edit.
                parseJsonResult();
                Toast.makeText(SettingCreateCompanyActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SettingCreateCompanyActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected View updateItemProgress(int position, String tip) {
            return logo_iv;
        }
        private void parseJsonResult() {
            if (result != null && result.length > 0) {
                String json = result[0];
                JSONObject j;
                try {
                    // Expects a "Data" array and uses its first element's FileId, FilePath,
                    // FileExt and Id. avtar joins them as path + id + extension, for example
                    // "/up/" + "abc" + ".jpg" gives "/up/abc.jpg". If a key is missing or the JSON
                    // is malformed, the error is logged, and fields assigned before the failure
                    // keep their new values.
                    JSONArray arr = new JSONObject(json).getJSONArray("Data");
                    j = (JSONObject) arr.opt(0);
                    name = j.getString("FileId");
                    path = j.getString("FilePath");
                    houZhui = j.getString("FileExt");
                    attId = j.getInt("Id");
                    avtar = path + name + houZhui;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * name, path and houZhui hold the parts of the uploaded file's location from the upload
     * response.
     */
    private String name;
    private String path;
    private String houZhui;
    private CProgressDialog progressDialog;
    /**
     * Attachment id from the upload response. It stays 0 until an upload succeeds.
     */
    private int attId;
    private UICityPopwindow.NamePair proviceNp;
    private UICityPopwindow.NamePair cityNp;
    private String address;
    /**
     * The logo location sent as packet.logo. It is null until an upload parses, and submit() does
     * not require it.
     */
    private String avtar;

    /**
     * Checks, in order, name, short name, type, description, contact, industry and province; the
     * first missing one gets its own toast and the method returns. City is optional and is sent as
     * 0 when absent.
     */
    private void submit(){
        String companyName=company_name_et.getText().toString();
        String smipleComapyinfo=smiple_comapyinfo_et.getText().toString();
        String comapyinfo=comapyinfo_et.getText().toString();
        String contact=contact_et.getText().toString();
        int attId=this.attId;
        SeaIndustryinfo info=(SeaIndustryinfo) hangye_tv.getTag();
        String address=this.address;
        int companytype=(int)company_type_et.getTag();
        if(Util.isNullOrEmpty(companyName)){
            Toast.makeText(this,"请填写单位名称！",Toast.LENGTH_SHORT).show();
            return;
        }
        else if(Util.isNullOrEmpty(smipleComapyinfo)){
            Toast.makeText(this,"请填写单位简称！",Toast.LENGTH_SHORT).show();
            return;
        }
        else if(companytype<=0){
            Toast.makeText(this,"请选择单位类型！",Toast.LENGTH_SHORT).show();
            return;
        }else if(Util.isNullOrEmpty(comapyinfo)){
            Toast.makeText(this,"请填写单位简介！",Toast.LENGTH_SHORT).show();
            return;
        }else if(Util.isNullOrEmpty(contact)){
            Toast.makeText(this,"请填写联系方式！",Toast.LENGTH_SHORT).show();
            return;
        }else if(info==null){
            Toast.makeText(this,"请选择行业！",Toast.LENGTH_SHORT).show();
            return;
        }
        else if(proviceNp==null){
            Toast.makeText(this,"请选择所在地！",Toast.LENGTH_SHORT).show();
            return;
        }
        CorporateSpaceApplyPacket packet=new CorporateSpaceApplyPacket();
        packet.enterpriseeame=companyName;
        packet.shortname=smipleComapyinfo;
        packet.enterprisetype=companytype;
        packet.describe=comapyinfo;
        packet.contact=contact;
        packet.logo=avtar;
        packet.industryid=info.industryid;
        packet.sheng= proviceNp!=null? proviceNp.id:0;
        // cityNp can be null if the popup confirmed a province without a city.
        packet.shi= cityNp!=null? cityNp.id:0;
        // On true the screen shows a toast and finishes. On false the form stays open so the user
        // can retry.
        SubmitApplySpaceTask task=new SubmitApplySpaceTask(this, packet, new TaskCallbackListener<Boolean>() {
            @Override
            public void callback(Boolean aBoolean) {
                if(aBoolean){
                    Toast.makeText(SettingCreateCompanyActivity.this,"保存成功！",Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(SettingCreateCompanyActivity.this,"保存失败！",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The task runs on ThreadUtils' shared pool; its result comes back through the callback
        // above.
        task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }
}
