package com.dorrotro.android.data.connection;

import com.dorrotro.android.data.BaseManagerInterface;

import org.jivesoftware.smack.packet.Packet;

/**
 * Managers given, on the UI thread, each packet a connection receives.
 */
public interface OnPacketListener extends BaseManagerInterface {
    /**
     * @param bareAddress bare address of the sender.
     */
    void onPacket(ConnectionItem connection, String bareAddress, Packet packet);
}
