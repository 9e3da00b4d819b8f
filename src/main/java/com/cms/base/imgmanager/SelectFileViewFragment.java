/*
 * Hosts the grid adapter in a ListView. getInstance stores the attachment list in the arguments
 * bundle, onCreate reads it back, and onCreateView inflates the layout and calls initData to build
 * and attach the adapter. Deletions from the adapter are passed on to the hosting activity, which
 * must implement OnItemFileDeleteListener, and the list is then redrawn.
 */
package com.cms.base.imgmanager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cms.activity.R;
import com.cms.attachment.Attachment;

import java.util.ArrayList;

public class SelectFileViewFragment extends Fragment
{
	public static final String TAG = "images_lastest";
	
	ListView listView;
	private SelectFileViewAdapter filePathExpandImageAdapter;
	private Activity activity;
	ArrayList<Attachment> selectedImages;
	
	/**
	 * The list travels in the arguments bundle so onCreate can read it; the activity field is set
	 * directly, and initData uses getActivity instead.
	 */
	public static SelectFileViewFragment getInstance(Activity fileManagerActivity,ArrayList<Attachment> sis)
	{
		Bundle b = new Bundle();
		b.putSerializable("selectedImages",sis);
		SelectFileViewFragment fileManagerAllFragment = new SelectFileViewFragment();
		fileManagerAllFragment.setArguments(b);
		fileManagerAllFragment.activity = fileManagerActivity;
		return fileManagerAllFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Unchecked cast of whatever getInstance put under this key.
		selectedImages =(ArrayList<Attachment>)this.getArguments().getSerializable("selectedImages");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_fileselect_view, container, false);
		listView = (ListView) view.findViewById(R.id.lv_filemanager_filelastest);
		initData();
		return view;
	}
	
	public void initData()
	{
		// The null cell listener is harmless because getView installs its own click handlers on
		// every cell that shows an item.
		this.filePathExpandImageAdapter = new SelectFileViewAdapter(getActivity(), null,selectedImages);
		this.filePathExpandImageAdapter.resetLastImage();
		listView.setAdapter(this.filePathExpandImageAdapter);
		// The cast inside throws ClassCastException if the host activity does not implement
		// OnItemFileDeleteListener.
		filePathExpandImageAdapter.setOnItemFileDeleteListener(new OnItemFileDeleteListener() {
			@Override
			public void onItemDel(SelectFileViewItem att) {
				((OnItemFileDeleteListener)getActivity()).onItemDel(att);
				// Runs after the adapter has already removed the item from its list, so the redraw
				// shows one item fewer.
				filePathExpandImageAdapter.notifyDataSetChanged();
			}
		});
	}
	
	public static interface OnItemFileDeleteListener{
		public void onItemDel(SelectFileViewItem att);
	}
	
	/**
	 * Needs onCreateView to have run, because the adapter is created only in initData.
	 */
	public void clearAllFiles(){
		filePathExpandImageAdapter.clear();
		filePathExpandImageAdapter.notifyDataSetChanged();
	}
}
