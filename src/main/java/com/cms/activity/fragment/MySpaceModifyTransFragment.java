/*
 * Shows a shared article's title, text and first picture read-only, and lets the user edit only
 * the share comment that goes with it. Forward runs MySpaceModifyTask with an ArticleInfo that
 * copies the original title, id, attachment ids and contents and adds the trimmed comment. On
 * success it sends the same two refresh broadcasts as MySpaceModifyFragment and closes the
 * activity after 400 ms; on failure it shows an error tip. The article must be set through
 * getInstance before onCreateView, because initView reads it.
 */
package com.cms.activity.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.utils.myspacetask.MySpaceModifyTask;
import com.cms.base.widget.DialogUtils;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.AttachmentInfoImpl;
import com.cms.db.model.MyArticleInfoImpl;
import com.cms.xmpp.packet.model.ArticleInfo;

import java.util.ArrayList;

public class MySpaceModifyTransFragment extends Fragment implements
        View.OnClickListener, MySpaceModifyTask.OnMySpaceModifyCompleteListener {

    private Button tvForward;//转发按钮
    private TextView tvTitle, tvContent;//标题、内容
    private EditText etShare;//分享内容
    private ImageFetcher imageFetcher;//图片获取
    private Drawable defaultImageDrawable;//默认背景
    private ImageView ivImage;
    private MyArticleInfoImpl article;  //待操作的Article
    private MySpaceModifyTask mySpaceModifyTask;

    public static MySpaceModifyTransFragment getInstance(MyArticleInfoImpl article) {
        MySpaceModifyTransFragment mySpaceModifyFragment = new MySpaceModifyTransFragment();
        mySpaceModifyFragment.article = article;
        return mySpaceModifyFragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myspace_modify_forwardarticle, null);
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(getActivity());
        defaultImageDrawable = getResources().getDrawable(R.drawable.common_defalt_bg);
        initView(view);
        initEvents();
        return view;
    }

    //初始化控件
    private void initView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvContent = (TextView) view.findViewById(R.id.tvContent);
        etShare = (EditText) view.findViewById(R.id.etShare);
        tvForward = (Button) view.findViewById(R.id.tvForward);
        ivImage = (ImageView) view.findViewById(R.id.ivImage);
        tvTitle.setText(article.getTitle());
        tvContent.setText(article.getContents());
        // A missing comment shows as an empty field rather than the text null.
        etShare.setText(article.getExperience() == null ? "" : article.getExperience());
        ArrayList<AttachmentInfoImpl> tempAttachmentList = article.getPicAttachList();
        // Only the first picture attachment is shown, fetched at 75 by 75 from a download path
        // built from its file id; with no pictures the image view is hidden.
        if(tempAttachmentList != null && tempAttachmentList.size() != 0){
            //获取图片路径
            String imageUrl = "/Attachment/DownloadFile/" + tempAttachmentList.get(0).getFileId();
            //加载图片
            ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75,
                    imageUrl, ImageFetcherFectory.HTTP_BASE, false);
            imageFetcher.loadImage(data, ivImage, defaultImageDrawable);
        }else{
            ivImage.setVisibility(View.GONE);
        }
    }

    //初始化事件
    private void initEvents() {
        tvForward.setOnClickListener(this);
    }

    @Override
    public void onMySpaceModifyComplete(boolean isSuccess) {
        if (isSuccess) {
            DialogUtils.showTips(getActivity().getWindow().getDecorView(),
                    com.cms.activity.R.drawable.abc_popupwindow_icon_success, "修改成功");
            Intent intent = new Intent(MySpaceModifyFragment.INTENT_FILTER_MODIFY);
            getActivity().sendBroadcast(new Intent("refreshcolleaguearticle"));
            getActivity().sendBroadcast(intent);
            // The delay lets the tip show first; the null check covers a fragment detached in the
            // meantime.
            tvTitle.postDelayed(new Runnable() {
                public void run() {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }, 400);
        } else {
            DialogUtils.showTips(getActivity().getWindow().getDecorView(),
                    com.cms.activity.R.drawable.abc_popupwindow_icon_error, "修改失败");
        }

    }

    //获取待修改的ArticleInfo
    private ArticleInfo getArticleInfo() {
        // Only the experience comes from the input; title, id, attachment ids and contents are
        // sent back as they were loaded.
        ArticleInfo article = new ArticleInfo();
        article.setTitle(this.article.getTitle());
        article.setArticleid(this.article.getArticleid());
        article.setAttids(this.article.getAttids());
        article.setContents(this.article.getContents());
        article.setExperience(etShare.getText().toString().trim());
        return article;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvForward:
                // Created on the first tap and reused after that.
                if (mySpaceModifyTask == null) {
                    mySpaceModifyTask = new MySpaceModifyTask(getActivity(), this);
                }
                mySpaceModifyTask.execute(getArticleInfo());
                break;
            default:
                break;
        }
    }
}
