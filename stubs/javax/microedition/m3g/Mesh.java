/*
 * Stand-in for the Mobile 3D Graphics (JSR 184) renderer: it keeps the scene
 * graph and the transforms, and draws no geometry.
 */
package javax.microedition.m3g;

public class Mesh extends Node {
    private final Appearance[] appearances = {new Appearance()};

    /** Made by the Loader: one submesh with an appearance of its own. */
    Mesh(int userID) {
        this.userID = userID;
    }

    public Appearance getAppearance(int index) {
        return appearances[index];
    }

    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }
}
