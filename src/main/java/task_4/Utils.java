package task_4;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Utils implements Runnable {
    public static final int SCREEN_WIDTH = 176;
    public static final int SCREEN_HEIGHT = 208;

    public void run() {

    }

    void startThread() {
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Stores one score under storeName, keyed by name. A known name is rewritten only when value
     * beats its stored score. With 7 rows a new name displaces the lowest row, otherwise it is
     * appended. Rows are then kept highest first. Any exception is caught and only logged.
     */
    public static void saveRecord(String name, int value, int type, int table, String storeName) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);


            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeUTF(name);
            dos.writeInt(value);
            dos.writeInt(type);
            byte[] b = bos.toByteArray();
            boolean bFound = false;
            int recId, score = 0, storedType = 0;
            String storedName;
            ByteArrayInputStream bis;
            DataInputStream dis;
            // The scan assumes record ids run 1..getNumRecords() with no gaps; on a match recId
            // stays at that row.
            for (recId = 1; recId <= rs.getNumRecords(); ++recId) {
                byte[] record = rs.getRecord(recId);
                bis = new ByteArrayInputStream(record);
                dis = new DataInputStream(bis);
                storedName = dis.readUTF();
                score = dis.readInt();
                storedType = dis.readInt();
                if (name.equals(storedName)) {
                    bFound = true;
                    break;
                }
            }
            if (bFound == false) {
                // Seven rows is the table size, so a new name replaces a row instead of adding
                // one.
                if (rs.getNumRecords() == 7) {
                    // records[] la de luu record hien tai
                    ScoreEntry[] records = new ScoreEntry[rs.getNumRecords()];
                    for (int i = 1; i <= rs.getNumRecords(); i++) {
                        b = rs.getRecord(i);
                        bis = new ByteArrayInputStream(b);
                        dis = new DataInputStream(bis);
                        storedName = dis.readUTF();
                        score = dis.readInt();
                        storedType = dis.readInt();
                        records[i - 1] = new ScoreEntry(storedName, score, storedType);
                    }
                    // find the position of the new entry
                    int position=0;
                    if (table == 1) {
                        // Rows are highest first, so position is the first lower score; ties keep the
                        // older row above. E.g. 90,80,70 with value 75 gives position 2.
                        for (position=0;position<records.length;++position){
                            if(records[position].score<value) break;
                        }
                    } 
                    else if(table==2 || table==3 || table==4){
                        for (position=0;position<records.length;++position){
                            if(records[position].score<value) break;
                        }
                    }
                    // A full table whose rows all score higher leaves the new name out.
                    if (position == records.length) {
                        return;
                    }
                    // shift the lower entries down
                    for(int i=records.length-1;i>position;--i) {
                        records[i].name= records[i-1].name;
                        records[i].score= records[i-1].score;
                        records[i].level= records[i-1].level;
                    }
                    
                    // put the new entry in place
                    records[position].name= name;
                    records[position].score= value;
                    records[position].level = type;
                    // write the entries back
                    for (int i = 1; i <= rs.getNumRecords(); ++i) {
                        ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
                        DataOutputStream dos1 = new DataOutputStream(bos1);
                        dos1.writeUTF(records[i - 1].name);
                        dos1.writeInt(records[i - 1].score);
                        dos1.writeInt(records[i - 1].level);
                        b = bos1.toByteArray();
                        rs.setRecord(i, b, 0, b.length);
                    }
                    // Return skips the sort below; the insertion already kept the order.
                    return;
                } else {
                    rs.addRecord(b, 0, b.length);
                }
            } else {
                // For a known name an equal or lower value leaves the row as is, and a table
                // outside 1..4 never updates it.
                if (table == 1) {
                    if (value > score) {
                        rs.setRecord(recId, b, 0, b.length);
                    }
                } else if (table == 2 || table == 3 || table == 4) {
                    if (value > score) {
                        rs.setRecord(recId, b, 0, b.length);
                    }
                }
            }
            // Reload every row so the sort sees an appended or replaced entry.
            ScoreEntry[] records = new ScoreEntry[rs.getNumRecords()];
            for (int i = 1; i <= rs.getNumRecords(); i++) {
                b = rs.getRecord(i);
                bis = new ByteArrayInputStream(b);
                dis = new DataInputStream(bis);
                storedName = dis.readUTF();
                score = dis.readInt();
                storedType = dis.readInt();
                records[i - 1] = new ScoreEntry(storedName, score, storedType);
            }

            // Swap sort, highest score first; fields are swapped, not the ScoreEntry objects.
            for (int i = 0; i < records.length - 1; ++i) {
                for (int j = i + 1; j < records.length; ++j) {
                    boolean bSwap = false;
                    if (table == 1) {
                        if (records[i].score < records[j].score) {
                            bSwap = true;
                        }
                    } else if (table == 2 || table == 3 || table == 4) {
                        if (records[i].score < records[j].score) {
                            bSwap = true;
                        }
                    }
                    if (bSwap) {
                        String tmpName = records[i].name;
                        records[i].name = records[j].name;
                        records[j].name = tmpName;
                        int tmpScore = records[i].score;
                        records[i].score = records[j].score;
                        records[j].score = tmpScore;
                        int tmpLevel = records[i].level;
                        records[i].level = records[j].level;
                        records[j].level = tmpLevel;
                    }
                }
            }
            // Rows go back by position, so after this pass record id 1 holds the top score.
            for (int i = 1; i <= rs.getNumRecords(); ++i) {
                bos = new ByteArrayOutputStream();
                dos = new DataOutputStream(bos);
                dos.writeUTF(records[i - 1].name);
                dos.writeInt(records[i - 1].score);
                dos.writeInt(records[i - 1].level);
                b = bos.toByteArray();
                rs.setRecord(i, b, 0, b.length);
            }

            dos.close();
            bos.close();
        } catch (Exception e) {
            System.out.println("add record error in tools");
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
                // the store did not open, or is already closed
            }
        }
    }


    /**
     * Forces every pixel's alpha to alpha and keeps its RGB; only the low 8 bits of alpha survive
     * the shift. E.g. alpha 128 on 0xFF336699 gives 0x80336699.
     */
    static int[] withAlpha(Image image, int alpha) {
        int[] colors = new int[image.getWidth() * image.getHeight()];
        image.getRGB(colors, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < colors.length; i++) {
            colors[i] = (alpha << 24) | (colors[i] & 0xFFFFFF);
        }
        return colors;
    }
    /**
     * img is a strip of w-wide glyphs 0..9; digits are drawn right to left from digitX, the
     * rightmost digit's x. E.g. w 8, value 123: alignment 1 gives digitX x+7, alignment 2 gives
     * x+20, or x+18 when the first digit is 1.
     */
    public static void drawNumber(Graphics g, Image img, int x, int y, int w, int h, int value, int alignment) {
        String s = value + "";
        int digitX = x;
        if (alignment == 1) {
            digitX = x + w * (s.length()) / 2 - 1 - w / 2;
        } else if (alignment == 2) {
            digitX = x + w * s.length() - w / 2;
            if (s.charAt(0) == '1')
                digitX = x + w * s.length() - w / 2 - 2;
        }
        // do-while draws a single 0 when value is 0.
        do {
            int numberValue = value % 10;
            
            g.setClip(digitX, y, w, h);
            // Shifting the strip left by numberValue*w puts that digit's glyph under the clip.
            g.drawImage(img, digitX - numberValue * w, y, Graphics.LEFT|Graphics.TOP);
            value /= 10;
            digitX -= w;
            
        } while (value != 0);
        // The clip is reset to the full screen, not to the caller's earlier clip.
        g.setClip(0, 0, Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
    }
}
