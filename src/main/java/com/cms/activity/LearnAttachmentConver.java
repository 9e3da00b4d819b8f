/*
 * Turns server attachment records into Attachment objects for display, classifying each by
 * extension. Each attachment starts as waiting for download and is marked as downloaded when the
 * upload cache maps its file id to a local file that still exists. A null input gives an empty
 * list.
 */
package com.cms.activity;

import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.attachment.CacheUploadFiles;
import com.cms.base.BaseApplication;
import com.cms.db.model.LearnAttachmentInfoImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LearnAttachmentConver {
    public static List<Attachment> to(List<LearnAttachmentInfoImpl> atts) {
        List<Attachment> attachs = new ArrayList<Attachment>();
        if (atts == null || attachs == null || atts == null) {
            return attachs;
        }

        CacheUploadFiles uploadFiles = CacheUploadFiles.getInstance(BaseApplication.getContext());
        HashMap<String, CacheUploadFiles.UploadFile> hm = uploadFiles.open();
        for (LearnAttachmentInfoImpl a : atts) {
            // The display name is the stored name plus the extension.
            Attachment at = new  Attachment(a.getFileId(),a.getFileExt(),a.getName()+a.getFileExt());
            at.id = a.getAttId();

            if (at.fileext.toLowerCase(Locale.CHINA).equals(".mp3")) {
                // For audio and video the size value is stored as the playback length, not as the
                // file length.
                at.fileType = AttState.TYPE_MEDIA_VOICE;
                at.timeLength = a.getSize();
            } else if (at.fileext.toLowerCase(Locale.CHINA).equals(".mp4")) {
                at.fileType = AttState.TYPE_MEDIA_VEDIO;
                at.timeLength = a.getSize();
            } else if (FileListActivity
                    .isImageFile(at.fileext.replaceFirst(".",""))) {
                at.fileType = AttState.TYPE_IMG;
                at.fileLength = a.getSize();
            } else {
                at.fileLength = a.getSize();
                at.fileType = AttState.TYPE_ATT;
            }

            at.state = AttState.STATE_WAIT_DOWNLOAD;
            // Only file ids present in the cache get a local path.
            CacheUploadFiles.UploadFile uf = hm.get(at.fileid);
            if (uf != null) {
                at.localPath = uf.localFilePath;
            }

            if (at.localPath != null) {
                File f = new File(at.localPath);
                if (f.exists()) {
                    at.state = AttState.STATE_DOWNLOAD_OVER;
                    // Formats the actual file length as a number part and a unit part, which are
                    // joined into the size text.
                    String[] fileSize = FileListActivity.getFormatFilesLength(f
                            .length());
                    at.fileSize = fileSize[0] + fileSize[1];
                }
            }
            attachs.add(at);
        }
        return attachs;
    }
}
