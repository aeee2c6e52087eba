import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// ============================================================================
// GameMenu — J2ME menu state machine and renderer.
//
// Strings are read from txt.bin, music from music.bin. States:
//   0 loading progress bar
//   2 intro skip   3 title menu   4 pause   5 confirm quit   6 options
//   8 high scores  9 playing      10-12 help pages
// Save data: five big-endian high scores, sfx/music/tutorial flags and the
// language index.
// ============================================================================
public final class GameMenu {

    public static final String[] LANGUAGES = { "en","de","es","fr","it","nl","pt" };

    public int accentColor; // colour of titles and the selected row

    /**
     * Graphics last passed to the loading and playing screens.
     */
    public Graphics graphics;

    private GameCanvas canvas;
    private ResourceLoader loader;
    private Random random;
    private int loadStage;               // loading progress, 371 when done

    private int languageIndex; // LANGUAGES index
    private int pendingLanguage; // staged by the options screen
    private int state;
    private int returnState; // menu state the help pages return to
    private int startState;              // state entered once loading completes

    private int idleTicks;               /** ticks spent on the high score screen */
    private int selected;                /** currently focused menu row */
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean upPressed;
    public boolean downPressed;
    public boolean firePressed;
    public boolean backPressed;

    private boolean musicOn = true;

    private boolean tutorialShown = false;

    public boolean sfxOn = true;
    private Font titleFont;
    private Font bodyFont;
    private int musicHandle;
    private int newScoreRank; // highScores slot of the latest score, -1 when none

    private static String[] strings; // localized text from txt.bin
    private static String[][] wrappedTexts; // word-wrapped help pages
    private static String[] mainMenuItems;
    private static String[] pauseMenuItems;
    private static String[] confirmItems;
    private static String[] optionItems;
    private int[] highScores = new int [5];

    public GameMenu(GameCanvas canvas) {
        this.canvas = canvas;
        canvas.configure(1, 7, 0, 0);

        random     = new Random(System.currentTimeMillis());
        languageIndex  = 0;
        pendingLanguage = languageIndex;
        state     = 0;
        returnState  = 0;
        startState  = 2;        /** intro screen follows the first load */
        idleTicks     = 0;
        selected    = 0;        /** default highlighted menu row */
        musicOn     = true;
        tutorialShown = false;
        newScoreRank  = -1;
        sfxOn        = true;
        titleFont   = GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        bodyFont = GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        if (!loadSettings()) {
            String systemLanguage = GameCanvas.systemLocale();
            // Takes the first language code the system locale starts with. If none matches, index
            // 0 is kept.
            for (int a = 0; a < LANGUAGES.length; a++)
                if (systemLanguage.startsWith(LANGUAGES[a])) {
                    languageIndex = a;
                    break;
                }
            // default high score table
            for (int scoreIndex = 0; scoreIndex < highScores.length; scoreIndex++)
                highScores[scoreIndex] = 10000 * (highScores.length - scoreIndex);
        }

        canvas.busy = true;
        loader     = new ResourceLoader(canvas, this);
        canvas.menuMode = false;
        canvas.setMenuMode(true);

        loader.setActive(true);
    } // end constructor GameMenu(GameCanvas)

    public final int randomInt(int bound) {
        // A zero bound returns 0 instead of dividing by zero in the modulo below.
        if (bound == 0) return 0;

        int val;
        // Folds negatives with -1 - val instead of negating, because -Integer.MIN_VALUE overflows
        // back to a negative. The result is always in 0..bound-1 for a positive bound.
        if ((val = random.nextInt()) < 0) val = -1 - val;

        return val % bound;
    } // end method randomInt()

