// Stands in for ProtocolLib 4.3.0's ProtocolLibrary, filled in by standin.Server.
package com.comphenix.protocol;

public class ProtocolLibrary {

    public static ProtocolManager protocolManager;

    public static ProtocolManager getProtocolManager() {
        return protocolManager;
    }
}
