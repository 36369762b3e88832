/*
 * Stand-in for the Mobile 3D Graphics (JSR 184) renderer: it keeps the scene
 * graph and the transforms, and draws no geometry.
 */
package javax.microedition.m3g;

public class World extends Group {
    Camera activeCamera;
    Background background;

    public void setActiveCamera(Camera camera) {
        activeCamera = camera;
    }

    public void setBackground(Background background) {
        this.background = background;
    }
}
