/*
 * Edits an existing article passed in the launching Intent by placing one of two editing fragments
 * in R.id.fragmentReplace. onCreate reads the article and wires the header. It picks a fragment
 * only when an article was supplied, so with no article the container stays empty.
 */
package com.cms.activity.activity_myspace;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.MySpaceModifyFragment;
import com.cms.activity.fragment.MySpaceModifyTransFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DefaultCircleCornerDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.MyArticleInfoImpl;

/**
 * 个人空间修改文章
 */
public class MySpaceModifyArticleActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {
	public static final String INTENT_ARTICLE = "intent_article";

	private Context context = this;
	private UIHeaderBarView header;

	private MyArticleInfoImpl article;
	private MySpaceModifyFragment mySpaceModifyFragment;
	private MySpaceModifyTransFragment mySpaceModifyTransFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myspace_modifycircle);

		// The article arrives serialized under INTENT_ARTICLE. A missing extra leaves it null, and
		// an extra of another type fails the cast.
		article = (MyArticleInfoImpl) getIntent().getSerializableExtra(INTENT_ARTICLE);

		initView();
		initEvents();
		if (article != null)
			initArticle();
	}

	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
	}

	private void initEvents() {
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving goes through a confirmation that cannot be cancelled. Only the positive
				// button finishes the activity with the slide-out animation; the negative one just
				// closes the dialog.
				final DefaultCircleCornerDialog dialog = new DefaultCircleCornerDialog(context, R.style.defaultPageDialog,
						R.layout.view_dialog_confirm);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.setMessage("您有尚未保存的信息，确定离开？");
				dialog.setNegativeButton(new DefaultCircleCornerDialog.OnNegativeButtonClickListener() {
					@Override
					public void onClick() {
						dialog.dismiss();
					}
				});
				dialog.setPositiveButton(new DefaultCircleCornerDialog.OnPositiveButtonClickListener() {
					@Override
					public void onClick() {
						dialog.dismiss();
						finish();
						overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
					}
				});
				dialog.show();
			}
		});
		header.setOnButtonNextClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	private void initArticle() {
		FragmentManager manager = getSupportFragmentManager();
		// The plain editor is used only when transuser is 0 and experience is empty. Any non-zero
		// transuser or non-empty experience selects the trans editor, and replace() drops whatever
		// fragment the container held.
		if (article.getTransuser() == 0 && TextUtils.isEmpty(article.getExperience())) {
			mySpaceModifyFragment = MySpaceModifyFragment.getInstance(article);
			manager.beginTransaction().replace(R.id.fragmentReplace, mySpaceModifyFragment).commit();
		} else {
			mySpaceModifyTransFragment = MySpaceModifyTransFragment.getInstance(article);
			manager.beginTransaction().replace(R.id.fragmentReplace, mySpaceModifyTransFragment).commit();
		}
	}

	@Override
	public void onContentChange() {

	}

}