    public final boolean insertScore(int score) {
        int slot;
        // Stops at the first slot whose score is strictly lower, so a score equal to an existing
        // one goes below it. If no slot is lower, slot ends at highScores.length and nothing is
        // inserted.
        for (slot = 0; slot < highScores.length && score <= highScores[slot]; slot++);

        int insertAt = slot;
        // Shifts entries one place down from the bottom up, starting at the last slot and ending
        // just below insertAt. The bottom score drops off. When insertAt is 5 or 4 the loop body
        // never runs.
        for (int shift = 1; slot < highScores.length - 1; slot++, shift++)
            highScores[highScores.length - shift] = highScores[(highScores.length - shift) - 1]; // move lower scores down

        if (insertAt < highScores.length) { // insert score into list
            highScores[insertAt] = score;
            newScoreRank = insertAt;
            return true;
        }
        newScoreRank = -1;
        return false;
    } // end method insertScore()

    public final boolean setState(int newState) {
        // Leaving gameplay or loading restarts menu music, switches to screen 0 and reactivates
        // the loader. This runs before state changes, so it keys on the old state.
        if (state == 9 || state == 0) {
            if (musicOn) canvas.startMusic(musicHandle, true);
            canvas.setScreen(0);
            canvas.setMenuMode(false); // full screen again, also after a language reload

            loader.setActive(true);
        }
        // The switch uses the new state. The selection is then reset to row 0 for every target,
        // including the cases not listed here.
        switch (state = newState) {
            case 6: /** options menu */
                pendingLanguage = languageIndex;
                break;
            case 2: /** intro screen */
                canvas.menuMode = true;
                canvas.setMenuMode(false);
                break;
            case 3: /** title menu */
                backPressed = false;
                break;
            case 8: /** high scores */
                idleTicks = 0;
                break;
            case 9: /** gameplay */
                if (musicOn) canvas.stopMusic(musicHandle);
                canvas.busy = true;
                // Runs one gameplay tick at once, so the first frame after entering state 9
                // already has loader.tick applied.
                update();
                break;
            case 0:
                canvas.menuMode = false; /** preloading */
                canvas.setMenuMode(true);
                break;
        } // end switch (state)
        selected = 0; /** highlight the first row of every menu */
        return true;
    } // end method setState(int newState)

    private void skipIntro() { firePressed = false; setState(3); }

    private void tickHighScores() {
        idleTicks++;

        // Leaves after 100 ticks or on fire. idleTicks is reset in setState when entering state 8.
        if (firePressed || idleTicks == 100) { firePressed = false; setState(3); }
    } // end method tickHighScores()

    private void updateMainMenu() {
        selected = moveSelection(mainMenuItems.length, selected);
        String activeItem;
        if (firePressed) {
            // check item selected
            activeItem = mainMenuItems[selected];
            firePressed = false;
            selected = 0; // reset active item to first position in menu
            // Items are compared by reference against the strings table. This only works because
            // the menu arrays are built from those same String objects at loadStage 370.
            if (activeItem == strings[5]) {
                setState(9);
            } // end if
            else if (activeItem == strings[6]) {
                returnState = 3;
                setState(6);
            } // end if
            else if (activeItem == strings[7]) {
                returnState = 3;
                setState(10);
            } // end if
            else if (activeItem == strings[12]) {
                returnState = 3;
                setState(8);
            } // end if
            else {

                if (musicOn) canvas.stopMusic(musicHandle);
                saveSettings();

                canvas.showError();
                return;
            } // end else
        } // end if (firePressed)
    } // end method updateMainMenu()

    private void updateOptions() {
        boolean musicWasOn = musicOn;
        selected = moveSelection(optionItems.length, selected);

        if (firePressed) {
            String optionItem = optionItems[selected];  // get active item
            firePressed = false;
            if (optionItem == strings[13]) {
                if (pendingLanguage < LANGUAGES.length - 1)
                    pendingLanguage++;
                else pendingLanguage = 0;
            } else if (optionItem == strings[14])
                musicOn = !musicOn;
            else if (optionItem == strings[15])
                sfxOn = !sfxOn;
            else if (pendingLanguage != languageIndex) {
                languageIndex = pendingLanguage;
                startState  = returnState;
                loadStage  = 370;
                setState(0);  // reload the strings

            } else setState(returnState);                //return (returnstate)

            // Compares against the value saved before the fire press, so the music starts or stops
            // only when the flag actually changed.
            if (musicWasOn && !musicOn)
                canvas.stopMusic(musicHandle);// stop music
            else if (!musicWasOn && musicOn)
                canvas.startMusic(musicHandle, true); // start music
        } // end if (firePressed)
    } // end method updateOptions()

