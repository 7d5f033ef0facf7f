// Stands in for Bukkit 1.12.2's Location.
package org.bukkit;

public class Location {

    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double distanceSquared(Location other) {
        // A null location throws NullPointerException here, where Bukkit throws
        // IllegalArgumentException.
        if (other.world != world) {
            throw new IllegalArgumentException("Cannot measure distance between two worlds");
        }
        return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z);
    }
}
