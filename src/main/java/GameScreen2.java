/*
 * Runs a Nokia full-screen canvas as one shared static instance and gives the game static
 * services: key mapping, two soft-key slots, sound and music playback, vibration and backlight,
 * record-store persistence, and access to packed resource banks. Resource bytes flow from
 * loadResource, which caches one bank at a time in resourceData, through readEntry and readInt,
 * into readString, loadImage and the sound and music players. init must run before anything that
 * touches instance, and loadResources must run before soft keys or set names are used, since it
 * creates entries and font and builds the set tables. Painting only happens inside repaintNow,
 * which sets painting around a blocking repaint. Key and visibility events are forwarded to the
 * midlet.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameScreen2 extends FullCanvas implements PlayerListener, SoundListener
{
    private static GameMidlet midlet = null;

    /**
     * Set by setActive(false); while true, hideNotify does not call pauseApp again.
     */
    private static boolean paused = false;

    /**
     * Set when setActive(true) shows the canvas, so the showNotify that follows skips startApp
     * once.
     */
    private static boolean skipResume = false;

    /**
     * -1 marks an empty left slot; loadResources and clearSoftKeys set it that way, and keyPressed
     * and paintSoftKeys check for it.
     */
    private static int leftId = 0;

    private static String leftLabel = null;

    private static Image leftImage = null;

    private static int leftPriority = 0;

    private static int rightId = 0;

    private static String rightLabel = null;

    private static Image rightImage = null;

    private static int rightPriority = 0;

    /**
     * Holds four values per stored item, told apart by the tag in the high byte of the Integer
     * key: the plain id, then 0x1000000, 0x2000000 and 0x3000000 or-ed with it.
     */
    private static Hashtable entries = null;

    private static Font font = null;

    private static boolean painting = false;

    /**
     * Indexed by getMimeIndex; index 4 holds no type and selects the Sound path instead of a
     * Player.
     */
    private static final String[] mimeTypes = {
        "audio/midi", "audio/wav", "audio/amr", "audio/mpeg", null
    };

    /**
     * Holds either a javax.microedition.media.Player or a Nokia Sound, so every use checks the
     * type first.
     */
    private static Object fxPlayer = null;

    private static Object musicPlayer = null;

    /**
     * -1 means no music can be rebuilt; clearMusic sets it, and only the Player branch of
     * playMusic records a real id.
     */
    private static int musicId = 0;

    private static int fxVolume = 0;

    private static int musicVolume = 0;

    private static int musicLoop = 0;

    private static boolean vibrationEnabled = false;

    private static boolean lightsEnabled = true;

    /**
     * Never changed here, so loadResource always takes the jar branch.
     */
    private static int storageMode = 0;

    private static String currentResource = null;

    /**
     * The one cached bank; readEntry and readInt always read whatever loadResource loaded last.
     */
    private static byte[] resourceData = null;

    private static int currentSet = 0;

    private static String setNames[] = null;

    private static String sets[][] = null;

    private static String strings[] = null;

    private static GameScreen2 instance = null;

    public void soundStateChanged(Sound sound, int state){}

    public static int screenHeight(){
        return instance.getHeight();
    }

    // The high byte of the key selects the kind of value stored for an item.
    public static void storeItem(int id, int menuId, Image image, int priority){
        entries.put(new Integer(id), new Integer(menuId));
        // The label is looked up in the current string set when the item is stored, so a later set
        // change does not relabel stored items.
        entries.put(new Integer(0x1000000 | id), readString(menuId));
        if (image != null)
            entries.put(new Integer(0x2000000 | id), image);
        entries.put(new Integer(0x3000000 | id), new Integer(priority));
    }

    public static int getMusicVolume(){
        return musicVolume;
    }

    public static void stopMusic(){
        // Only stops the music; musicPlayer is kept, so resumeMusic can start it again.
        if (musicPlayer != null)
            try{
                if (musicPlayer instanceof Player)
                    ((Player) musicPlayer).stop();
                else
                    ((Sound) musicPlayer).stop();
            }catch (Exception e){
            }
    }

    public static int mapKey(int keyCode){
        // Digits, star and pound pass through unchanged; every other code is turned into a keypad
        // digit through its game action, or 0.
        if ((keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) || keyCode == KEY_STAR || keyCode == KEY_POUND)
            return keyCode;
        int gameAction = 0;
        try{
            // getGameAction can throw for a code that is not valid; that is treated like no
            // action.
            gameAction = instance.getGameAction(keyCode);
        }catch (Exception e){
        }
        if (gameAction != 0){
            int key;
            // Directions and fire map to the digits around 5 on a keypad, for example UP gives
            // KEY_NUM2 and FIRE gives KEY_NUM5.
            if (gameAction == FIRE)
                key = KEY_NUM5;
            else if (gameAction == UP)
                key = KEY_NUM2;
            else if (gameAction == DOWN)
                key = KEY_NUM8;
            else if (gameAction == LEFT)
                key = KEY_NUM4;
            else if (gameAction == RIGHT)
                key = KEY_NUM6;
            else
                key = 0;
            return key;
        }
        return 0;
    }

    // The bank holds the entry count at offset 4 followed by a table of entry offsets.
    private static byte[] readEntry(int id){
        int dataLength = resourceData.length;
        // Example: with three entries, id 1 starts at the offset stored at byte 12 and ends at the
        // one stored at byte 16, while id 2 runs to the end of the bank.
        int entryCount = readInt(4);
        int start = readInt(8 + id * 4);
        int length;
        if (id == entryCount - 1)
            length = dataLength - start;
        else
            length = readInt(8 + id * 4 + 4) - start;
        byte[] entry = new byte[length];
        System.arraycopy(resourceData, start, entry, 0, length);
        return entry;
    }

    private static int readInt(int offset){
        // Big-endian: each shifted byte is masked so the sign extension of Java bytes does not
        // spill into the higher bytes.
        return (-16777216 & resourceData[offset] << 24) | (16711680 & resourceData[offset + 1] << 16) | (65280 & resourceData[offset + 2] << 8) | 0xFF & resourceData[offset + 3];
    }

    public static void playSound(int trackId, int loopCount){
        if (fxVolume == 0 || trackId == -1)
            return;
        // Both the effect and the music are released first, so only one player is active at a
        // time.
        stopSound();
        clearMusic();
        // getMimeIndex returns 0 here, so effects always go through a MIDI Player.
        if (getMimeIndex() == 4)
            fxPlayer = createSound(trackId, loopCount, fxVolume);
        else
            fxPlayer = createPlayer(trackId, loopCount, fxVolume);
    }

    public static boolean isVibrationEnabled(){
        return vibrationEnabled;
    }

    public static void playMusic(int trackId, int loop)
    {if (musicVolume == 0 || trackId == -1)return;
     stopSound();
     clearMusic();
     // The loop count and track id are kept so resumeMusic can rebuild a closed player.
     musicLoop = loop;
     if (getMimeIndex() == 4) {
         musicPlayer = createSound(trackId, loop, musicVolume);
         return;
     }
     musicId = trackId;
     musicPlayer = createPlayer(trackId, loop, musicVolume);
    }

    public static void setActive(boolean active){
        if (active){
            paused = false;
            // setCurrent triggers showNotify; skipResume keeps that call from running startApp
            // again.
            skipResume = true;
            Display.getDisplay(midlet).setCurrent(instance);
        } else{
            paused = true;
        }
    }

    public static String getString(int stringId){
        // String ids are 1-based, matching the index bytes read in loadResources.
        return strings[stringId - 1];
    }

    public static byte[] readRecord(String recordName){
        byte[] data = null;
        try{
            // Only record 1 is read, which matches writeRecord writing one record into a fresh
            // store; a missing store or any other failure returns null.
            RecordStore recordStore = RecordStore.openRecordStore(recordName, false);
            data = recordStore.getRecord(1);
            recordStore.closeRecordStore();
        }catch (Exception exception){
        }
        return data;
    }

    private static String replaceFirst(String originalString, String targetString, String replacement){
        int idx;
        if ((idx = originalString.indexOf(targetString)) >= 0){
            // Only the first occurrence is replaced; when the target is absent the original string
            // comes back.
            return originalString.substring(0, idx) + replacement + originalString.substring(idx + targetString.length());
        } else{
            return originalString;
        }
    }

    public static void loadResources(){
        strings = new String[8];
        try{
            // Resource "p" holds pairs of a 1-based index byte and a UTF string, read until the
            // end of the stream; indexes above 8 or below 1 throw and stop reading.
            DataInputStream dataInputStream = new DataInputStream((instance).getClass().getResourceAsStream("p"));
            try{
                while (true){
                    byte index = dataInputStream.readByte();
                    strings[index - 1] = dataInputStream.readUTF();
                }
            } catch (EOFException e){
                dataInputStream.close();
            }
        } catch (Exception e){
        }
        int setCount = 0;
        Vector vector = new Vector();
        String s = null;
        // Sets are probed in order; a set exists while entry 1 of its bank "l<set>_0" can be read,
        // so the first missing set ends the loop with currentSet one past the last real set.
        do{
            setCurrentSet(setCount);
            if ((s = readString(1)) != null){
                setCount++;
                vector.addElement(readString(0));
                vector.addElement(s);
                vector.addElement(readString(3));
            }
        } while (s != null);
        // Each set contributes three vector elements in order: entry 0, the name from entry 1, and
        // entry 3.
        sets = new String[setCount][2];
        setNames = new String[setCount];
        int pos = 0;
        int defaultSet = 0;
        for (int set = 0; set < setCount; set++){
            sets[set][0] = (String) vector.elementAt(pos++);
            setNames[set] = (String) vector.elementAt(pos++);
            // The set whose name matches setting 7 becomes current; without a match
            // set 0 is used.
            if (setNames[set].equals(strings[6]))
                defaultSet = set;
            sets[set][1] = (String) vector.elementAt(pos++);
        }

        // Restores a valid current set after the probing loop left currentSet out of range.
        setCurrentSet(defaultSet);
        entries = new Hashtable();
        leftId = -1;
        rightId = -1;
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static void setSoundVolume(int newVolume){
        fxVolume = newVolume;
        if (fxVolume == 0)
            stopSound();
    }

    public static void init(GameMidlet gameMidlet){
        if (instance == null)
            instance = new GameScreen2();
        midlet = gameMidlet;
    }

    public void playerUpdate(Player player, String event, Object eventData){
        // A player that lost its device while started is stopped, and one that lost it while
        // not started is started, but only while music is tracked.
        if (event == DEVICE_UNAVAILABLE && player.getState() == Player.STARTED && musicId != -1 && musicPlayer != null){
            try{
                ((Player) musicPlayer).stop();
            }catch (Exception e){
            }
        }
        if (event == DEVICE_UNAVAILABLE && player.getState() != Player.STARTED && musicId != -1)
            try{
                ((Player) musicPlayer).start();
            }catch (Exception e){
            }
    }

    public static void writeRecord(String recordName, byte[] data){
        try{
            // Deleting first means the new store holds one record, which gets id 1 and is what
            // readRecord reads; null data just removes the store.
            RecordStore.deleteRecordStore(recordName);
        } catch (Exception e){
        }
        if (data != null)
            try{
                RecordStore recordStore = RecordStore.openRecordStore(recordName, true);
                recordStore.addRecord(data, 0, data.length);
                recordStore.closeRecordStore();
            } catch (Exception e){
            }
    }

    private static void paintSoftKeys(Graphics graphics){
        int screenW = screenWidth();
        // Soft keys sit 2 pixels above the bottom edge; images are drawn so their bottom edge
        // meets that line.
        int baseY = screenHeight() - 2;
        graphics.setFont(font);
        if (leftId != -1){
            if (leftImage != null)
                graphics.drawImage(leftImage, 2, baseY - leftImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            else{
                int textY = baseY - 1;
                // Black text at four one-pixel offsets, then white on top, draws an outlined label
                // that stays readable over any background.
                graphics.setColor(0);
                graphics.drawString(leftLabel, 2, textY, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString(leftLabel, 3, textY - 1, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString(leftLabel, 4, textY, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString(leftLabel, 3, textY + 1, Graphics.BOTTOM | Graphics.LEFT);
                graphics.setColor(16777215);
                graphics.drawString(leftLabel, 3, textY, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
        if (rightId != -1){
            if (rightImage != null)
                graphics.drawImage(rightImage, screenW - 2 - rightImage.getWidth(), baseY - rightImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            else{
                int textX = screenW - 2;
                int textY = baseY - 1;
                graphics.setColor(0);
                graphics.drawString(rightLabel, textX - 1, textY, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.drawString(rightLabel, textX, textY - 1, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.drawString(rightLabel, textX + 1, textY, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.drawString(rightLabel, textX, textY + 1, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.setColor(16777215);
                graphics.drawString(rightLabel, textX, textY, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
    }

    public static String formatString(String formatString, String[] replacements){
        try{
            // One replacement fills "%U"; several fill "%0U", "%1U" and so on, for example "%0U of
            // %1U" with {"3", "5"} gives "3 of 5". A null array is caught and the text returns
            // unchanged.
            if (replacements.length == 1)
                formatString = replaceFirst(formatString, "%U", replacements[0]);
            else
                for (int i = 0; i < replacements.length; i++)
                    formatString = replaceFirst(formatString, "%" + i + "U", replacements[i]);
        } catch (Exception e){
        }
        return formatString;
    }

    public void hideNotify(){
        try{
            // Throwable is caught so errors in pauseApp do not escape the system callback.
            if (!paused)
                midlet.pauseApp();
        } catch (Throwable e){
        }
    }

    public static int getSoftKeyHeight(){
        // Font height plus 6 pixels; font is null until loadResources runs.
        return font.getHeight() + 2 + 2 + 2;
    }

    /**
     * Placement 0 places the key by priority, 1 forces it left, any other placement forces it right.
     */
    public static void setSoftKey(int resourceId, int placement){
        boolean setLeft = true;
        // The id must have been stored with storeItem, since the priority lookup below is unboxed
        // without a null check.
        String label = (String) entries.get(new Integer(0x1000000 | resourceId));
        Image image = (Image) entries.get(new Integer(0x2000000 | resourceId));
        int priority = ((Integer) entries.get(new Integer(0x3000000 | resourceId))).intValue();
        if (placement == 0){
            int targetId = -1;
            // Priorities 0 and 1 prefer the left slot and higher ones prefer the right. Example:
            // left holds id 5 with priority 1; placing id 7 with priority 0 displaces 5 to the
            // right and puts 7 on the left.
            if (priority == 0 || priority == 1){
                if (leftId != -1){
                    if (priority < leftPriority)
                        targetId = leftId;
                    else
                        setLeft = false;
                }
            } else if (rightId == -1)
                setLeft = false;
            else if (priority > rightPriority){
                targetId = rightId;
                setLeft = false;
            }
            // The displaced key is placed again on the other side.
            if (targetId != -1){
                // clearSoftKeys empties both slots, so a key already on the other side is dropped.
                // The displaced key is placed with a fixed side, so the recursion ends after one
                // level.
                clearSoftKeys();
                if (setLeft)
                    setSoftKey(targetId, 3);
                else
                    setSoftKey(targetId, 1);
            }
        } else if (placement != 1)
            setLeft = false;
        if (setLeft){
            leftId = resourceId;
            leftImage = image;
            leftLabel = label;
            leftPriority = priority;
            return;
        } else{
            rightId = resourceId;
            rightImage = image;
            rightLabel = label;
            rightPriority = priority;
            return;
        }
    }

    private static byte[] getResourceBytes(int resourceId){
        byte[] buffer = null;
        if (resourceId != -1){
            // The high 16 bits pick the bank: 0 names the resource by the decimal index, others
            // give "r" plus the bank, for example 0x20005 reads entry 5 of "r2".
            int banks = resourceId >>> 16;
            int index = resourceId & 0xFFFF;
            String resourceName;
            if (banks == 0)
                resourceName = "" + index;
            else
                resourceName = "r" + banks;
            loadResource(resourceName);
            buffer = readEntry(index);
        }
        return buffer;
    }

    public static void setVibration(boolean enabled){
        if (!enabled)
            DeviceControl.stopVibra();
        vibrationEnabled = enabled;
    }

    public static void turnOnLights()
    {if (lightsEnabled) DeviceControl.setLights(0, 100);}

    public void keyRepeated(int keyCode){
        midlet.update(keyCode, 2);
    }

    public static int screenWidth(){
        return instance.getWidth();
    }

    public void paint(Graphics graphics){
        // Repaints requested outside repaintNow draw nothing, so the frame is only drawn when the
        // game asks for it.
        if (painting){
            midlet.paintFrame(graphics);
            paintSoftKeys(graphics);
        }
    }

    public static void setCurrentSet(int newSet){
        currentSet = newSet;
    }

    public static void stopSound(){
        releasePlayer(fxPlayer);
        fxPlayer = null;
    }

    public static Screen createScreen(){
        return new Screen();
    }

    private static void resumeMusic(){
        if (musicVolume == 0 || musicPlayer == null)
            return;
        try{
            if (musicPlayer instanceof Player){
                Player player;
                // A closed player cannot restart, so it is rebuilt from the saved id,
                // loop count and volume.
                if ((player = (Player) musicPlayer).getState() == Player.CLOSED)
                    musicPlayer = createPlayer(musicId, musicLoop, musicVolume);
                else
                    player.start();
            } else
                ((Sound) musicPlayer).resume();
        } catch (Exception e){
        }
    }

    public static Image loadImage(int resourceId){
        Image img = null;
        if (resourceId != -1){
            byte[] buffer = getResourceBytes(resourceId);
            // A failed lookup leaves buffer null and throws here; the caller sees the exception.
            img = Image.createImage(buffer, 0, buffer.length);
        }
        return img;
    }

    public static void setMusicVolume(int volume){
        musicVolume = volume;
        if (musicVolume == 0)
            clearMusic();
        else{
            // Closing the current player makes resumeMusic find it CLOSED and rebuild it with the
            // new volume.
            releasePlayer(musicPlayer);
            resumeMusic();
        }
    }

    public static String readString(int id){
        String string = null;
        if (id != -1)
            try{
                // Strings come from bank "l<currentSet>_<high 16 bits>"; any failure, including a
                // missing bank, returns null, which loadResources relies on to stop probing sets.
                int banks = id >>> 16;
                int index = id & 0xFFFF;
                loadResource("l" + currentSet + "_" + banks);
                byte[] resourceData = readEntry(index);
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(resourceData));
                string = dataInputStream.readUTF();
                dataInputStream.close();
            } catch (Exception e){
            }
        return string;
    }

    public static int getCurrentSet(){
        return currentSet;
    }

    public void showNotify(){
        try{
            // The first showNotify after setActive(true) is swallowed; later ones restart the app.
            if (skipResume)
                skipResume = false;
            else
                midlet.startApp();
        } catch (Throwable e){
        }
    }

    private static void releasePlayer(Object player)
    {if (player != null) {
         Player p;
         Sound s;
         try {
             if (player instanceof Player) {
                 // A Player is closed unless already closed; a Sound is released.
                 if ((p = (Player) player).getState() != Player.CLOSED) p.close();
                 return;
             }
             (s = (Sound) player).release();
        } catch (Exception e) {return;}
    }}

    public static String[][] getSets(){
        return sets;
    }

    public static void vibrate(int duration){
        // Does nothing while vibration is off; setVibration(false) also stops a vibration already
        // running.
        if (vibrationEnabled)
            DeviceControl.startVibra(50, duration);
    }

    public static void repaintNow(){
        // serviceRepaints blocks until paint has run, so painting is true for the whole paint
        // call.
        painting = true;
        instance.repaint();
        instance.serviceRepaints();
        painting = false;
    }

    public static void clearMusic(){
        releasePlayer(musicPlayer);
        // musicId -1 stops playerUpdate from acting on the released player.
        musicId = -1;
        musicPlayer = null;
    }

    private static Player createPlayer(int id, int loopCount, int volume){
        Player player = null;
        try{
            // Prefetch unless already prefetched; failures leave a partly set up or null
            // player.
            if ((player = openPlayer(id)).getState() != Player.PREFETCHED)
                player.prefetch();
            player.setLoopCount(loopCount);
            VolumeControl volumeControl;
            if ((volumeControl = (VolumeControl) player.getControl("VolumeControl")) != null)
                volumeControl.setLevel(volume * 20);
            player.start();
        } catch (Exception e){
        }
        return player;
    }

    private static Player openPlayer(int id){
        try{
            Player player;
            (player = Manager.createPlayer(new ByteArrayInputStream(getResourceBytes(id)), mimeTypes[getMimeIndex()])).addPlayerListener(instance);
            return player;
        } catch (Exception e){
        }
        return null;
    }

    public void keyReleased(int keyCode){
        midlet.update(keyCode, 1);
    }

    private static Sound createSound(int id, int loopCount, int volume){
        Sound sound = null;
        try{
            (sound = openSound(id)).setGain(volume * 50);
            // A Player takes -1 as endless looping; Sound.play uses 0 for that.
            if (loopCount == -1)
                loopCount = 0;
            sound.play(loopCount);
        } catch (Exception e){
        }
        return sound;
    }

    public void keyPressed(int keyCode){
        // The midlet receives a key code and a kind: 0 pressed, 1 released, 2 repeated; a press on
        // code -6 or -7 while that slot is filled sends the slot's stored id with kind 3 instead.
        if (keyCode == -6 && leftId != -1){
            midlet.update(leftId, 3);
            return;
        } else if (keyCode == -7 && rightId != -1){
            midlet.update(rightId, 3);
            return;
        } else{
            midlet.update(keyCode, 0);
            return;
        }
    }

    public static void clearSoftKeys(){
        // Priorities are left as they are; they are only compared while a slot is filled.
        leftId = -1;
        leftImage = null;
        leftLabel = null;
        rightId = -1;
        rightImage = null;
        rightLabel = null;
    }

    public static String getCurrentName(){
        return setNames[currentSet];
    }

    private static Sound openSound(int id){
        return new Sound(getResourceBytes(id), 1);
    }

    // Loads a resource bank from the jar (mode 0) or from the record store (mode 1).
    private static void loadResource(String resourceName){
        // Only one bank is cached, so switching between two banks reloads each one every time.
        if (resourceName.equals(currentResource))
            return;
        currentResource = resourceName;
        try{
            switch (storageMode){
                case 0:
                    // In the jar format the first four bytes hold the total length, counting
                    // themselves; the rest is read into place from offset 4.
                    resourceData = new byte[4];
                    InputStream is = (instance).getClass().getResourceAsStream(resourceName);
                    is.read(resourceData, 0, 4);
                    int totalSize = readInt(0);
                    int bytesRead = 4;
                    resourceData = new byte[totalSize];
                    while (bytesRead < totalSize)
                        bytesRead += is.read(resourceData, bytesRead, totalSize - bytesRead);
                    is.close();
                    break;
                case 1:
                    resourceData = readRecord(resourceName);
                    break;
            }
        } catch (Exception e){
            // Clearing the name on failure makes the next request try the load again.
            currentResource = null;
            resourceData = null;
        }
    }

    private static int getMimeIndex(){
        return 0;
    }
}
