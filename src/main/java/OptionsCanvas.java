import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsCanvas
        extends Canvas {
    String code = "nnm";
    boolean showStartMenu;
    boolean loading;
    boolean showConfirm;
    boolean inMenu;
    boolean showSettings;
    boolean showOptions;
    boolean showLevelList;
    boolean topLevel;
    boolean showSkinList;
    int scrollY;
    int menuIndex;
    int startChoice;
    int languageIndex;
    int mainIndex;
    int optionIndex;
    int charPos;
    int toggleState;
    int skinIndex;
    int selectedIndex;
    int toggleFlag;
    int levelScroll;
    boolean inLanguageMenu;
    boolean editingCode;
    boolean cheatEnabled;
    boolean soundSettings;
    boolean inDifficultyMenu = true;
    int subIndex;
    Image menuImage;
    String labels[] = new String[150];
    int[] overlayPixels;
    InputStream textStream;
    byte[] textData;
    StringBuffer textBuffer;
    StringBuffer codeBuffer;
    char[] codeChars = new char[3];

    public OptionsCanvas() {
        setFullScreenMode(true);
        this.soundSettings = Drift.getInstance().menuMusicPlaying;
        this.inLanguageMenu = true;
        this.codeChars[0] = ((char)SaveStore.getInstance().buffer[29]);
        this.codeChars[1] = ((char)SaveStore.getInstance().buffer[30]);
        this.codeChars[2] = ((char)SaveStore.getInstance().buffer[31]);
        this.code = new String(this.codeChars);
        this.loading = true;

        this.topLevel = true;

        if (Drift.getInstance().menuMusicPlaying) {
            this.soundSettings = true;
            Drift.getInstance().menuMusicPlaying = false;
        }
        try {
            loadResources();
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        this.topLevel = true;
        Drift.getInstance().gameMusicPlaying = false;
        this.loading = false;
        this.inMenu = true;
        if (Drift.getInstance().nextStagePending) {
            this.showStartMenu = true;
            Drift.getInstance().nextStagePending = false;
        }
    }

    private void loadLabels() throws Exception {
        try {
            this.textStream = getClass().getResourceAsStream("/text" + Drift.getInstance().languages[Drift.getInstance().languageIndex] + ".txt");
            this.textData = new byte[this.textStream.available()];
            new DataInputStream(this.textStream).readFully(this.textData);
            this.textStream.close();
            this.textBuffer = new StringBuffer(new String(this.textData, "UTF-8"));
            int n = 1;
            int n2 = 0;
            int n3 = 1;
            this.labels[0] = ("" + this.textBuffer.charAt(1));
            for (int i = 1; i < 125; i++) {
                this.labels[i] = "";
            }
            // labels in the text file are separated by '_'
            while (n != this.textBuffer.length()) {
                if (n2 == (125)) {
                    break;
                }
                while (this.textBuffer.charAt((n)) != '_') {
                    if (n == this.textBuffer.length() - 1)
                        break;
                    ++n;
                }
                char[] cs = new char[(n - n3)];
                this.textBuffer.getChars(n3, n, cs, 0);
                this.labels[n2] = new String(cs);
                n2++;
                n++;
                n3 = n;
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }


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
            int i = 1;
            int j = 0;
            int k = 1;
            this.labels[0] = ("" + this.textBuffer.charAt(1));
            for (int m = 1; m < 125; m++) {
                this.labels[m] = "";
            }
            // labels in the text file are separated by '_'
            while (!(i == this.textBuffer.length())) {
                if (j == 125)
                    break;
                while (this.textBuffer.charAt(i) != '_') {
                    if (i == this.textBuffer.length() - 1)
                        break;
                    i++;
                }
                char[] arrayOfChar = new char[i - k];
                this.textBuffer.getChars(k, i, arrayOfChar, 0);
                this.labels[j] = new String(arrayOfChar);
                j++;
                i++;
                k = i;
            }
            this.menuImage = Image.createImage("/res/menu_up665.png");
            Image localImage = Image.createImage(150, 110);
            Graphics localGraphics = localImage.getGraphics();
            int n;
            localGraphics.setColor(0, 0, 0);
            localGraphics.fillRoundRect(0, 0, 150, 110, 20, 20);
            this.overlayPixels = new int[localImage.getWidth() * localImage.getHeight()];
            localImage.getRGB(this.overlayPixels, 0, localImage.getWidth(), 0, 0, localImage.getWidth(), localImage.getHeight());
            // fill with a semi-transparent color
            for (n = 0; n < localImage.getWidth() * localImage.getHeight(); n++) {
                this.overlayPixels[n] = -1726076350;
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    protected final void paint(Graphics localGraphics) {
        localGraphics.setColor(0, 0, 0);
        localGraphics.fillRect(0, 0, super.getWidth(), super.getHeight());
        localGraphics.setColor(35, 38, 36);
        int i;
        for (i = 0; i < super.getHeight(); i += 8) {
            localGraphics.drawLine(i, 0, i, super.getHeight());
            localGraphics.drawLine(0, i, super.getWidth(), i);
        }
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
        localGraphics.setFont(Font.getFont(32, 1, 0));
        localGraphics.setColor(255, 255, 255);
        localGraphics.drawString(this.labels[22], 32, i - 6, 33);
        localGraphics.drawString(this.labels[23], super.getWidth() - 31, i - 6, 33);
        localGraphics.drawImage(this.menuImage, 0, 0, 20);
        localGraphics.setColor(0, 0, 0);
        localGraphics.translate(31, 40);
        localGraphics.drawRGB(this.overlayPixels, 0, 150, 16, 59 + this.scrollY, 150, 110, true);
        localGraphics.setColor(156, 190, 255);
        localGraphics.drawRoundRect(13, 59 + this.scrollY, 152, 110, 20, 20);
        localGraphics.setColor(20, 70, 164);
        localGraphics.drawRoundRect(15, 61 + this.scrollY, 148, 106, 20, 20);
        if (this.showStartMenu) {
            localGraphics.setColor(100, 100, 100);
            localGraphics.setFont(Font.getFont(32, 1, 0));
            localGraphics.setColor(255, 255, 255);
            localGraphics.setFont(Font.getFont(32, 1, 8));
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
                    int j = 0;
                    localGraphics.setColor(255, 255, 255);
                    localGraphics.setFont(Font.getFont(32, 1, 0));
                    localGraphics.drawString("Language", -17, 19, 20);
                    localGraphics.setFont(Font.getFont(32, 1, 8));
                    this.scrollY -= 10;
                    localGraphics.setColor(156, 190, 255);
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
                    localGraphics.fillRect(18, 64 + this.scrollY + 20 * (this.subIndex + 1), 143, 20);
                    localGraphics.setColor(255, 255, 255);
                    localGraphics.setFont(Font.getFont(32, 1, 0));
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
                localGraphics.setFont(Font.getFont(32, 1, 0));
                localGraphics.drawString(this.labels[8], -17, 19, 20);
                localGraphics.setColor(255, 0, 0);
                localGraphics.setColor(156, 190, 255);
                localGraphics.fillRect(18, 64 + this.scrollY + 20 * this.menuIndex, 143, 20);
                localGraphics.setColor(255, 255, 255);
                localGraphics.setFont(Font.getFont(32, 1, 0));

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

                if ((this.showSettings) && (this.topLevel)) {
                    localGraphics.setColor(100, 100, 100);
                    localGraphics.setFont(Font.getFont(32, 1, 16));
                    localGraphics.setFont(Font.getFont(32, 1, 0));
                    localGraphics.drawString(this.labels[0], -16, 19, 20);
                    localGraphics.setColor(156, 190, 255);
                    localGraphics.fillRect(18, 64 + this.scrollY + 20 * this.mainIndex, 143, 20);
                    localGraphics.setColor(255, 255, 255);
                    localGraphics.setColor(255, 255, 255);

                    localGraphics.drawString(this.labels[9], 48, 65 + this.scrollY, 20);
                    localGraphics.drawString(this.labels[10], 48, 85 + this.scrollY, 20);
                }
                if (this.showOptions) {
                    localGraphics.setColor(100, 100, 100);
                    localGraphics.setFont(Font.getFont(32, 1, 16));
                    localGraphics.drawString(this.labels[1], -16, 19, 20);
                    localGraphics.setColor(255, 0, 0);
                    localGraphics.setColor(156, 190, 255);
                    localGraphics.fillRect(18, 74 + 20 * this.optionIndex - 9 + this.scrollY, 143, 20);
                    localGraphics.setColor(255, 255, 255);
                    localGraphics.setFont(Font.getFont(32, 1, 0));
                    localGraphics.drawString(this.labels[15], 31, 65 + this.scrollY, 20);

                    localGraphics.drawString(this.labels[30] + ": " + this.labels[(7 - this.toggleState)], 33, 85 + this.scrollY, 20);
                    localGraphics.drawString(this.labels[31] + ": " + this.labels[(6 + Drift.getInstance().vibrationOff)], 33, 105 + this.scrollY, 20);
                    localGraphics.drawString(this.labels[5], 33, 125 + this.scrollY, 20);
                    localGraphics.setColor(255, 0, 0);
                    localGraphics.setColor(255, 255, 255);
                }
                if (this.showLevelList) {
                    localGraphics.setColor(100, 100, 100);
                    localGraphics.setFont(Font.getFont(32, 1, 0));
                    localGraphics.drawString(this.labels[32], -16, 19, 20);
                    localGraphics.setColor(255, 255, 255);
                    localGraphics.setFont(Font.getFont(32, 1, 8));
                    for (int i1 = 0; i1 < 35; i1++) {
                        if ((74 + i1 * 12 - 9 - 12 * this.levelScroll >= 65) &&
                                (74 + i1 * 12 - 9 - 12 * this.levelScroll <= 149)) {
                            localGraphics.drawString(this.labels[(83 + i1)], 35, 74 + i1 * 12 - 9 - 12 * this.levelScroll + this.scrollY, 20);
                        }
                    }
                }
                if (this.showSkinList) {
                    localGraphics.setColor(100, 100, 100);
                    localGraphics.setFont(Font.getFont(32, 1, 16));
                    localGraphics.drawString(this.labels[3], -16, 19, 20);
                    localGraphics.setColor(255, 255, 255);
                    localGraphics.setFont(Font.getFont(32, 1, 8));
                    for (int i2 = 0; i2 < 19; i2++) {
                        if ((74 + i2 * 12 - 9 - 12 * this.skinIndex >= 65) &&
                                (74 + i2 * 12 - 9 - 12 * this.skinIndex <= 149)) {
                            localGraphics.drawString(this.labels[(64 + i2)], 35, 74 + i2 * 12 - 9 - 12 * this.skinIndex + this.scrollY, 20);
                        }
                    }
                }
            }
        }
        localGraphics.translate(-31, -40);

        localGraphics.setFont(Font.getFont(32, 1, 0));
        localGraphics.setColor(255, 255, 255);
        localGraphics.setColor(255, 0, 0);

        localGraphics.setColor(0, 0, 0);
        long l = System.currentTimeMillis();
    }

    public final void keyReleased(int paramInt) {
    }

    public final void keyPressed(int paramInt) {
        if (((paramInt == -62) || (paramInt == 54) || (paramInt == -4)) &&
                (!this.loading) && (!this.showConfirm) && (!this.inMenu)) {
            if ((this.showSettings) && (!this.topLevel) && (this.charPos < 2)) {
                this.charPos += 1;
            }
            if (this.showOptions) {
                if (this.optionIndex == 1) {
                    if (this.toggleState == 0) {
                        this.toggleState = 1;
                        Drift.getInstance().musicActive = true;
                        Drift.getInstance().startMenuMusic();
                    } else {
                        this.toggleState = 0;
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
                    if (Drift.getInstance().languageIndex < 6) {
                        Drift.getInstance().languageIndex += 1;
                    }
                    SaveStore.getInstance().buffer[13] = ((byte)Drift.getInstance().languageIndex);
                    SaveStore.getInstance().saveData();
                    try {
                        loadLabels();
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                }
            }
        }
        if ((paramInt == -60) || (paramInt == 56) || (paramInt == -2))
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
                    if ((this.showSettings) && (this.topLevel)) {
                        if (this.mainIndex < 1) {
                            this.mainIndex += 1;
                        } else {
                            this.mainIndex = 0;
                        }
                    }
                    if (this.showOptions) {
                        if (this.optionIndex < 3) {
                            this.optionIndex += 1;
                        } else {
                            this.optionIndex = 0;
                        }
                    }
                    if ((this.showLevelList) &&
                            (this.levelScroll < 35)) {
                        this.levelScroll += 1;
                    }

                    if ((this.showSkinList) &&
                            (this.skinIndex < 19)) {
                        this.skinIndex += 1;
                    }
                }
            }
        if ((paramInt == -59) || (paramInt == 50) || (paramInt == -1))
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
                    if (this.showSettings) {
                        if (this.topLevel) {
                            if (this.mainIndex > 0) {
                                this.mainIndex -= 1;
                            } else {
                                this.mainIndex = 1;
                            }

                        } else {
                            if (this.inDifficultyMenu) {
                                if (this.selectedIndex > 0) {
                                    this.selectedIndex -= 1;
                                } else {
                                    this.selectedIndex = (SaveStore.getInstance().buffer[26] - 1);
                                }
                            }

                            if (this.editingCode) {
                                this.codeBuffer = new StringBuffer(this.code);
                                this.codeBuffer.getChars(0, 3, this.codeChars, 0);
                                if (this.codeChars[this.charPos] > 'a') {
                                    this.codeChars[this.charPos]--;
                                }

                                this.code = new String(this.codeChars);
                            }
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
                    if (this.showLevelList) {
                        if (this.skinIndex > 0) {
                            this.skinIndex -= 1;
                        }
                        if (this.levelScroll > 0) {
                            this.levelScroll -= 1;
                        }
                    }
                    if ((this.showSkinList) &&
                            (this.skinIndex > 0)) {
                        this.skinIndex -= 1;
                    }
                }
            }
        if (((paramInt == -61) || (paramInt == 52) || (paramInt == -3)) &&
                (!this.loading) && (!this.showConfirm) && (!this.inMenu)) {
            if ((this.showSettings) && (!this.topLevel) && (this.charPos > 0)) {
                this.charPos -= 1;
            }
            if (this.showOptions) {
                if (this.optionIndex == 1) {
                    if (this.toggleState == 0) {
                        this.toggleState = 1;
                        Drift.getInstance().musicActive = true;
                        Drift.getInstance().startMenuMusic();
                    } else {
                        this.toggleState = 0;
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
                    } catch (Exception localException1) {
                        localException1.printStackTrace();
                    }
                }
            }
        }
        if ((paramInt == -26) || (paramInt == 53) || (paramInt == -5) || (paramInt == -7)) {
            if (this.showStartMenu) {
                if (SaveStore.getInstance().buffer[8] == 0) {
                    Drift.getInstance().showLoading();
                } else {
                    Drift.getInstance().showCarSelect();
                }
            }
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
                    } catch (Exception localException2) {
                        localException2.printStackTrace();
                    }
                } else {
                    Drift.getInstance().setupMode = false;
                    if (this.subIndex == 0) {
                        Drift.getInstance().musicActive = true;
                        Drift.getInstance().startMenuMusic();
                        this.toggleState = 1;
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
                    this.showSettings = true;
                }
                if (this.menuIndex == 3) {
                    this.showSkinList = true;
                }
                if (this.menuIndex == 1) {
                    this.showOptions = true;
                }
                if (this.menuIndex == 2) {
                    this.showLevelList = true;
                }
                if (this.menuIndex == 4) {
                    Drift.releaseResources();
                }
                this.inMenu = false;
            } else {
                if (this.showSettings) {
                    if (this.topLevel) {
                        if (this.mainIndex == 0) {
                            SaveStore.getInstance().buffer[10] = 0;
                            this.topLevel = false;
                            this.showSettings = false;
                            Drift.getInstance().careerMode = true;
                            Drift.getInstance().showCarSelect();
                        }

                        if (this.mainIndex == 1) {
                            Drift.getInstance().careerMode = false;
                            this.topLevel = false;
                            this.showSettings = false;
                            Drift.getInstance().careerMode = false;

                            Drift.getInstance().quickRaceChosen = true;
                            Drift.getInstance().selectedCar = 1;

                            Drift.getInstance().showLoading();
                        }

                    } else {
                        if (this.editingCode) {
                            this.editingCode = false;
                            SaveStore.getInstance().buffer[29] = ((byte)this.codeChars[0]);
                            SaveStore.getInstance().buffer[30] = ((byte)this.codeChars[1]);
                            SaveStore.getInstance().buffer[31] = ((byte)this.codeChars[2]);
                        } else if (this.soundSettings) {
                            this.soundSettings = false;
                        } else if (this.inDifficultyMenu) {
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
                    if (this.optionIndex == 0) {
                        for (int i = 2; i < SaveStore.getInstance().buffer.length; i++) {
                            SaveStore.getInstance().buffer[i] = ((byte)SaveStore.getInstance().data[i]);
                        }
                        SaveStore.getInstance().buffer[12] = 0;
                        SaveStore.getInstance().buffer[13] = ((byte)Drift.getInstance().languageIndex);
                        SaveStore.getInstance().saveData();
                    }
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
                if (this.showLevelList) {
                    this.showLevelList = false;
                    this.inMenu = true;
                    if (this.levelScroll == 0) {
                        Drift.getInstance().levelNumber = 1;
                        Drift.getInstance().timeTrial = false;
                    }
                    if (this.levelScroll == 1) {
                        Drift.getInstance().levelNumber = 2;
                        Drift.getInstance().timeTrial = false;
                    }
                    if (this.levelScroll == 2) {
                        Drift.getInstance().levelNumber = 3;
                        Drift.getInstance().timeTrial = false;
                    }

                    if (this.levelScroll == 3) {
                        Drift.getInstance().levelNumber = 1;
                        Drift.getInstance().timeTrial = true;
                    }
                    if (this.levelScroll == 4) {
                        Drift.getInstance().levelNumber = 2;
                        Drift.getInstance().timeTrial = true;
                    }
                    if (this.levelScroll == 5) {
                        Drift.getInstance().levelNumber = 3;
                        Drift.getInstance().timeTrial = true;
                    }

                    if (this.levelScroll == 6) {
                        Drift.getInstance().levelNumber = 1;
                        Drift.getInstance().timeTrial = false;
                    }
                    if (this.levelScroll == 7) {
                        Drift.getInstance().levelNumber = 2;
                        Drift.getInstance().timeTrial = false;
                    }
                    if (this.levelScroll == 8) {
                        Drift.getInstance().levelNumber = 3;
                        Drift.getInstance().timeTrial = false;
                    }
                }
            }
        }
        if (paramInt == -6) {
            if (this.loading) {
                return;
            }
            if (this.showConfirm) {
                return;
            }
            if (this.inMenu) {
                return;
            }
            if (this.showSettings && this.topLevel) {
                this.showSettings = false;
                this.inMenu = true;
            }
            if (this.showOptions) {
                if ((this.optionIndex == 0) || (this.optionIndex == 1) || (this.optionIndex == 2)) {
                    if (this.toggleState == 0) {
                        Drift.getInstance().gameMusicLoaded = true;
                        Drift.getInstance().storeLoaded = true;
                    }
                    if (this.toggleState == 1) {
                        Drift.getInstance().gameMusicLoaded = true;
                        Drift.getInstance().storeLoaded = false;
                    }
                    if (this.toggleState == 2) {
                        Drift.getInstance().gameMusicLoaded = false;
                        Drift.getInstance().storeLoaded = false;
                    }
                }
                this.showOptions = false;
                this.inMenu = true;
            }
            if (this.showLevelList) {
                this.showLevelList = false;
                this.inMenu = true;
            }
            if (this.showSkinList) {
                this.showSkinList = false;
                this.inMenu = true;
            }
        }
    }
}
