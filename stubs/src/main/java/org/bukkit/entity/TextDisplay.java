// Stand-in for the Paper/Spigot API, which no reachable registry serves: only the members StellarChat
// and adventure-platform-bukkit call. The stand-in server in package standin implements it.
package org.bukkit.entity;

import org.bukkit.Color;

public interface TextDisplay extends Display {
    String getText();
    void setText(String text);
    void setDefaultBackground(boolean defaultBackground);
    void setBackgroundColor(Color color);
    void setShadowed(boolean shadowed);
    void setLineWidth(int width);
    void setTextOpacity(byte opacity);
    void setSeeThrough(boolean seeThrough);
}
