// Stand-in for the Bukkit API, not the real one.
package org.bukkit;

public record Location(double getX, double getY, double getZ, float getYaw, float getPitch) {
}
