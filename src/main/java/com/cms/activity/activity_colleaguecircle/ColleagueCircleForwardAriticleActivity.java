/*
 * Forwards a circle article, received in the intent, with an optional comment from the user. The
 * screen shows the article's title, its contents and a 75×75 thumbnail of its first picture.
 * Tapping forward copies the comment into the article and runs ForwordArticleTask on a thread
 * pool. The task sends an XMPP IQ SET ArticlePacket and waits for the reply that carries the same
 * packet id. On success it shows a tip, then after 200 ms broadcasts ARTICLE_FORWARD_SUCCESS and
 * finishes; on failure it shows a retry tip and stays open.
 */
package com.cms.activity.activity_colleaguecircle;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.AttachmentInfoImpl;
import com.cms.db.model.ColleagueCircleArticleInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ArticlePacket;
import com.cms.xmpp.packet.model.ArticlesInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 同事圈转发Activity
 */
public class ColleagueCircleForwardAriticleActivity extends BaseFragmentActivity {
    /**
     * Intent extra key for the article, a Serializable ColleagueCircleArticleInfoImpl. initView
     * dereferences it, so this extra is required.
     */
    public static final String ARTICLE_FORWARD = "articleForward";
    /**
     * Broadcast action sent after a successful forward, just before this screen finishes.
     */
    public static final String ARTICLE_FORWARD_SUCCESS = "article_forward_success";

    private UIHeaderBarView header;
    private TextView tvTitle, tvForward, tvContent;
    private EditText etShare;
    private ImageView ivImage;
    private ColleagueCircleArticleInfoImpl article;
    private ImageFetcher imageFetcher;
    private Drawable defaultImageDrawable;

    /**
     * Holds the most recently started task; each tap on forward creates a new one.
     */
    private ForwordArticleTask forwordArticleTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myspace_forwardarticle);
        article = (ColleagueCircleArticleInfoImpl) getIntent().getSerializableExtra(ARTICLE_FORWARD);
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(this);
        defaultImageDrawable = getResources().getDrawable(R.drawable.common_defalt_bg);

        initView();
        initEvents();
    }

    private void initView() {
        header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        etShare = (EditText) findViewById(R.id.etShare);
        tvForward = (TextView) findViewById(R.id.tvForward);
        ivImage = (ImageView) findViewById(R.id.ivImage);

        tvTitle.setText(article.getTitle());
        tvContent.setText(article.getContents());

        ArrayList<AttachmentInfoImpl> tempAttachmentList = article.getPicAttachList();
        if (tempAttachmentList != null && tempAttachmentList.size() > 0) {
            // Builds the download path from the first picture attachment's file id. The image is
            // fetched against ImageFetcherFectory.HTTP_BASE at 75×75, with the default drawable
            // shown until it loads.
            String imageUrl = "/Attachment/DownloadFile/" + tempAttachmentList.get(0).getFileId();
            ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75, imageUrl, ImageFetcherFectory.HTTP_BASE, false);
            imageFetcher.loadImage(data, ivImage, defaultImageDrawable);
        } else {
            // Articles without pictures show no thumbnail at all.
            ivImage.setVisibility(View.GONE);
        }
    }

    private void initEvents() {
        header.getButtonPrev().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }
        });

        header.setOnButtonNextClicklistener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tvForward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forwordArticleTask = new ForwordArticleTask();
                // The comment is stored on the article itself, where forwardArticle reads it
                // through getExperience.
                article.setExperience(etShare.getText().toString());
                // Runs on ThreadUtils.THREAD_POOL_EXECUTOR rather than the default serial
                // executor.
                forwordArticleTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, article);
            }
        });
    }

    private class ForwordArticleTask extends AsyncTask<ColleagueCircleArticleInfoImpl, Void, Boolean> {
        private PacketCollector collector;
        private CProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(ColleagueCircleForwardAriticleActivity.this, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(ColleagueCircleArticleInfoImpl... params) {
            // Returns false when no article was passed, so onPostExecute shows the failure tip.
            if (params == null || params.length == 0) {
                return false;
            }

            return forwardArticle(params[0]);
        }

        private boolean forwardArticle(ColleagueCircleArticleInfoImpl article) {
            XmppManager xmppManager = XmppManager.getInstance();
            XmppManager.XmppParams params = new XmppManager.XmppParams();
            // Prepares the connection, then gives up without sending unless it is both connected
            // and authenticated.
            xmppManager.xmppPreExecute(params);
            if (!xmppManager.isConnected() || !xmppManager.isAuthenticated()) {
                return false;
            }

            XMPPConnection connection = xmppManager.getConnection();
            ArticlePacket packet = new ArticlePacket();
            packet.setType(IQ.IqType.SET);
            ArticlesInfo articleData = new ArticlesInfo();
            articleData.setExperience(article.getExperience());
            articleData.setArticleid(article.getArticleid());
            articleData.setIsadd("1");
            packet.addItem(articleData);

            IQ iq = null;
            try {
                // The collector, filtered by packet id, is registered before sending, so the reply
                // cannot arrive before anything is listening for it.
                collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                connection.sendPacket(packet);
                // Blocks up to Smack's packet reply timeout and yields null if no reply arrives in
                // that time.
                iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } finally {
                if (collector != null) {
                    collector.cancel();
                }
            }

            // A timeout (null) or an ERROR reply counts as failure; any other reply type counts as
            // success.
            if (iq == null || iq.getType() == IQ.IqType.ERROR) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dialog.dismiss();
            if (result) {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "转发成功");
                // The 200 ms delay lets the success tip appear before the broadcast is sent and
                // the screen closes.
                header.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendBroadcast(new Intent(ARTICLE_FORWARD_SUCCESS));
                        finish();
                    }
                }, 200);
            } else {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "转发失败，要不您再试试。");
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }
    }
}