    private void updatePauseMenu() {
        selected = moveSelection(pauseMenuItems.length, selected);
        if (firePressed) {                      // user fire key
            String activeItem = pauseMenuItems[selected]; // get active item
            firePressed = false;
            selected = 0; // reset active item to first menu position
            if (activeItem == strings[4])
                setState(9);
            else if (activeItem == strings[6]) {
                returnState = 4;
                setState(6);
            } // end if
            else if (activeItem == strings[7]) {
                returnState = 4;
                setState(10); // help
            } // end if
            else setState(5); // ask to quit
        } // end if (firePressed)
    } // end method updatePauseMenu()

    private void updateConfirm() {
        selected = moveSelection(confirmItems.length, selected);

        if (firePressed) {
            firePressed = false;
            // Row 0 is strings[0], the first confirm item. It resets the loader and goes back to
            // the intro. Any other row returns to the pause menu.
            if (selected == 0) {
                loader.reset();
                setState(2);
            } else {
                selected = 0;
                setState(4);
            }
        } // end if (firePressed)
    } // end method updateConfirm()

    private void updateHelp() {
        // Handles states 10 to 13, but drawHelp only renders 10 to 12. Pages 10 and 11 advance,
        // and page 12 returns to returnState.
        if (state < 10 || state > 13) return;
        if (firePressed) {                      // user pressed fire key
            firePressed = false;
            if (state < 12)
                setState(state + 1); // next help page
            else setState(returnState); // return to main or pause menu
        }
    } // end method updateHelp()

    private void updateGame() {
        if (backPressed) {                        // back key pauses the game
            backPressed = false;
            setState(4);
            return;
        }
        loader.tick();
    } // end method updateGame()

    /**
     * State 2 skips the intro on the first update, while state 8 runs the idle and fire handling
     * of tickHighScores. Any unlisted state falls through to the help handler.
     */
    public final void update() {
        switch (state) {
            case 0: /** loading */
                loadStep();
                break;
            case 2: /** intro screen */
                skipIntro();
                break;
            case 3: /** main menu */
                updateMainMenu();
                break;
            case 6: /** options menu */
                updateOptions();
                break;
            case 4: /** pause menu */
                updatePauseMenu();
                break;
            case 5: /** 'are you sure?' yes/no menu  */
                updateConfirm();
                break;
            case 8: /** high scores screen */
                tickHighScores();
                break;
            case 9: /** gameplay */
                updateGame();
                break;
            default: /** help screens */
                updateHelp();
                break;
        } // end switch (State)
    } // end method update()

    private void drawPlaying(Graphics g) {
        graphics = g;
        canvas.drawCanvas(graphics);
    } // end method drawPlaying()

    private void drawLoading(Graphics g) {
        graphics = g;

        prepareBackdrop(graphics);

        canvas.drawFrame(graphics, accentColor);

        graphics.drawRect(4, 152, 120, 6);
        // The bar width scales with loadStage out of 371. For example, stage 185 fills 120 * 185 /
        // 371 = 59 of the 120 pixels.
        graphics.fillRect(4, 152, (120 * loadStage) / 371, 6);
    } // end method drawLoading()

    private void prepareBackdrop(Graphics g) {
        // Takes the loader colour shifted right by 8 and forces the top byte to 0xFF, so the
        // accent is drawn fully opaque.
        accentColor = loader.getColor(false) >> 8;
        accentColor = (accentColor | 0xFF000000);
        canvas.drawCanvas(g);
    } // end method prepareBackdrop()

