// Stands in for Bukkit 1.12.2's FileConfiguration: the top-level keys of a YAML file.
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration {

    private final Map<?, ?> values;

    public FileConfiguration(Map<?, ?> values) {
        this.values = values;
    }

    public double getDouble(String path, double def) {
        return values.get(path) instanceof Number ? ((Number) values.get(path)).doubleValue() : def;
    }

    public long getLong(String path, long def) {
        return values.get(path) instanceof Number ? ((Number) values.get(path)).longValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean ? (Boolean) values.get(path) : def;
    }
}
