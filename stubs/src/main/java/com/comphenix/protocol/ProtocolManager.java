// Stands in for ProtocolLib 4.3.0's ProtocolManager.
package com.comphenix.protocol;

import java.lang.reflect.InvocationTargetException;

import com.comphenix.protocol.events.PacketContainer;
import org.bukkit.entity.Player;

public interface ProtocolManager {

    PacketContainer createPacket(PacketType type);

    void sendServerPacket(Player receiver, PacketContainer packet) throws InvocationTargetException;
}
