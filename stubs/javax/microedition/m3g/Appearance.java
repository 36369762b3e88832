/*
 * Stand-in for the Mobile 3D Graphics (JSR 184) renderer: it keeps the scene
 * graph and the transforms, and draws no geometry.
 */
package javax.microedition.m3g;

public class Appearance extends Object3D {
    private final Texture2D[] textures = new Texture2D[2];
    private final PolygonMode polygonMode = new PolygonMode();
    CompositingMode compositingMode;

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }
}
