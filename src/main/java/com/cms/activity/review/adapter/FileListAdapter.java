/*
 * Keeps a list of Attachment entries whose rows show only the file name. The path-based
 * constructor builds one pending-upload attachment from a local file and adds it as the first
 * entry. The list-based constructor simply wraps an existing list, and add redraws after each
 * append.
 */
package com.cms.activity.review.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.FileListActivity;
import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.common.Util;
import com.edmodo.cropper.cropwindow.handle.Handle;

import java.io.File;
import java.util.List;

public class FileListAdapter  extends BaseAdapter<Attachment, FileListAdapter.ItemHolder> {
	private final AttachmentHandler sHandler = new AttachmentHandler();
	private AttachmentManager attachmentManager;
	private Handle mHandle;
    /**
     * Starts at -1 and counts down, so attachments created here get negative ids.
     */
    private int tempAttId = -1; // 临时附件 id, 每次递减

    
    /**
     * fileType 1 or 2 records the media duration in seconds, e.g. 4500 ms becomes 4. fileType 4
     * records the name and size. Any other type is reclassified as 4 if the suffix is an image, or
     * 3 otherwise.
     */
    public FileListAdapter(Context context, String path,int fileType, long timelenght) {
    	super( context);
    	attachmentManager = new AttachmentManager(context, sHandler);
    	String fileName = FileListActivity.getPathFileName(path);
    	String fileext = "." + FileListActivity.getSuffix(fileName);
    	Attachment rec = new Attachment(null, null, null);
    	// The first attachment takes id -1, and the counter then moves to -2.
    	rec.id = tempAttId--;
    	rec.localPath = path;
    	rec.fileType = fileType;
    	File file = new File(path);
		if(fileType == 2 || fileType == 1) {
			rec.timeLength = Util.getMediaMataTime(path) / 1000L;
			
		} else if(fileType == 4) {
			rec.fileName = fileName;
			rec.fileLength = file.length();
		} else {
			boolean isImage = FileListActivity.isImageFile(FileListActivity.getSuffix(fileName));
			if (isImage) {
				rec.fileType = 4;
			} else {
				rec.fileType = 3;
			}
			
			rec.fileName = fileName;
			rec.fileLength = file.length();
		}
		String filesize[] = FileListActivity.getFormatFilesLength(file.length());
		rec.fileSize = filesize[0] + filesize[1];
		rec.fileext = fileext;
		// State 1 and the "待上传" tip mark the entry as waiting for upload.
		rec.state = 1;
		rec.loaddingtip = "待上传";
		add(rec);
    }
    public FileListAdapter(Context context, List<Attachment> moduleList) {
        super(context, moduleList);
    }
    
    /**
     * Appends to the adapter's list and refreshes the view.
     */
    @Override
    public void add(Attachment rec) {
		super.add(rec);
		notifyDataSetChanged();
	}
    
    class ItemHolder {
        TextView tv_filename;
        ProgressBar loadingbar;
    }

    @Override
    protected View getView(int position) {
        final ItemHolder holder = new ItemHolder();
        View view = mInflater.inflate(R.layout.item_starapproval_filelist, null);
        holder.tv_filename = (TextView) view.findViewById(R.id.text_filename);
        holder.loadingbar = (ProgressBar) view.findViewById(R.id.myProgressBar);
        view.setTag(holder);
        return view;
    }

    /**
     * Only the file name is bound; the progress bar in the holder is never touched here.
     */
    @Override
    protected void fillView(final ItemHolder holder, final Attachment info, final int position) {
    	holder.tv_filename.setText(info.fileName);
    }
}
