/*
 * Stand-in for the Mobile 3D Graphics (JSR 184) renderer: it keeps the scene
 * graph and the transforms, and draws no geometry.
 */
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    final Image2D image;

    public Texture2D(Image2D image) {
        this.image = image;
    }
}
