/*
 * Stand-in for the Mobile 3D Graphics (JSR 184) renderer: it keeps the scene
 * graph and the transforms, and draws no geometry.
 */
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    boolean renderingEnabled = true;

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }
}
