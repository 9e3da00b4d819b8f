/*
 * Loads the user's saved collection items from the server over XMPP and prepares them for display.
 * The constructor opens the upload-file cache into the map hm, keyed by file id, which converAtt
 * later uses to find local copies of attachments. doInBackground sends an IQ GET, waits for the
 * reply with the matching packet ID, then gives each item a viewType and splits its attachments
 * into image and non-image lists through converAtt. An error reply's message is kept in errorMsg,
 * and every failure path ends with an empty list.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.activity.FileListActivity;
import com.cms.attachment.Attachment;
import com.cms.attachment.CacheUploadFiles;
import com.cms.base.BaseApplication;
import com.cms.common.Util;
import com.cms.xmpp.packet.SeaCollectionsPacket;
import com.cms.xmpp.packet.model.SeaChatAttInfo;
import com.cms.xmpp.packet.model.SeaCollectionInfo;
import com.cms.xmpp.packet.model.SeaCollectionsInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadCollectionsTask extends BaseSeaAsyncTask<List<SeaCollectionInfo>> {

    private Context context;

    private HashMap<String, CacheUploadFiles.UploadFile> hm;


    public LoadCollectionsTask(Context context, OnRequestEvent<List<SeaCollectionInfo>> onRequestListener) {
        super(onRequestListener);
        CacheUploadFiles uploadFiles = CacheUploadFiles.getInstance(BaseApplication.getContext());
        // The map is opened here, before doInBackground runs, so converAtt can match attachments
        // to cached local files by file id.
        hm = uploadFiles.open();
    }

    @Override
    protected List<SeaCollectionInfo> doInBackground(Void... params) {

        xmppManager.xmppPreExecute(xmppParams);

        List<SeaCollectionInfo> collectionInfos = null;

        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {

            connection = xmppManager.getConnection();

            SeaCollectionsPacket friedsPacket = new SeaCollectionsPacket();

            friedsPacket.setType(IQ.IqType.GET);

            mCollector = connection.createPacketCollector(new PacketIDFilter(friedsPacket.getPacketID()));

            IQ response = null;

            try {

                connection.sendPacket(friedsPacket);

                // nextResult waits at most the configured reply timeout and yields null when it
                // passes, which leads to the empty list below.
                response = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mCollector != null) {
                    mCollector.cancel();
                }
            }

            if (response != null && response.getType() != IQ.IqType.ERROR) {

                SeaCollectionsPacket packet = (SeaCollectionsPacket) response;

                SeaCollectionsInfo seaCollectionsInfo = packet.seaCollectionsInfo;

                if (seaCollectionsInfo != null) {
                    collectionInfos = seaCollectionsInfo.getCollections();

                    if(collectionInfos != null){
                        for(SeaCollectionInfo info : collectionInfos){

                            // Modules 1 and 2 get viewType 1 when attachids is non-empty and 0
                            // otherwise; any other module gets 2 whatever its attachments.
                            if(info.module == 1||info.module == 2){

                                if(!Util.isNullOrEmpty(info.attachids)){
                                    info.viewType = 1;//带附件
                                }else{
                                    info.viewType = 0;//无附件
                                }

                            }else{
                                info.viewType = 2;
                            }

                            // Both lists are created only when attinfos is present; attachments
                            // with fileType 4 go to imageAttachmentList and all others to
                            // attachmentList.
                            if(info.attinfos != null){
                                info.attachmentList = new ArrayList<Attachment>();
                                info.imageAttachmentList = new ArrayList<Attachment>();
                                for(SeaChatAttInfo satt : info.attinfos.getAttss()){
                                    Attachment att = converAtt(satt);
                                    if(att.fileType == 4){//图片
                                        info.imageAttachmentList.add(att);
                                    }else{
                                        info.attachmentList.add(att);
                                    }
                                }
                            }

                        }

                    }
                }
            } else {
                if (response != null) {
                    // errorMsg is only set for a real error reply; a timeout leaves it unchanged.
                    errorMsg = response.getError().getMessage();
                }
            }
        }

        // No connection, timeout, error reply and missing payload all end here with an empty list,
        // so the listener never receives null.
        if (collectionInfos == null) {
            collectionInfos = new ArrayList<SeaCollectionInfo>();
        }

        return collectionInfos;
    }

    /**
     * Builds an Attachment from one server record: joins name and extension, picks fileType from
     * the extension, and sets state 2 when a local copy exists.
     */
    private Attachment converAtt(SeaChatAttInfo attInfo){
        String fileName;
        // For example, name "report" with ext ".pdf" gives "report.pdf"; a null ext leaves the
        // bare name.
        if(attInfo.attachmentfileext == null){
            fileName = attInfo.attachmentname;
        }else{
            fileName = attInfo.attachmentname+attInfo.attachmentfileext;
        }

        Attachment at = new Attachment(attInfo.attachmentfileId,attInfo.attachmentfileext,fileName);

        at.id = attInfo.attid;
        // Type chain: null ext gives 3 (other); ".mp3" with attachmentorigin 1 gives 1 (voice);
        // ".mp4" gives 2 (video); an image extension gives 4; anything else 3. For voice and video
        // attachmentsize goes into timeLength and no fileSize text is built.
        if(at.fileext == null){
            at.fileLength = attInfo.attachmentsize;
            at.fileType = 3;//其他文件
            String[] fileSize = FileListActivity.getFormatFilesLength(at.fileLength);
            at.fileSize = fileSize[0]+fileSize[1];

        }else if(at.fileext.toLowerCase(Locale.CHINA).equals(".mp3") && (attInfo.attachmentorigin) == (1)){

            at.fileType = 1;//语音
            at.timeLength = attInfo.attachmentsize;

        }else if(at.fileext.toLowerCase(Locale.CHINA).equals(".mp4")){

            at.fileType = 2;//视频
            at.timeLength = attInfo.attachmentsize;

        }else if(FileListActivity.isImageFile(at.fileext.replaceFirst(".", ""))){
            at.fileType = 4;//图片
            at.fileLength = attInfo.attachmentsize;
            String[] fileSize = FileListActivity.getFormatFilesLength(at.fileLength);
            at.fileSize = fileSize[0]+fileSize[1];
        }else{
            at.fileLength = attInfo.attachmentsize;
            at.fileType = 3;//其他文件
            String[] fileSize = FileListActivity.getFormatFilesLength(at.fileLength);
            at.fileSize = fileSize[0]+fileSize[1];
        }
        at.state = 0;

        // Even when the cached path no longer exists on disk, localPath is kept but state stays 0.
        CacheUploadFiles.UploadFile uf = hm.get(at.fileid);
        if(uf != null){
            at.localPath = uf.localFilePath;
        }
        if(at.localPath != null){
            File f = new File(at.localPath);
            if(f.exists()){
                //本地文件已存在
                at.state = 2;
                // The size text is recomputed from the local file's real length, replacing the
                // server-reported size.
                String[] fileSize = FileListActivity.getFormatFilesLength(f.length());
                at.fileSize = fileSize[0]+fileSize[1];
            }
        }
        return at;
    }
}
