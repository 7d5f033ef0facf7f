// Stands in for ProtocolLib 4.3.0's StructureModifier: a packet's fields of one type, by index.
package com.comphenix.protocol.reflect;

public class StructureModifier<T> {

    private final Object[] values;

    public StructureModifier(Object... values) {
        this.values = values;
    }

    public StructureModifier<T> write(int index, T value) {
        values[index] = value;
        return this;
    }

    @SuppressWarnings("unchecked")
    public T read(int index) {
        return (T) values[index];
    }
}
