/*
 * Form for publishing a news item. It has a title limited to 30 characters with a live counter, a
 * type chosen in CorpWebViewTypesActivity, and a body and attachments taken from a child
 * ContentFragment. The host calls submit, which checks that the title and type are filled in and
 * then runs SubmitTask. SubmitTask sends an IQ SET with the isaddoreditclubnews flag and a
 * CorpClubNewsInfo. On success it shows a tip, then after 1200 ms finishes the host activity and
 * broadcasts ACTION_REFRESH_WEBVIEW. Activity results with RESULT_OK are passed on to the
 * ContentFragment.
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
import android.text.Spannable;
import android.text.SpannableString;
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

/**
 * 资讯
 *
 */
public class CorpWebViewZixunFragment extends BaseWebViewAddFragment
        implements ContentFragment.OnContentChangeListener
{

    /**
     * 附件相关
     */
    private ContentFragment contentFrg;
    /**
     * Child fragment manager for the ContentFragment. It is set in onCreate, before onCreateView
     * uses it.
     */
    private FragmentManager fm;
    /**
     * The host activity, captured in onAttach. It is used for the progress dialog, tips, finish
     * and the broadcast.
     */
    private FragmentActivity context;
private int enterpriseid;

    private EditText forum_title_et;
    private TextView title_tip_tv;

    WebViewAddType.Type type;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        fm = getChildFragmentManager();
        Bundle b = getArguments();
        // The arguments must hold "type" and "enterpriseid"; getArguments is used without a null
        // check.
        this.type = (WebViewAddType.Type) b.getSerializable("type");
        this.enterpriseid=b.getInt("enterpriseid");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        context = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview_zixunadd, container, false);
        Bundle attBundle = new Bundle();
        // An existing ContentFragment in subject_ll is reused, for example after state restore, so
        // a second one is never added on top. Its argument bundle is empty.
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
type_tv=(TextView)view.findViewById(R.id.type_tv);
type_ll=(LinearLayout)view.findViewById(R.id.type_ll);
type_ll.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
// Opens the type picker with enterprise id -1 and the current typeids for preselection. Request
// code 100 is matched in onActivityResult.
Intent i=new Intent(getActivity(),CorpWebViewTypesActivity.class);
        i.putExtra("title", "");
        i.putExtra("enterpriseid", -1);
        i.putExtra("ids", typeids);
        startActivityForResult(i,100);
    }
});
        TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
                // When the text is non-empty, count is replaced by the field's full length; the
                // callback's count argument is used only when the text is empty.
                String disContent = forum_title_et.getText().toString();

                if (!Util.isNullOrEmpty(disContent))
                {
                    count = disContent.length();
                }
                // Longer text is cut to 30 characters and put back with the cursor at the end.
                // This setText fires the watcher again with exactly 30 characters. For example,
                // pasting up to 35 characters keeps the first 30.
                if (count > 30)
                {
                    disContent = disContent.substring(0, 30);
                    forum_title_et.setText(disContent);
                    forum_title_et.setSelection(30);
                    count = 30;
                }
                // The red span covers just the number. For count 12 the 11-character text is
                // colored from index 3 (after the 3-character prefix) to 11 - 6 = 5 (before the
                // 6-character suffix).
                SpannableString spanText = new SpannableString("（已写" + count + "/30个字）");
                spanText.setSpan(new ForegroundColorSpan(Color.RED), "（已写".length(), spanText.length() - "/30个字）".length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                title_tip_tv.setText(spanText);
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        };
        forum_title_et.addTextChangedListener(textWatcher);
        // Initial counter for an empty title, with the same span arithmetic.
        SpannableString spanText = new SpannableString("（已写0/30个字）");
        spanText.setSpan(new ForegroundColorSpan(Color.RED), "（已写".length(), spanText.length() - "/30个字）".length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        title_tip_tv.setText(spanText);
        return view;
    }

    /**
     * Comma-joined type ids returned by the picker. It stays null until a type has been picked.
     */
    private String typeids;
    LinearLayout type_ll;
    TextView type_tv;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
// Only RESULT_OK is handled. Request 100 updates the ids and the type label, and every OK result,
// including 100, is also forwarded to the ContentFragment.
if (resultCode == Activity.RESULT_OK)
{
    if (requestCode == 100 && data != null)
    {
        typeids = data.getStringExtra("ids");
        String typename = data.getStringExtra("names");
        type_tv.setText(typename);
    }
    if (contentFrg != null)
    {
        contentFrg.onActivityResult(requestCode, resultCode, data);
    }
}
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onContentChange() {

    }

    /**
     * 提交
     */
    @Override
    public void submit() {
        // Checks run title first, then type. A failing check shows a toast and returns without
        // sending anything.
        String title = forum_title_et.getText().toString();
        if (Util.isNullOrEmpty(title)) {
            Toast.makeText(getActivity(), "请输入标题！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (typeids == null || typeids.isEmpty()) {
            Toast.makeText(getActivity(), "请选择分类！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Body and attachment ids are read on the UI thread before the task starts.
        String content = contentFrg.getTextContent();
        String attids = contentFrg.getAllSuccessAttachmentIds();
        new SubmitTask(title, content, attids).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    class SubmitTask extends AsyncTask<String, Void, String> {
        String content;
        String title;
        String attids;

        private CProgressDialog dialog;
        private PacketCollector collector;

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(CorpWebViewZixunFragment.this.context, collector);
            dialog.show();
            super.onPreExecute();
        }

        /**
         * The values are captured at construction, so the background thread never touches the
         * views.
         */
        public SubmitTask(String title, String content, String attids) {
            this.title = title;
            this.content = content;
            this.attids = attids;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // doInBackground returns only "success" or "fail", so result is never null here.
            if (result.equals("success")) {
                DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
                // The 1200 ms delay keeps the success tip visible before the activity closes and
                // the refresh broadcast is sent.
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
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                CorpClubPacket subjectPacket = new CorpClubPacket();
                subjectPacket.setType(IQ.IqType.SET);
                subjectPacket.isaddoreditclubnews = 1;
                CorpClubNewsInfo news = new CorpClubNewsInfo();
                news.userid = xm.getUserId();
                news.newsid = 0;
                news.enterpriseid = enterpriseid;
                news.attachmentids = attids;
                news.title = title;
                news.describe = content;
                // typeids must hold a single integer here, because Integer.parseInt reads the
                // whole string.
                news.typeid = Integer.parseInt(typeids);
                subjectPacket.clubNewsInfo = news;

                // The collector is registered by packet id before sending, so the reply to this
                // request is matched.
                collector = conn.createPacketCollector(
                        new PacketIDFilter(subjectPacket.getPacketID()));
                IQ response = null;
                try {
                    conn.sendPacket(subjectPacket);
                    response = (IQ) collector.nextResult(
                            SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null) {
                        collector.cancel();
                    }
                }
                // Any non-error reply counts as success. No reply, a timeout or an exception gives
                // "fail".
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    return "success";
                }
            }
            return "fail";
        }
    }
}