    private void drawHighScores(Graphics g) {
        int nextY = 30; // draw highscores
        int rowStep = (canvas.lineHeight(g, titleFont));
        prepareBackdrop(g);
        canvas.drawText(g, strings[ 12 ],
                64,
                10, Graphics.TOP | Graphics.HCENTER, accentColor, true);
        for (int scoreIndex = 0; scoreIndex < highScores.length; scoreIndex++) {
            if (scoreIndex == newScoreRank)
                canvas.drawText(g, new StringBuffer(">> ").append(highScores[scoreIndex])
                        .append(" <<").toString(), 64, nextY, Graphics.TOP | Graphics.HCENTER, accentColor, true);
            else
                canvas.drawText(g, "" + highScores[scoreIndex], 64,
                        nextY, Graphics.TOP | Graphics.HCENTER, accentColor, true);

            nextY += rowStep + 4;

        } // end for

    } // end method drawHighScores()

    private void drawBackdrop(Graphics g) {
        prepareBackdrop(g);
    } // end method drawBackdrop()

    private int moveSelection(int itemCount, int currentSelected) {
        if (upPressed || downPressed) // move on moveup or movedown (no wrap)
        {
            // Up takes priority if both flags are set. The result is clamped to 0..itemCount-1 and
            // never wraps. Both flags are cleared so one press moves one row.
            currentSelected += upPressed ? -1 : 1;
            if (currentSelected < 0)
                currentSelected = 0; // no wrap
            else if (currentSelected >= itemCount)
                currentSelected = itemCount - 1; // no wrap

            upPressed = downPressed = false;
        }

        return currentSelected;
    } // end method moveSelection()

    private void drawOptions(Graphics g) {
        String[] setting = new String [3];

        int nextY;
        // Language names are expected at strings[22] through strings[28], one for each LANGUAGES
        // entry, in the same order.
        setting[0] = strings[ 22 + pendingLanguage];
        setting[1] = musicOn ? strings[17] : strings[18]; // music
        setting[2] = sfxOn ? strings[ 17 ] : strings[18]; // sfx
        prepareBackdrop(g);


        nextY = 30;

        int rowStep = (canvas.lineHeight(g, titleFont));
        g.setFont(titleFont); // options menu bold font
        canvas.drawText(g, strings[6], 64, 10, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, true);
        for (int optionIndex = 0; optionIndex < optionItems.length; optionIndex++) {
            String rowText = optionItems[optionIndex]; // get 'i' menu item
            // Only the first three rows get a value appended: language, music and sfx. The fourth
            // row, apply, is drawn bare.
            if (optionIndex < setting.length)
                rowText = rowText + (" " + setting[optionIndex]);
            int rowColor;
            rowColor = optionIndex == selected ? accentColor : 0xFFFFFF;
            canvas.drawText(g, rowText, 64, nextY, Graphics.TOP | Graphics.HCENTER, rowColor, true);
            nextY += rowStep + 4;
        } // end for

    } // end method drawOptions()

    private void drawMenu(Graphics g, String menuTitle, String[] menuStrings) {
        int nextY = 30;
        int rowStep = (canvas.lineHeight(g, titleFont));
        prepareBackdrop(g);
        g.setFont(titleFont);
        if (menuTitle != null)
            canvas.drawText(g, menuTitle, 64, 10, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, true);

        for (int itemIndex = 0; itemIndex < menuStrings.length; itemIndex++) {
            canvas.drawText(g, menuStrings[itemIndex],
                    64, nextY, Graphics.TOP | Graphics.HCENTER, itemIndex == selected ? accentColor : 0xFFFFFF, true);
            nextY += rowStep + 4;
        } // end for

    } // end method drawMenu()

    private void drawHelp(Graphics g) {
        if (state < 10 || state >= 13)
            return;
        String[] pageStrings = wrappedTexts[state - 10]; // selected help page
        g.setFont(bodyFont);
        drawBackdrop(g);
        int rowStep = canvas.lineHeight(g, bodyFont) + 1; // row position, centered
        // Centres the page vertically in 160 pixels. For example, 8 rows of 13 pixels start at
        // (160 - 104) / 2 = 28.
        int nextY = (160 - rowStep * pageStrings.length) >> 1;
        for (int pageIndex = 0; pageIndex < pageStrings.length; pageIndex++)
            canvas.drawText(g, pageStrings[pageIndex], 64,
                    nextY + rowStep * pageIndex, Graphics.TOP | Graphics.HCENTER, accentColor, true);
    } // end method drawHelp()

