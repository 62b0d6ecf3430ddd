package task_4;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Game screen that also saves each mode's high score after name entry and keeps progress in record
 * stores, each holding its value in record 1.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {

    static GameCanvas instance;
    static int gameMode = 0;
    int score;
    int accumulatedScore = 0;
    int levelIndex;
    TextBox nameBox;
    Command okCommand = new Command("Ok", Command.BACK, 2);
    String name;
    boolean help_enabled = true;

    long startTime = 0L;
    long elapsedB = 0L;
    int cpuScore = 0;
    int byHumanScore = 0;
    int ignoreScoreBase = 0;
    static final byte LAST_STATE = 11;
    int cursorX;
    int cursorY;
    RecordStore recordStore = null;
    int stepCount = 0;
    boolean enable = true;

    public void commandAction(Command command, Displayable displayable){
        System.out.println("level = " + levelIndex);
        // the name entry is handled only once
        if (this.enable) {
            // The flag is cleared for any command, not only okCommand, so the first command of any
            // kind uses up the single entry.
            this.enable = false;
        } else {
            return;
        }
        if (command == okCommand) {
            name = nameBox.getString();
            switch (gameMode) {
                case 0:
                    // Whole minutes between start and end, truncated. For example, 150000 ms gives
                    // 150000 / 1000 / 60 = 2.
                    int t1 = (int) ((elapsedB - startTime) / 1000 / 60);
                    Utils.saveRecord(name, score, t1, 4, "rmsMode44");
                    break;
                case 1:
                    // This mode saves accumulatedScore with a fixed 100 in place of elapsed
                    // minutes.
                    Utils.saveRecord(name, accumulatedScore, 100, 1,"rmsMode11");
                    break;
                case 2:
                    int t2 = (int) ((elapsedB - startTime) / 1000 / 60);
                    Utils.saveRecord(name, score, t2, 2, "rmsMode22");
                    break;
                case 3:
                    int t3 = (int) ((elapsedB - startTime) / 1000 / 60);
                    // This mode stores levelIndex + 1 rather than score, so index 0 is saved as 1.
                    Utils.saveRecord(name, levelIndex + 1, t3, 3, "rmsMode33");
                    break;
                default:
                    break;
            }
            Display.getDisplay(MyMIDlet.instance).setCurrent(instance);
            returnToMenu();
        }
    }

    byte[] getModeAble() {
        byte[] modeAble = null;
        try {
            // No store is created here, so a missing store or record makes the catch return null.
            // This local variable shadows the recordStore field.
            RecordStore recordStore = RecordStore.openRecordStore("modeAble1", false);
            modeAble = recordStore.getRecord(1);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("get modeAble error! ex = " + e);
        }
        return modeAble;
    }

    void setModeAble(byte[] modeAble) {
        try {
            // The store and record 1 must already exist. Only RecordStoreException is caught, so a
            // null array throws to the caller.
            recordStore = RecordStore.openRecordStore("modeAble1", false);
            recordStore.setRecord(1, modeAble, 0, modeAble.length);
            recordStore.closeRecordStore();
        } catch (RecordStoreException ex) {
            System.out.println("set modeAble error! ex = " + ex);
        }
    }

    void setLevelScore(int[] levelScore) {
        try {
            recordStore = RecordStore.openRecordStore("LEVEL_SCORE", false);
            ByteArrayOutputStream bytearrayOutput = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(bytearrayOutput);
            // Each int becomes 4 big-endian bytes, so the record is levelScore.length * 4 bytes
            // long.
            for (int i = 0; i < levelScore.length; i++) {
                dataOutput.writeInt(levelScore[i]);
            }
            byte[] data = bytearrayOutput.toByteArray();
            recordStore.setRecord(1, data, 0, data.length);
            recordStore.closeRecordStore();
            bytearrayOutput.close();
            dataOutput.close();
        } catch (Exception e) {
            System.out.println("setLevelScore error ex = " + e);
        }
    }

    int[] getLevelScore() {
        try {
            recordStore = RecordStore.openRecordStore("LEVEL_SCORE", false);
            byte[] data = recordStore.getRecord(1);
            ByteArrayInputStream bytearrayInput = new ByteArrayInputStream(data);
            DataInputStream datainput = new DataInputStream(bytearrayInput);
            // Exactly 8 ints are read. A record shorter than 32 bytes makes readInt throw, and
            // null is returned. Any bytes beyond 32 are ignored.
            int[] levelScore = new int[8];
            for (int i = 0; i < levelScore.length; i++) {
                levelScore[i] = datainput.readInt();
            }
            recordStore.closeRecordStore();
            datainput.close();
            bytearrayInput.close();
            return levelScore;
        } catch (Exception e) {
            System.out.println("getLevelScore error ex = " + e);
        }
        return null;
    }

    void setLevelIndex(byte[] levelIndex) {
        try {
            recordStore = RecordStore.openRecordStore("LEVEL_INDEX", false);
            recordStore.setRecord(1, levelIndex, 0, levelIndex.length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("setLevelIndex error ex = " + e);
        }
    }

    byte[] getLevelIndex() {
        try {
            recordStore = RecordStore.openRecordStore("LEVEL_INDEX", false);
            byte[] levelIndex = recordStore.getRecord(1);
            recordStore.closeRecordStore();
            return levelIndex;
        } catch (Exception e) {
            System.out.println("getLevelPassed error ex = " + e);
        }
        return null;
    }

    void setStyleSelected(byte styleSelected) {
        try {
            recordStore = RecordStore.openRecordStore("styleSelected", false);
            byte[] data = new byte[1];
            data[0] = styleSelected;
            recordStore.setRecord(1, data, 0, data.length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("setStyleSelected error ex = " + e);
        }
    }

    byte getStyleSelected() {
        try {
            recordStore = RecordStore.openRecordStore("styleSelected", false);
            // Only the first byte of the record is used.
            byte styleSelected = recordStore.getRecord(1)[0];
            recordStore.closeRecordStore();
            return styleSelected;
        } catch (Exception e) {
            System.out.println("getStyleSelected error ex = " + e);
        }
        // A failed read returns 0, the same as a stored 0.
        return 0;
    }

    void setStyleAble(byte[] styleAble) {
        try {
            recordStore = RecordStore.openRecordStore("styleAble111", false);
            recordStore.setRecord(1, styleAble, 0, styleAble.length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("setStyleAble error " + e);
        }
    }

    byte[] getStyleAble() {
        try {
            recordStore = RecordStore.openRecordStore("styleAble111", false);
            byte[] styleAble = recordStore.getRecord(1);
            recordStore.closeRecordStore();
            return styleAble;
        } catch (Exception e) {
            System.out.println("setStyleAble error " + e);
        }
        return null;
    }

    void setMoney(int money) {
        try {
            System.out.println("set score = " + money);
            recordStore = RecordStore.openRecordStore("money", false);
            ByteArrayOutputStream bytearrayOutput = new ByteArrayOutputStream();
            DataOutputStream datainputOutput = new DataOutputStream(bytearrayOutput);
            // Stored as one 4-byte int, which getMoney reads back with readInt.
            datainputOutput.writeInt(money);
            byte[] data = bytearrayOutput.toByteArray();
            recordStore.setRecord(1, data, 0, data.length);
            recordStore.closeRecordStore();
            datainputOutput.close();
            bytearrayOutput.close();
        } catch (Exception e) {
            System.out.println("set money error! ex = " + e);
        }
    }

    int getMoney() {
        try {
            recordStore = RecordStore.openRecordStore("money", false);
            byte[] data = recordStore.getRecord(1);
            ByteArrayInputStream bytearrayInput = new ByteArrayInputStream(data);
            DataInputStream dataInput = new DataInputStream(bytearrayInput);
            int money = dataInput.readInt();
            dataInput.close();
            bytearrayInput.close();
            recordStore.closeRecordStore();
            return money;
        } catch (Exception e) {
            System.out.println("getScore error ex = " + e);
        }
        // A failed read returns 0, the same as a stored balance of 0.
        return 0;
    }
}
