/*
 * Tracks the current screen and focused item as two strings and reports them to native code. It
 * also feeds command lists to native code one command at a time. Command updates and screen
 * changes both end in updateWidget, which keeps the shared current-screen and current-item fields.
 * Screen changes run under the event lock and then go to the display manager.
 */
package com.sun.midp.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class EmulEventHandler extends AutomatedEventHandler {
    private DisplayManager displayManager;

    public EmulEventHandler() {
	super();
	displayManager = DisplayManagerFactory.getDisplayManager();
    }

    public int getSystemKey(int i) {
	return getSystemKeyImpl(i);
    }

    static native int getSystemKeyImpl(int i);

    public int getGameAction(int i) {
	return getGameActionImpl(i);
    }
	
    static native int getGameActionImpl(int i);

    private native void addToCommandSet(Command command, 
	boolean _AlsoAddToWidget);
    
    private native void closeCommandSet();
    
    public void updateCommandSet(Command nativeCommands[],
	    int nativeCommandsUsed, Command customCommands[], 
	    int customCommandsUsed) {
	updateCommandSet(nativeCommands, nativeCommandsUsed, customCommands,
	    customCommandsUsed, null, null);
    }

    public void updateCommandSet(Command nativeCommands[],
	    int nativeCommandsUsed, Command customCommands[], 
	    int customCommandsUsed, Displayable screen, Item item) {
	// Custom commands go in before native ones, and only custom ones pass true as the second
	// argument; closeCommandSet runs once, after the last add.
	for (int o = 0; o < customCommandsUsed; o++) {
	    addToCommandSet(customCommands[o], true);
	}
	for (int n = 0; n < nativeCommandsUsed; n++) {
	    addToCommandSet(nativeCommands[n], false);
	}
	closeCommandSet();
	// The four-argument overload passes null for both, so that call clears the names to "None" if
	// a screen was set.
	updateWidget(screen, item);
    }

	private native void setCurrentWidget(String widget, String item);
	private Displayable currentWidget = null;
	private Item currentItem = null;
	private String currentWidgetStr = "None";
	private String currentItemStr = "None";


    boolean menuKeyEvent(int i, int j) {
	return true;
    }

    boolean menuPointerEvent(int i, int j, int k) {
	return true;
    }
	
    void screenChangeEvent(Display display, Displayable screen) {

	try {
	    synchronized (this.eventLock) {
		updateWidget(screen, null);
		// The display manager sees the change only after the widget strings are updated, still
		// inside the lock.
		displayManager.screenChange(display, screen);	
	    }
	} catch (Throwable th) {
	    DefaultEventHandler.handleThrowable(th);
	}    
    }
    

    private synchronized void updateWidget(Displayable screen, Item item) {
	if (screen == null) {
	    // The names are only reset when a screen was recorded, but setCurrentWidget below runs
	    // either way.
	    if (currentWidget != null) {
		currentWidget = null;
		currentItem = null;
		currentWidgetStr = "None";
		currentItemStr = "None";
	    }
	} else {
	    if (currentItem != item) {
		currentItem = item;
		if (currentItem != null) {
		    if (currentItem instanceof TextField) {
			currentItemStr = "TextField";
		    } else {
			// Class.toString gives "class " followed by the full class name.
			currentItemStr = item.getClass().toString();
		    }
		} else {
		    currentItemStr = "None";
		}
	    }
	
	    // This bit of code checks for the presence of MMItems.
	    if (screen instanceof Form) {
		Form form = (Form) screen;
		int numItems = form.size();
		String mmitemstr = "";
		for (int i = 0; i < numItems; i++) {
		    Item fitem = form.get(i);
		    // Each match adds ":" and its hex hash code, so two matching items give something like
		    // ":1a2b:3c4d".
		    if (fitem.getClass().getName().endsWith("2$MMItem")) {
			mmitemstr += ":"+
			    Integer.toHexString(fitem.hashCode());
		    }	
		}
		// The MMItem string names the form when it has at least one such item, else its class
		// name does. The Form case below never overwrites it.
		if (!mmitemstr.equals(""))
		    currentWidgetStr = mmitemstr;
		else
		    currentWidgetStr = screen.getClass().toString();
	    }
	    // end of MMItem-specific code.
	
	    if (currentWidget != screen) {
		// A Form's name is recomputed above on every call, while the other screen names change
		// only when the screen itself does.
		currentWidget = screen;
		if (screen instanceof TextBox) {
		    currentWidgetStr = "TextBox";
		} else if (screen instanceof Canvas) {
		    currentWidgetStr = "Canvas"+
			Integer.toHexString(screen.hashCode());
		} else if (!(screen instanceof Form)) {
		    currentWidgetStr = screen.getClass().toString();
		}
	    }
	}

	setCurrentWidget(currentWidgetStr, currentItemStr);
    }
    
}

    /* end EmulEventHandler.java */
