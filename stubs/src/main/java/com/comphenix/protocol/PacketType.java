// Stands in for ProtocolLib 4.3.0's PacketType, with the one packet type PelleTia sends.
package com.comphenix.protocol;

public class PacketType {

    public static class Play {

        public static class Server {

            public static final PacketType SCOREBOARD_TEAM = new PacketType();
        }
    }
}
