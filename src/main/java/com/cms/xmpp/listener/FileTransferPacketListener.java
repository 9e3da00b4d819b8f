/*
 * Listens for packets on the connection; a PersonalPacket is recognised, but no action is taken on
 * it or on any other packet.
 */
package com.cms.xmpp.listener;

import com.cms.xmpp.packet.PersonalPacket;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 大文件传输Packet监听
 *
 */
public class FileTransferPacketListener implements PacketListener {
    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof PersonalPacket) {
        }
    }
}
