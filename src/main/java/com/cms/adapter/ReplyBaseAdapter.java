/*
 * Base list adapter for reply rows: it binds each row and, when a reply's attachment content
 * changes later, finds the TextView that shows it. getView creates a row through the subclass's
 * getView(position) when none is recycled, stores it in viewCache under the position as a string,
 * and binds it with fillView. getItemUpdateView picks a search by ViewType. Each search starts
 * from the on-screen ListView child or the cached row and walks down a fixed set of layout
 * containers. It matches by item id, then takes the attachment at a given index.
 * notifyDataSetChanged empties the cache before rebinding. Date and entity helpers turn raw reply
 * strings into display text.
 */
package com.cms.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.ContentProcessers;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.ViewCache;
import com.cms.base.widget.ViewCacheImpl;
import com.cms.common.AsyncMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public abstract class ReplyBaseAdapter<T, H> extends BaseAdapter<T, H>implements UIReplyItemContentView.UpdateView {
	/**
	 * Static formatters are shared by every adapter instance, unlike the per-instance formatters
	 * below.
	 */
	public static final SimpleDateFormat HOURMINIT_SDF = new SimpleDateFormat("HH:mm", Locale.getDefault());
	public static final SimpleDateFormat HOURMINITSECONDS_SDF = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
	/**
	 * Used by parseDate, so only strings beginning with the full date, hours, minutes and seconds
	 * parse.
	 */
	protected final SimpleDateFormat  PARSE_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	protected final SimpleDateFormat  PARSE_DATE2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	protected final SimpleDateFormat FORMAT_INTEGER = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	protected final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd(EEEE)", Locale.getDefault());
	/**
	 * Letters outside a-z and A-Z are not pattern letters, so the Chinese characters are printed
	 * literally and followed by the weekday name in the default locale.
	 */
	protected final SimpleDateFormat FORMAT_TODAY = new SimpleDateFormat("今天(EEEE)", Locale.getDefault());
	protected final SimpleDateFormat FORMAT_YESTODAY = new SimpleDateFormat("昨天(EEEE)", Locale.getDefault());
	protected final SimpleDateFormat FORMAT_DATE2 = new SimpleDateFormat("yyyy-MM-dd EEEE HH:mm:ss", Locale.getDefault());
	protected final SimpleDateFormat PARSE_DATE_NO_YEAR = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
	protected ContentProcessers contentProcessers;
	/**
	 * Maps a position string to the row view last bound there; filled by getView and emptied by
	 * clearViewCache and notifyDataSetChanged.
	 */
	protected ViewCache viewCache;
	protected ListView parentListView;
	protected AsyncMediaPlayer mediaPlay;
	protected UIReplyBarView uiReplyBarView;

	/**
	 * init() runs inside this constructor, so an override in a subclass executes before that
	 * subclass's own field initializers and constructor body.
	 */
	public ReplyBaseAdapter(Context context, ListView parentListView) {
		super(context);
		this.parentListView=parentListView;
		init();
	}

	protected void init() {
		viewCache = new ViewCacheImpl();
		// The adapter passes itself as the UpdateView callback, which ties the processors to this
		// adapter's lookup of row views.
		contentProcessers = new ContentProcessers(mContext, this, 2);
		mediaPlay = new AsyncMediaPlayer("ReplyBaseAdapter");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The subclass's getView(position) must inflate the row and set a tag of type H,
			// because the tag is cast and handed to fillView below.
			convertView = getView(position);
		}
		// A row is re-added on every bind, including a recycled one, so the entry for the current
		// position always points to the view now showing it.
		viewCache.getRecyceView().add(Integer.toString(position), convertView);
		@SuppressWarnings("unchecked")
		H holder = (H) convertView.getTag();
		T info = getItem(position);
		fillView(holder, info, position);

		return convertView;
	}

	public void clearViewCache(){
		viewCache.clearAll();
	}	
	public void clearProcesserCache(){
		contentProcessers.clear();
	}
	
	public ContentProcessers getContentProcessers() {
		return contentProcessers;
	}

	public ViewCache getViewCache() {
		return viewCache;
	}


	@Override
	public void notifyDataSetChanged() {
		// Cleared first so position keys recorded before the data change cannot resolve to rows
		// that will show other items; rebinding repopulates the cache.
		viewCache.clearAll();
		super.notifyDataSetChanged();
	}


	public UIReplyBarView getUiReplyBarView() {
		return uiReplyBarView;
	}

	public void setUiReplyBarView(UIReplyBarView uiReplyBarView) {
		this.uiReplyBarView = uiReplyBarView;
	}

	/**
	 * A null or unlisted viewType returns null, as does each type search when nothing matches.
	 */
	protected  View getItemUpdateView(int itemInfoPosition, int itemInfoId, int viewIndex, UIReplyItemContentView.ViewType viewType, int innerDisplayView) {
		View v = null;
		if (viewType == UIReplyItemContentView.ViewType.TYPE1) {
			v = getType1View(itemInfoPosition, itemInfoId, viewIndex, innerDisplayView);
		} else if (viewType == UIReplyItemContentView.ViewType.TYPE2) {
			v = getType2View(itemInfoPosition, itemInfoId, viewIndex, innerDisplayView);
		} else if (viewType == UIReplyItemContentView.ViewType.TYPE3) {
			v = getType3View(itemInfoPosition, itemInfoId, viewIndex, innerDisplayView);
		} else if (viewType == UIReplyItemContentView.ViewType.TYPE4) {
			v = getType4View(itemInfoPosition, itemInfoId, viewIndex, innerDisplayView);
		}
		return v;
	}

	protected  View getType1View(int itemInfoPosition, int itemInfoId, int viewIndex, int innerDisplayView) {
		int position = itemInfoPosition;
		int firstVisiablePosition =parentListView.getFirstVisiblePosition();
		int lastVisiablePosition =parentListView.getLastVisiblePosition();
		ViewGroup view=null;
		if (position >= firstVisiablePosition && position <=lastVisiablePosition) {
			// The child index is offset by one from the visible range: with first visible position
			// 3, position 5 reads child 3.
			view = (ViewGroup) parentListView.getChildAt(position - firstVisiablePosition + 1);
		 }else{
		 	// Rows scrolled out of the visible range are looked up by their last cached binding,
		 	// which may be null.
		 	view = (ViewGroup) viewCache.getRecyceView().get(Integer.toString(itemInfoPosition));
			Log.i("getType1View..", "getType1View item is destroy from cache view...");
		 }
		if (view != null) {
			UIReplyItemContentView replyContentView = (UIReplyItemContentView) view.findViewById(R.id.content_uv);
			// The id check rejects a row that has since been recycled for a different item.
			if (replyContentView != null && replyContentView.getItemInfoId() == itemInfoId) {
				List<View> vs = replyContentView.getAttachmentViews();
				// This loop amounts to taking vs.get(viewIndex); a negative or too-large index
				// finds nothing and falls through to null.
				for (int i = 0; i < vs.size(); i++) {
					if (i == viewIndex) {
						View v = vs.get(i);
						TextView textView = (TextView) v.findViewById(innerDisplayView);
						if (textView != null) {
							return textView;
						}
					}
				}
			}
		}
		return null;
	}

	protected  View getType2View(int itemInfoPosition, int itemInfoId, int viewIndex, int innerDisplayView) {
		int position = itemInfoPosition;
		int firstVisiablePosition =parentListView.getFirstVisiblePosition();
		int lastVisiablePosition =parentListView.getLastVisiblePosition();
		ViewGroup view=null;
		if (position >= firstVisiablePosition && position <=lastVisiablePosition) {
			view = (ViewGroup) parentListView.getChildAt(position - firstVisiablePosition + 1);
		 }else{
		 	view = (ViewGroup) viewCache.getRecyceView().get(Integer.toString(itemInfoPosition));
			Log.i("getType2View..", "getType2View item is destroy from cache view...");
		}
		if (view != null) {
			// Type 2 looks at each direct child of the row's comment container and checks its
			// content view.
			ViewGroup comment_container = (ViewGroup) view.findViewById(R.id.comment_container);
			if (comment_container != null) {
				int count =comment_container.getChildCount();
				for (int n = 0; n < count; n++) {
					ViewGroup cView=(ViewGroup)comment_container.getChildAt(n);
					if (cView != null) {
						
							UIReplyItemContentView replyContentView = (UIReplyItemContentView) cView.findViewById(R.id.content_uv);
							if (replyContentView != null && replyContentView.getItemInfoId() == itemInfoId) {
								List<View> vs = replyContentView.getAttachmentViews();
								for (int i = 0; i < vs.size(); i++) {
									if (i == viewIndex) {
										View v = vs.get(i);
										TextView textView = (TextView) v.findViewById(innerDisplayView);
										if (textView != null) {
											return textView;
										}
									}
								}
							}
						
					}
				}
			}
		}
		return null;
	}

	protected  View getType3View(int itemInfoPosition, int itemInfoId, int viewIndex, int innerDisplayView) {
		int position = itemInfoPosition;
		int firstVisiablePosition =parentListView.getFirstVisiblePosition();
		int lastVisiablePosition =parentListView.getLastVisiblePosition();
		ViewGroup view=null;
		if (position >= firstVisiablePosition && position <=lastVisiablePosition) {
			view = (ViewGroup) parentListView.getChildAt(position - firstVisiablePosition + 1);
		 }else{
		 	view = (ViewGroup) viewCache.getRecyceView().get(Integer.toString(itemInfoPosition));
			Log.i("getType3View..", "getType2View item is destroy from cache view...");
		}
		if (view != null) {
			// Type 3 looks at each direct child of the reference frame and checks its floor
			// content view rather than the plain content view.
			ViewGroup reference_container = (ViewGroup) view.findViewById(R.id.frame_reference);
			if (reference_container != null) {
				int count =reference_container.getChildCount();
				for (int n = 0; n < count; n++) {
					ViewGroup cView=(ViewGroup)reference_container.getChildAt(n);
					if (cView != null) {
						UIReplyItemContentView replyContentView = (UIReplyItemContentView) cView.findViewById(R.id.floor_content_uv);
						if (replyContentView != null && replyContentView.getItemInfoId() == itemInfoId) {
							List<View> vs = replyContentView.getAttachmentViews();
							for (int i = 0; i < vs.size(); i++) {
								if (i == viewIndex) {
									View v = vs.get(i);
									TextView textView = (TextView) v.findViewById(innerDisplayView);
									if (textView != null) {
										return textView;
									}
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	protected  View getType4View(int itemInfoPosition, int itemInfoId, int viewIndex, int innerDisplayView) {
		int position = itemInfoPosition;
		int firstVisiablePosition =parentListView.getFirstVisiblePosition();
		int lastVisiablePosition =parentListView.getLastVisiblePosition();
		ViewGroup view=null;
		if (position >= firstVisiablePosition && position <=lastVisiablePosition) {
			view = (ViewGroup) parentListView.getChildAt(position - firstVisiablePosition + 1);
		 }else{
		 	view = (ViewGroup) viewCache.getRecyceView().get(Integer.toString(itemInfoPosition));
			Log.i("getType4View..", "getType2View item is destroy from cache view...");
		}
		if (view != null) {
			ViewGroup reference_container = (ViewGroup) view.findViewById(R.id.frame_reference);
			if (reference_container != null) {
				// Type 4 goes one level deeper: only the first child of the reference frame is
				// searched, through each of its children's floor comment containers.
				ViewGroup floorView=(ViewGroup)reference_container.getChildAt(0);
				if(floorView!=null){
					int count =floorView.getChildCount();
					for (int n = 0; n < count; n++) {
						ViewGroup cView=(ViewGroup)floorView.getChildAt(n);
						if (cView != null) {
							ViewGroup comment_container=(ViewGroup) cView.findViewById(R.id.floor_comment_container);
							if(comment_container!=null){
								int ccount=comment_container.getChildCount();
								for (int nn = 0; nn < ccount; nn++) {
									ViewGroup ccView=(ViewGroup) comment_container.getChildAt(nn);
									if(ccView!=null){
										UIReplyItemContentView replyContentView = (UIReplyItemContentView) ccView.findViewById(R.id.content_uv);
										if (replyContentView != null && replyContentView.getItemInfoId() == itemInfoId) {
											List<View> vs = replyContentView.getAttachmentViews();
											for (int i = 0; i < vs.size(); i++) {
												if (i == viewIndex) {
													View v = vs.get(i);
													TextView textView = (TextView) v.findViewById(innerDisplayView);
													if (textView != null) {
														return textView;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				
			}
		}
		return null;
	}

	/**
	 * Returns null for a null string or for a string that does not match yyyy-MM-dd HH:mm:ss.
	 */
	protected Calendar parseDate(String date) {
		Calendar cal = null;
		if (date == null) {
		} else {
			Calendar now = Calendar.getInstance();
			try {
				cal = now;
				// parse reads from the start of the string, so text after the seconds is ignored;
				// the time zone is the default one held by the new Calendar.
				cal.setTime(PARSE_DATE.parse(date));
			} catch (Exception e) {
				cal = null;
				e.printStackTrace();
			}
		}
		return cal;
	}

	protected String formatDate(Calendar cal) {
		Calendar today = Calendar.getInstance();
		String s;
		if (cal == null) {
			s = "未知时间";
		} else if (today.get(Calendar.YEAR) != cal.get(Calendar.YEAR)) {
			s =FORMAT_DATE.format(cal.getTime());
		} else {
			int nowDay = today.get(Calendar.DAY_OF_YEAR);
			int day = cal.get(Calendar.DAY_OF_YEAR);
			if (nowDay == day) {
				s = FORMAT_TODAY.format(cal.getTime());
			} else if (nowDay == day + 1) {
				s = FORMAT_YESTODAY.format(cal.getTime());
			} else {
				s = FORMAT_DATE.format(cal.getTime());
			}
		}
		return s;
	}

	
	/**
	 * &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<". Paragraph tags are stripped
	 * after decoding, so an encoded "&lt;p&gt;" is removed too. A null content is returned as
	 * null.
	 */
	protected String converXmlSymbal(String content) {
		try {
			// replaceAll takes regular expressions, but none of these patterns has metacharacters,
			// so each matches literally.
			content = content.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&").replaceAll("<p>", "").replaceAll("</p>", "");
		} catch (Exception e) {
		  e.printStackTrace();
		}
		return content;
	}

}
