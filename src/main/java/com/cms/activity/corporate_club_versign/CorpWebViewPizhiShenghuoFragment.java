/*
 * Fragment form for creating a club news item. It takes a title of up to 30 characters with a live
 * counter, a type picked in CorpWebViewTypesActivity, and a body with attachments from a child
 * ContentFragment. onActivityResult stores the picked type ids and forwards results to the child.
 * submit validates the title and type, then runs SubmitTask, which sends an XMPP IQ SET. On
 * success it shows a tip, and after 1200 ms it finishes the host activity and broadcasts
 * "ACTION_REFRESH_WEBVIEW".
 */
package com.cms.activity.corporate_club_versign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.WebViewAddType;
import com.cms.activity.fragment.ContentFragment;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpClubPacket;
import com.cms.xmpp.packet.model.CorpClubNewsInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CorpWebViewPizhiShenghuoFragment extends BaseWebViewAddFragment implements ContentFragment.OnContentChangeListener {
    WebViewAddType.Type type;
    private int enterpriseid;
    private FragmentManager fm;
    private EditText forum_title_et;
    private ContentFragment contentFrg;
    LinearLayout type_ll;
    TextView type_tv;
    private FragmentActivity context;
    private TextView title_tip_tv;
    /**
     * Comma-separated ids returned by the type picker; stays null until a picker result arrives,
     * and submit refuses to send while it is null or empty.
     */
    private String typeids;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments must hold "type" and "enterpriseid", so this fragment cannot be created
        // without a Bundle.
        fm = getChildFragmentManager();
        Bundle b = getArguments();
        type = (WebViewAddType.Type) b.getSerializable("type");
        enterpriseid = b.getInt("enterpriseid");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a FragmentActivity; SubmitTask uses this reference for its dialog,
        // tips, finish and broadcast.
        context = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview_pinzhishenghuoadd, container, false);

        Bundle attBundle = new Bundle();
        // After recreation the child manager may already hold the ContentFragment, so it is reused
        // instead of adding a second one to subject_ll.
        contentFrg = (ContentFragment) fm.findFragmentById(R.id.subject_ll);
        if (contentFrg == null) {
            contentFrg = new ContentFragment();
            contentFrg.setArguments(attBundle);
            FragmentTransaction trans = fm.beginTransaction();
            trans.add(R.id.subject_ll, contentFrg);
            trans.commit();
        }
        forum_title_et = (EditText) view.findViewById(R.id.forum_title_et);
        title_tip_tv = (TextView) view.findViewById(R.id.title_input_tv);
        type_tv = (TextView) view.findViewById(R.id.type_tv);
        type_ll = (LinearLayout) view.findViewById(R.id.type_ll);
        type_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current typeids are passed so the picker can preselect them; the reply comes
                // back to onActivityResult under request code 100.
                Intent i = new Intent(getActivity(), CorpWebViewTypesActivity.class);
                i.putExtra("title", "");
                i.putExtra("enterpriseid", -2);
                i.putExtra("ids", typeids);
                startActivityForResult(i, 100);
            }
        });
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The callback's count is only the number of changed characters, so it is replaced
                // with the full text length whenever the text is not empty.
                String disContent = forum_title_et.getText().toString();
                if (!Util.isNullOrEmpty(disContent)) {
                    count = disContent.length();
                }
                // setText runs this watcher again, but that pass sees exactly 30 characters and
                // stops. For example, pasting text that reaches 35 characters cuts it to 30, moves
                // the cursor to the end and shows 30.
                if (count > 30) {
                    disContent = disContent.substring(0, 30);
                    forum_title_et.setText(disContent);
                    forum_title_et.setSelection(30);
                    count = 30;
                }
                SpannableString spanText = new SpannableString("（已写" + count + "/30个字）");
                // Only the number is colored red: the span starts after the fixed prefix and ends
                // before the "/30" suffix, so for count 12 it covers "12".
                spanText.setSpan(new ForegroundColorSpan(Color.RED), "（已写".length(), spanText.length() - "/30个字）".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                title_tip_tv.setText(spanText);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        this.forum_title_et.addTextChangedListener(textWatcher);

        // Shows the counter at 0 before the first edit.
        SpannableString spanText = new SpannableString("（已写" + 0 + "/30个字）");
        spanText.setSpan(new ForegroundColorSpan(Color.RED), "（已写".length(), spanText.length() - "/30个字）".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        title_tip_tv.setText(spanText);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every OK result, including the type pick, is forwarded to contentFrg; results that are
        // not OK are not forwarded.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100 && data != null) {
                typeids = data.getStringExtra("ids");
                String typename = data.getStringExtra("names");
                type_tv.setText(typename);
            }
            if (contentFrg != null) {
                contentFrg.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onContentChange() {
    }

    @Override
    public void submit() {
        // Validation order is the title first, then the type; each failure shows a toast and sends
        // nothing.
        String title = forum_title_et.getText().toString();
        if (Util.isNullOrEmpty(title)) {
            Toast.makeText(getActivity(), "请输入标题！", Toast.LENGTH_SHORT).show();
        } else if (typeids == null || typeids.isEmpty()) {
            Toast.makeText(getActivity(), "请选择分类！", Toast.LENGTH_SHORT).show();
        } else {
            // Body text and attachment ids are read here on the UI thread and handed to the task
            // constructor.
            String content = contentFrg.getTextContent();
            String attids = contentFrg.getAllSuccessAttachmentIds();
            new SubmitTask(title, content, attids).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        }
    }

    class SubmitTask extends AsyncTask<String, Void, String> {
        String content;
        String title;
        String attids;
        private CProgressDialog dialog;
        private PacketCollector collector;

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(context, collector);
            dialog.show();
            super.onPreExecute();
        }

        public SubmitTask(String title, String content, String attids) {
            this.title = title;
            this.content = content;
            this.attids = attids;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // doInBackground only returns "success" or "fail", so result is never null.
            if (result.equals("success")) {
                DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
                // The 1200 ms delay lets the success tip show before the activity closes; the
                // refresh broadcast goes out right after finish.
                forum_title_et.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.finish();
                        Intent i = new Intent("ACTION_REFRESH_WEBVIEW");
                        context.sendBroadcast(i);
                    }
                }, 1200);
            } else {
                DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            XmppManager xm = XmppManager.getInstance();
            // Prepares the connection first. If the result is not both authenticated and
            // connected, nothing is sent and the task returns "fail".
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                CorpClubPacket subjectPacket = new CorpClubPacket();
                subjectPacket.setType(IQ.IqType.SET);
                subjectPacket.isaddoreditclubnews = 1;
                CorpClubNewsInfo news = new CorpClubNewsInfo();
                news.newsid = 0;
                news.enterpriseid = enterpriseid;
                news.attachmentids = attids;
                news.title = title;
                news.describe = content;
                // Integer.parseInt expects typeids to hold a single integer such as "3".
                news.typeid = Integer.parseInt(typeids);
                subjectPacket.clubNewsInfo = news;
                // The collector is created before sendPacket, so a reply with this packet ID
                // cannot arrive unseen; the finally block cancels it on every path.
                collector = conn.createPacketCollector(new PacketIDFilter(subjectPacket.getPacketID()));
                IQ response = null;
                try {
                    conn.sendPacket(subjectPacket);
                    // Waits up to Smack's reply timeout; a timeout leaves response null, which
                    // counts as failure.
                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null)
                        collector.cancel();
                }
                // Success needs a reply that is not of type ERROR; a missing reply or a send
                // exception returns "fail".
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    return "success";
                }
            }
            return "fail";
        }
    }
}