    public final void render(Graphics g) {
        switch (state) {
            case 0: /** loading */
                // Stages 0 and 1 show screen 0 instead of the progress bar.
                if (loadStage > 1)
                    drawLoading(g);
                else
                    canvas.setScreen(0);
                break;
            case 2: /** intro screen */
                break;
            case 3: /** main menu */
                drawMenu(g, null, mainMenuItems);
                break;
            case 7:
                break;
            case 4: /** pause menu */
                drawMenu(g, strings[3], pauseMenuItems);
                break;

            case 5: /** 'are you sure?' yes/no menu */
                drawMenu(g, strings[2], confirmItems);
                break;

            case 6: /** options */
                drawOptions(g);
                break;

            case 8:                             /** high scores screen */
                drawHighScores(g);
                break;
            case 9:                            /** gameplay */
                drawPlaying(g);
                break;
            default: /** help screens */
                drawHelp(g);
                break;
        } // end switch (getState)
    } // end method render(Graphics g)

    /**
     * @param key key code
     * @param pressed whether the key is down
     */
    public final void setKeyPressed(int key, boolean pressed) {
        switch (key) {
            // Pressing a direction clears its opposite. Fire and back clear all four directions,
            // so a held direction does not act together with them.
            case 3:
                leftPressed = pressed;
                rightPressed = false;
                break;
            case 4:
                rightPressed = pressed;
                leftPressed = false;
                break;
            case 1:
                upPressed = pressed;
                downPressed = false;
                break;
            case 2:
                downPressed = pressed;
                upPressed = false;
                break;
            case 5:
                firePressed = pressed;
                leftPressed = rightPressed = upPressed = downPressed = false;
                break;
            case 6:              // back key
                backPressed = pressed;
                leftPressed = rightPressed = upPressed = downPressed = false;
                break;
            default: /* null */
                break;
        } // end switch (key)
    } // end method setKeyPressed(int, boolean)

    /**
     * Reads the back key state from the loader.
     */
    public final void pollBack() {
        if (loader != null) backPressed = loader.isBackPressed();
    } // end method pollBack()

    private void loadStep() {
        try {
            // Stages below 368 are driven by the loader, whose return value becomes the new stage.
            // Stages 368 to 370 are then handled one per call.
            if (loadStage < 368) {
                loadStage = loader.loadNext(); // load one unit on current stage
            } // end if
            else {

                switch (loadStage) {
                    case 368: /** music.bin */
                        canvas.openFile("music.bin", true);
                        musicHandle = canvas.openMusic(0);
                        canvas.closeFile();
                        System.gc();
                        loadStage++;
                        break;
                    case 369:
                        loader.loadAll();
                        loadStage++;
                        break;
                    // This stage is also the reload entry point after a language change, and it
                    // runs only with the new languageIndex.
                    case 370: /** strings + menu tables */
                        System.gc();
                        strings = loadTextResource(languageIndex);

                        mainMenuItems = new String[]
                                { strings[ 5 ], strings[ 6 ], strings[ 7 ], strings[ 12 ], strings[ 8 ] };
                        pauseMenuItems = new String[]
                                { strings[ 4 ], strings[ 6 ], strings[ 7 ], strings[ 2 ] };
                        confirmItems = new String[]
                                { strings[ 0 ], strings[ 1 ] };
                        optionItems = new String[4];
                        optionItems[0] = strings[ 13 ];
                        optionItems[1] = strings[ 14 ];
                        optionItems[2] = strings[ 15 ];
                        optionItems[3] = strings[ 8 ];

                        wrappedTexts = new String[3][];

                        for (int pageIndex = 0; pageIndex < wrappedTexts.length; pageIndex++) {
                            // word wrap help pages
                            wrappedTexts[pageIndex] = wrapText(bodyFont, strings[19 + pageIndex],
                                    124, ' ');
                        } // end for

                        System.gc();
                        loadStage++;
                } // end switch (loadStage)
            } // end else
            // Checked after every step, so reaching 371 in the same call ends loading and enters
            // startState.
            if (loadStage == 371) {
                canvas.endLoad(); /** menu assets are all in memory */
                setState(startState);
            } // end if ( loadStage == 371 )
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            canvas.showError();
        } // end catch ( ArrayIndexOutOfBoundsException ex )
        catch (IllegalArgumentException ex) {
            canvas.showError();
        } // end catch ( IllegalArgumentException ex )
        catch (NullPointerException ex) {
            canvas.showError();
        }
    } // end method loadStep()

