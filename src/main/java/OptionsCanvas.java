/*
 * Draws and drives a framed menu screen on an MIDP Canvas, with a first-run setup (language list,
 * then a sound prompt), a five-entry main menu, a play submenu, and options, help and about pages.
 * The constructor restores a three-character code from save-buffer slots 29 to 31, then loads the
 * label table, the header image and the panel overlay through loadResources. paint picks what to
 * draw from boolean flags, checked in a fixed order: stage notice, then setup mode, then main
 * menu, then the subpages. keyPressed changes those flags and indexes and writes chosen settings
 * into the shared Drift instance and the SaveStore buffer. The label table is parsed from a
 * per-language UTF-8 resource split on '_', and loadLabels parses it again whenever the language
 * changes, so the next paint shows the new text.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsCanvas
        extends Canvas {
    /**
     * Holds the three-character code shown and edited in the play submenu; the constructor always
     * replaces this initial value with the characters from save slots 29 to 31.
     */
    String code = "nnm";
    /**
     * When set, paint shows only a three-line notice, and the select key moves on to loading or to
     * car select, depending on save byte 8.
     */
    boolean showStageNotice;
    /**
     * True only while the constructor runs loadResources; while it is set, the left, right and
     * back keys are ignored.
     */
    boolean loading;
    /**
     * While set, the select key only clears it and returns to the main menu, starting menu music
     * if startChoice is 0 or music is already marked active.
     */
    boolean showConfirm;
    /**
     * Main-menu state; the right, left and back keys do nothing while it is set, and select opens
     * the page chosen by menuIndex.
     */
    boolean inMenu;
    /**
     * Play submenu flag; together with topLevel it tells the two-entry first level apart from the
     * nested stage, which handles code editing, sound and difficulty.
     */
    boolean showPlayMenu;
    boolean showOptions;
    boolean showHelp;
    /**
     * True at the first level of the play submenu; it is cleared when a play entry is chosen.
     */
    boolean topLevel;
    boolean showAbout;
    /**
     * Vertical offset added to every y coordinate of the panel and its contents.
     */
    int scrollY;
    /**
     * Main-menu row, 0 to 4, wrapping at both ends: 0 play, 1 options, 2 help, 3 about, 4 exit.
     */
    int menuIndex;
    /**
     * Only read when a confirm prompt is dismissed: 0 marks music as active.
     */
    int startChoice;
    /**
     * Row in the setup language list, 0 to 6, wrapping at both ends; it is copied into Drift only
     * when select is pressed.
     */
    int languageIndex;
    /**
     * Play submenu row: 0 starts career mode, 1 starts a quick race.
     */
    int playIndex;
    /**
     * Options row, 0 to 3: reset, sound, vibration, language.
     */
    int optionIndex;
    /**
     * Index into codeChars of the character being edited, kept in 0 to 2 by the left and right
     * keys.
     */
    int charPos;
    /**
     * Sound setting as toggled here (0 or 1); paint shows labels[7 - soundState], and the back key
     * maps it to two Drift flags.
     */
    int soundState;
    /**
     * Number of 12-pixel lines the about text is scrolled up.
     */
    int aboutScroll;
    /**
     * Difficulty row in the nested play stage; the select handler stores it in save byte 26 as a
     * value one higher.
     */
    int selectedIndex;
    int toggleFlag;
    /**
     * Number of 12-pixel lines the help text is scrolled up; on leaving help with select, it also
     * picks the level number and the time-trial flag.
     */
    int helpScroll;
    /**
     * First step of setup mode; select clears it, and the sound prompt then takes its place.
     */
    boolean inLanguageMenu;
    /**
     * While set in the nested play stage, the up key lowers the character at charPos, and select
     * writes the code into save slots 29 to 31.
     */
    boolean editingCode;
    /**
     * Flipped by select on the language row of the options page.
     */
    boolean cheatEnabled;
    /**
     * Starts as Drift's menuMusicPlaying flag; in the nested play stage, the up key flips
     * toggleFlag while this is set, and select clears it.
     */
    boolean soundSettings;
    /**
     * Starts true, so the nested play stage asks for difficulty before it reaches car select.
     */
    boolean inDifficultyMenu = true;
    /**
     * Setup sound prompt row, 0 or 1; both the up and down keys flip it, and 0 turns music on when
     * confirmed.
     */
    int subIndex;
    Image menuImage;
    /**
     * Has 150 slots, but parsing fills at most 125; slots 1 to 124 start as empty strings, and the
     * rest stay null.
     */
    String labels[] = new String[150];
    /**
     * ARGB pixels for the 150 by 110 panel background; paint draws them with alpha processing on.
     */
    int[] overlayPixels;
    InputStream textStream;
    byte[] textData;
    StringBuffer textBuffer;
    StringBuffer codeBuffer;
    /**
     * Working copy of the code; the editor rebuilds it from code before each change, then turns it
     * back into a String.
     */
    char[] codeChars = new char[3];

    public OptionsCanvas() {
        // Full screen, so paint can use the whole display, including the 30-pixel footer bar at
        // the bottom.
        setFullScreenMode(true);
        this.soundSettings = Drift.getInstance().menuMusicPlaying;
        this.inLanguageMenu = true;
        // Save bytes 29 to 31 are cast straight to chars, so each byte gives one code character.
        this.codeChars[0] = ((char)SaveStore.getInstance().buffer[29]);
        this.codeChars[1] = ((char)SaveStore.getInstance().buffer[30]);
        this.codeChars[2] = ((char)SaveStore.getInstance().buffer[31]);
        this.code = new String(this.codeChars);
        // Raised while resources load, so that key presses arriving in the meantime are ignored by
        // the handlers that check it.
        this.loading = true;

        this.topLevel = true;

        // If menu music was playing, this is recorded in soundSettings and Drift's flag is
        // cleared, so the state is noted only once.
        if (Drift.getInstance().menuMusicPlaying) {
            this.soundSettings = true;
            Drift.getInstance().menuMusicPlaying = false;
        }
        // A failure here is only logged, and construction goes on with whatever labels and images
        // were loaded before it.
        try {
            loadResources();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.topLevel = true;
        Drift.getInstance().gameMusicPlaying = false;
        this.loading = false;
        this.inMenu = true;
        // The pending-stage flag is consumed here, so the notice appears on this screen instance
        // and is cleared in Drift.
        if (Drift.getInstance().nextStagePending) {
            this.showStageNotice = true;
            Drift.getInstance().nextStagePending = false;
        }
    }

    /**
     * Parses the label file for Drift's current language again into labels, with the same rules as
     * loadResources but without touching the images. It is called after each language change from
     * the options page and from setup.
     */
    private void loadLabels() throws Exception {
        try {
            this.textStream = getClass().getResourceAsStream("/text" + Drift.getInstance().languages[Drift.getInstance().languageIndex] + ".txt");
            // available() is taken as the full size of the resource; readFully then reads exactly
            // that many bytes into the array.
            this.textData = new byte[this.textStream.available()];
            new DataInputStream(this.textStream).readFully(this.textData);
            this.textStream.close();
            // Decoding as UTF-8 keeps multi-byte characters whole, so every later index counts
            // characters, not bytes.
            this.textBuffer = new StringBuffer(new String(this.textData, "UTF-8"));
            // Parsing starts at index 1, so the first character of the file never enters a label.
            // For "xAB_CD_", labels[0] becomes "AB", then labels[1] becomes "CD", and the loop
            // stops when pos reaches the length 7.
            int pos = 1;
            int count = 0;
            int start = 1;
            // Temporary value for slot 0; the first parsed segment overwrites it.
            this.labels[0] = ("" + this.textBuffer.charAt(1));
            for (int i = 1; i < 125; i++) {
                this.labels[i] = "";
            }
            // labels in the text file are separated by '_'
            while (pos != this.textBuffer.length()) {
                // Stops after 125 labels, so slots 125 and up are never written.
                if (count == 125) {
                    break;
                }
                while (this.textBuffer.charAt(pos) != '_') {
                    // Stops on the last character, so charAt never reads past the end when the
                    // text has no trailing '_'.
                    if (pos == this.textBuffer.length() - 1)
                        break;
                    ++pos;
                }
                char[] chars = new char[pos - start];
                this.textBuffer.getChars(start, pos, chars, 0);
                this.labels[count] = new String(chars);
                count++;
                // Steps over the '_' so the next label starts right after it.
                pos++;
                start = pos;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Consumes Drift's openMenuDirectly flag, parses the label file the same way loadLabels does,
     * then builds the images paint needs. Any exception is logged, and whatever was loaded before
     * it stays in place.
     */
    private void loadResources() throws Exception {
        if (Drift.getInstance().openMenuDirectly) {
            this.loading = false;
            this.inMenu = true;
            Drift.getInstance().openMenuDirectly = false;
        }
        try {
            this.textStream = getClass().getResourceAsStream("/text" +
                    Drift.getInstance().languages[Drift.getInstance().languageIndex] + ".txt");
            this.textData = new byte[textStream.available()];
            new DataInputStream(this.textStream).readFully(this.textData);
            this.textStream.close();
            this.textBuffer = new StringBuffer(new String(textData, "UTF-8"));
            int pos = 1;
            int count = 0;
            int start = 1;
            this.labels[0] = ("" + this.textBuffer.charAt(1));
            for (int i = 1; i < 125; i++) {
                this.labels[i] = "";
            }
            // labels in the text file are separated by '_'
            while (pos != this.textBuffer.length()) {
                if (count == 125)
                    break;
                while (this.textBuffer.charAt(pos) != '_') {
                    if (pos == this.textBuffer.length() - 1)
                        break;
                    pos++;
                }
                char[] chars = new char[pos - start];
                this.textBuffer.getChars(start, pos, chars, 0);
                this.labels[count] = new String(chars);
                count++;
                pos++;
                start = pos;
            }
            // Header image, drawn at the top-left corner on every paint.
            this.menuImage = Image.createImage("/res/menu_up665.png");
            // A 150 by 110 mutable image is drawn on and then read back, which gives the pixel
            // array its size.
            Image overlayImage = Image.createImage(150, 110);
            Graphics overlayGraphics = overlayImage.getGraphics();
            int i;
            overlayGraphics.setColor(0, 0, 0);
            overlayGraphics.fillRoundRect(0, 0, 150, 110, 20, 20);
            // Sized width times height, that is 16500 entries, to match the 150 by 110 rectangle
            // that drawRGB uses in paint.
            this.overlayPixels = new int[overlayImage.getWidth() * overlayImage.getHeight()];
            overlayImage.getRGB(this.overlayPixels, 0, overlayImage.getWidth(), 0, 0, overlayImage.getWidth(), overlayImage.getHeight());
            // fill with a semi-transparent color
            for (i = 0; i < overlayImage.getWidth() * overlayImage.getHeight(); i++) {
                this.overlayPixels[i] = -1726076350;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws in layers: a black background with an 8-pixel grid, blue rule lines at y 46 to 49, a
     * 30-pixel footer with two rounded soft-key boxes labelled labels[22] and labels[23], the
     * header image, then the panel and the current page, drawn after translating the origin by
     * (31, 40).
     */
    protected final void paint(Graphics localGraphics) {
        localGraphics.setColor(0, 0, 0);
        localGraphics.fillRect(0, 0, super.getWidth(), super.getHeight());
        localGraphics.setColor(35, 38, 36);
        int i;
        for (i = 0; i < super.getHeight(); i += 8) {
            localGraphics.drawLine(i, 0, i, super.getHeight());
            localGraphics.drawLine(0, i, super.getWidth(), i);
        }
        // From here, i holds the screen height; the footer and soft-key boxes are placed relative
        // to it.
        i = super.getHeight();
        localGraphics.setColor(156, 190, 255);
        localGraphics.drawLine(0, 46, super.getWidth(), 46);
        localGraphics.setColor(20, 70, 164);
        localGraphics.drawLine(0, 47, super.getWidth(), 47);
        localGraphics.setColor(30, 42, 66);
        localGraphics.drawLine(0, 48, super.getWidth(), 48);
        localGraphics.setColor(30, 42, 66);
        localGraphics.drawLine(0, 49, super.getWidth(), 49);
        localGraphics.setColor(0, 0, 0);
        localGraphics.fillRect(0, i - 30, super.getWidth(), 30);
        localGraphics.setColor(156, 190, 255);
        localGraphics.drawLine(0, i - 30, super.getWidth(), i - 30);
        localGraphics.setColor(20, 70, 164);
        localGraphics.drawLine(0, i - 30 + 1, super.getWidth(), i - 30 + 1);
        localGraphics.setColor(30, 42, 66);
        localGraphics.drawLine(0, i - 30 + 2, super.getWidth(), i - 30 + 2);
        localGraphics.setColor(30, 42, 66);
        localGraphics.drawLine(0, i - 30 + 3, super.getWidth(), i - 30 + 3);
        localGraphics.setColor(30, 42, 66);
        // The left soft-key box spans x 2 to 62, and the right one is mirrored at width - 62; the
        // labels are centred near each box's middle.
        localGraphics.fillRoundRect(2, i - 24, 60, 21, 18, 8);
        localGraphics.setColor(156, 190, 255);
        localGraphics.drawRoundRect(2, i - 24, 60, 21, 18, 8);
        localGraphics.setColor(20, 70, 164);
        localGraphics.drawRoundRect(2 + 1, i - 24 + 1, 60 - 2, 21 - 2, 18, 8);
        localGraphics.setColor(30, 42, 66);
        localGraphics.fillRoundRect(super.getWidth() - 2 - 60, i - 24, 60, 21, 18, 8);
        localGraphics.setColor(156, 190, 255);
        localGraphics.drawRoundRect(super.getWidth() - 2 - 60, i - 24, 60, 21, 18, 8);
        localGraphics.setColor(20, 70, 164);
        localGraphics.drawRoundRect(super.getWidth() - 2 - 60 + 1, i - 24 + 1, 60 - 2, 21 - 2, 18, 8);
        localGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        localGraphics.setColor(255, 255, 255);
        // Anchor 33 is HCENTER | BOTTOM, so the text centres on x and sits on the baseline given
        // by y.
        localGraphics.drawString(this.labels[22], 32, i - 6, 33);
        localGraphics.drawString(this.labels[23], super.getWidth() - 31, i - 6, 33);
        localGraphics.drawImage(this.menuImage, 0, 0, 20);
        localGraphics.setColor(0, 0, 0);
        // Every panel coordinate below is relative to the new origin; for example, a title drawn
        // at (-17, 19) lands at absolute (14, 59).
        localGraphics.translate(31, 40);
        // With processAlpha true, the overlay blends with what is under it; the panel's top edge
        // sits at 59 + scrollY in translated space.
        localGraphics.drawRGB(this.overlayPixels, 0, 150, 16, 59 + this.scrollY, 150, 110, true);
        localGraphics.setColor(156, 190, 255);
        localGraphics.drawRoundRect(13, 59 + this.scrollY, 152, 110, 20, 20);
        localGraphics.setColor(20, 70, 164);
        localGraphics.drawRoundRect(15, 61 + this.scrollY, 148, 106, 20, 20);
        // The notice text is chosen by save byte 8, the same byte the select key uses to pick
        // loading or car select.
        if (this.showStageNotice) {
            localGraphics.setColor(100, 100, 100);
            localGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            localGraphics.setColor(255, 255, 255);
            localGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
            if (SaveStore.getInstance().buffer[8] == 0) {
                localGraphics.drawString(this.labels[16], 35, 65 + this.scrollY, 20);
                localGraphics.drawString(this.labels[17], 35, 77 + this.scrollY, 20);
                localGraphics.drawString(this.labels[18], 35, 89 + this.scrollY, 20);
            } else {
                localGraphics.drawString(this.labels[40], 35, 65 + this.scrollY, 20);
                localGraphics.drawString(this.labels[41], 35, 77 + this.scrollY, 20);
                localGraphics.drawString(this.labels[42], 35, 89 + this.scrollY, 20);
            }
        } else {
            if (Drift.getInstance().setupMode) {
                if (this.inLanguageMenu) {
                    localGraphics.setColor(255, 255, 255);
                    localGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    localGraphics.drawString("Language", -17, 19, 20);
                    localGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    // scrollY is lowered by 10 for this list and restored after it, so the field
                    // is unchanged once the language page is drawn.
                    this.scrollY -= 10;
                    localGraphics.setColor(156, 190, 255);
                    // Highlight row for the chosen language: with languageIndex 2 and scrollY 0, y
                    // = 80 - 10 + 24 - 2 = 92, the same y as the third entry (102 - 10).
                    localGraphics.fillRect(18, 80 + this.scrollY + 12 * this.languageIndex - 2, 143, 12);
                    localGraphics.setColor(255, 255, 255);
                    localGraphics.drawString("English", 58, 78 + this.scrollY, 20);
                    localGraphics.drawString("Russian", 58, 90 + this.scrollY, 20);
                    localGraphics.drawString("Italian", 58, 102 + this.scrollY, 20);
                    localGraphics.drawString("Deutsch", 58, 114 + this.scrollY, 20);
                    localGraphics.drawString("French", 58, 126 + this.scrollY, 20);
                    localGraphics.drawString("Czech", 58, 138 + this.scrollY, 20);
                    localGraphics.drawString("Spanish", 58, 150 + this.scrollY, 20);
                    this.scrollY += 10;
                } else {
                    localGraphics.setColor(255, 0, 0);
                    localGraphics.setColor(156, 190, 255);
                    // The offset subIndex + 1 skips the question row: subIndex 0 puts the bar at y
                    // 84, behind labels[6] drawn at 85.
                    localGraphics.fillRect(18, 64 + this.scrollY + 20 * (this.subIndex + 1), 143, 20);
                    localGraphics.setColor(255, 255, 255);
                    localGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    // Only language index 1 takes the question text from the label table; every
                    // other language shows a fixed English string.
                    if (Drift.getInstance().languageIndex == 1) {
                        localGraphics.drawString(this.labels[11], 51, 65 + this.scrollY, 20);
                    } else {
                        localGraphics.drawString("Sound enable?", 51, 65 + this.scrollY, 20);
                    }
                    localGraphics.drawString(this.labels[6], 51, 85 + this.scrollY, 20);
                    localGraphics.drawString(this.labels[7], 51, 105 + this.scrollY, 20);
                }
            } else if (this.inMenu) {
                localGraphics.setColor(100, 100, 100);
                localGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                localGraphics.drawString(this.labels[8], -17, 19, 20);
                localGraphics.setColor(255, 0, 0);
                localGraphics.setColor(156, 190, 255);
                // Each 20-pixel bar starts at 64 + 20 * menuIndex; for menuIndex 2 it sits at 104,
                // behind labels[2] drawn at 105.
                localGraphics.fillRect(18, 64 + this.scrollY + 20 * this.menuIndex, 143, 20);
                localGraphics.setColor(255, 255, 255);
                localGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

                // The first entry shows labels[0] while save byte 10 is 1, otherwise labels[12];
                // starting career mode sets that byte to 0.
                if (SaveStore.getInstance().buffer[10] == 1) {
                    localGraphics.drawString(this.labels[0], 51, 65 + this.scrollY, 20);
                } else {
                    localGraphics.drawString(this.labels[12], 51, 65 + this.scrollY, 20);
                }
                localGraphics.drawString(this.labels[1], 51, 85 + this.scrollY, 20);
                localGraphics.drawString(this.labels[2], 51, 105 + this.scrollY, 20);
                localGraphics.drawString(this.labels[3], 51, 125 + this.scrollY, 20);

                localGraphics.drawString(this.labels[4], 51, 145 + this.scrollY, 20);
                localGraphics.setColor(255, 255, 255);
            } else {

                // The nested play stage draws nothing in the panel; only the first level lists its
                // two entries.
                if ((this.showPlayMenu) && (this.topLevel)) {
                    localGraphics.setColor(100, 100, 100);
                    localGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
                    localGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    localGraphics.drawString(this.labels[0], -16, 19, 20);
                    localGraphics.setColor(156, 190, 255);
                    localGraphics.fillRect(18, 64 + this.scrollY + 20 * this.playIndex, 143, 20);
                    localGraphics.setColor(255, 255, 255);
                    localGraphics.setColor(255, 255, 255);

                    localGraphics.drawString(this.labels[9], 48, 65 + this.scrollY, 20);
                    localGraphics.drawString(this.labels[10], 48, 85 + this.scrollY, 20);
                }
                if (this.showOptions) {
                    localGraphics.setColor(100, 100, 100);
                    localGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
                    localGraphics.drawString(this.labels[1], -16, 19, 20);
                    localGraphics.setColor(255, 0, 0);
                    localGraphics.setColor(156, 190, 255);
                    // 74 + 20 * optionIndex - 9 gives 65 + 20 * optionIndex, so row 1 (sound) is
                    // highlighted at y 85.
                    localGraphics.fillRect(18, 74 + 20 * this.optionIndex - 9 + this.scrollY, 143, 20);
                    localGraphics.setColor(255, 255, 255);
                    localGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    localGraphics.drawString(this.labels[15], 31, 65 + this.scrollY, 20);

                    // soundState 0 shows labels[7] and 1 shows labels[6]; the vibration row uses 6
                    // + vibrationOff, so the two rows read the same pair of labels in opposite
                    // directions.
                    localGraphics.drawString(this.labels[30] + ": " + this.labels[(7 - this.soundState)], 33, 85 + this.scrollY, 20);
                    localGraphics.drawString(this.labels[31] + ": " + this.labels[(6 + Drift.getInstance().vibrationOff)], 33, 105 + this.scrollY, 20);
                    localGraphics.drawString(this.labels[5], 33, 125 + this.scrollY, 20);
                    localGraphics.setColor(255, 0, 0);
                    localGraphics.setColor(255, 255, 255);
                }
                if (this.showHelp) {
                    localGraphics.setColor(100, 100, 100);
                    localGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    localGraphics.drawString(this.labels[32], -16, 19, 20);
                    localGraphics.setColor(255, 255, 255);
                    localGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    for (int line = 0; line < 35; line++) {
                        if ((74 + line * 12 - 9 - 12 * this.helpScroll >= 65) &&
                                (74 + line * 12 - 9 - 12 * this.helpScroll <= 149)) {
                            localGraphics.drawString(this.labels[(83 + line)], 35, 74 + line * 12 - 9 - 12 * this.helpScroll + this.scrollY, 20);
                        }
                    }
                }
                if (this.showAbout) {
                    localGraphics.setColor(100, 100, 100);
                    localGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
                    localGraphics.drawString(this.labels[3], -16, 19, 20);
                    localGraphics.setColor(255, 255, 255);
                    localGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    // About text is labels 64 to 82, windowed in the same 65 to 149 band and
                    // scrolled by aboutScroll.
                    for (int line = 0; line < 19; line++) {
                        if ((74 + line * 12 - 9 - 12 * this.aboutScroll >= 65) &&
                                (74 + line * 12 - 9 - 12 * this.aboutScroll <= 149)) {
                            localGraphics.drawString(this.labels[(64 + line)], 35, 74 + line * 12 - 9 - 12 * this.aboutScroll + this.scrollY, 20);
                        }
                    }
                }
            }
        }
        // Undoes the panel translation, so the final font and colour calls and any later drawing
        // use screen coordinates.
        localGraphics.translate(-31, -40);

        localGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        localGraphics.setColor(255, 255, 255);
        localGraphics.setColor(255, 0, 0);

        localGraphics.setColor(0, 0, 0);
    }

    /**
     * Releases are ignored; all input is handled on press.
     */
    public final void keyReleased(int keyCode) {
    }

    /**
     * Each key code falls into one group: right (with KEY_NUM6), down (KEY_NUM8), up (KEY_NUM2),
     * left (KEY_NUM4), select (KEY_NUM5 plus three codes), and back (-6). The group blocks are
     * separate ifs, and inside them the page checks are also mostly separate, so one press can act
     * on more than one page flag that is set.
     */
    public final void keyPressed(int keyCode) {
        // Right-group keys act only on subpages, never while loading, during a confirm prompt, or
        // in the main menu.
        if (((keyCode == -62) || (keyCode == KEY_NUM6) || (keyCode == -4)) &&
                (!this.loading) && (!this.showConfirm) && (!this.inMenu)) {
            // Moves the code cursor right in the nested play stage, stopping at the last of the
            // three characters.
            if ((this.showPlayMenu) && (!this.topLevel) && (this.charPos < 2)) {
                this.charPos += 1;
            }
            if (this.showOptions) {
                // Flips the sound row between on and off, and starts or stops menu music to match,
                // so the change is heard at once.
                if (this.optionIndex == 1) {
                    if (this.soundState == 0) {
                        this.soundState = 1;
                        Drift.getInstance().musicActive = true;
                        Drift.getInstance().startMenuMusic();
                    } else {
                        this.soundState = 0;
                        Drift.getInstance().musicActive = false;
                        Drift.getInstance().stopMenuMusic();
                    }
                }
                if (this.optionIndex == 2) {
                    if (Drift.getInstance().vibrationOff == 0) {
                        Drift.getInstance().vibrationOff = 1;
                    } else {
                        Drift.getInstance().vibrationOff = 0;
                    }
                }
                // Steps the language forward, stopping at 6. It stores the index in save byte 13,
                // saves, and reloads the labels so the next paint shows the new language.
                if (this.optionIndex == 3) {
                    if (Drift.getInstance().languageIndex < 6) {
                        Drift.getInstance().languageIndex += 1;
                    }
                    SaveStore.getInstance().buffer[13] = ((byte)Drift.getInstance().languageIndex);
                    SaveStore.getInstance().saveData();
                    try {
                        loadLabels();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // Down-group keys: in setup, the language row wraps 6 to 0 and the sound prompt flips
        // between its two rows; in the main menu, rows wrap 4 to 0.
        if ((keyCode == -60) || (keyCode == KEY_NUM8) || (keyCode == -2))
            if (Drift.getInstance().setupMode) {
                if (this.inLanguageMenu) {
                    if (this.languageIndex < 6) {
                        this.languageIndex += 1;
                    } else {
                        this.languageIndex = 0;
                    }

                } else if (this.subIndex == 0) {
                    this.subIndex += 1;
                } else {
                    this.subIndex -= 1;
                }
            } else if (!Drift.getInstance().setupMode) {
                if (this.inMenu) {
                    if (this.menuIndex < 4) {
                        this.menuIndex += 1;
                    } else {
                        this.menuIndex = 0;
                    }
                } else {
                    // Play submenu rows wrap 1 to 0; the options rows and the help and about
                    // scroll positions below work on their own checks.
                    if ((this.showPlayMenu) && (this.topLevel)) {
                        if (this.playIndex < 1) {
                            this.playIndex += 1;
                        } else {
                            this.playIndex = 0;
                        }
                    }
                    if (this.showOptions) {
                        if (this.optionIndex < 3) {
                            this.optionIndex += 1;
                        } else {
                            this.optionIndex = 0;
                        }
                    }
                    // Help can scroll until helpScroll reaches 35.
                    if ((this.showHelp) &&
                            (this.helpScroll < 35)) {
                        this.helpScroll += 1;
                    }

                    if ((this.showAbout) &&
                            (this.aboutScroll < 19)) {
                        this.aboutScroll += 1;
                    }
                }
            }
        // Up-group keys do the opposite of the down group, with the same wrapping: language 0 to
        // 6, menu 0 to 4, play 0 to 1, options 0 to 3.
        if ((keyCode == -59) || (keyCode == KEY_NUM2) || (keyCode == -1))
            if (Drift.getInstance().setupMode) {
                if (this.inLanguageMenu) {
                    if (this.languageIndex > 0) {
                        this.languageIndex -= 1;
                    } else {
                        this.languageIndex = 6;
                    }
                } else if (this.subIndex == 0) {
                    this.subIndex += 1;
                } else {
                    this.subIndex -= 1;
                }
            } else if (!Drift.getInstance().setupMode) {
                if (this.inMenu) {
                    if (this.menuIndex > 0) {
                        this.menuIndex -= 1;
                    } else {
                        this.menuIndex = 4;
                    }
                } else {
                    if (this.showPlayMenu) {
                        if (this.topLevel) {
                            if (this.playIndex > 0) {
                                this.playIndex -= 1;
                            } else {
                                this.playIndex = 1;
                            }

                        } else {
                            if (this.inDifficultyMenu) {
                                if (this.selectedIndex > 0) {
                                    this.selectedIndex -= 1;
                                } else {
                                    // Wraps from the top row to the stored difficulty minus one;
                                    // with save byte 26 equal to 3, the row becomes 2.
                                    this.selectedIndex = (SaveStore.getInstance().buffer[26] - 1);
                                }
                            }

                            // Rebuilds codeChars from code, then lowers the character under the
                            // cursor by one but not below 'a': "nnm" with charPos 2 becomes "nnl".
                            if (this.editingCode) {
                                this.codeBuffer = new StringBuffer(this.code);
                                this.codeBuffer.getChars(0, 3, this.codeChars, 0);
                                if (this.codeChars[this.charPos] > 'a') {
                                    this.codeChars[this.charPos]--;
                                }

                                this.code = new String(this.codeChars);
                            }
                            // While soundSettings is set, each up press flips toggleFlag between 0
                            // and 1.
                            if (this.soundSettings) {
                                if (this.toggleFlag == 0) {
                                    this.toggleFlag = 1;
                                } else {
                                    this.toggleFlag = 0;
                                }
                            }
                        }
                    }
                    if (this.showOptions) {
                        if (this.optionIndex > 0) {
                            this.optionIndex -= 1;
                        } else {
                            this.optionIndex = 3;
                        }
                    }
                    // Scrolling up in help lowers both helpScroll and aboutScroll, each stopping
                    // at 0.
                    if (this.showHelp) {
                        if (this.aboutScroll > 0) {
                            this.aboutScroll -= 1;
                        }
                        if (this.helpScroll > 0) {
                            this.helpScroll -= 1;
                        }
                    }
                    if ((this.showAbout) &&
                            (this.aboutScroll > 0)) {
                        this.aboutScroll -= 1;
                    }
                }
            }
        // Left-group keys act like the right group, except that the cursor moves left and the
        // language steps back, stopping at 0; the sound and vibration rows flip the same way.
        if (((keyCode == -61) || (keyCode == KEY_NUM4) || (keyCode == -3)) &&
                (!this.loading) && (!this.showConfirm) && (!this.inMenu)) {
            if ((this.showPlayMenu) && (!this.topLevel) && (this.charPos > 0)) {
                this.charPos -= 1;
            }
            if (this.showOptions) {
                if (this.optionIndex == 1) {
                    if (this.soundState == 0) {
                        this.soundState = 1;
                        Drift.getInstance().musicActive = true;
                        Drift.getInstance().startMenuMusic();
                    } else {
                        this.soundState = 0;
                        Drift.getInstance().musicActive = false;
                        Drift.getInstance().stopMenuMusic();
                    }
                }
                if (this.optionIndex == 2) {
                    if (Drift.getInstance().vibrationOff == 0) {
                        Drift.getInstance().vibrationOff = 1;
                    } else {
                        Drift.getInstance().vibrationOff = 0;
                    }
                }
                if (this.optionIndex == 3) {
                    if (Drift.getInstance().languageIndex > 0) {
                        Drift.getInstance().languageIndex -= 1;
                    }
                    SaveStore.getInstance().buffer[13] = ((byte)Drift.getInstance().languageIndex);
                    SaveStore.getInstance().saveData();
                    try {
                        loadLabels();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // Select-group keys. The stage-notice branch is not joined by else to the ones below, so
        // setup, confirm, menu or page handling still runs in the same press.
        if ((keyCode == -26) || (keyCode == KEY_NUM5) || (keyCode == -5) || (keyCode == -7)) {
            if (this.showStageNotice) {
                if (SaveStore.getInstance().buffer[8] == 0) {
                    Drift.getInstance().showLoading();
                } else {
                    Drift.getInstance().showCarSelect();
                }
            }
            // In setup, the first select confirms the language: it copies the index to Drift,
            // stores it in save byte 13, zeroes byte 12, saves, leaves the list and reloads
            // labels. The second select ends setup mode and applies the sound answer.
            if (Drift.getInstance().setupMode) {
                if (this.inLanguageMenu) {
                    if (this.languageIndex < 7) {
                        Drift.getInstance().languageIndex = this.languageIndex;
                    }
                    SaveStore.getInstance().buffer[13] = ((byte)this.languageIndex);
                    SaveStore.getInstance().buffer[12] = 0;
                    SaveStore.getInstance().saveData();
                    this.inLanguageMenu = false;
                    try {
                        loadLabels();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Drift.getInstance().setupMode = false;
                    // Row 0 turns music on and marks the options sound row as on (soundState 1);
                    // row 1 only marks music as inactive.
                    if (this.subIndex == 0) {
                        Drift.getInstance().musicActive = true;
                        Drift.getInstance().startMenuMusic();
                        this.soundState = 1;
                    } else {
                        Drift.getInstance().musicActive = false;
                    }

                }

            } else if (this.showConfirm) {
                this.showConfirm = false;
                this.inMenu = true;
                if (this.startChoice == 0) {
                    Drift.getInstance().musicActive = true;
                }
                if (Drift.getInstance().musicActive)
                    Drift.getInstance().startMenuMusic();
            } else if (this.inMenu) {
                Drift.getInstance().setupMode = false;
                if (this.menuIndex == 0) {
                    this.showPlayMenu = true;
                }
                if (this.menuIndex == 3) {
                    this.showAbout = true;
                }
                if (this.menuIndex == 1) {
                    this.showOptions = true;
                }
                if (this.menuIndex == 2) {
                    this.showHelp = true;
                }
                if (this.menuIndex == 4) {
                    Drift.exitGame();
                }
                this.inMenu = false;
            } else {
                if (this.showPlayMenu) {
                    if (this.topLevel) {
                        // Career start: clears save byte 10, which changes the first main-menu
                        // label, sets career mode and goes to car select.
                        if (this.playIndex == 0) {
                            SaveStore.getInstance().buffer[10] = 0;
                            this.topLevel = false;
                            this.showPlayMenu = false;
                            Drift.getInstance().careerMode = true;
                            Drift.getInstance().showCarSelect();
                        }

                        // Quick race: turns career mode off, marks a quick race with car 1 and
                        // goes straight to loading.
                        if (this.playIndex == 1) {
                            Drift.getInstance().careerMode = false;
                            this.topLevel = false;
                            this.showPlayMenu = false;
                            Drift.getInstance().careerMode = false;

                            Drift.getInstance().quickRaceChosen = true;
                            Drift.getInstance().selectedCar = 1;

                            Drift.getInstance().showLoading();
                        }

                    } else {
                        // In the nested stage, each select finishes one step in this order: code
                        // editing, sound settings, difficulty; after that it goes to car select.
                        // The code is written into save slots 29 to 31 here but not saved.
                        if (this.editingCode) {
                            this.editingCode = false;
                            SaveStore.getInstance().buffer[29] = ((byte)this.codeChars[0]);
                            SaveStore.getInstance().buffer[30] = ((byte)this.codeChars[1]);
                            SaveStore.getInstance().buffer[31] = ((byte)this.codeChars[2]);
                        } else if (this.soundSettings) {
                            this.soundSettings = false;
                        } else if (this.inDifficultyMenu) {
                            // Difficulty rows 0, 1 and 2 are stored in save byte 26 as 1, 2 and 3,
                            // the range the up-key wrap expects.
                            this.inDifficultyMenu = false;
                            if (this.selectedIndex == 0) {
                                SaveStore.getInstance().buffer[26] = 1;
                            }
                            if (this.selectedIndex == 1) {
                                SaveStore.getInstance().buffer[26] = 2;
                            }
                            if (this.selectedIndex == 2) {
                                SaveStore.getInstance().buffer[26] = 3;
                            }

                        } else {
                            Drift.getInstance().showCarSelect();
                        }
                    }
                }
                if (this.showOptions) {
                    // Reset: copies SaveStore.data into the buffer from index 2 onward, which
                    // leaves bytes 0 and 1 as they were. It then zeroes byte 12, keeps the current
                    // language in byte 13, and saves.
                    if (this.optionIndex == 0) {
                        for (int i = 2; i < SaveStore.getInstance().buffer.length; i++) {
                            SaveStore.getInstance().buffer[i] = ((byte)SaveStore.getInstance().data[i]);
                        }
                        SaveStore.getInstance().buffer[12] = 0;
                        SaveStore.getInstance().buffer[13] = ((byte)Drift.getInstance().languageIndex);
                        SaveStore.getInstance().saveData();
                    }
                    // Select on the language row flips cheatEnabled; select on any options row
                    // then closes the page and returns to the main menu.
                    if (this.optionIndex == 3) {
                        if (this.cheatEnabled) {
                            this.cheatEnabled = false;
                        } else {
                            this.cheatEnabled = true;
                        }
                    }

                    this.showOptions = false;
                    this.inMenu = true;
                }
                // Leaving help with select sets the level from helpScroll: 0 to 2 give levels 1 to
                // 3 without time trial, 3 to 5 give levels 1 to 3 with time trial, 6 to 8 give
                // levels 1 to 3 without it. Any other value leaves both unchanged.
                if (this.showHelp) {
                    this.showHelp = false;
                    this.inMenu = true;
                    if (this.helpScroll == 0) {
                        Drift.getInstance().levelNumber = 1;
                        Drift.getInstance().timeTrial = false;
                    }
                    if (this.helpScroll == 1) {
                        Drift.getInstance().levelNumber = 2;
                        Drift.getInstance().timeTrial = false;
                    }
                    if (this.helpScroll == 2) {
                        Drift.getInstance().levelNumber = 3;
                        Drift.getInstance().timeTrial = false;
                    }

                    if (this.helpScroll == 3) {
                        Drift.getInstance().levelNumber = 1;
                        Drift.getInstance().timeTrial = true;
                    }
                    if (this.helpScroll == 4) {
                        Drift.getInstance().levelNumber = 2;
                        Drift.getInstance().timeTrial = true;
                    }
                    if (this.helpScroll == 5) {
                        Drift.getInstance().levelNumber = 3;
                        Drift.getInstance().timeTrial = true;
                    }

                    if (this.helpScroll == 6) {
                        Drift.getInstance().levelNumber = 1;
                        Drift.getInstance().timeTrial = false;
                    }
                    if (this.helpScroll == 7) {
                        Drift.getInstance().levelNumber = 2;
                        Drift.getInstance().timeTrial = false;
                    }
                    if (this.helpScroll == 8) {
                        Drift.getInstance().levelNumber = 3;
                        Drift.getInstance().timeTrial = false;
                    }
                }
            }
        }
        // The back key does nothing while loading, during a confirm prompt, or in the main menu;
        // otherwise it closes the open page and returns to the main menu.
        if (keyCode == -6) {
            if (this.loading) {
                return;
            }
            if (this.showConfirm) {
                return;
            }
            if (this.inMenu) {
                return;
            }
            // Back leaves the play submenu only at its first level; the nested stage ignores it.
            if (this.showPlayMenu && this.topLevel) {
                this.showPlayMenu = false;
                this.inMenu = true;
            }
            if (this.showOptions) {
                // When leaving options from rows 0 to 2, soundState sets two Drift flags: 0 sets
                // both true, 1 sets gameMusicLoaded true and storeLoaded false, 2 sets both false.
                if ((this.optionIndex == 0) || (this.optionIndex == 1) || (this.optionIndex == 2)) {
                    if (this.soundState == 0) {
                        Drift.getInstance().gameMusicLoaded = true;
                        Drift.getInstance().storeLoaded = true;
                    }
                    if (this.soundState == 1) {
                        Drift.getInstance().gameMusicLoaded = true;
                        Drift.getInstance().storeLoaded = false;
                    }
                    if (this.soundState == 2) {
                        Drift.getInstance().gameMusicLoaded = false;
                        Drift.getInstance().storeLoaded = false;
                    }
                }
                this.showOptions = false;
                this.inMenu = true;
            }
            if (this.showHelp) {
                this.showHelp = false;
                this.inMenu = true;
            }
            if (this.showAbout) {
                this.showAbout = false;
                this.inMenu = true;
            }
        }
    }
}
