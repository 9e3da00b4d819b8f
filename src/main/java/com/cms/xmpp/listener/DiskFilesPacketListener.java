/*
 * Writes the file entries of a disk-files packet to the database. conversion turns each entry into
 * a new record, and the full list is handed to the provider in one updateDiskFiles call.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IDiskFilesProvider;
import com.cms.db.model.DiskFilesInfoImpl;
import com.cms.xmpp.packet.DiskFilesPacket;
import com.cms.xmpp.packet.model.DiskFilesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 文件
 */
public class DiskFilesPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof DiskFilesPacket) {
			DBHelper dbHelper = DBHelper.getInstance();
			IDiskFilesProvider dbProvider = dbHelper
					.getProvider(IDiskFilesProvider.class);
			DiskFilesPacket ann = (DiskFilesPacket) packet;
			// With no entries nothing is written, although the provider has already been looked
			// up.
			if (ann.getDiskFilesInfos().size() > 0) {
				List<DiskFilesInfoImpl> infoImpls = new ArrayList<DiskFilesInfoImpl>();
				for (DiskFilesInfo info : ann.getDiskFilesInfos()) {
					DiskFilesInfoImpl announcementInfo = conversion(info);
					infoImpls.add(announcementInfo);
				}
				// One record is added per entry, so this check is true whenever the outer check
				// passed.
				if (infoImpls.size() > 0)
					dbProvider.updateDiskFiles(infoImpls);
			}
		}
	}

	/**
	 * 数据类型转换
	 * 
	 * @param info
	 * @return
	 */
	private DiskFilesInfoImpl conversion(DiskFilesInfo info) {
		// Reads the packet model's public fields directly and copies eleven values, including the
		// team users and the root id.
		DiskFilesInfoImpl annImpl = new DiskFilesInfoImpl();
		annImpl.setId(info.id);
		annImpl.setFileId(info.fileid);
		annImpl.setFileName(info.filename);
		annImpl.setFileUrl(info.fileurl);
		annImpl.setFileSize(info.filesize);
		annImpl.setFileType(info.filetype);
		annImpl.setUploadUserId(info.uploaduserid);
		annImpl.setUploadUserName(info.uploadusername);
		annImpl.setTeamUsers(info.teamusers);
		annImpl.setUploadDate(info.uploaddate);
		annImpl.setRootId(info.rootid);
		return annImpl;
	}

}