    private String[] loadTextResource(int locale) {
        try {
            if (!canvas.openFile("txt.bin", true)) {                 // file open error: return
                return null;
            } // end if
            int targetFile;
            // txt.bin holds one entry per language. readNextFile is called locale times to skip
            // the earlier entries.
            for (targetFile = 0; targetFile < locale; targetFile++) {
                canvas.readNextFile();
            } // end for

            // Returns null on an empty entry. The caller then fails on the null table.
            if (canvas.readLength() == 0) {                      // file read error: return
                return null;
            } // end if

            String currentLine;
            DataInputStream dataStream; // file data stream
            dataStream = new DataInputStream(new ByteArrayInputStream(
                    canvas.fileData));
            Vector textFile = new Vector();
            // readLine returns null only at end of data, so a final line without a terminator is
            // dropped.
            while ((currentLine = readLine(dataStream)) != null) {
                // read lines until the end of the data
                textFile.addElement(currentLine); // add line to vector
            } // end while
            /** convert vector into fixed-sized string array */
            String[] lines = new String [ textFile.size() ];
            for (int line = 0; line < lines.length; line++) {
                lines[line] = ( String ) textFile.elementAt(line);
            } // end for

            dataStream.close();
            canvas.closeFile();
            return lines;
        } // end try
        catch (IOException ioex) {
            return null; // return on error
        } // end catch ( IOException ioex )
    } // end method loadTextResource(int)

    private String readLine(DataInputStream filestream) {
        try {
            char newCharValue;
            String newStringValue = "";
            // Each byte maps to one char, so the text is read as single-byte characters. A line
            // ends at CR, LF or NUL.
            while ((newCharValue = (char) filestream.readUnsignedByte()) != '\r' && // carriage return
                    newCharValue != '\n' && // line feed
                    newCharValue != '\0') // null
                newStringValue = new StringBuffer( newStringValue ).append(newCharValue).toString(); // append read-in char to string

            /** skip the line feed after a carriage return */
            if (newCharValue == '\r')
                newCharValue = (char) filestream.readUnsignedByte();

            newStringValue = newStringValue.trim();
            return newStringValue;
        }
        catch (IOException ioex) {
            return null;
        } // end catch
    } // end method readLine(DataInputStream)

