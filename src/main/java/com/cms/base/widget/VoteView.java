/*
 * Builds an editable list of vote options with voteNum option rows and, below the maximum, one
 * extra row that adds an option. Each count change runs the same cycle: getVoteItems saves the
 * typed texts into voteItems, voteNum changes, initVote re-inflates every row, and setVodeValue
 * writes the texts back and trims voteItems to voteNum entries. Because the rows are recreated
 * each time, voteItems is what carries the text across rebuilds.
 */
package com.cms.base.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;

import java.util.ArrayList;

/**
 * 投票编辑控件
 */
public class VoteView  extends LinearLayout{

	private ArrayList<View> views = new ArrayList<View>();
	/**
	 * Holds voteNum texts after getVoteItems runs. A list passed to setDate is this same object,
	 * cleared and refilled in place.
	 */
	private ArrayList<String> voteItems;
	private Context context;
	
	private LinearLayout layout;
	
	private int voteNum = 3;
	private int max = 15;
	private int min = 2;
	
	public VoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		LayoutInflater.from(context).inflate(R.layout.vote_view_layout, this);
		
		
		layout = (LinearLayout) findViewById(R.id.layout);
		
		// voteItems is still null here, so no text is filled in and getVoteItems starts an empty
		// list.
		initVote();
	}
	
	
	/**
	 * voteNum is unchanged, so extra entries are dropped: five texts with voteNum 3 keep three.
	 */
	public void setDate(ArrayList<String> voteItems){
		this.voteItems = voteItems;
		initVote();
	}
	
	//新建布局
	View addVoidItem(){
		
		View viewItem = LayoutInflater.from(context).inflate(R.layout.assembly_vote_item, null);
		Holder holder =new Holder();
		holder.button = (Button) viewItem.findViewById(R.id.button);
		holder.title_tv = (TextView) viewItem.findViewById(R.id.title_tv);
		holder.content_et = (EditText) viewItem.findViewById(R.id.content_et);
		viewItem.setTag(holder);
		return viewItem;
	}
	
	//添加按钮背景
	void showDelBtn(View view){
		Button button = (Button) view.findViewById(R.id.button);
		button.setBackgroundResource(R.drawable.ico_del);
		button.setVisibility(View.VISIBLE);
	}
	
	//设置标题
	void setTitle(View view ,int position){
		TextView title = (TextView) view.findViewById(R.id.title_tv);
		title.setText("选项"+(position+1));
	}
	
	void initVote(){
		layout.removeAllViews();
		views.clear();
		// Rows created: voteNum at the maximum, otherwise voteNum + 1 with the last one as the add
		// row. For example, voteNum 3 gives four rows, with index 2 holding the delete button and
		// index 3 as the add row.
		if(voteNum == max){
			for (int i = 0; i < voteNum; i++) {
				View view = addVoidItem();
				views.add(view);
				layout.addView(view);
			}
		}else{
			for (int i = 0; i <= voteNum; i++) {
				View view = addVoidItem();
				views.add(view);
				layout.addView(view);
			}
		}
		
		
		for (int i = 0; i < views.size(); i++) {
			View viewItem = views.get(i);
			Holder holder = (Holder) viewItem.getTag();
			// Only the last option can be deleted, and not when voteNum equals min.
			if(voteNum > min && i == voteNum -1 && voteNum < max){
				holder.button.setBackgroundResource(R.drawable.ico_del);
				holder.button.setVisibility(View.VISIBLE);
				holder.title_tv.setText("选项"+(i+1));
				holder.button.setOnClickListener(delVote);
				
			}else if(voteNum < max && i == voteNum){
				holder.button.setBackgroundResource(R.drawable.ico_add);
				holder.button.setVisibility(View.VISIBLE);
				holder.title_tv.setText("添加选项");
				holder.content_et.setVisibility(View.INVISIBLE);
				
				viewItem.setOnClickListener(addVode);
				holder.button.setOnClickListener(addVode);
				
			}else if(voteNum == max && i == voteNum -1){
				holder.button.setBackgroundResource(R.drawable.ico_del);
				holder.button.setVisibility(View.VISIBLE);
				holder.title_tv.setText("选项"+(i+1));
				holder.button.setOnClickListener(delVote);
			}else{
				holder.button.setVisibility(View.INVISIBLE);
				holder.title_tv.setText("选项"+(i+1));
				viewItem.setOnClickListener(null);
				
				
			}
			holder.content_et.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			
		}
		setVodeValue();
		
	}
	
	
	//设置内容
	void setVodeValue(){
		if(voteItems != null){
			for (int i = 0; i < voteItems.size(); i++) {
				if(views.size() > i){
					Holder holder = (Holder) views.get(i).getTag();
					holder.content_et.setText(voteItems.get(i));
				}
			}
		}
		// Trims voteItems back to voteNum entries, dropping any text written into the hidden field
		// of the add row.
		getVoteItems();
	}
	
	//删除
	OnClickListener delVote = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(voteNum > min){
				// Saves the texts before the rebuild. The removed last option's text is dropped by
				// the trim that follows.
				getVoteItems();
				voteNum-- ;
				initVote();
			}
			
		}
	};
	//增加
	OnClickListener addVode = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(voteNum < max){
				// The new row starts empty because voteItems is one entry shorter than the new
				// count.
				getVoteItems();
				voteNum++ ;
				initVote();
			}
		}
	};
	//获取已填好的选项
	public ArrayList<String> getVoteItems() {
		
		if(voteItems == null){
			voteItems = new ArrayList<String>();
		}else {
			voteItems.clear();
		}
		// Reads only the first voteNum rows; initVote always creates at least that many views.
		for (int i = 0; i < voteNum; i++) {
			Holder holder = (Holder)views.get(i).getTag();
			voteItems.add(holder.content_et.getText().toString());
		}
		
		return voteItems;
	}
	
	public int getVoteNum() {
		return voteNum;
	}
	
	public void setVoteNum(int voteNum) {
		// Saves the texts under the old count before the change.
		getVoteItems();
		this.voteNum = voteNum;
		initVote();
		
	}
	
	/**
	 * Caches a row's button, title and text field as the row's tag.
	 */
	class Holder{
		public Button button;
		public TextView title_tv;
		public EditText content_et;
	}
	
}
