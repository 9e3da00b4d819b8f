/*
 * Shows another user's business card in a dialog and lets the current user collect it, request it
 * or send their own card to that user. The owner's id comes from the argument bundle that
 * getInstance fills. onCreateView builds the views and starts initData, which loads the card
 * details in the background, fills the text fields and card images, and sets operBtnType and
 * sendBtnType. onClick reads those two modes to decide which CardReceivedPacket to build. oper
 * sends the packet through OperCardTask and, on success, moves the button modes and labels on so a
 * finished action is not offered again.
 */
package com.cms.activity.mingpian;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.mingpian.tasks.LoadCardDetailsTask;
import com.cms.activity.mingpian.tasks.OperCardTask;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.dialogfragment.DialogConfirm;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CardReceivedPacket;
import com.cms.xmpp.packet.model.CardReceivedInfo;
import com.cms.xmpp.packet.model.CardReceivedsInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 确定按钮提交对话框
 */
public class DialogCardExChangeConfirm extends DialogFragment implements View.OnClickListener {

    /**
     * Background task that fetches the card details for userid; it is created and started in
     * initData.
     */
    LoadCardDetailsTask loadCardDetailsTask;

    TextView company_tv;
    TextView name_tv;
    TextView duty_tv;
    TextView mobile_tv;
    TextView phone_tv;
    TextView address_tv;
    TextView url_tv;
    ProgressBar loading_progressbar;
    LinearLayout top1_ll, btns_ll;
    Button sendBtn, operBtn;
    /**
     * The first and second card images are the two pages of cardFlipView; rotate_button_iv stays
     * hidden until a back image exists.
     */
    ImageView close_iv, first_card_iv, second_card_iv, rotate_button_iv;

    private CProgressDialog dialog;

    public static final String LISTENER_OK = "listener_ok";
    public static final String LISTENER_CANCEL = "listener_cancel";

    protected ImageLoader imageLoader;

    /**
     * Id of the user whose card is shown; onCreate reads it from the "userid" argument, and every
     * operation and the detail screen target it.
     */
    int userid;

    FlipView cardFlipView;
    /**
     * Page index passed to cardFlipView.show, toggled between 0 and 1 after each rotate tap; it
     * starts at 0.
     */
    int currClick;

    /**
     * Details from the last successful load; it stays null when the load returns nothing, and the
     * cancel-collection request reads enshrinerequestid from it.
     */
    CardReceivedInfo receivedInfo;

    public static interface OnSubmitClickListener {
        public void onSubmitClick();
    }


    public static interface OnCancleClickListener {
        public void onCancleClick();
    }

    /**
     * Use this factory rather than the constructor, because onCreate expects the "userid" int in
     * the arguments; a Bundle set through setArguments is kept by the fragment manager when the
     * fragment is recreated.
     */
    public static DialogCardExChangeConfirm getInstance(int userid) {
        DialogCardExChangeConfirm dialog = new DialogCardExChangeConfirm();
        Bundle args = new Bundle();
        args.putInt("userid", userid);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        this.setCancelable(true);
        // A frameless style with the app's custom dialog theme; setStyle has to be called before
        // the dialog is created.
        this.setStyle(STYLE_NO_FRAME, R.style.CustomDialog);

        Bundle args = getArguments();
        // getArguments is null when the fragment was built without getInstance, and this call
        // would then throw.
        userid = args.getInt("userid");
        // 初始化ImageLoader
        imageLoader = ImageLoader.getInstance();
        // Shared MainType instance; its isWeiLing check decides later whether both action buttons
        // are hidden.
        mainType = MainType.getObj();

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the DialogFragment attaches the view to its own window.
        View dialogView = inflater.inflate(R.layout.view_mingpian_exchange_dialog, null);

        company_tv = (TextView) dialogView.findViewById(R.id.company_tv);
        name_tv = (TextView) dialogView.findViewById(R.id.name_tv);
        duty_tv = (TextView) dialogView.findViewById(R.id.duty_tv);
        mobile_tv = (TextView) dialogView.findViewById(R.id.mobile_tv);
        phone_tv = (TextView) dialogView.findViewById(R.id.phone_tv);
        address_tv = (TextView) dialogView.findViewById(R.id.address_tv);
        url_tv = (TextView) dialogView.findViewById(R.id.url_tv);
        loading_progressbar = (ProgressBar) dialogView.findViewById(R.id.loading_progressbar);
        top1_ll = (LinearLayout) dialogView.findViewById(R.id.top1_ll);
        btns_ll = (LinearLayout) dialogView.findViewById(R.id.btns_ll);

        sendBtn = (Button) dialogView.findViewById(R.id.sendBtn);
        operBtn = (Button) dialogView.findViewById(R.id.operBtn);
        close_iv = (ImageView) dialogView.findViewById(R.id.close_iv);


        mingpianchi_tip_tv = (TextView) dialogView.findViewById(R.id.mingpianchi_tip_tv);

        // The tip view's background must be an AnimationDrawable or this cast throws; the
        // animation starts as soon as the view is built.
        AnimationDrawable ad = (AnimationDrawable) mingpianchi_tip_tv.getBackground();
        ad.start();

        initFlipViews((ViewGroup) dialogView);

        // The info area and the buttons stay hidden and the landline is never shown until
        // initData's callback decides what to display.
        top1_ll.setVisibility(View.GONE);
        btns_ll.setVisibility(View.GONE);
        phone_tv.setVisibility(View.GONE);

        sendBtn.setOnClickListener(this);
        operBtn.setOnClickListener(this);
        close_iv.setOnClickListener(this);

        top1_ll.setOnClickListener(this);
        mingpianchi_tip_tv.setOnClickListener(this);
        // The load starts on every view creation, so a recreated view fetches the card again.
        initData();

        return dialogView;
    }