    private String[] wrapText(Font textFont, String inputText, int maxLineLength, char delimitChar) {
        Vector lines = new Vector(10, 10);
        int startIndex = 0;
        Vector lineBuffer = new Vector();
        StringBuffer sb = new StringBuffer();
        int stringLength;

        // An empty input gives a single empty word, so the result always has at least one line.
        if ((stringLength = inputText.length()) != 0) {
            for (int i = 0; i < stringLength; i++) {
                if (inputText.charAt(i) != delimitChar) sb.append(inputText.charAt(i));

                // The last character also flushes the buffer. Consecutive delimiters produce empty
                // words.
                if (inputText.charAt(i) == delimitChar || i == stringLength - 1) {
                    lineBuffer.addElement(sb.toString());
                    sb = new StringBuffer();
                } // end if
            } // end for
        } // end if
        else lineBuffer.addElement(""); // no strings to read

        String[] wordBuffer = new String [ lineBuffer.size() ];

        for (int i = 0; i < wordBuffer.length; i++)
            wordBuffer[i] = ( String ) lineBuffer.elementAt(i);

        while (startIndex < wordBuffer.length) {
            String line = "";
            for (int i = startIndex; i < wordBuffer.length; i++) {
                // A word starting with "@" forces a line break, and the word itself is dropped.
                if (wordBuffer[i].startsWith("@")) {
                    lines.addElement(line);
                    startIndex = i + 1;
                    break;
                } // end if
                String longerLine = line;
                if (line.length() > 0)
                    longerLine = longerLine + delimitChar;

                longerLine = longerLine + wordBuffer[i];

                // A line is broken before the word that would exceed maxLineLength pixels. A
                // single word wider than that gets a line of its own.
                if (line.length() > 0 && canvas.textWidth(textFont, longerLine) > maxLineLength) {
                    lines.addElement(line);
                    startIndex = i;
                    break;
                } // end if
                line = longerLine;

                if (i == wordBuffer.length - 1) {
                    lines.addElement(line);
                    startIndex = wordBuffer.length;
                    break;
                } // end if
            } // end for
        } // end while

        wordBuffer = new String [ lines.size() ];
        lines.copyInto(wordBuffer);
        return wordBuffer;
    } // end method wrapText()

    private boolean loadSettings() {
        int offset = 0;
        byte[] prefBuffer = null;

        int requiredDataSize = 0;
        // The layout is 5 scores of 4 bytes each, then 4 single bytes: 24 bytes in all.
        // saveSettings writes the same layout.
        requiredDataSize += (highScores.length) * 4;
        requiredDataSize += 4; /** three flags and the language index */

        if ((prefBuffer = canvas.loadData(requiredDataSize)) == null) return false;

        for (int i = 0; i < highScores.length; i++) {
            int scoreValue = 0;

            for (int byteIndex = 0; byteIndex < 4; byteIndex++) {
                int byteValue;
                byte currentByte = prefBuffer[offset + byteIndex];
                // Converts the signed byte to 0..255 before shifting it into place, most
                // significant byte first.
                byteValue = currentByte < 0 ? 256 + currentByte : currentByte;
                byteValue <<= ((3 - byteIndex) << 3);
                scoreValue |= byteValue;
            } // end for
            /** 'high score' */
            highScores[i] = scoreValue;
            offset += 4;
        } // end for
        // Only a stored 1 turns a flag on. Any other byte value means off.
        sfxOn       = prefBuffer[offset++] == 1;
        musicOn    = prefBuffer[offset++] == 1;
        tutorialShown  = prefBuffer[offset++] == 1;
        // The language byte is used as stored, with no range check against LANGUAGES.
        languageIndex = prefBuffer[offset];
        return true;
    } // end method loadSettings()

    private boolean saveSettings() {
        int offset = 0;
        byte[] prefBuffer;
        int requiredDataSize = 0;
        requiredDataSize += (highScores.length) * 4;
        requiredDataSize += 4; /** three flags and the language index */
        prefBuffer = new byte [ requiredDataSize ];
        for (int i = 0; i < highScores.length; i++) {
            // Writes each score big-endian, matching the byte order loadSettings reads.
            prefBuffer[offset++] = ( byte )((highScores[i] & 0xFF000000) >> 24);
            // store each score in four
            prefBuffer[offset++] = ( byte ) ((highScores[i] & 0xFF0000) >> 16);
            // separate bytes, big-endian
            prefBuffer[offset++] = ( byte )((highScores[i] & 0xFF00) >> 8);
            prefBuffer[offset++] = ( byte )(highScores[i] & 0xFF);
        }
        prefBuffer[offset++] = ( byte )(sfxOn ? 1 : 0);
        prefBuffer[offset++] = ( byte )(musicOn ? 1 : 0);
        prefBuffer[offset++] = ( byte )(tutorialShown ? 1: 0);
        prefBuffer[offset] = ( byte )(languageIndex);

        return canvas.saveData(prefBuffer);
    } // end method saveSettings()

}
