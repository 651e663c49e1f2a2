// Stand-in for the Paper/Spigot API, which no reachable registry serves: only the members StellarChat
// and adventure-platform-bukkit call. The stand-in server in package standin implements it.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public interface Display extends Entity {
    void setBillboard(Billboard billboard);
    void setViewRange(float range);
    Transformation getTransformation();
    void setTransformation(Transformation transformation);
    void setInterpolationDuration(int ticks);
    void setInterpolationDelay(int ticks);

    enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }
}
