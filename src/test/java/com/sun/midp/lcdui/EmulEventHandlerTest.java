/*
 * Tests the event handler that reports screen changes, command sets and keys. Each screen change
 * must name the current widget in the text gathered by Said. A TextBox is named by its class, a
 * Canvas by name and hash, a plain Form by its class's toString, and a Form holding video items by
 * the hash of each video item. Commands are listed with custom ones first, and keys map to MIDP
 * game actions and system key codes.
 */
package com.sun.midp.lcdui;

import static org.junit.Assert.*;

import example.Main;
import example.Said;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.*;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.GUIControl;
import org.junit.BeforeClass;
import org.junit.Test;

public class EmulEventHandlerTest {
    /** The video item of VideoPlayer2's GUI mode. */
    static Item video() throws Exception {
        // A one-frame 16x16 MPEG stream. The player is closed once the item is made, since only
        // the item is needed.
        Player p = Manager.createPlayer(new ByteArrayInputStream(Main.mpeg(16, 16, 1)), "video/mpeg");
        p.realize();
        Item item = (Item) ((GUIControl) p.getControl("GUIControl")).initDisplayMode(GUIControl.USE_GUI_PRIMITIVE, null);
        p.close();
        return item;
    }

    @BeforeClass
    public static void boot() throws Exception {
        Main.boot();
    }

    private static String hex(Object o) {
        // Hash codes in hex, as the widget names in the reports show them.
        return Integer.toHexString(o.hashCode());
    }

    private static void change(EmulEventHandler h, Display d, Displayable s, String said) {
        Said.clear();
        h.scheduleScreenChange(d, s);
        // Each report here ends with "item: None", since no item is given with a screen change.
        assertTrue(Said.text(), Said.text().contains("current widget: " + said + ", item: None"));
    }

    @Test
    public void screenChangeReportsWidgetAndShowsScreen() throws Exception {
        EmulEventHandler h = new EmulEventHandler();
        Display d = new Display();
        TextBox box = new TextBox("t", "", 10, 0);
        change(h, d, box, "TextBox");
        assertSame(box, d.getCurrent());
        Canvas c = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        change(h, d, c, "Canvas" + hex(c));
        assertSame(c, d.getCurrent());
        Form plain = new Form("p");
        // A Form without video items is named by its Class toString, "class" followed by the full
        // class name.
        change(h, d, plain, plain.getClass().toString());
        Form f = new Form("f");
        Item video = video();
        f.append(video);
        // Each video item adds a colon and its hash.
        change(h, d, f, ":" + hex(video));
        assertSame(f, d.getCurrent());
    }

    @Test
    public void onlyVideoItemsNameAFormAndNoScreenIsNone() throws Exception {
        EmulEventHandler h = new EmulEventHandler();
        Display d = new Display();
        Form f = new Form("f");
        Item a = video();
        Item b = video();
        f.append(a);
        f.append(new TextField("l", "", 5, 0));
        f.append(b);
        // The TextField between the video items is skipped, so only a and b appear, in their
        // order.
        change(h, d, f, ":" + hex(a) + ":" + hex(b));
        // A null screen is reported as None and leaves no current screen.
        change(h, d, null, "None");
        assertNull(d.getCurrent());
        // A failing screen change is reported, not thrown; the skin still hears of it.
        change(h, null, new TextBox("t", "", 1, 0), "TextBox");
    }

    @Test
    public void customCommandsGoFirstAndToTheWidget() {
        EmulEventHandler h = new EmulEventHandler();
        // Only the first two native commands count, so Hidden is left out. The custom command
        // comes first, marked (widget).
        Command[] nat = { new Command("Exit", 7, 1), new Command("Help", 5, 1), new Command("Hidden", 5, 1) };
        Command[] custom = { new Command("Back", 2, 1) };
        Said.clear();
        h.updateCommandSet(nat, 2, custom, 1, new Form("f"), new TextField("l", "", 5, 0));
        assertTrue(Said.text(), Said.text().contains("command set: Back (widget), Exit, Help\n"));
        // The item passed in is reported by its class name.
        assertTrue(Said.text(), Said.text().contains("item: TextField"));
    }

    @Test
    public void keysMapToGameActionsAndSystemKeys() {
        EmulEventHandler h = new EmulEventHandler();
        // Pairs of key code and expected game action: each negative code and the digits 2, 4, 6, 8
        // and 5 map to MIDP's UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8, and other keys give 0.
        int[][] actions = { { -1, 1 }, { '2', 1 }, { -3, 2 }, { '4', 2 }, { -4, 5 }, { '6', 5 },
            { -2, 6 }, { '8', 6 }, { -5, 8 }, { '5', 8 }, { 'a', 0 }, { '1', 0 } };
        for (int[] a : actions) {
            assertEquals("key " + a[0], a[1], h.getGameAction(a[0]));
        }
        // The three codes -10, -11 and -8 map to system keys, while 'a' and even -1 give 0.
        assertEquals(2, h.getSystemKey(-10));
        assertEquals(3, h.getSystemKey(-11));
        assertEquals(4, h.getSystemKey(-8));
        assertEquals(0, h.getSystemKey('a'));
        assertEquals(0, h.getSystemKey(-1));
    }
}
