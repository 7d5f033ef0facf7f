// Stands in for Bukkit 1.12.2's Entity.
package org.bukkit.entity;

public interface Entity {
}
