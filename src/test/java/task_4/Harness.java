/*
 * Starts the MIDlet once under the emulator and gives tests reflective access to a game whose
 * classes come from another loader. cls loads classes by name there, field, setField and call find
 * members up the class chain, and get and set reach GameCanvas statics. Input goes through the
 * emulator's display events, and sync waits for the event thread to handle what was queued.
 * waitFor, poll and pressUntil give the game's own thread time to react. start must run before any
 * other helper, since every reflective path begins at the stored MIDlet.
 */
package task_4;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs MyMIDlet in MicroEmulator's Headless, once per JVM, and reaches the game by reflection.
 * The game's classes live in the MIDlet's class loader (a second copy): never name them directly
 * in a test (GameCanvas.x would be the idle copy); use get/set/field/cls/call.
 * Surefire forks a JVM per test class (reuseForks=false), so each class gets a fresh game;
 * its tests share it and move it between states by setting fields. (A second Headless.main
 * would start a fresh copy, but the old game thread keeps running.)
 */
public final class Harness {
    /**
     * Null until start succeeds; cls and sync both depend on it.
     */
    private static MIDlet midlet;

    private Harness() {
    }

    /** Starts the game once per JVM; later calls do nothing. */
    public static synchronized void start() {
        // The synchronized method plus this check keep a second call from launching another
        // emulator.
        if (midlet != null) return;
        System.setProperty("java.awt.headless", "true");
        // Asks for record stores held in memory, so scores saved in one JVM do not reach the next.
        Headless.main(new String[] {"--rms", "memory", "task_4.MyMIDlet"});
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        // Compared by name, because the running MIDlet's class comes from the emulator's loader
        // and a class literal would name the other copy.
        if (m == null || !m.getClass().getName().equals("task_4.MyMIDlet")) {
            throw new IllegalStateException("MyMIDlet did not start (emulator log: target/surefire-reports/*-output.txt): " + m);
        }
        midlet = m;
        // Returns only after GameCanvas's static instance exists, which canvas and every
        // per-canvas helper need.
        waitFor(() -> get("instance") != null, 5000);
    }

    public static MIDlet midlet() {
        return midlet;
    }

