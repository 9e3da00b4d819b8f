/*
 * Edits an existing article: a title field capped at 30 characters with a live count, and a child
 * ContentFragment added into subject_ll that holds the body text and attachments. The article must
 * be given through getInstance before the view is created, because initViewData reads it. Save
 * checks uploads and the title, then runs MySpaceModifyTask with an ArticleInfo built from the
 * current input. The task reports back through onMySpaceModifyComplete, which shows a tip, sends
 * refresh broadcasts and closes the host activity on success.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.utils.myspacetask.MySpaceModifyTask;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.DialogUtils;
import com.cms.common.Util;
import com.cms.db.model.MyArticleInfoImpl;
import com.cms.xmpp.packet.model.ArticleInfo;

import java.util.ArrayList;

public class MySpaceModifyFragment extends Fragment implements
        View.OnClickListener, MySpaceModifyTask.OnMySpaceModifyCompleteListener {

    private EditText etTitle;   //标题
    private Button btnSave; //保存按钮
    private ContentFragment contentFrg; //内容Fragment
    private MyArticleInfoImpl article;  //待操作的Article
    /**
     * Broadcast action sent after a successful save; MySpaceModifyTransFragment sends it too.
     */
    public static final String INTENT_FILTER_MODIFY = "intent_filter_modify";
    private TextView input_tip3_tv;


    private MySpaceModifyTask mySpaceModifyTask;

    /**
     * The article is stored on the new instance; onCreateView dereferences it, so it must not be
     * null.
     */
    public static MySpaceModifyFragment getInstance(MyArticleInfoImpl article) {
        MySpaceModifyFragment mySpaceModifyFragment = new MySpaceModifyFragment();
        mySpaceModifyFragment.article = article;
        return mySpaceModifyFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myspace_mofifyarticle, null);
        initView(view);
        initEvents();
        initViewData();
        return view;
    }

    //初始化控件
    private void initView(View view) {
        etTitle = (EditText) view.findViewById(R.id.etTitle);
        btnSave = (Button) view.findViewById(R.id.btnSave);
        input_tip3_tv = (TextView) view.findViewById(R.id.input_tip3_tv);
    }

    //初始化事件
    private void initEvents() {
        btnSave.setOnClickListener(this);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Reads the whole field rather than the changed range, so the counter shows the
                // full title length.
                String disContent = MySpaceModifyFragment.this.etTitle.getText()
                        .toString();
                if (!Util.isNullOrEmpty(disContent)) {
                    count = disContent.length();
                }

                // Cuts the title to 30 characters; setText calls this watcher again with the
                // shorter text, which then passes unchanged. Example: pasting up to 35 characters
                // keeps the first 30, puts the cursor at the end and shows 30.
                if (count > 30) {
                    disContent = disContent.substring(0, 30);

                    MySpaceModifyFragment.this.etTitle.setText(disContent);
                    MySpaceModifyFragment.this.etTitle.setSelection(30);

                    count = 30;
                }
                //设置字数
                setNumberOfWords(count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        };
        etTitle.addTextChangedListener(textWatcher);
    }

    //初始化内容
    private void initViewData() {
        // Builds the body editor from the article's locally loaded attachments, passing showFaces
        // true and intent_from 11 for ContentFragment to read.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Bundle attBundle = new Bundle();
        contentFrg = new ContentFragment();
        attBundle.putBoolean("showFaces", true);
        attBundle.putInt("intent_from", 11);
        attBundle.putSerializable("atts", (ArrayList) LoadAttachments.loadLocalAtts(article.getAttids()));
        contentFrg.setArguments(attBundle);
        FragmentTransaction trans = fm.beginTransaction();
        trans.add(R.id.subject_ll, contentFrg);
        trans.commit();
        //设置文本
        etTitle.setText(article.getTitle());
        // Setting the title just above fires the watcher, so the counter starts at the existing
        // length; the body text goes to the child fragment.
        contentFrg.setTextContent(article.getContents());
    }

    /**
     * 设置字数
     */
    private void setNumberOfWords(int num) {
        // Colours only the number: the span runs from index 3, after the three-character prefix,
        // to length minus 2, before the two-character suffix. For 12 the text is 7 characters long
        // and the span covers 3 to 5.
        SpannableString spanText = new SpannableString("已输入" + num + "个字");
        spanText.setSpan(new ForegroundColorSpan(Color.RED), 3,
                spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        input_tip3_tv.setText(spanText);
    }

    @Override
    public void onMySpaceModifyComplete(boolean isSuccess) {
        if (isSuccess) {
            DialogUtils.showTips(getActivity().getWindow().getDecorView(),
                    com.cms.activity.R.drawable.abc_popupwindow_icon_success, "修改成功");
            Intent intent = new Intent(INTENT_FILTER_MODIFY);
            getActivity().sendBroadcast(intent);
            getActivity().sendBroadcast(new Intent("refreshcolleaguearticle"));
            // Closing waits 200 ms so the tip can be seen; the null check covers the fragment
            // being detached during the wait.
            etTitle.postDelayed(new Runnable() {
                public void run() {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }, 200);
        } else {
            DialogUtils.showTips(getActivity().getWindow().getDecorView(),
                    com.cms.activity.R.drawable.abc_popupwindow_icon_error, "修改失败");
        }

    }

    //获取待修改的ArticleInfo
    private ArticleInfo getArticleInfo() {
        // Sends the trimmed title, the same article id, only attachment ids whose upload
        // succeeded, and the current body text.
        ArticleInfo article = new ArticleInfo();
        article.setTitle(etTitle.getText().toString().trim());
        article.setArticleid(this.article.getArticleid());
        article.setAttids(contentFrg.getAllSuccessAttachmentIds());
        article.setContents(contentFrg.getTextContent());
        return article;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave://保存按钮
                // Saving is refused while an attachment is still uploading, since its id would not
                // yet be among the successful ones.
                if (contentFrg.hasAttUploading()) {
                    DialogUtils.showTips(getActivity().getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
                    return;
                }

                // A title of only spaces is rejected, in line with the trimmed title that
                // getArticleInfo sends.
                if (etTitle.getText().toString().trim().equals("")) {
                    DialogUtils.showTips(getActivity().getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_success, "请填写标题");
                    return;
                }
                //开始保存
                if (article != null) {
                    // Created on the first save and reused for later taps.
                    if (mySpaceModifyTask == null) {
                        mySpaceModifyTask = new MySpaceModifyTask(getActivity(), this);
                    }
                    mySpaceModifyTask.execute(getArticleInfo());
                }
                break;
            default:
                break;
        }
    }
}
