// Stands in for ProtocolLib 4.3.0's PacketContainer, holding a new Minecraft 1.12.2 team packet's fields.
package com.comphenix.protocol.events;

import java.util.*;

import com.comphenix.protocol.reflect.StructureModifier;

public class PacketContainer {

    // Name, display name, prefix, suffix, nametag visibility, collision rule; colour, mode, options.
    private final StructureModifier<String> strings = new StructureModifier<String>("", "", "", "", "always", "always");
    private final StructureModifier<Integer> integers = new StructureModifier<Integer>(-1, 0, 0);
    private final StructureModifier<Collection> members = new StructureModifier<Collection>(new ArrayList<String>());

    public StructureModifier<String> getStrings() {
        return strings;
    }

    public StructureModifier<Integer> getIntegers() {
        return integers;
    }

    /**
     * Ignores the type and always gives the members, unlike ProtocolLib.
     */
    @SuppressWarnings("unchecked")
    public <T> StructureModifier<T> getSpecificModifier(Class<T> type) {
        return (StructureModifier<T>) members;
    }
}
