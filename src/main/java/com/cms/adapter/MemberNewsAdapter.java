/*
 * Binds MemberNewInfo rows into list items that are either a content card (title, description,
 * enterprise name, industry and collect count) or a loading footer row. getView inflates the item
 * layout, keeps its child views in an ItemHolder stored as the view's tag, and wires the loading
 * text to the listener given through setLoadingBtnClickListener. fillView then picks which of the
 * two containers to show from the row's itemType and loadingState.
 */
package com.cms.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.xmpp.packet.model.MemberNewInfo;

public class MemberNewsAdapter extends BaseAdapter<MemberNewInfo, MemberNewsAdapter.ItemHolder> {
	/**
	 * Read when the click happens, not when the view is inflated, so a listener set after rows
	 * exist still gets clicks; while it is null, taps on the loading text do nothing.
	 */
	private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;
	
	public MemberNewsAdapter(FragmentActivity context) {
		super(context);
	}

	public void setLoadingBtnClickListener(RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}



	@Override
	protected View getView(int position) {
		ItemHolder holder = new ItemHolder();
		View view = mInflater.inflate(R.layout.fragment_membernews_list_item, null);
		holder.ask_title_tv = (TextView) view.findViewById(R.id.ask_title_tv);
		holder.ask_content_tv = (TextView) view.findViewById(R.id.ask_content_tv);
		holder.ask_steptip_tv = (TextView) view.findViewById(R.id.ask_steptip_tv);
		holder.ask_industry_tv = (TextView) view.findViewById(R.id.ask_industry_tv);
		holder.ask_collection_tv = (TextView) view.findViewById(R.id.ask_collection_tv);
		
		holder.content_container = (ViewGroup) view.findViewById(R.id.content_container);
		
		holder.loading_container = (ViewGroup) view.findViewById(R.id.loading_container);
		holder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
		// Attached once per inflated view; it only forwards to the adapter-level listener, so it
		// stays correct for whatever row later reuses this view.
		holder.loading_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadingBtnClickListener != null) {
					loadingBtnClickListener.onLoadingBtnClick();
				}
			}
		});
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(ItemHolder holder, MemberNewInfo info, int position) {
		// itemType 1 marks the loading row
		if (info.itemType == 1) {
			holder.content_container.setVisibility(View.GONE);
			
			holder.loading_container.setVisibility(View.VISIBLE);
			// loadingState 1 hides the whole footer even though it was just made visible; -1 shows
			// only the text with no spinner; any other value, e.g. 0, shows spinner and text
			// together. Each branch sets both child visibilities, so a reused row does not keep
			// the previous state.
			if (info.loadingState == 1) {
				holder.loading_container.setVisibility(View.GONE);
			} else if (info.loadingState == -1) {
				holder.loading_progressbar.setVisibility(View.GONE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(info.loadingText);
			} else {
				holder.loading_progressbar.setVisibility(View.VISIBLE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(info.loadingText);
			}
		} else {
			// Content rows hide the loading footer; the spinner and text inside it keep whatever
			// visibility they had, which does not show while their container is gone.
			holder.content_container.setVisibility(View.VISIBLE);
			holder.loading_container.setVisibility(View.GONE);
			holder.ask_title_tv.setText(info.getTitle());
			holder.ask_content_tv.setText(info.getDescribe());
			holder.ask_steptip_tv.setText(info.getEnterprisename());
			holder.ask_industry_tv.setText(info.getIndustrytext());
			// A null collect count shows as 0, giving 收藏:0; a count of 12 gives 收藏:12.
			holder.ask_collection_tv.setText("收藏:"+(info.getCollectcount()==null?"0":info.getCollectcount()));
		}
	}
	class ItemHolder{//会员列表
		TextView ask_title_tv; //标题
		TextView ask_content_tv; //内容
		TextView ask_steptip_tv; //企业名称
		TextView ask_industry_tv; //行业名称
		TextView ask_collection_tv; //收藏数
		ViewGroup content_container;
		
		ViewGroup loading_container;
		ProgressBar loading_progressbar;
		TextView loading_text;
	}
}
