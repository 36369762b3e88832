/*
 * Stand-in for the Mobile 3D Graphics (JSR 184) renderer: it keeps the scene
 * graph and the transforms, and draws no geometry.
 */
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the named resource as the real Loader does, but does not decode the
 * M3G format: every model is a World holding an empty body Mesh (user ID 12)
 * and a wheel Mesh (user ID 22), the IDs the game looks up.
 */
public class Loader {
    public static Object3D[] load(String name) throws IOException {
        InputStream stream = Loader.class.getResourceAsStream(name);
        if (stream == null) {
            throw new IOException("Resource not found: " + name);
        }
        stream.close();
        World world = new World();
        world.addChild(new Mesh(12));
        world.addChild(new Mesh(22));
        return new Object3D[] {world};
    }
}