    TextView mingpianchi_tip_tv;

    MainType mainType;

    // 操作按钮类型: 1 收藏, 2 索取, 0 已操作
    int operBtnType = 0;
    // 递交按钮类型: 1 可递交, 0 已递交
    int sendBtnType = 0;
    // 是否已收藏
    int iscardenshrine = 0;
    // 是否已被收藏
    int iscardenshrinehim = 0;
    // 是否已公开
    int isopen = 0;


    /**
     * Moves the two page layouts from the inflated tree into the FlipView. A View can have only
     * one parent, and adding a view that still has one throws IllegalStateException, so both are
     * removed first. Only flip1_ll's parent is checked, and flip2_ll is assumed to share it.
     */
    private void initFlipViews(ViewGroup view) {
        cardFlipView = (FlipView) view.findViewById(R.id.flip_view);
        LinearLayout flip1_ll = (LinearLayout) view.findViewById(R.id.flip1_ll);
        LinearLayout flip2_ll = (LinearLayout) view.findViewById(R.id.flip2_ll);
        ViewParent parent = flip1_ll.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(flip1_ll);
            ((ViewGroup) parent).removeView(flip2_ll);
        }

        cardFlipView.addViews(flip1_ll, flip2_ll);
        first_card_iv = (ImageView) view.findViewById(R.id.first_card_iv);
        second_card_iv = (ImageView) view.findViewById(R.id.second_card_iv);
        rotate_button_iv = (ImageView) view.findViewById(R.id.rotate_button_iv);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Dispatches clicks on the close icon, the tip view, the two action buttons and the info area.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                this.dismiss();
                break;
            case R.id.mingpianchi_tip_tv:
                checkHasMingPian();
                break;
            case R.id.operBtn:
                // Mode 1 toggles collection, mode 2 requests the card, and mode 0 (already done)
                // does nothing.
                if (operBtnType == 1) {
                    if (iscardenshrine == 1) {
                        // Cancelling needs confirmation and refers to the earlier collection by
                        // its request id. iscardenshrine is 1 only after a successful load, so
                        // receivedInfo is set at this point.
                        DialogConfirm.getInstance("提示信息", "确定要取消收藏吗?", new DialogConfirm.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                CardReceivedPacket packet = new CardReceivedPacket();
                                packet.iscancelcardsenshrine = 1;
                                CardReceivedsInfo cardsInfo = new CardReceivedsInfo();
                                cardsInfo.requestids = receivedInfo.enshrinerequestid + "";
                                oper(packet, cardsInfo);
                            }
                        }).show(getActivity().getSupportFragmentManager(), "tag");
                    } else {
                        DialogConfirm.getInstance("提示信息", "确定要收藏吗?", new DialogConfirm.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                CardReceivedPacket packet = new CardReceivedPacket();
                                packet.iscardoperate = 1;
                                CardReceivedsInfo cardsInfo = new CardReceivedsInfo();
                                // Collecting targets the owner's user id as a string, with
                                // operation type 3.
                                cardsInfo.operateduserids = userid + "";
                                // 收藏名片
                                cardsInfo.type = 3;
                                oper(packet, cardsInfo);

                            }
                        }).show(getActivity().getSupportFragmentManager(), "tag");
                    }
                } else if (operBtnType == 2) {
                    // A request is sent straight away with type 2 and no confirmation dialog.
                    CardReceivedPacket packet = new CardReceivedPacket();
                    packet.iscardoperate = 1;
                    CardReceivedsInfo cardsInfo = new CardReceivedsInfo();
                    cardsInfo.operateduserids = userid + "";
                    // 索取名片
                    cardsInfo.type = 2;
                    oper(packet, cardsInfo);
                }
                break;
            case R.id.sendBtn:
                // Sending is ignored once the owner has collected my card or the send mode has
                // been cleared.
                if (iscardenshrinehim == 1 || sendBtnType != 1) {
                    return;
                }
                DialogConfirm.getInstance("提示信息", "确定要递交名片吗?", new DialogConfirm.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        CardReceivedPacket packet = new CardReceivedPacket();
                        packet.iscardoperate = 1;
                        CardReceivedsInfo cardsInfo = new CardReceivedsInfo();
                        cardsInfo.operateduserids = userid + "";
                        // 递送名片
                        cardsInfo.type = 1;
                        oper(packet, cardsInfo);
                    }
                }).show(getActivity().getSupportFragmentManager(), "tag");
                break;
            case R.id.top1_ll:
                // The info area opens the detail screen only for a card the owner made public.
                if (isopen == 1) {
                    toDetailActivity();
                }
                break;
            default:
                break;
        }
    }

    /***
     * 检测是否有名片
     */
    private void checkHasMingPian() {
        // Carries only the current XMPP user's id to the card-pool screen.
        CardReceivedInfo cardReceivedInfo = new CardReceivedInfo();
        cardReceivedInfo.userid = XmppManager.getInstance().getUserId();
        Intent intent = new Intent(getActivity(), MingPianChiActivity.class);
        intent.putExtra("myCardReceivedInfo", cardReceivedInfo);
        startActivity(intent);
    }

    // 名片操作
    private void oper(final CardReceivedPacket packet, CardReceivedsInfo cardsInfo) {

        // The progress dialog is stored in a field so the completion callback can dismiss it; each
        // call replaces the previous one.
        dialog = new CProgressDialog(getActivity());
        dialog.show();

        OperCardTask task = new OperCardTask(packet, cardsInfo, new OperCardTask.OnSubmitFinishListener() {

            @Override
            public void onFinish(Boolean success, String errormsg) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (success) {
                    if (packet.cardsInfo.type == 1) {
                        if (sendBtnType == 1) {
                            // 递送
                            sendBtn.setText("已向他递交名片");
                            sendBtnType = 0;
                        }
                    } else if (packet.cardsInfo.type == 2) {
                        if (operBtnType == 2) {
                            // 索取
                            operBtn.setText("已向他索取名片");
                            operBtnType = 0;
                        }
                    } else {
                        if (operBtnType == 1) {
                            if (iscardenshrine == 0) {
                                iscardenshrine = 1;
                                operBtn.setText("已收藏");
                            } else {
                                iscardenshrine = 0;
                                operBtn.setText("收藏他的名片");
                            }
                        }
                    }
                    Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
                } else if (errormsg != null && errormsg.indexOf("没有名片信息") != -1) {
                    showNoSelfCardDialog(errormsg);
                } else {
                    Toast.makeText(getActivity(), "操作失败:" + errormsg, Toast.LENGTH_SHORT).show();
                }
            }

        });
        // Runs on the app's shared thread pool instead of AsyncTask's default serial executor.
        task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    private void initData() {

        // Loads the card by userid; the other constructor arguments are passed as zero.
        loadCardDetailsTask = new LoadCardDetailsTask(0, 0, userid, 0,
                new LoadCardDetailsTask.OnLoadFinishListener() {

                    @Override
                    public void onFinish(final CardReceivedInfo info) {
                        // The spinner is hidden whether or not details came back.
                        loading_progressbar.setVisibility(View.GONE);
                        if (info != null) {
                            receivedInfo = info;
                            // Stored before any branch, because the send-button guard in onClick
                            // depends on it even for a card that is not public.
                            iscardenshrinehim = info.iscardenshrinehim;
                            // 以谁的名义显示
                            Observable.create(new Observable.OnSubscribe<String>() {
                                @Override
                                public void call(Subscriber<? super String> subscriber) {
                                    IUserProvider userProvider = DBHelper.getInstance().getProvider(
                                            IUserProvider.class);
                                    final UserInfoImpl userInfo;
                                    if (receivedInfo.userid > 0) {
                                        userInfo = userProvider.getUserById(
                                                receivedInfo.userid);
                                    } else {
                                        userInfo = userProvider.getUserById(userid);
                                    }

                                    String sex;
                                    if (userInfo != null) {
                                        if (userInfo.getSex() == 2) {
                                            sex = "她";
                                        } else {
                                            if (userInfo.getSex() == 1) {
                                                sex = "他";
                                            } else {
                                                sex = "TA";
                                            }
                                        }
                                    } else {
                                        sex = "TA";
                                    }
                                    // Only onNext is emitted, so onCompleted never runs, and the
                                    // empty onError leaves the labels set below unchanged if the
                                    // lookup throws.
                                    subscriber.onNext(sex);
                                }
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<String>() {
                                        @Override
                                        public void onCompleted() {
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                        }

                                        @Override
                                        public void onNext(String sex) {
                                            // A public card's button collects (type 1) and keeps
                                            // its collect label; only a request button is named.
                                            if (operBtnType != 1) {
                                                operBtn.setText("向" + sex + "索取名片");
                                                if (info.iscardask == 1 && info.iscardaskok == 0
                                                        && info.iscardaskrejected == 0) {
                                                    operBtn.setText("已向" + sex + "索取名片");
                                                    operBtnType = 0;
                                                }
                                            }
                                            // Repeats the send-button decision from the branches
                                            // below with the looked-up pronoun, so these labels
                                            // replace the fixed male-form text once the lookup
                                            // returns.
                                            sendBtnType = 1;
                                            sendBtn.setText("向" + sex + "递交名片");
                                            if (info.iscardenshrinehim == 1) {
                                                sendBtn.setText(sex + "已收藏我的名片");
                                            }
                                            if (info.iscardexchange == 1) {
                                                sendBtn.setText("已向" + sex + "递交名片");
                                                sendBtnType = 0;
                                            }
                                        }
                                    });

                            // 如果未公开
                            if (Util.isNullOrEmpty(info.realname)) {
                                operBtnType = 2;
                                card_not_open_view();
                                // Repeated here because the early return skips the isWeiLing check
                                // at the end of the callback.
                                if (mainType.isWeiLing()) {
                                    operBtn.setVisibility(View.GONE);
                                    sendBtn.setVisibility(View.GONE);
                                }
                                return;
                            }
                            // A named card shows the info area and buttons and fills each text
                            // field from the details.
                            top1_ll.setVisibility(View.VISIBLE);

                            btns_ll.setVisibility(View.VISIBLE);

                            name_tv.setText(info.realname);
                            company_tv.setText(info.unitname);
                            duty_tv.setText(info.title);
                            mobile_tv.setText(info.mobilephone);
                            phone_tv.setText(info.tel);
                            address_tv.setText(info.address);
                            url_tv.setText(info.url);

                            iscardenshrine = info.iscardenshrine;
                            isopen = info.isopen;
                            // 如果已公开
                            if (isopen == 1 || info.iscardaskok == 1 || info.iscardexchanged == 1) {
                                operBtnType = 1;
                                operBtn.setText("收藏他的名片");
                                if (info.iscardenshrine == 1) {
                                    operBtn.setText("已收藏");
                                }
                                // The send button starts in send mode. A collected-by-owner flag
                                // changes only its label, while a prior exchange also clears the
                                // mode, so an exchange that comes after the owner's collection
                                // still wins.
                                sendBtnType = 1;
                                sendBtn.setText("向他递交名片");
                                if (info.iscardenshrinehim == 1) {
                                    sendBtn.setText("他已收藏我的名片");
                                }
                                if (info.iscardexchange == 1) {
                                    sendBtn.setText("已向他递交名片");
                                    sendBtnType = 0;
                                }

                                // Image paths in the details are relative and are joined to this
                                // base URL.
                                String cardImageBase = ImageFetcherFectory.getImageHttpBase(getActivity());
                                // With neither side uploaded, the front page shows the
                                // not-uploaded placeholder.
                                if (Util.isNullOrEmpty(info.cardfront)
                                        && Util.isNullOrEmpty(info.cardbehind)) {
                                    card_not_upload_view();
                                } else {
                                    if (!Util.isNullOrEmpty(info.cardfront)) {
                                        imageLoader.displayImage(
                                                cardImageBase + info.cardfront + "?v=0012003", first_card_iv);
                                    }
                                    if (!Util.isNullOrEmpty(info.cardbehind)) {
                                        imageLoader.displayImage(
                                                cardImageBase + info.cardbehind + "?v=0012003", second_card_iv);

                                        // The rotate button appears only when a back image exists.
                                        // Taps pass 0, 1, 0 and so on to show, because currClick
                                        // flips after each call.
                                        rotate_button_iv.setVisibility(View.VISIBLE);
                                        rotate_button_iv.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                cardFlipView.show(currClick);
                                                currClick = currClick == 0 ? 1 : 0;
                                            }
                                        });
                                    }
                                }
                                // On a viewable card, tapping the flip view opens the detail
                                // screen without the isopen check that the info area uses.
                                cardFlipView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        toDetailActivity();
                                    }
                                });
                            } else {
                                operBtnType = 2;
                                // 向他索取名片
                                operBtn.setText("向他索取名片");
                                // A request that was sent but is neither accepted nor rejected is
                                // still pending, so the button shows that and its mode drops to 0.
                                if (info.iscardask == 1 && info.iscardaskok == 0 && info.iscardaskrejected == 0) {
                                    operBtn.setText("已向他索取名片");
                                    operBtnType = 0;
                                }
                                sendBtnType = 1;
                                sendBtn.setText("向他递交名片");
                                if (info.iscardenshrinehim == 1) {
                                    sendBtn.setText("他已收藏我的名片");
                                }
                                if (info.iscardexchange == 1) {
                                    sendBtn.setText("已向他递交名片");
                                    sendBtnType = 0;
                                }
                                card_not_open_view();
                            }
                            // A rejected request hides the request/collect button in both
                            // branches.
                            if (info.iscardaskrejected == 1) {// 拒绝
                                operBtn.setVisibility(View.GONE);
                            }
                        } else {
                            // No details: default request and send modes with the not-public
                            // placeholder. receivedInfo stays null and no pronoun lookup starts,
                            // so the labels keep their fixed text.
                            operBtnType = 2;
                            // 向他索取名片
                            operBtn.setText("向他索取名片");
                            sendBtnType = 1;
                            sendBtn.setText("向他递交名片");
                            card_not_open_view();
                        }

                        // In WeiLing mode both action buttons are hidden, whatever was decided
                        // above.
                        if (mainType.isWeiLing()) {
                            operBtn.setVisibility(View.GONE);
                            sendBtn.setVisibility(View.GONE);
                        }
                    }
                });
        loadCardDetailsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);

    }

    /***
     * 自己没有名片时 显示对话框
     *
     * @param msg
     */
    private void showNoSelfCardDialog(String msg) {
        // Confirming opens the user's own card editor and tags the launch with an "intentfrom"
        // extra.
        DialogNoSelfCardConfirm.getInstance("操作提示", msg, new DialogNoSelfCardConfirm.OnSubmitClickListener() {
            @Override
            public void onSubmitClick() {
                Intent intent = new Intent(getActivity(), MyCardEditActivity.class);
                intent.putExtra("intentfrom", "CardMainFragment");
                startActivity(intent);
            }
        }).show(getActivity().getSupportFragmentManager(), "tag");
    }

    /**
     * Opens the detail screen for userid with type, requestid and state all zero, sliding in from
     * the right.
     */
    private void toDetailActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MyCardDetailActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("userid", userid);
        intent.putExtra("requestid", 0);
        intent.putExtra("state", 0);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

    }

    /***
     * 未上传
     */
    private void card_not_upload_view() {
        // Only the front page gets the placeholder; the back page is left as it is.
        first_card_iv.setImageResource(R.drawable.mingpian_weishangchuan_bg);
    }

    /***
     * 未公开
     */
    private void card_not_open_view() {

        // Removes every child of the info area, so text filled in before is no longer shown and
        // the placeholder background stands in for it. The front card image gets the same
        // placeholder.
        top1_ll.removeAllViews();
        top1_ll.setVisibility(View.VISIBLE);
        top1_ll.setBackgroundResource(R.drawable.mingpian_weigongkai_bg);
        btns_ll.setVisibility(View.VISIBLE);
        first_card_iv.setImageResource(R.drawable.mingpian_weigongkai_bg);

    }

    /**
     * Splits the comma-separated cardimages and keeps at most the first two non-empty entries. For
     * example, "a.jpg,b.jpg" gives both names, ",b.jpg" gives only "b.jpg", and "a.jpg,,c.jpg"
     * gives only "a.jpg", since a third entry is never read. A null cardimages makes split throw.
     */
    private List<String> getCardImageUrls(final CardReceivedInfo info) {
        List<String> mUrls = new ArrayList<String>();
        String[] urls = info.cardimages.split(",");
        if (urls.length > 0) {
            String url = urls[0];
            if (!Util.isNullOrEmpty(url)) {
                mUrls.add(url);
            }
        }
        if (urls.length > 1) {
            String url = urls[1];
            if (!Util.isNullOrEmpty(url)) {
                mUrls.add(url);
            }
        }
        return mUrls;
    }
}
