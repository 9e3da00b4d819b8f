/*
 * Builds screens from the app's layouts and widgets inside a bare FragmentActivity and checks what
 * those screens rely on. These are the dial pad's typing and call row, DefaultSureDialog's texts
 * and confirm button, and the search bar's two callbacks. They also include header title centring,
 * list heights, each listed layout's header next-button word and reply images in rows. Size checks
 * go through layOut, which measures and places the content view at exactly 480 by 800 pixels.
 * Expected heights are therefore 800 less the header's measured height.
 */
package com.cms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cms.activity.fragment.DialPadFragment;
import com.cms.attachment.Attachment;
import com.cms.base.widget.DefaultSureDialog;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The layouts hold the views their screens look up, of the types the code casts them to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void dialPadTypesTheKeysAndShowsTheCallRowOnlyWithANumber() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The fragment transaction below targets fragmentContainer, so a FrameLayout with that id
		// is made the content view.
		FrameLayout container = new FrameLayout(activity);
		container.setId(R.id.fragmentContainer);
		activity.setContentView(container);
		DialPadFragment pad = DialPadFragment.getInstance();
		// commitNow attaches the fragment synchronously, so getView() is non-null on the next
		// line.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, pad).commitNow();
		View view = pad.getView();
		EditText number = (EditText) view.findViewById(R.id.et_phone_number);
		View callRow = view.findViewById(R.id.ll_dial_button);
		// With an empty number the call row starts hidden.
		assertEquals(View.GONE, callRow.getVisibility());

		// Each key appends its character, so five then hashtag give "5#", and a non-empty number
		// shows the call row.
		view.findViewById(R.id.tv_dial_pad_five).performClick();
		view.findViewById(R.id.tv_dial_pad_hashtag).performClick();
		assertEquals("5#", number.getText().toString());
		assertEquals(View.VISIBLE, callRow.getVisibility());

		// Each delete removes one character, so two deletes empty "5#", and the empty number hides
		// the call row again.
		view.findViewById(R.id.btn_dial_pad_delete).performClick();
		view.findViewById(R.id.btn_dial_pad_delete).performClick();
		assertEquals("", number.getText().toString());
		assertEquals(View.GONE, callRow.getVisibility());
	}

	@Test
	public void sureDialogShowsItsTextsInTheLayoutItIsGivenAndConfirms() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final boolean[] confirmed = new boolean[1];
		// The dialog takes theme 0 and the layout to inflate; setTitle and setMessage return the
		// dialog, which lets them chain.
		DefaultSureDialog dialog = new DefaultSureDialog(activity, 0, R.layout.default_chat_dialog_context)
				.setTitle("Resend").setMessage("Send the message again?");
		dialog.setPositiveButton(new DefaultSureDialog.OnPositiveButtonClickListener() {
			@Override
			public void onClick() {
				confirmed[0] = true;
			}
		});
		dialog.show();
		assertEquals("Resend", ((TextView) dialog.findViewById(R.id.change)).getText().toString());
		assertEquals("Send the message again?", ((TextView) dialog.findViewById(R.id.restart)).getText().toString());

		dialog.findViewById(R.id.ok).performClick();
		// Idling runs the posted click and dismiss work before the checks.
		ShadowLooper.idleMainLooper();
		assertTrue(confirmed[0]);
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void searchBarInflatesIntoItselfAndTellsItsTwoButtonsApart() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// With a null AttributeSet the bar still inflates its own layout into itself, so its
		// children are found on bar directly.
		WorkRequestHelpSearchView2 bar = new WorkRequestHelpSearchView2(activity, null);
		final String[] clicked = new String[1];
		bar.setOnSearchViewClickListener(new WorkRequestHelpSearchView2.OnSearchViewClickListener() {
			@Override
			public void onKeywordViewClicked() {
				clicked[0] = "keyword";
			}

			@Override
			public void onHighBtnViewClicked() {
				clicked[0] = "high";
			}
		});
		// The keyword field must fire onKeywordViewClicked and quickSearchBtn
		// onHighBtnViewClicked, each overwriting clicked[0] so the two are told apart.
		bar.findViewById(R.id.search_keyword_et).performClick();
		assertEquals("keyword", clicked[0]);
		bar.findViewById(R.id.quickSearchBtn).performClick();
		assertEquals("high", clicked[0]);
	}

	@Test
	public void headerTitleIsCentredAndTheListTakesTheRestOfTheScreen() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.setContentView(R.layout.activity_worktask_autorestart_month);
		UIHeaderBarView header = (UIHeaderBarView) activity.findViewById(R.id.ui_navigation_header);
		header.setTitle("每月");
		View list = activity.findViewById(R.id.month_ll);
		// Lays out at a fixed 480 by 800 so the numbers below do not depend on the default
		// display.
		layOut(activity);
		TextView title = header.getTitleTextView();
		int[] at = new int[2];
		title.getLocationInWindow(at);
		// The title's centre must sit at 240, half of 480, within one pixel; for example, a title
		// 100 wide must start at x 190.
		assertEquals(240, at[0] + title.getWidth() / 2, 1);
		assertEquals(480, list.getWidth());
		// The list fills what the header leaves; with a 50-pixel header it is 750 high.
		assertEquals(800 - header.getHeight(), list.getHeight());
	}

	@Test
	public void seniorSearchResultsFillTheScreenOnceThePanelCloses() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.setContentView(R.layout.activity_worktask_senior_search);
		View header = activity.findViewById(R.id.ui_navigation_header);
		// The search panel is hidden before layout, so the results container must take all the
		// height below the header.
		activity.findViewById(R.id.senior_search_bar_v).setVisibility(View.GONE);
		layOut(activity);
		assertEquals(800 - header.getHeight(), activity.findViewById(R.id.search_list_container).getHeight());
	}

	@Test
	public void headerNextButtonsTheirScreensShowAndHandleCarryWords() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		int[] layouts = { R.layout.activity_meeting_living_detail, R.layout.activity_subject_detail, R.layout.activity_zixun_detail,
				R.layout.activity_request_senior_search, R.layout.activity_reponsive_senior_search, R.layout.activity_worktask_senior_search,
				R.layout.activity_seekhelp_senior_search, R.layout.activity_review_requestselect, R.layout.activity_jiaoliuhui_senior_search,
				R.layout.activity_meeting_senior_search, R.layout.activity_membernews_search, R.layout.activity_assembly_senior_search,
				R.layout.activity_subject_senior_search, R.layout.activity_ask_detail_people, R.layout.activity_seekhelp_detail_people,
				R.layout.activity_subject_detail_people, R.layout.activity_worktask_show_users, R.layout.activity_corp_personal_info_view, R.layout.activity_club_personal_info_view,
				R.layout.activity_show_card, R.layout.activity_jibenqingkuang_yulan, R.layout.activity_corp_org, R.layout.activity_sea_friend_detail };
		// Each layout is inflated on its own, without an activity, just to read its header.
		for (int layout : layouts) {
			View root = View.inflate(activity, layout, null);
			View header = root.findViewById(R.id.ui_navigation_header);
			// Some layouts name their header personl_information_navigation_header instead; a
			// layout with neither leaves null, and the cast call fails.
			header = header != null ? header : root.findViewById(R.id.personl_information_navigation_header);
			CharSequence word = ((UIHeaderBarView) header).getButtonNext().getText();
			// The layout's entry name is the failure message, so a failing run names the layout
			// whose next button has no word.
			assertTrue(activity.getResources().getResourceEntryName(layout), word.length() > 0);
		}
	}

	/**
	 * Measures the content view with EXACTLY specs of 480 by 800 and places it at the origin, so
	 * child sizes come out against that fixed box.
	 */
	private static void layOut(FragmentActivity activity) {
		View content = activity.findViewById(android.R.id.content);
		content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		content.layout(0, 0, 480, 800);
	}

	@Test
	public void replyImagesShowInRowsOfThree() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		List<Attachment> images = new ArrayList<Attachment>();
		for (int i = 1; i <= 4; i++) {
			Attachment image = new Attachment();
			// fileType 4 is the value these attachments carry as images; each gets its own fileid,
			// 1 to 4.
			image.fileType = 4;
			image.fileid = String.valueOf(i);
			images.add(image);
		}
		UIReplyItemContentView.ReplyContent content = new UIReplyItemContentView.ReplyContent();
		// Empty text leaves the images as the only content.
		content.setTxtContent("");
		content.setAtts(images);
		UIReplyItemContentView reply = new UIReplyItemContentView(activity);
		reply.setContent(content);
		assertEquals(View.VISIBLE, reply.findViewById(R.id.iv1).getVisibility());
		// Four images in rows of three make two rows, 3 then 1, which the child count of 2 checks.
		assertEquals(2, reply.getChildCount());
	}
}
