/*
 * Stand-in for the Mobile 3D Graphics (JSR 184) renderer: it keeps the scene
 * graph and the transforms, and draws no geometry.
 */
package javax.microedition.m3g;

public abstract class Object3D {
    int userID;

    /**
     * Checks only this object; JSR 184 searches every object reachable from it.
     */
    public Object3D find(int userID) {
        return this.userID == userID ? this : null;
    }
}
