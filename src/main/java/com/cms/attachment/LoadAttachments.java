/*
 * Builds Attachment objects from comma- or pipe-separated attachment id lists, using rows from the
 * local attachment provider or from packet models, and asks the XMPP server about ids not stored
 * locally. loadRemoteAtts cleans the id list, drops ids that loadLocalAtts already finds, and
 * sends one GET packet for the rest. converTo and converToFrom follow the same steps: build a
 * display name, pick a file type from the extension, and mark the item downloaded when the upload
 * cache maps its file id to an existing path. copyFileToDownloadPathBy writes source paths into
 * that same cache, which later conversions read.
 */
package com.cms.attachment;

import com.cms.activity.FileListActivity;
import com.cms.base.BaseApplication;
import com.cms.common.Util;
import com.cms.db.model.AttachmentInfoImpl;
import com.cms.db.provider.AttachmentProviderImpl;
import com.cms.xmpp.packet.AttachmentPacket;
import com.cms.xmpp.packet.model.AttachmentInfo;
import com.cms.xmpp.packet.model.AttachmentsInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadAttachments {

    public static void loadRemoteAtts(PacketCollector collector, XMPPConnection con, String attachids, int method) {
        // Turns pipes into commas, then keeps only the parts that parse as int, e.g. "5,x,,7"
        // gives "5,7". The result is null when nothing is left.
        String noExsitAttIds = formatAttIds(attachids == null ? null : attachids.replaceAll("\\|", ","));
        if (!Util.isNullOrEmpty(noExsitAttIds)) {
            // Drops ids already in the local store; the result is null when every id is local, and
            // then no request is sent.
            noExsitAttIds = getNotExsitAttIds(noExsitAttIds.replaceAll("\\|", ","));

            if(noExsitAttIds!=null){
                AttachmentPacket attpack = new AttachmentPacket();
                attpack.setType(IQ.IqType.GET);
                AttachmentsInfo ais = new AttachmentsInfo();
                ais.setAttachmentids(noExsitAttIds);
                // The method argument travels as the id of the AttachmentsInfo item.
                ais.setId(method);
                attpack.addItem(ais);
                // The collector is keyed to this packet's id and is created before sendPacket, so
                // a reply that arrives quickly is still caught.
                PacketIDFilter responseFilter = new PacketIDFilter(
                        attpack.getPacketID());

                PacketCollector response = con.createPacketCollector(responseFilter);
                try {
                    con.sendPacket(attpack);
                    // Blocks for at most Smack's configured reply timeout; a failure while sending
                    // or waiting is only printed.
                    IQ attEvent = (IQ) response.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cancelling removes the collector from the connection whether the send
                    // succeeded or threw.
                    if (response != null) {
                        response.cancel();
                    }
                }
            }
        }
    }

    /**
     * Splits on commas only, keeps non-empty parts that Integer.parseInt accepts, and joins them
     * again with commas; e.g. "3,,-2,99999999999" gives "3,-2" because the last part overflows
     * int. Returns null for null or empty input, or when no part is valid.
     */
    private static String formatAttIds(String attids) {
        StringBuffer sb = new StringBuffer();
        if (!Util.isNullOrEmpty(attids)) {
            String[] fs = attids.split(",");
            for (int i = 0; i < fs.length; i++) {
                String f = fs[i];
                if (!Util.isNullOrEmpty(f)) {
                    if (isInteger(f)) {
                        sb.append(f).append(",");
                    }
                }
            }
            if (sb.length() > 0) {
                // Cuts the trailing comma added after the last kept part.
                return sb.substring(0, sb.length() - 1);
            }
        }
        return null;
    }

    /**
     * True exactly when parseInt succeeds, so values outside the int range or with spaces count as
     * invalid.
     */
    private static boolean isInteger(String input) {
        boolean isOK = false;
        try {
            Integer.parseInt(input);
            isOK = true;
        } catch (NumberFormatException e) {
        }
        return isOK;
    }

    /**
     * Looks up all ids locally in one query, then keeps each id with no matching Attachment.id.
     * The ids pass through a HashSet, so duplicates collapse and output order follows set
     * iteration, not input order; e.g. "7,5,7" with 5 stored locally yields "7". Returns null when
     * every id is found.
     */
    private static String getNotExsitAttIds(String noExsitAttIds) {
        List<Attachment> localAtts = loadLocalAtts(noExsitAttIds);
        boolean isExsit = false;
        String ids[] = noExsitAttIds.split(",");
        HashSet<String> newIds = new HashSet<String>();
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                String id = ids[i];
                if (!Util.isNullOrEmpty(id)) {
                    isExsit = false;
                    for (Attachment att : localAtts) {
                        // Only called with ids already filtered by formatAttIds, so parseInt does
                        // not throw here; each id is a linear scan of the local list.
                        if (att.id == Integer.parseInt(id)) {
                            isExsit =true;
                            break;
                        }
                    }
                    if(!isExsit){
                        newIds.add(id);
                    }
                }
            }
            StringBuffer sb = new StringBuffer();
            if (newIds.size() > 0) {
                for (String f : newIds) {
                    sb.append(f).append(",");
                }
                return sb.substring(0, sb.length() - 1);
            }
        }
        return null;
    }


    /**
     * Returns an empty list for null or empty input; otherwise turns pipes into commas, keeps only
     * int-parsable ids, queries the provider and converts the rows through converTo.
     */
    public static List<Attachment> loadLocalAtts(String attIds) {
        if (Util.isNullOrEmpty(attIds)) {
            return new ArrayList<Attachment>();
        }
        attIds = formatAttIds(attIds.replaceAll("\\|", ","));
        AttachmentProviderImpl ap = new AttachmentProviderImpl();
        List<AttachmentInfoImpl> infos = ap.getAtts(attIds);
        return converTo(infos);
    }

    /**
     * Same as loadLocalAtts, but orderBy is passed through to the provider query.
     */
    public static List<Attachment> loadLocalAttsByOrder(String attIds, int orderBy) {
        if (Util.isNullOrEmpty(attIds)) {
            return new ArrayList<Attachment>();
        }
        attIds = formatAttIds(attIds.replaceAll("\\|", ","));
        AttachmentProviderImpl ap = new AttachmentProviderImpl();
        List<AttachmentInfoImpl> infos = ap.getAtts(attIds,orderBy);
        return converTo(infos);
    }


    /**
     * Opens the upload cache once per call and reuses the map for every row. No extension gives a
     * generic attachment with a size string; .mp3 and .mp4, compared in lower case, become voice
     * and video, with the size value stored as timeLength; other extensions become images when
     * FileListActivity recognizes them, otherwise generic attachments. Every item starts as
     * waiting to download.
     */
    public static List<Attachment> converTo(List<AttachmentInfoImpl> infos) {
        CacheUploadFiles cuf = CacheUploadFiles.getInstance(BaseApplication
                .getContext());
        HashMap<String, CacheUploadFiles.UploadFile> hm = cuf.open();
        List<Attachment> attachs = new ArrayList<Attachment>();
        // A null infos yields an empty list.
        if (attachs != null && infos != null) {
            for (AttachmentInfoImpl info : infos) {
                String fileName;
                // Name and extension are joined directly, so the extension carries its own dot,
                // e.g. "report" + ".pdf".
                if (info.getFileExt() == null) {
                    fileName = info.getName();
                } else {
                    fileName = info.getName() + info.getFileExt();
                }
                Attachment at = new Attachment(info.getFileId(), info.getFileExt(),
                        fileName);
                at.id = info.getAttId();

                if (at.fileext == null) {
                    at.fileLength = info.getSize();
                    at.fileType = AttState.TYPE_ATT;
                    String[] fileSize = FileListActivity
                            .getFormatFilesLength(at.fileLength);
                    // The first two parts of the formatted length are joined into one display
                    // string.
                    at.fileSize = fileSize[0] + fileSize[1];
                } else if (at.fileext.toLowerCase(Locale.CHINA).equals(".mp3")) {
                    at.fileType = AttState.TYPE_MEDIA_VOICE;
                    at.timeLength = info.getSize();
                } else if (at.fileext.toLowerCase(Locale.CHINA).equals(".mp4")) {
                    at.fileType = AttState.TYPE_MEDIA_VEDIO;
                    at.timeLength = info.getSize();
                } else {
                    // replaceFirst takes a regex, so "." removes the first character, which is the
                    // leading dot for an extension such as ".png".
                    if (FileListActivity.isImageFile(at.fileext.replaceFirst(
                            ".", ""))) {
                        at.fileType = AttState.TYPE_IMG;
                        at.fileLength = info.getSize();
                        String[] fileSize = FileListActivity
                                .getFormatFilesLength(at.fileLength);
                        at.fileSize = fileSize[0] + fileSize[1];
                    } else {
                        at.fileLength = info.getSize();
                        at.fileType = AttState.TYPE_ATT;
                        String[] fileSize = FileListActivity
                                .getFormatFilesLength(at.fileLength);
                        at.fileSize = fileSize[0] + fileSize[1];
                    }
                }
                at.state = AttState.STATE_WAIT_DOWNLOAD;
                // try load local
                CacheUploadFiles.UploadFile uf = hm.get(at.fileid);
                if (uf != null) {
                    at.localPath = uf.localFilePath;
                }
                if (at.localPath != null) {
                    File f = new File(at.localPath);
                    // Only an existing file marks the item downloaded, and its size text is then
                    // recomputed from the real file length, replacing the stored size.
                    if (f.exists()) {
                        at.state = AttState.STATE_DOWNLOAD_OVER;
                        String[] fileSize = FileListActivity
                                .getFormatFilesLength(f.length());
                        at.fileSize = fileSize[0] + fileSize[1];
                    }
                }
                attachs.add(at);
            }
        }
        return attachs;
    }


    /**
     * Mirrors converTo for packet models with one difference: .mp3 counts as voice only when
     * getOrigin() is 1, and any other .mp3 falls through to the image or attachment check.
     */
    public static List<Attachment> converToFrom(List<AttachmentInfo> infos) {
        CacheUploadFiles cuf = CacheUploadFiles.getInstance(BaseApplication
                .getContext());
        HashMap<String, CacheUploadFiles.UploadFile> hm = cuf.open();
        List<Attachment> attachs = new ArrayList<Attachment>();
        if (attachs != null && infos != null) {
            for (AttachmentInfo info : infos) {
                String fileName;
                if (info.getFileext() == null) {
                    fileName = info.getName();
                } else {
                    fileName = info.getName() + info.getFileext();
                }
                Attachment at = new Attachment(info.getFileid(), info.getFileext(),
                        fileName);
                at.id = info.getAttid();

                if (at.fileext == null) {
                    at.fileLength = info.getSize();
                    at.fileType = AttState.TYPE_ATT;
                    String[] fileSize = FileListActivity
                            .getFormatFilesLength(at.fileLength);
                    at.fileSize = fileSize[0] + fileSize[1];
                } else if (at.fileext.toLowerCase(Locale.CHINA).equals(".mp3") && info.getOrigin() == 1) {
                    at.fileType = AttState.TYPE_MEDIA_VOICE;
                    at.timeLength = info.getSize();
                } else if (at.fileext.toLowerCase(Locale.CHINA).equals(".mp4")) {
                    at.fileType = AttState.TYPE_MEDIA_VEDIO;
                    at.timeLength = info.getSize();
                } else {
                    if (FileListActivity.isImageFile(at.fileext.replaceFirst(
                            ".", ""))) {
                        at.fileType = AttState.TYPE_IMG;
                        at.fileLength = info.getSize();
                        String[] fileSize = FileListActivity
                                .getFormatFilesLength(at.fileLength);
                        at.fileSize = fileSize[0] + fileSize[1];
                    } else {
                        at.fileLength = info.getSize();
                        at.fileType = AttState.TYPE_ATT;
                        String[] fileSize = FileListActivity
                                .getFormatFilesLength(at.fileLength);
                        at.fileSize = fileSize[0] + fileSize[1];
                    }
                }
                at.state = AttState.STATE_WAIT_DOWNLOAD;
                // try load local
                CacheUploadFiles.UploadFile uf = hm.get(at.fileid);
                if (uf != null) {
                    at.localPath = uf.localFilePath;
                }
                if (at.localPath != null) {
                    File f = new File(at.localPath);
                    if (f.exists()) {
                        at.state = AttState.STATE_DOWNLOAD_OVER;
                        String[] fileSize = FileListActivity
                                .getFormatFilesLength(f.length());
                        at.fileSize = fileSize[0] + fileSize[1];
                    }
                }
                attachs.add(at);
            }
        }
        return attachs;
    }

    /**
     * For each local attachment with these ids, finds a source path whose text after the last "/"
     * equals the attachment's fileName and, if that file exists, maps the attachment's file id to
     * that path in the upload cache, so later conversions see it as downloaded. Does nothing when
     * attId is null or empty or sourcePaths is null.
     */
    public static void copyFileToDownloadPathBy(String[] sourcePaths, String attId) {
        if (!Util.isNullOrEmpty(attId) && sourcePaths != null) {
            try {
                CacheUploadFiles cacheMan = CacheUploadFiles.getInstance(BaseApplication.getContext());
                HashMap<String,CacheUploadFiles.UploadFile> hm = cacheMan.open();
                List<Attachment> atts = loadLocalAtts(attId);
                for (Attachment att : atts) {
                    String fileName = att.fileName;
                    for (String path : sourcePaths) {
                        String tfileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                        if (tfileName.equals(fileName)) {
                            String destfile = AttLocalPath.localRecordPath + att.fileid + att.fileext;
                            try {
                                File f = new File(path);
                                if(f.exists()){
                                    CacheUploadFiles.UploadFile uf = new CacheUploadFiles.UploadFile();
                                    uf.att = att;
                                    uf.fileId = att.fileid;
                                    uf.fileExt = att.fileext;
                                    uf.localFilePath = path;
                                    // A later matching path for the same file id replaces the
                                    // earlier entry.
                                    hm.put(att.fileid, uf);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The whole map is written back once per attachment, including attachments
                    // with no matching path.
                    cacheMan.cacheFile(hm);
                }
            } catch (Exception e) {
                // A failure here, including a cache write, is printed and the remaining
                // attachments are skipped.
                e.printStackTrace();
            }
        }
    }
}
