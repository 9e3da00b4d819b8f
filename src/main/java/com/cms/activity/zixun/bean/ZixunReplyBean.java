/*
 * Holds a reply-list result: a status code and message plus two lists of ReplyData. Each reply
 * carries its own attachment records and nested Comment entries, and comments use the same
 * Attachmant type for their files. Attachmant.conver turns a stored attachment record into the
 * app's Attachment model: it picks a file type from the extension, then checks CacheUploadFiles
 * for a local copy under the same file id. The list fields start empty so callers can iterate them
 * at once, though the setters can still replace them with null. The four classes implement
 * Serializable, so any object-typed field added to them must also be Serializable for Java
 * serialization to succeed.
 */
package com.cms.activity.zixun.bean;

import com.cms.activity.FileListActivity;
import com.cms.attachment.Attachment;
import com.cms.attachment.CacheUploadFiles;
import com.cms.base.BaseApplication;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ZixunReplyBean implements Serializable {

    private int code;
    private String msg;
    /**
     * Starts as an empty list rather than null, but setReplyData stores whatever it is given,
     * including null, so code reading after a setter call should not assume a non-null list.
     */
    private List<ReplyData> ReplyData = new ArrayList<>();
    /**
     * A second reply list kept apart from ReplyData, with the same element type and the same
     * empty-list default.
     */
    private List<ReplyData> OtherReply = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<ReplyData> getReplyData() {
        return ReplyData;
    }

    public void setReplyData(List<ReplyData> ReplyData) {
        this.ReplyData = ReplyData;
    }

    public List<ReplyData> getOtherReply() {
        return OtherReply;
    }

    public void setOtherReply(List<ReplyData> OtherReply) {
        this.OtherReply = OtherReply;
    }

    /**
     * One reply, whose identity is its ReplyId alone (see equals and hashCode): two instances with
     * different content but the same ReplyId count as the same reply in list lookups and hash
     * sets.
     */
    public static class ReplyData implements Serializable {

        private int BaseId;
        private int ReplyId;
        private int GlobalNo;
        private int BaseNo;
        private String ReplyTime;
        private String BaseTime;
        private int Client;
        private boolean IsNew;
        private boolean IsTop;
        private String RefContent;
        private String ReplyContent;
        private String SysContent;
        private int UserId;
        private String UserName;
        private String Avatar;
        private int Sex;
        private boolean IsEnshrined;
        private boolean IsDelete;
        private String DepartName;
        private String RoleName;
        /**
         * Public as well as having a getter and setter, so other code may read or write it
         * directly.
         */
        public String MobileContents;
        private String Identity;
        /**
         * Attachment records as held on the reply; Attachmant.conver turns each into the display
         * model, while localAttachments below holds Attachment objects directly.
         */
        private List<Attachmant> AttachmentJson = new ArrayList<>();
        private List<Comment> Comments = new ArrayList<>();
        /**
         * Public list of further ReplyData objects tied to this one; it has no getter and nothing
         * in this class fills it.
         */
        public List<ReplyData> refReplyDatas = new ArrayList<>();


        public int getBaseId() {
            return BaseId;
        }

        public void setBaseId(int BaseId) {
            this.BaseId = BaseId;
        }

        public int getReplyId() {
            return ReplyId;
        }

        public void setReplyId(int ReplyId) {
            this.ReplyId = ReplyId;
        }

        public int getGlobalNo() {
            return GlobalNo;
        }

        public void setGlobalNo(int GlobalNo) {
            this.GlobalNo = GlobalNo;
        }

        public int getBaseNo() {
            return BaseNo;
        }

        public void setBaseNo(int BaseNo) {
            this.BaseNo = BaseNo;
        }

        public String getReplyTime() {
            return ReplyTime;
        }

        public void setReplyTime(String ReplyTime) {
            this.ReplyTime = ReplyTime;
        }

        public String getBaseTime() {
            return BaseTime;
        }

        public void setBaseTime(String BaseTime) {
            this.BaseTime = BaseTime;
        }

        public int getClient() {
            return Client;
        }

        public void setClient(int Client) {
            this.Client = Client;
        }

        public boolean getIsNew() {
            return IsNew;
        }

        public void setIsNew(boolean IsNew) {
            this.IsNew = IsNew;
        }

        public boolean getIsTop() {
            return IsTop;
        }

        public void setIsTop(boolean IsTop) {
            this.IsTop = IsTop;
        }

        public String getRefContent() {
            return RefContent;
        }

        public void setRefContent(String RefContent) {
            this.RefContent = RefContent;
        }

        public String getReplyContent() {
            return ReplyContent;
        }

        public void setReplyContent(String ReplyContent) {
            this.ReplyContent = ReplyContent;
        }

        public String getSysContent() {
            return SysContent;
        }

        public void setSysContent(String SysContent) {
            this.SysContent = SysContent;
        }

        public int getUserId() {
            return UserId;
        }

        public void setUserId(int UserId) {
            this.UserId = UserId;
        }

        public String getUserName() {
            return UserName;
        }

        public void setUserName(String UserName) {
            this.UserName = UserName;
        }

        public String getAvatar() {
            return Avatar;
        }

        public void setAvatar(String Avatar) {
            this.Avatar = Avatar;
        }

        public int getSex() {
            return Sex;
        }

        public void setSex(int Sex) {
            this.Sex = Sex;
        }

        public boolean getIsEnshrined() {
            return IsEnshrined;
        }

        public void setIsEnshrined(boolean IsEnshrined) {
            this.IsEnshrined = IsEnshrined;
        }

        public boolean getIsDelete() {
            return IsDelete;
        }

        public void setIsDelete(boolean IsDelete) {
            this.IsDelete = IsDelete;
        }

        public List<Attachmant> getAttachmentJson() {
            return AttachmentJson;
        }

        public void setAttachmentJson(List<Attachmant> AttachmentJson) {
            this.AttachmentJson = AttachmentJson;
        }

        public List<Comment> getComments() {
            return Comments;
        }

        public void setComments(List<Comment> Comments) {
            this.Comments = Comments;
        }

        public String getDepartName() {
            return DepartName;
        }

        public void setDepartName(String DepartName) {
            this.DepartName = DepartName;
        }

        public String getRoleName() {
            return RoleName;
        }

        public void setRoleName(String RoleName) {
            this.RoleName = RoleName;
        }

        public String getMobileContents() {
            return MobileContents;
        }

        public void setMobileContents(String MobileContents) {
            this.MobileContents = MobileContents;
        }

        public String getIdentity() {
            return Identity;
        }

        public void setIdentity(String Identity) {
            this.Identity = Identity;
        }


        /**
         * Public link to another ReplyData that nothing in this class sets; it takes no part in
         * equals or hashCode.
         */
        public ReplyData baseReplyData;

        /**
         * For two replies only ReplyId is compared, so ids 7 and 7 are equal even when
         * ReplyContent differs; any other argument falls back to Object identity, which is false
         * unless it is this same object.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof ReplyData) {
                ReplyData other = (ReplyData) o;
                return other.getReplyId() == this.getReplyId();
            }
            return super.equals(o);
        }

        /**
         * Returns ReplyId so that replies that are equal under equals always hash alike, keeping
         * HashMap and HashSet lookups consistent with equals.
         */
        @Override
        public int hashCode() {
            return ReplyId;
        }

        /**
         * Public view-state fields with no getters; like the other public fields they are outside
         * equals and hashCode.
         */
        public boolean isEmpty;
        public int headerId;

        public List<Attachment>localAttachments = new ArrayList<>();

    }

    /**
     * Attachment record as stored on a reply or comment; conver reads size as a byte length for
     * most files but as a duration for audio and video.
     */
    public static class Attachmant implements Serializable {

        private int id;
        private String FileId;
        private String FileName;
        private String FileExt;
        private int origin;
        private int size;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getFileId() {
            return FileId;
        }

        public void setFileId(String FileId) {
            this.FileId = FileId;
        }

        public String getFileName() {
            return FileName;
        }

        public void setFileName(String FileName) {
            this.FileName = FileName;
        }

        public String getFileExt() {
            return FileExt;
        }

        public void setFileExt(String FileExt) {
            this.FileExt = FileExt;
        }

        public int getOrigin() {
            return origin;
        }

        public void setOrigin(int origin) {
            this.origin = origin;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        /**
         * Builds a new Attachment on each call: the name is FileName with FileExt appended when
         * FileExt is non-null ("report" and ".pdf" give "report.pdf"). id, origin and size are
         * copied across, fileType and the size text are then chosen by extension, and last the
         * upload cache is checked for a local file. The cache map is opened anew on every call, so
         * converting a list opens it once per item.
         */
        public com.cms.attachment.Attachment conver() {
            CacheUploadFiles uploadFiles = CacheUploadFiles.getInstance(BaseApplication.getContext());
            HashMap<String, CacheUploadFiles.UploadFile> hm
                    = uploadFiles.open();

            String fileName;
            if (FileExt == null) {
                fileName = FileName;
            } else {
                fileName = FileName + FileExt;
            }
            com.cms.attachment.Attachment at =
                    new com.cms.attachment.Attachment(FileId, FileExt, fileName);
            at.origin = origin;
            at.fileLength = size;
            at.id = id;

            // No extension means a generic file, type 3, whose readable size is the two strings
            // from getFormatFilesLength joined together.
            if (at.fileext == null) {
                at.fileLength = (this.getSize());
                at.fileType = 3;
                String[] ss = FileListActivity.getFormatFilesLength(at.fileLength);
                at.fileSize = ss[0] + ss[1];
            } else {

                // The extension is lowercased first, so ".MP3" also matches; for audio and video
                // the size value goes into timeLength instead of being formatted as a size.
                if (at.fileext.toLowerCase(Locale.CHINA).equals(".mp3")) {
                    at.fileType = 1;
                    at.timeLength = (this.getSize());
                } else if (at.fileext.toLowerCase(Locale.CHINA).equals(".mp4")) {
                    at.fileType = 2;
                    at.timeLength = (this.getSize());
                } else if (FileListActivity.isImageFile(at.fileext.replaceFirst(".", ""))) {
                    at.fileType = 4;
                    at.fileLength = (this.getSize());
                    String[] ss = FileListActivity.getFormatFilesLength(at.fileLength);
                    at.fileSize = ss[0] + ss[1];
                } else {
                    at.fileLength = (this.getSize());
                    at.fileType = 3;
                    String[] ss = FileListActivity.getFormatFilesLength(at.fileLength);
                    at.fileSize = ss[0] + ss[1];
                }
            }

            // State 0 is the default; it changes to 2 below only when a local file is found on
            // disk.
            at.state = 0;

            // Use the locally cached copy if this file was uploaded from this device
            CacheUploadFiles.UploadFile uf = hm.get(at.fileid);
            // With no cache entry, localPath keeps whatever value the Attachment constructor gave
            // it.
            if (uf != null) {
                at.localPath = uf.localFilePath;

            }


            // A path alone does not change the state: the file must still exist, and then the
            // shown size is recomputed from the file's real length instead of the reported size.
            if (at.localPath != null) {
                File f = new File(at.localPath);
                if (f.exists()) {
                    at.state = 2;
                    String[] ss = FileListActivity.getFormatFilesLength(f.length());
                    at.fileSize = ss[0] + ss[1];
                }
            }

            return at;
        }
    }

    /**
     * A comment under a reply, with its own attachment records and localAttachments like
     * ReplyData; it does not override equals or hashCode, so comments compare by object identity.
     */
    public static class Comment implements Serializable {

        private int Client;
        private String CommentContent;
        private int CommentId;
        private String CreateTime;
        private String UpdateTime;
        private boolean IsNew;
        private int UserId;
        private String UserName;
        private String Avatar;
        private int Sex;
        private List<Attachmant> AttachmentJson = new ArrayList<>();
        public String MobileContents;
        public List<Attachment> localAttachments = new ArrayList<>();

        public int getClient() {
            return Client;
        }

        public void setClient(int Client) {
            this.Client = Client;
        }

        public String getCommentContent() {
            return CommentContent;
        }

        public void setCommentContent(String CommentContent) {
            this.CommentContent = CommentContent;
        }

        public int getCommentId() {
            return CommentId;
        }

        public void setCommentId(int CommentId) {
            this.CommentId = CommentId;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }

        public String getUpdateTime() {
            return UpdateTime;
        }

        public void setUpdateTime(String UpdateTime) {
            this.UpdateTime = UpdateTime;
        }

        public boolean getIsNew() {
            return IsNew;
        }

        public void setIsNew(boolean IsNew) {
            this.IsNew = IsNew;
        }

        public int getUserId() {
            return UserId;
        }

        public void setUserId(int UserId) {
            this.UserId = UserId;
        }

        public String getUserName() {
            return UserName;
        }

        public void setUserName(String UserName) {
            this.UserName = UserName;
        }

        public String getAvatar() {
            return Avatar;
        }

        public void setAvatar(String Avatar) {
            this.Avatar = Avatar;
        }

        public int getSex() {
            return Sex;
        }

        public void setSex(int Sex) {
            this.Sex = Sex;
        }

        public List<Attachmant> getAttachmentJson() {
            return AttachmentJson;
        }

        public void setAttachmentJson(List<Attachmant> AttachmentJson) {
            this.AttachmentJson = AttachmentJson;
        }

        public String getMobileContents() {
            return MobileContents;
        }

        public void setMobileContents(String mobileContents) {
            MobileContents = mobileContents;
        }

    }
}