    /** A game class (task_4.NAME) from the MIDlet's loader. */
    public static Class<?> cls(String name) {
        try {
            // The true flag initialises the class on load, so static fields read afterwards hold
            // the game's values.
            return Class.forName("task_4." + name, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    public static Canvas canvas() {
        return (Canvas) get("instance");
    }

    /** Static field of GameCanvas. */
    public static Object get(String name) {
        return field(cls("GameCanvas"), name);
    }

    public static void set(String name, Object value) {
        setField(cls("GameCanvas"), name, value);
    }

    public static int state() {
        return (Integer) get("gameState");
    }

    public static int screenState() {
        return (Integer) get("screenState");
    }

    /** Int field of the game canvas. */
    public static int canvasInt(String name) {
        // Goes through Number so that a field of any numeric width reads as an int.
        return ((Number) field(canvas(), name)).intValue();
    }

    /** The cells of the game's board, [x][y], the border ring included. */
    public static Object[][] cells() {
        return (Object[][]) field(field(canvas(), "board"), "cells");
    }

    /** A cell's tile type: -1 empty, below -1 a path mark. */
    public static int type(Object cell) {
        return (Integer) field(cell, "type");
    }

    /** Tiles on the board: cells of type 0 or more. */
    public static int tiles() {
        int n = 0;
        // Scans all 100 cells, the border ring included.
        for (Object[] column : cells()) for (Object cell : column) if (type(cell) >= 0) n++;
        return n;
    }

    /** The rows of a score table as "name:score ...", in record order. */
    public static String scoreRows(String table) throws Exception {
        // The true flag creates a missing table, which then yields an empty string. Records are
        // read by id from 1 to getNumRecords, and each must hold a UTF name followed by an int.
        RecordStore rs = RecordStore.openRecordStore(table, true);
        StringBuilder b = new StringBuilder();
        for (int i = 1; i <= rs.getNumRecords(); i++) {
            DataInputStream d = new DataInputStream(new ByteArrayInputStream(rs.getRecord(i)));
            b.append(d.readUTF()).append(':').append(d.readInt()).append(' ');
        }
        rs.closeRecordStore();
        return b.toString().trim();
    }

    /** Field of an object, or static field when target is a Class. */
    public static Object field(Object target, String name) {
        try {
            // A null receiver reads a static field.
            return find(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setField(Object target, String name, Object value) {
        try {
            find(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a method (static when target is a Class) chosen by name and argument count. */
    public static Object call(Object target, String name, Object... args) {
        // Walks from the class up through its superclasses and takes the first method whose name
        // and argument count match, so overloads with equal counts are not told apart.
        // invokeWithArguments boxes and unboxes the arguments as needed.
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        // a method handle: Method.invoke would, after 15 calls, make an accessor
                        // class that the MIDlet's class loader cannot load (IllegalAccessError)
                        MethodHandle h = MethodHandles.lookup().unreflect(m);
                        return (target instanceof Class ? h : h.bindTo(target)).invokeWithArguments(args);
                    } catch (RuntimeException | Error e) {
                        throw e;
                    } catch (Throwable e) {
                        throw new IllegalStateException(name, e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + name);
    }

    /** press(keyCode, 100). */
    public static void press(int keyCode) {
        press(keyCode, 100);
    }

    /**
     * keyPressed, held holdMs, then keyReleased, through the emulator's event thread (as a user's
     * key); returns once both are handled. The game polls held keys each frame, so a release
     * right after the press could be missed.
     */
    public static void press(int keyCode, long holdMs) {
        // Both events go to the display, and sync after each one waits until the event thread has
        // handled it.
        DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
        d.keyPressed(keyCode);
        sync();
        sleep(holdMs);
        d.keyReleased(keyCode);
        sync();
    }

    /** A tap: pointerPressed then pointerReleased, like press. */
    public static void pointer(int x, int y) {
        DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Pressed and released back to back with no hold, then a single sync covers both.
        d.pointerPressed(x, y);
        d.pointerReleased(x, y);
        sync();
    }

    /**
     * Presses keyCode until condition holds: at most presses times, each followed by up to waitMs
     * of polling; then polls up to lastWaitMs more and fails if it still does not hold. A press
     * that lands between the game's read of the held keys and the paint that clears them is lost
     * unseen, as on a device.
     */
    public static void pressUntil(int keyCode, BooleanSupplier condition, int presses, long waitMs, long lastWaitMs) {
        // Stops pressing as soon as the condition holds; lastWaitMs covers a change that arrives
        // after the final press.
        for (int n = 0; n < presses && !condition.getAsBoolean(); n++) {
            press(keyCode);
            poll(condition, waitMs);
        }
        poll(condition, lastWaitMs);
        if (!condition.getAsBoolean()) {
            throw new AssertionError("key " + keyCode + " in state " + state() + "/" + get("screenState"));
        }
    }

    /**
     * From the title (5) into play in the mode-list row modeRow, pressing fire again where a press is lost:
     * main list, mode list, the sound question, then the deal until the game is in play.
     */
    public static void titleToPlay(int modeRow) {
        // States 6, 11 and 12 are the main list, the mode list and the sound question. The 1.5 s
        // sleeps let each list settle before the next press, and -2 is pressed modeRow times
        // before fire picks the row.
        pressUntil(-5, () -> state() == 6, 3, 5000, 0);
        sleep(1500);
        pressUntil(-5, () -> state() == 11, 3, 5000, 0);
        sleep(1500);
        for (int n = 0; n < modeRow; n++) press(-2);
        pressUntil(-5, () -> state() == 12, 3, 8000, 0);
        // On the sound question, fire is pressed until the state moves on; then the deal is
        // awaited until play.
        pressUntil(-5, () -> state() != 12, 3, 1000, 0);
        waitFor(() -> state() == 28 && screenState() == 1, 20000);
    }

    /** Waits until the emulator's event thread has handled what was queued before. */
    public static void sync() {
        // The runnable joins the event queue behind earlier events. ran is set under the lock and
        // rechecked in the loop, so a notify that comes before the wait is not missed.
        final Object done = new Object();
        final boolean[] ran = {false};
        Display.getDisplay(midlet).callSerially(() -> {
            synchronized (done) {
                ran[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            // After 5 s it gives up without failing.
            long end = System.currentTimeMillis() + 5000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Polls every 20 ms; fails with an AssertionError after timeoutMs. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The message carries gameState to show where the game got stuck.
                throw new AssertionError("timed out after " + timeoutMs + " ms, gameState " + get("gameState"));
            }
            sleep(20);
        }
    }

    /** Polls every 20 ms for up to ms while the condition does not hold. */
    private static void poll(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) sleep(20);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field find(Object target, String name) {
        // Searches the class chain from the most derived class upward and makes the first match
        // accessible.
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }
}
