/*
 * Keeps one shared list of (player, PlayerListener) pairs and sends them integer event codes. Each
 * code is turned into the matching PlayerListener string constant and delivered to every
 * registered pair with that pair's player. On END_OF_MEDIA the player's endOfMedia runs before the
 * listener is told. NativePlayer creates one instance lazily and reaches it through a static
 * field.
 */
package com.siemens.mp.media;

import java.util.Enumeration;
import java.util.Vector;

public class NativePlayerListener {

	Player parent;
	boolean running;
	
	/**
	 * Every player's registrations share this one list.
	 */
	Vector listeners = new Vector(2);

	/**
	 * NativePlayer passes these codes to addSoundEvent, for example STOPPED, CLOSED and
	 * VOLUME_CHANGED.
	 */
	static final int NO_EVENT = -1;
	static final int STARTED = 0;
	static final int STOPPED = 1;
	static final int END_OF_MEDIA = 2;
	static final int DURATION_UPDATED = 3;
	static final int DEVICE_UNAVAILABLE = 4;
	static final int VOLUME_CHANGED = 5;
	static final int ERROR = 6;
	static final int CLOSED = 7;
	
	class ListenerContainer {
		Player player;
		PlayerListener listener;
		
		ListenerContainer(Player player, PlayerListener listener) {
			this.player = player;
			this.listener = listener;
		}
	}

	NativePlayerListener() {
		super();
	}

	/**
	 * add a listener for this player
	 * @param listener
	 */
	void addListener(PlayerListener listener, Player parent) {
		
		//not already a listener
		Enumeration enumeration = listeners.elements();
		// Duplicates are checked by identity across all players, so a listener already added for
		// one player is not added again for another.
		ListenerContainer l;
		while (enumeration.hasMoreElements()) {
			l = (ListenerContainer) enumeration.nextElement();
			if (listener == l.listener)
			  return;
		}
		
		ListenerContainer container = new ListenerContainer(parent, listener);
		
		listeners.addElement(container);
	}
	
	/**
	 * remove a listener for this player.
	 * @param listener
	 */
	void removeListener(PlayerListener listener) {
		// Removal is by identity. Since addListener allows each listener only once, at most one
		// entry matches.
		Enumeration enumeration = listeners.elements();
		ListenerContainer l;
		while (enumeration.hasMoreElements()) {
			l = (ListenerContainer) enumeration.nextElement();
			if (listener == l.listener)
			  listeners.removeElement(l);
		}
	}

	/**
	 * a player event has happened.
	 * @param event
	 */
	public void event(int event) {

		//raise an event in our context
			String event_string = null;
		
			// An unknown code leaves event_string null, and nothing is sent.
			switch (event) {		
			case STARTED:
				event_string = PlayerListener.STARTED;
				break;
			case STOPPED:
			  event_string = PlayerListener.STOPPED;
			  break;
			case END_OF_MEDIA:
			  event_string = PlayerListener.END_OF_MEDIA;
			  break;
			case DURATION_UPDATED:
			  event_string = PlayerListener.DURATION_UPDATED;
			  break;
			case DEVICE_UNAVAILABLE:
			  event_string = PlayerListener.DEVICE_UNAVAILABLE;
			  break;
			case VOLUME_CHANGED:
			  event_string = PlayerListener.VOLUME_CHANGED;
			  break;
			case ERROR:
			  event_string = PlayerListener.ERROR;
			  break;
			case CLOSED:
				event_string = PlayerListener.CLOSED;
				break;
			}
		
		if (event_string != null) {		
			Enumeration enumeration = listeners.elements();
			ListenerContainer l;
 		
			while (enumeration.hasMoreElements()) {
				l = (ListenerContainer) enumeration.nextElement();
				if (l != null) {
					// The player is reset to PREFETCHED before its listener hears END_OF_MEDIA. An
					// exception, including a failed cast, is printed and does not stop delivery.
					if (event == END_OF_MEDIA) {					
						try {
							((NativePlayer)l.player).endOfMedia();
						} catch (Exception e) {
						  System.out.println("Exception");
						}
					}
					
					// The event data argument is always null.
					l.listener.playerUpdate(l.player, event_string, null);
				}
			}
		}
	}
}
