/*
 * Shows a car picker: five car models turn on a platform in a 3D scene, with a 2D frame and menu
 * drawn on top. The constructor loads everything once, through loadCars, and then adds an ambient
 * light to the world that loadCars returns. paint turns the shared carGroup a little on each call,
 * renders the world, and then draws the bars, buttons, top-speed dots and arrows. keyPressed
 * changes selectedIndex, shows only that car's group, and passes the choice to Drift. Both paint
 * and keyPressed read SaveStore flags: a 1 at buffer[index + 2] makes car index selectable.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

public final class CarSelectCanvas extends Canvas {

    private Graphics3D graphics3D;
    private Light light;
    /**
     * Index of the car on show, kept in 0..4 by keyPressed; it picks the row of topSpeedDots and
     * the SaveStore flag.
     */
    int selectedIndex;
    float offsetX;
    float offsetY;
    /**
     * Degrees added about the z axis to carGroup on every paint, so how fast the cars spin depends
     * on how often paint runs.
     */
    float rotationAngle = 5.0f;
    float[] translation = new float[3];
    boolean firstFrame = true;
    Mesh baseMesh;
    Mesh[] bodyMeshes = new Mesh[6];
    Appearance appearance;
    StringBuffer textBuffer;
    World world = new World();

    String[] labels = new String[150];
    Mesh[] wheelMeshes = new Mesh[6];
    Image selectImage;
    Image speedImage;
    Image dotGray;
    Image dotBlue;
    Image rightArrow;
    Image leftArrow;
    Texture2D bodyTexture;
    private Camera camera = new Camera();
    private Background background = new Background();
    /**
     * One row per car index 0..4 with ten entries; a 1 draws a blue dot and a 0 a gray one, so car
     * 2 shows six blue dots.
     */
    int[][] topSpeedDots;
    Image menuUpImage;
    Image2D carImage2D;
    Image carImage;
    Group carGroup;
    /**
     * One Group per car, each holding that car's body and wheel meshes; all five sit under
     * carGroup, so one rotation spins whichever car is enabled.
     */
    Group[] carGroups;
    InputStream stream;
    byte[] bytes;

    public CarSelectCanvas() {
        topSpeedDots = new int[][]{
            {1, 1, 0, 0, 0, 0, 0, 0, 0, 0},
            {1, 1, 1, 1, 0, 0, 0, 0, 0, 0},
            {1, 1, 1, 1, 1, 1, 0, 0, 0, 0},
            {1, 1, 1, 1, 1, 1, 1, 1, 0, 0},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
        };

        // The groups must exist before loadCars, which fills them.
        carGroup = new Group();
        carGroups = new Group[6];
        setFullScreenMode(true);
        try {
            loadCars();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The light is created after loadCars has replaced world, so it is added to the loaded
        // scene and not to the World built in the field initializer.
        light = new Light();
        light.setColor(0xFFFFFF);
        light.setIntensity(1.9F);
        light.setMode(Light.AMBIENT);
        world.addChild(light);
    }

    private void loadCars() throws Exception {
        Image wheelSource = null;
        graphics3D = Graphics3D.getInstance();

        // The first object from the scene file becomes the world; it supplies the platform mesh
        // found later by user ID 12.
        world = (World) Loader.load("/res/rot.m3g")[0];
        // The aspect ratio 0.7741935 equals 240 / 310, the viewport that paint sets, so the image
        // is not stretched.
        camera.setPerspective(55.0F, 0.7741935F, 1.0F, 200.0F);
        world.setActiveCamera(camera);

        for (int i = 0; i < 5; i++) {
            carGroups[i] = new Group();
            // Each brand's file is opened only to take two meshes from it, by the user IDs 12
            // (body) and 22 (wheels).
            World carWorld = (World) Loader.load("/res/cars/"
                    + Drift.getInstance().carBrands[i] + ".m3g")[0];
            bodyMeshes[i] = (Mesh) carWorld.find(12);
            wheelMeshes[i] = (Mesh) carWorld.find(22);
            // A scene node can have only one parent, so each mesh is removed from its loaded world
            // before it goes into the car's own group.
            carWorld.removeChild(bodyMeshes[i]);
            carWorld.removeChild(wheelMeshes[i]);
            carGroups[i].addChild(bodyMeshes[i]);
            carGroups[i].addChild(wheelMeshes[i]);
            carGroup.addChild(carGroups[i]);
            // Every group starts hidden; after the loop only group 0 is turned on, which matches
            // selectedIndex starting at 0.
            carGroups[i].setRenderingEnable(false);
            carGroups[i].setTranslation(0.0F, 0.0F, 0.0F);
            carGroups[i].setScale(0.1F, 0.1F, 0.1F);
            wheelSource = Image.createImage("/res/cars/wheel.png");
            Image wheelImage = Image.createImage(wheelSource, 0, 0, wheelSource.getWidth(),
                    wheelSource.getHeight(), 0);
            // The wheel image is loaded as RGBA and the appearance gets alpha blending, so
            // transparent texels of the wheel texture show what lies behind them.
            Image2D wheelImage2D = new Image2D(Image2D.RGBA, wheelImage);
            Texture2D wheelTexture = new Texture2D(wheelImage2D);
            Appearance wheelAppearance = wheelMeshes[i].getAppearance(0);
            CompositingMode mode = new CompositingMode();
            mode.setBlending(CompositingMode.ALPHA);
            wheelAppearance.setCompositingMode(mode);
            wheelAppearance.setTexture(0, wheelTexture);
            wheelMeshes[i].setAppearance(0, wheelAppearance);

            // The if-chain picks the body texture file for car index i; stream keeps its value
            // from the previous pass if no branch matches.
            if (i == 0) {
                stream = getClass().getResourceAsStream("/res/cars/Evolutionm.png");
            }
            if (i == 1) {
                stream = getClass().getResourceAsStream("/res/cars/RX-8m.png");
            }
            if (i == 2) {
                stream = getClass().getResourceAsStream("/res/cars/veilsidem.png");
            }
            if (i == 3) {
                stream = getClass().getResourceAsStream("/res/cars/350Zm.png");
            }
            if (i == 4) {
                stream = getClass().getResourceAsStream("/res/cars/Mustangm.png");
            }
            // available() sets the array size, and readFully then fills exactly that many bytes.
            bytes = new byte[stream.available()];
            new DataInputStream(stream).readFully(bytes);
            stream.close();
            // the body texture data starts after a 100-byte header
            carImage = Image.createImage(bytes, 100, bytes.length - 100);

            // The body texture is RGB, without alpha, unlike the wheels; it replaces texture unit
            // 0 on the body mesh's first appearance.
            carImage2D = new Image2D(Image2D.RGB, carImage);

            bodyTexture = new Texture2D(carImage2D);
            appearance = bodyMeshes[i].getAppearance(0);
            appearance.setTexture(0, bodyTexture);

            bodyMeshes[i].setAppearance(0, appearance);
        }
        carGroups[0].setRenderingEnable(true);
        // This is user ID 12 in the platform scene, not a car body; the car bodies were taken from
        // their own files.
        baseMesh = (Mesh) world.find(12);
        world.addChild(camera);
        world.addChild(carGroup);
        selectImage = Image.createImage("/res/car_select.png");
        speedImage = Image.createImage("/res/top_speed.png");
        dotBlue = Image.createImage("/res/dot_b.png");
        dotGray = Image.createImage("/res/dot_gray.png");
        leftArrow = Image.createImage("/res/s_left.png");
        rightArrow = Image.createImage("/res/s_right.png");
        try {
            // The label file name is built from the language Drift currently has selected.
            stream = getClass().getResourceAsStream("/text"
                    + Drift.getInstance().languages[Drift.getInstance().languageIndex]
                    + ".txt");
            bytes = new byte[stream.available()];
            new DataInputStream(stream).readFully(bytes);
            stream.close();
            menuUpImage = Image.createImage("/res/menu_up665.png");
            // The text is decoded as UTF-8 before parsing, so labels can hold non-ASCII
            // characters.
            textBuffer = new StringBuffer(new String(bytes, "UTF-8"));
            // The scan starts at index 1, so the first character of the file never becomes part of
            // a label.
            int pos = 1;
            int count = 0;
            int start = 1;
            int spare = 0;
            
            // This value is only kept if parsing fails before the first label; otherwise the loop
            // replaces it.
            labels[0] = ""+textBuffer.charAt(1);
            labels[1] = "";
            labels[2] = "";
            labels[3] = "";
            labels[4] = "";
            labels[5] = "";
            labels[6] = "";
            labels[7] = "";
            labels[8] = "";
            labels[9] = "";
            labels[10] = "";
            labels[11] = "";
            labels[12] = "";
            labels[13] = "";
            labels[14] = "";
            labels[15] = "";
            labels[16] = "";
            labels[17] = "";
            labels[18] = "";
            labels[19] = "";
            labels[22] = "";
            labels[23] = "";
            labels[24] = "";
            labels[25] = "";
            labels[26] = "";
            labels[27] = "";
            labels[28] = "";
            labels[29] = "";
            labels[30] = "";
            labels[31] = "";
            labels[32] = "";
            labels[33] = "";
            labels[34] = "";
            labels[35] = "";
            labels[36] = "";
            labels[37] = "";
            labels[38] = "";
            labels[39] = "";
            labels[40] = "";
            labels[41] = "";
            labels[42] = "";
            labels[43] = "";
            labels[44] = "";
            labels[45] = "";
            labels[46] = "";
            labels[47] = "";
            labels[48] = "";
            labels[49] = "";
            labels[50] = "";
            labels[51] = "";
            labels[52] = "";
            labels[53] = "";
            labels[54] = "";
            labels[55] = "";
            labels[56] = "";
            labels[57] = "";
            labels[58] = "";
            labels[59] = "";
            labels[60] = "";
            labels[61] = "";
            labels[62] = "";
            labels[63] = "";
            labels[64] = "";
            labels[65] = "";
            labels[66] = "";
            labels[67] = "";
            labels[68] = "";
            labels[69] = "";
            labels[70] = "";
            labels[71] = "";
            labels[72] = "";
            labels[73] = "";
            labels[74] = "";
            labels[75] = "";
            labels[76] = "";
            labels[77] = "";
            labels[78] = "";
            labels[79] = "";
            labels[80] = "";
            labels[81] = "";
            labels[82] = "";
            labels[83] = "";
            labels[84] = "";
            labels[85] = "";
            labels[86] = "";
            labels[87] = "";
            labels[88] = "";
            labels[89] = "";
            labels[90] = "";
            labels[91] = "";
            labels[92] = "";
            labels[93] = "";
            labels[94] = "";
            labels[95] = "";
            labels[96] = "";
            labels[97] = "";
            labels[98] = "";
            labels[99] = "";
            labels[100] = "";
            labels[101] = "";
            labels[102] = "";
            
            labels[103] = "";
            labels[104] = "";
            labels[105] = "";
            labels[106] = "";
            labels[107] = "";
            labels[108] = "";
            labels[109] = "";
            labels[110] = "";
            labels[111] = "";
            labels[112] = "";
            labels[113] = "";
            // split the text file into '_'-separated labels
            while (pos != textBuffer.length() && count != 114) {
                while (textBuffer.charAt(pos) != '_') {
                    // On the last character the inner scan stops even if no '_' was found there.
                    if (pos == textBuffer.length() - 1) {
                        break;
                    }
                    pos++;
                }
                char[] chars = new char[pos - start];
                textBuffer.getChars(start, pos, chars, 0);
                labels[count] = new String(chars);
                count++;
                // Steps over the '_' so that the next label starts after it.
                pos++;
                start = pos;
            }
        } catch (Exception e) {
        }

        // With the default view along -z, a 90-degree turn about x points the camera along +y; the
        // -20 postRotate below brings the total to 70 degrees, tilting the view down toward the
        // cars from (0, -20, 10.5).
        camera.setOrientation(90.0F, 1.0F, 0.0F, 0.0F);
        camera.getTranslation(translation);
        offsetX = translation[0];
        offsetY = translation[1];
        offsetX = 0.0F;
        offsetY = 0.0F;
        // The crop starts 46 pixels above the image and is 270 high, so the rows outside the image
        // show the background colour, set to black next.
        background.setImage(new Image2D(Image2D.RGB, Image.createImage("/res/12.png")));
        background.setCrop(0, -46, 240, 270);
        background.setColor(0x000000);
        world.setBackground(background);
        baseMesh.setTranslation(0.0F, 0.0F, -1.0F);
        baseMesh.setScale(0.35f, 0.35f, 0.35f);
        baseMesh.postRotate(90.0f, 0.0f, 0.0f, 1.0f);
        // The platform mesh is positioned and scaled but kept hidden, so only the car groups are
        // drawn.
        baseMesh.setRenderingEnable(false);
        camera.setTranslation(0.0F, -20.f, 10.5f);

        camera.postRotate(-20.0f, 1.0f, 0.0f, 0.0f);


    }

    protected final void paint(Graphics g) {
        // Spinning happens here rather than in keyPressed, so a car only turns while something
        // keeps repainting the canvas.
        carGroup.postRotate(rotationAngle, 0.0f, 0.0f, 1.0f);
        // The whole screen is cleared to black once, before the first 3D frame, since the 3D
        // viewport and the overlays do not cover every pixel.
        if (firstFrame) {
            firstFrame = false;
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
        }

        // bindTarget and releaseTarget must be paired around render; the 2D drawing that follows
        // lands on top of the rendered scene.
        graphics3D.bindTarget(g);
        graphics3D.setViewport(0, 0, 240, 310);
        graphics3D.render(world);
        graphics3D.releaseTarget();


        int height = getHeight();
        g.setColor(0, 0, 0);
        // Bottom bar 30 pixels high, with a four-line bevel along its top edge in three shades of
        // blue.
        g.fillRect(0, height - 30, getWidth(), 30);
        g.setColor(156, 190, 255);
        g.drawLine(0, height - 30, getWidth(), height - 30);
        g.setColor(20, 70, 164);
        g.drawLine(0, height - 30 + 1, getWidth(), height - 30 + 1);
        g.setColor(30, 42, 66);
        g.drawLine(0, height - 30 + 2, getWidth(), height - 30 + 2);
        g.setColor(30, 42, 66);
        g.drawLine(0, height - 30 + 3, getWidth(), height - 30 + 3);

        g.setColor(30, 42, 66);
        // Two 60x21 rounded buttons, one in each bottom corner; the captions below are centred in
        // them at x 32 and width - 31.
        g.fillRoundRect(2, height - 24, 60, 21, 18, 8);
        g.setColor(156, 190, 255);
        g.drawRoundRect(2, height - 24, 60, 21, 18, 8);
        g.setColor(20, 70, 164);
        g.drawRoundRect(3, height - 23, 58, 19, 18, 8);

        g.setColor(30, 42, 66);
        g.fillRoundRect(getWidth() - 2 - 60, height - 24, 60, 21, 18, 8);
        g.setColor(156, 190, 255);
        g.drawRoundRect(getWidth() - 2 - 60, height - 24, 60, 21, 18, 8);
        g.setColor(20, 70, 164);
        g.drawRoundRect(getWidth() - 1 - 60, height - 23, 58, 19, 18, 8);

        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0xFFFFFF);
        // Labels 22 and 23 from the text file are the captions of the left and right buttons.
        g.drawString(labels[22], 32, height - 6, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString(labels[23], getWidth() - 31, height - 6, Graphics.HCENTER | Graphics.BOTTOM);

        g.drawImage(speedImage, 3, height-39 - 2 - 20, 20);

        for (int i = 0; i < 10; i++) {
            if (topSpeedDots[selectedIndex][i] == 1) {
                // Ten dots 8 pixels apart from x 62, so the last one is drawn at x 134.
                g.drawImage(dotBlue, 62 + 8 * i, height - 39 - 20, 20);
            } else {
                g.drawImage(dotGray, 62 + 8 * i, height - 39 - 20, 20);
            }
        }

        g.drawImage(menuUpImage, 0, 0, 20);
        g.drawImage(selectImage, 3, 60, 20);

        //linie sus
        g.setColor(156, 190, 255);
        g.drawLine(0, 46, getWidth(), 46);
        g.setColor(20, 70, 164);
        g.drawLine(0, 47, getWidth(), 47);
        g.setColor(30, 42, 66);
        g.drawLine(0, 48, getWidth(), 48);
        g.setColor(30, 42, 66);
        g.drawLine(0, 49, getWidth(), 49);
        //rectangle dreapta
        if (selectedIndex + 1 <= 4) {
            if (SaveStore.getInstance().buffer[selectedIndex + 2 + 1] == 1) {
                g.drawImage(rightArrow, 240 - 12, 123, 20);
            }
        } else {
            if (SaveStore.getInstance().buffer[2] == 1) {
                g.drawImage(rightArrow, 240 - 12, 123, 20);
            }
        }
        //rectangle stanga
        if (selectedIndex - 1 >= 0) {
            if (SaveStore.getInstance().buffer[selectedIndex + 2 - 1] == 1) {
                g.drawImage(leftArrow, 2, 123, 20);
            }
        } else {
            if (SaveStore.getInstance().buffer[6] == 1) {
                g.drawImage(leftArrow, 2, 123, 20);
            }
        }
        g.setColor(0xFFFFFF);
    }

    public final void keyReleased(int keyCode) {
    }

    public final void keyPressed(int keyCode) {
        // Three key codes, including KEY_NUM6, move one car to the right. If the target car's flag
        // is not 1, the index is set back, so locked cars block the move instead of being skipped.
        if (keyCode == -62 || keyCode == KEY_NUM6 || keyCode == -4) {
            if (selectedIndex < 4) {
                selectedIndex++;
                if (SaveStore.getInstance().buffer[selectedIndex + 2] == 1) {
                    carGroups[selectedIndex].setRenderingEnable(true);
                    carGroups[selectedIndex - 1].setRenderingEnable(false);
                } else {
                    selectedIndex--;
                }
            } else {
                // Wrapping from car 4 to car 0 only happens if car 0 is selectable; otherwise
                // selectedIndex returns to 4.
                selectedIndex = 0;
                if (SaveStore.getInstance().buffer[selectedIndex + 2] == 1) {
                    carGroups[selectedIndex].setRenderingEnable(true);
                    carGroups[4].setRenderingEnable(false);
                } else {
                    selectedIndex = 4;
                }
            }
        }
        // Moving left mirrors moving right: from 0 it wraps to 4, and it stays put if the target
        // car is locked.
        if (keyCode == -61 || keyCode == KEY_NUM4 || keyCode == -3) {
            if (selectedIndex > 0) {
                selectedIndex--;
                if (SaveStore.getInstance().buffer[selectedIndex + 2] == 1) {
                    carGroups[selectedIndex].setRenderingEnable(true);
                    carGroups[selectedIndex + 1].setRenderingEnable(false);
                } else {
                    selectedIndex++;
                }
            } else {
                selectedIndex = 4;
                if (SaveStore.getInstance().buffer[selectedIndex + 2] == 1) {
                    carGroups[selectedIndex].setRenderingEnable(true);
                    carGroups[0].setRenderingEnable(false);
                } else {
                    selectedIndex = 0;
                }
            }
        }
        // Confirming a locked car does nothing; a selectable car is stored in Drift before the
        // loading screen opens.
        if (keyCode == -26 || keyCode == KEY_NUM5 || keyCode == -5) {
            if (SaveStore.getInstance().buffer[selectedIndex + 2] == 1) {
                Drift.getInstance().selectedCar = selectedIndex;
                Drift.getInstance().showLoading();
            }
        }
        if (keyCode == -6) {
            Drift.getInstance().showOptions();
        }
        if (keyCode == -7) {
            if (SaveStore.getInstance().buffer[selectedIndex + 2] == 1) {
                Drift.getInstance().selectedCar = selectedIndex;
                // Besides choosing the car, this key also chooses the track from the car index,
                // from 1 to 3; for example, car 4 gives 4 % 3 + 1 = 2.
                Drift.getInstance().track = (selectedIndex % 3) + 1;
                Drift.getInstance().showLoading();
            }
        }
    }
}
