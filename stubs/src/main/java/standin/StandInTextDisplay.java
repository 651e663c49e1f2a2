// Stand-in for a Paper/Spigot server TextDisplay entity: it keeps what the plug-in sets, for the
// console's `entities` listing.
package standin;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.TextDisplay;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

class StandInTextDisplay extends StandInEntity implements TextDisplay {
    volatile String text = "";
    Billboard billboard = Billboard.FIXED;
    /**
     * Starts true here, unlike a vanilla text display, whose default-background flag is off until
     * set.
     */
    boolean defaultBackground = true;
    Color background;
    boolean shadowed;
    int lineWidth = 200;
    volatile byte opacity = -1;
    boolean seeThrough;
    float viewRange = 1;
    int interpolationDuration;
    int interpolationDelay;
    private Transformation transformation = new Transformation(new Vector3f(), new AxisAngle4f(), new Vector3f(1, 1, 1), new AxisAngle4f());
    final Set<String> viewers = ConcurrentHashMap.newKeySet();

    StandInTextDisplay(Location location) {
        super("Text Display", EntityType.TEXT_DISPLAY, UUID.randomUUID(), location);
    }

    @Override public String getText() { return text; }
    @Override public void setText(String text) { this.text = text; }
    @Override public void setDefaultBackground(boolean b) { this.defaultBackground = b; }
    @Override public void setBackgroundColor(Color color) { this.background = color; }
    @Override public void setShadowed(boolean shadowed) { this.shadowed = shadowed; }
    @Override public void setLineWidth(int width) { this.lineWidth = width; }
    @Override public void setTextOpacity(byte opacity) { this.opacity = opacity; }
    @Override public void setSeeThrough(boolean seeThrough) { this.seeThrough = seeThrough; }
    @Override public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    @Override public void setViewRange(float range) { this.viewRange = range; }
    @Override public void setInterpolationDuration(int ticks) { this.interpolationDuration = ticks; }
    @Override public void setInterpolationDelay(int ticks) { this.interpolationDelay = ticks; }

    /** A copy, as on a real server: changes count only once set back. */
    @Override
    public Transformation getTransformation() {
        Transformation t = transformation;
        return new Transformation(new Vector3f(t.getTranslation()), new AxisAngle4f(t.getLeftRotation()),
                new Vector3f(t.getScale()), new AxisAngle4f(t.getRightRotation()));
    }

    /**
     * Keeps the caller's object itself, so later changes to it show here at once, unlike a real
     * server, which copies the values into the entity.
     */
    @Override
    public void setTransformation(Transformation transformation) { this.transformation = transformation; }

    float scale() { return transformation.getScale().x; }

    @Override
    public String toString() {
        return "TextDisplay text=\"" + StandInServer.plain(text) + "\" scale=" + scale() + " opacity=" + (opacity & 0xFF)
                + " rider-of=" + (vehicle != null ? vehicle.getName() : "none") + " visible-by-default=" + visibleByDefault
                + " shown-to=" + viewers + " background=" + background;
    }
}
