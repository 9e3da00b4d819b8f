package com.cms.base.widget.floorView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cms.activity.R;
import com.cms.base.widget.ContentProcessers;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.ViewCache;

/**
 * The reply floors of the reply lists: com.cms.base.widget.FloorView (whose FloorReply it
 * shares), with the reply adapters' IFloorView, which also names the layout of a floor's comment
 * rows, and the reply bar handed to each floor's content.
 */
public class FloorView<T> extends com.cms.base.widget.FloorView<T> {
	private IFloorView<T> floorCommentView;
	private UIReplyBarView uiReplyBarView;
	private int itemInfoPosition;

	public FloorView(Context context) {
		super(context);
	}

	public FloorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must be called before init(). The rows' cache id is not needed here: each floor keys its
	 * content by the referenced reply's id.
	 */
	public void set(ViewCache viewCache, int cacheId, ContentProcessers contentProcessers, int itemInfoPosition) {
		super.set(viewCache, contentProcessers, itemInfoPosition);
		this.itemInfoPosition = itemInfoPosition;
	}

	public void setSetCommentView(IFloorView<T> setCommentView) {
		this.floorCommentView = setCommentView;
	}

	public void setUiReplyBarView(UIReplyBarView uiReplyBarView) {
		this.uiReplyBarView = uiReplyBarView;
	}

	@Override
	protected View buildSubFloor(FloorReply<T> replyFloor, ViewGroup group) {
		View view = super.buildSubFloor(replyFloor, group);
		if (uiReplyBarView != null) {
			((UIReplyItemContentView) view.findViewById(R.id.floor_content_uv)).setUiReplyBarView(uiReplyBarView);
		}
		return view;
	}

	@Override
	protected void setFloorCommentView(T reply, ViewGroup comment_container) {
		floorCommentView.setCommentView(reply, comment_container, false, "comment_refernce",
				UIReplyItemContentView.ViewType.TYPE4, itemInfoPosition, floorCommentView.getRefrenceCommentView());
	}

	public interface IFloorView<T> {
		/** The layout of one comment row under a floor. */
		int getRefrenceCommentView();

		void setCommentView(T reply, ViewGroup container, boolean shortContent, String refContentCacheKey,
				UIReplyItemContentView.ViewType type, int itemInfoPosition, int layoutResId);
	}
}
