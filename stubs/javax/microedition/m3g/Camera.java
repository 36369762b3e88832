/*
 * Stand-in for the Mobile 3D Graphics (JSR 184) renderer: it keeps the scene
 * graph and the transforms, and draws no geometry.
 */
package javax.microedition.m3g;

public class Camera extends Node {
    float fovy;
    float aspectRatio;
    float near;
    float far;

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        this.fovy = fovy;
        this.aspectRatio = aspectRatio;
        this.near = near;
        this.far = far;
    }
}
