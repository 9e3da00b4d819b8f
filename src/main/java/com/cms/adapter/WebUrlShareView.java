/*
 * Renders a shared web link inside a given parent layout. The constructor looks up the container,
 * title, body and image views and prepares the image loading options. setContent or setContent2
 * then parse a message string into those views. A share message is a fixed prefix followed by
 * fields joined by |@|, in the order title, body, image URL, link. setContent2 differs in keeping
 * the body in textContent for getTextContent and showing the fourth field as text.
 */
package com.cms.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.common.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WebUrlShareView {
	private String content;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private FragmentActivity context;
	private LinearLayout web_container_ll;
	private TextView web_textview_title;
	private TextView web_textview_content;
	private TextView web_from_tv;
	private ImageView web_imageview;
	private ViewGroup view;
	private String textContent;

	public WebUrlShareView(FragmentActivity context, ViewGroup v) {
		this.view = v;
		this.context = context;
		imageLoader = ImageLoader.getInstance();

		// An empty URI and a failed load both fall back to the same default background. Images are
		// cached in memory and on disk, and EXIF orientation is honored.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.common_defalt_bg)
				.showImageOnFail(R.drawable.common_defalt_bg)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		
		initView();
	}

	private void initView() {
		web_container_ll = (LinearLayout) view
				.findViewById(R.id.web_container_ll);
		web_textview_title = (TextView) view
				.findViewById(R.id.web_textview_title);
		web_textview_content = (TextView) view
				.findViewById(R.id.web_textview_content);
		web_from_tv = (TextView) view.findViewById(R.id.web_from_tv);
		web_imageview = (ImageView) view.findViewById(R.id.web_imageview);		
	}

	public void setVisibility(int v) {
		web_container_ll.setVisibility(v);
	}

	public void setContent(String c) {
		this.content = c;
		// Only the marker is searched for, but the next steps cut the full prefix length from the
		// start, so fields are read correctly only when the message begins with the whole prefix.
		// Text shorter than the prefix is ignored and the views keep their previous state.
		if (!Util.isNullOrEmpty(content) && content.indexOf("@@.@@Share") != -1) {
			if (content.length() >= "@@.@@Share||来自网络的分享||".length()) {
				String web = content.substring(
						"@@.@@Share||来自网络的分享||".length(), content.length());
				if (web != null) {
					// Everything is hidden and the listener removed before parsing, so fields
					// missing from this message leave no text, image or link from an earlier call.
					web_textview_title.setVisibility(View.GONE);
					web_textview_content.setVisibility(View.GONE);
					web_imageview.setVisibility(View.GONE);
					web_container_ll.setOnClickListener(null);
					web_container_ll.setClickable(false);
					final String[] t = web.split("\\|@\\|");
					// A single field is shown as body text, not as a title.
					if(t.length==1){
						web_textview_content.setVisibility(View.VISIBLE);
						// The \s* pattern strips every whitespace character, including inner
						// spaces, so Hello World shows as HelloWorld.
						web_textview_content.setText(Util.isNullOrEmpty(t[0]) ? null
								: t[0].replaceAll("\\s*", "").trim());
					}else{
						if (t.length > 0) {
							web_textview_title.setVisibility(View.VISIBLE);
							web_textview_title.setText(Util.isNullOrEmpty(t[0]) ? null
									: t[0].replaceAll("\\s*", "").trim());
						}
						
						if (t.length > 1) {
							web_textview_content.setVisibility(View.VISIBLE);
							web_textview_content.setText(Util.isNullOrEmpty(t[1]) ? null
									: t[1].replaceAll("\\s*", "").trim());
						}
						
						if (t.length > 2&&!Util.isNullOrEmpty(t[2])) {
							web_imageview.setVisibility(View.VISIBLE);
							imageLoader.displayImage(t[2], web_imageview,
									options);
						}
						
						// With fewer than four fields, the container has no click listener.
						if (t.length > 3) {
								// Setting a listener makes the container clickable again after the
								// reset above; t is final so the tap handler can read the link.
								web_container_ll.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										try {
											Uri uri = Uri.parse(t[3]);
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											context.startActivity(intent);
										} catch (Exception e) {
											Toast.makeText(context, "无法打开网址！", Toast.LENGTH_SHORT).show();
											e.printStackTrace();
										}
									}
								});
						}
						
					}
				}
			}
		}
	}
	
	/**
	 * Uses the same reset and parsing as setContent, but the second field goes to textContent, and
	 * the fourth field is both shown in the body view and opened as the link.
	 */
	public void setContent2(String c){
		this.content = c;
		if (!Util.isNullOrEmpty(content) && content.indexOf("@@.@@Share") != -1) {
			if (content.length() >= "@@.@@Share||来自网络的分享||".length()) {
				String web = content.substring(
						"@@.@@Share||来自网络的分享||".length(), content.length());
				if (web != null) {
					web_textview_title.setVisibility(View.GONE);
					web_textview_content.setVisibility(View.GONE);
					web_imageview.setVisibility(View.GONE);
					web_container_ll.setOnClickListener(null);
					web_container_ll.setClickable(false);
					final String[] t = web.split("\\|@\\|");
					if(t.length==1){
						web_textview_content.setVisibility(View.VISIBLE);
						web_textview_content.setText(Util.isNullOrEmpty(t[0]) ? null
								: t[0].replaceAll("\\s*", "").trim());
					}else{
						if (t.length > 0) {
							web_textview_title.setVisibility(View.VISIBLE);
							web_textview_title.setText(Util.isNullOrEmpty(t[0]) ? null
									: t[0].replaceAll("\\s*", "").trim());
						}
						
						if (t.length > 1) {
							// Written only when a second field exists, so shorter messages leave
							// the value from an earlier call.
							textContent = (Util.isNullOrEmpty(t[1]) ? null
									: t[1].replaceAll("\\s*", "").trim());
						}
						
						if (t.length > 2&&!Util.isNullOrEmpty(t[2])) {
							web_imageview.setVisibility(View.VISIBLE);
							imageLoader.displayImage(t[2], web_imageview,
									options);
						}
						
						if (t.length > 3) {
							web_textview_content.setVisibility(View.VISIBLE);
							web_textview_content.setText(Util.isNullOrEmpty(t[3]) ? null
									: t[3].replaceAll("\\s*", "").trim());
							
								web_container_ll.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										try {
											Uri uri = Uri.parse(t[3]);
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											context.startActivity(intent);
										} catch (Exception e) {
											Toast.makeText(context, "无法打开网址！", Toast.LENGTH_SHORT).show();
											e.printStackTrace();
										}
									}
								});
						}
						
					}
				}
			}
		}
	}

	public String getTextContent() {
		return textContent;
	}

	/**
	 * A non-empty argument replaces the stored content even when it lacks the marker; null or
	 * empty returns false without touching it.
	 */
	public boolean isUrlShareContent(String content){
		boolean tag= false;
		if (!Util.isNullOrEmpty(content)) {
			this.content = content;
			if (content.indexOf("@@.@@Share") != -1)
				tag = true;
		}
		return tag;
	}
	
	/**
	 * Precondition: content contains the marker, since otherwise indexOf gives -1 and substring
	 * throws. Returns the marker and everything after it.
	 */
	public String getSubShareContent(String content){
		int s = content.indexOf("@@.@@Share");
		return content.substring(s,content.length());
	}
	
	public int getSubShareContentPosition(String content){
		return content.indexOf("@@.@@Share");
	}
}
