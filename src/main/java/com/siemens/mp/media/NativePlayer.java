/*
 * Plays sound through native device calls, taking data from a caller-supplied stream, a classpath
 * resource, a local file or a network connection. A constructor fixes the sound type and a cache
 * filename. prefetch then copies the input once, either into the sound_data byte array or into a
 * file named filename, and start hands that array or file to the native play calls. Calls move
 * state from UNREALIZED through REALIZED and PREFETCHED to STARTED, and stop, deallocate and close
 * step it back; in CLOSED most calls throw IllegalStateException. The support flags, debug log and
 * event listener are static and shared by every instance.
 */
package com.siemens.mp.media;

import com.siemens.mp.io.File;
import com.siemens.mp.media.control.VolumeControl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;

public final class NativePlayer implements Player, VolumeControl, TimeBase {

	/**
	 * Sound type codes kept in type and passed to the native play calls as soundType.
	 */
	private static final int SOUND_UNKNOWN = -1;
	private static final int SOUND_WAVE = 0;
	private static final int SOUND_MIDI = 1;
	private static final int SOUND_MIDI_INT = 2;
	private static final int SOUND_MMF = 3;
	private static final int SOUND_TONE = 4;
	
	/**
	 * Source codes; PROT_FILE means start plays the device file named by filename instead of
	 * sound_data.
	 */
	private static final int PROT_UNKNOWN = -1;
	private static final int PROT_RESOURCE = 0;
	private static final int PROT_FILE = 1;
	private static final int PROT_HTTP = 2;

	private static final String AUDIO_MIDI = "audio/x-mid";
	private static final String AUDIO_WAVE = "audio/x-wav";
	private static final String AUDIO_MMF = "application/x-smaf";
	private static final String AUDIO_TONE = "audio/x-tone-seq";
	private static final String UnsupportedContent = "Unsupported content type";
	private static final String UnsupportedProtocol = "Unsupported protocol";

	/**
	 * prefetch reads in chunks of min(available, 1024) bytes, or 1024 when available() reports 0
	 * or less.
	 */
	private static final int INPUT_BUFFER_SIZE = 1024;
	
	// size in bytes up to which the data is stored in a bytearray
	// otherwise it will be stored temporarily in the filesystem
	private static final int MAX_BUFFER_SIZE = 128; 

	/**
	 * Gates every trace call; trace also writes nothing unless the static initializer opened
	 * debugOut.
	 */
	private static boolean debug = false;
	private static OutputStream debugOut = null;
	
	/**
	 * One instance shared by all players, created on the first addPlayerListener call.
	 */
	private static NativePlayerListener listener = null;

	/**
	 * Set only for sources opened through Connector; prefetch, stop, endOfMedia and deallocate
	 * close it and clear it together with instream.
	 */
	private InputConnection inputconn;
	private InputStream instream;
	
	private String location = null;
	private String filename = null;
	/**
	 * In-memory sound data; start requires it to be non-null whenever protocol is not PROT_FILE.
	 */
	private byte[] sound_data = null;
	
	private int type = SOUND_UNKNOWN;
	private int protocol = PROT_UNKNOWN;
	/**
	 * 0 means loop endlessly; see setLoopCount.
	 */
	private int loopcount = 1;
	/**
	 * Kept in 0..100 by setLevel; muting leaves it unchanged, so unmuting restores it.
	 */
	private int volume = 50;
	private int state = Player.UNREALIZED;
	private boolean is_muted = false;
	
	/**
	 * Filled in once by the static initializer; the location constructor rejects any suffix whose
	 * flag is false.
	 */
	private static boolean supports_si3 = false;
	private static boolean supports_midi = false;
	private static boolean supports_wave = false;
	private static boolean supports_mmf = false;
	private static boolean supports_tone = false; 

	/**
	 * creates a new NativePlayer instance
	 * 
	 * @param instream the stream where the sound data are read from
	 * @param content_type one of the supported audio types ("audio/x-wav", "audio/x-mid", "application/x-smaf", "audio/x-tone-seq")
	 */
	NativePlayer(InputStream instream, String content_type) throws MediaException, IOException {
		// No location is kept, so the data can only come from this stream. The filename is the
		// stream's hashCode plus a suffix, for example 12345 with "audio/x-wav" gives "12345.wav",
		// and is used only if prefetch caches the data in a file. Unlike the location constructor,
		// no support flag is checked here.
		this.instream = instream;
		this.location = null;
		
		if (content_type.equals(AUDIO_WAVE)) {
			type = SOUND_WAVE;
			filename = instream.hashCode() + ".wav";
		} else if (content_type.equals(AUDIO_MIDI)) {
			type = SOUND_MIDI;
			filename = instream.hashCode() + ".mid";
		} else if (content_type.equals(AUDIO_MMF)) {
			type = SOUND_MMF;
			filename = instream.hashCode() + ".mmf";
		} else if (content_type.equals(AUDIO_TONE)) {
			type = SOUND_TONE;
			filename = instream.hashCode() + ".seq";
		} else
			throw new MediaException(UnsupportedContent);
	}
	
	/**
	 * Creates a new NativePlayer instance
	 */
	NativePlayer(String location) throws MediaException, IOException {
		// The sound type is chosen only by suffix; .si3 maps to SOUND_MIDI_INT, and an unknown
		// suffix or an unsupported type throws MediaException.
		this.location = location;

		if (location != null) {
			if (location.endsWith(".mid")) {
				if (supports_midi)
					type = SOUND_MIDI;
				else
					throw new MediaException(UnsupportedContent);
			} else if (location.endsWith(".si3")) {
				if (supports_si3)
					type = SOUND_MIDI_INT;
				else
					throw new MediaException(UnsupportedContent);
			} else if (location.endsWith(".wav")) {
				if (supports_wave)
					type = SOUND_WAVE;
				else
					throw new MediaException(UnsupportedContent);
			} else if (location.endsWith(".mmf")) {
				if (supports_mmf)
					type = SOUND_MMF;
				else
					throw new MediaException(UnsupportedContent);
			} else
				throw new MediaException(UnsupportedContent);
		}

		// access local file
		if (location.startsWith("file:") || location.startsWith("storage:")) {
			if (debug)
				trace("playing local file");

			this.location = null;
			protocol = PROT_FILE;
			filename = location.substring(location.lastIndexOf('/') + 1);
		} else {
			// With no colon the location is a resource path. It is made absolute for
			// getResourceAsStream, and its slashes become underscores to form the cache name, for
			// example "snd/x.wav" gives location "/snd/x.wav" and filename "_snd_x.wav".
			int colon = location.indexOf(':');

			if (colon == -1) {
				protocol = PROT_RESOURCE;

				if (location.indexOf('/') != 0)
					this.location = '/' + location;

				filename = this.location.replace('/', '_');
			} else {
				if (location.startsWith("http:"))
					protocol = PROT_HTTP;
				else if (location.startsWith("resource:"))
					protocol = PROT_RESOURCE;

				while (location.charAt(++colon) == '/')
					;
				filename = this.location.substring(colon).replace('/', '_');
				if (protocol == PROT_RESOURCE)
					this.location = location.startsWith("/", colon) ? location.substring(colon) : '/' + location.substring(colon);
			}

			// An already converted cache file is preferred, for example "host_a.mid" becomes
			// "host_a.si3" when File.exists returns 1 for that name.
			if (type == SOUND_MIDI && supports_si3) {
				String si3_name = filename.substring(0, filename
						.lastIndexOf('.'))
						+ ".si3";
				if (File.exists(si3_name) == 1) {
					filename = si3_name;
					type = SOUND_MIDI_INT;
				}
			}

			// If a cached copy exists, the location is cleared so no stream is opened, and start
			// plays the file.
			if (File.exists(filename) == 1) {
				if (debug)
					trace("cached file found");					
				this.location = null;
				protocol = PROT_FILE;
			}
			
		}
		
		// Otherwise the input is opened now: resources through getResourceAsStream and every other
		// source through Connector.
		if (this.location != null) {
			if (debug)
				trace("File " + filename + " does not exist. Reading from " + this.location);

			if (protocol == PROT_RESOURCE) {
				instream = getClass().getResourceAsStream(this.location);
			} else { 
				inputconn = (InputConnection) Connector.open(this.location);
				instream = inputconn.openInputStream();
			}
		}
		System.out.println("NativePlayer("+location+"), filename: "+filename);
	}
	
	/**
	 * Only changes state; no resources are acquired here.
	 */
	public void realize() throws MediaException {
		if (state == Player.CLOSED)
			throw new IllegalStateException();
		if (state == Player.UNREALIZED) 
			state = Player.REALIZED;
		
		if (debug)
			trace("Player.realize()");
		
	}
	
	public void prefetch() throws MediaException {
				
		if (state == Player.CLOSED)
			throw new IllegalStateException();
		
		StreamConnection outconn = null;
		
		if (debug)
			trace("Player.prefetch()");

		if (state != Player.REALIZED)
			realize();
		
		OutputStream outstream = null;
		
		byte data[] = null;
		int n = 0;
		try {

			// Copying happens once, only for non-file sources that have no sound_data yet. The
			// finally block always drops instream, so this input is never read twice.
			if (protocol != PROT_FILE && sound_data == null) { // not local file, not read yet
				
				if (instream == null) {
					inputconn = (InputConnection) Connector.open(location);
					instream = inputconn.openInputStream();
				}
				
				// check if we can read the whole stream in one
				int available = instream.available();
				// Example: available 5000 gives size 1024, available 300 gives 300, and available
				// 0 gives 1024.
				int size = available > 0 ? Math.min(available, INPUT_BUFFER_SIZE) : INPUT_BUFFER_SIZE;

				if (debug)
					trace("filesize: " + available);
				if (debug)
					trace("available system memory: " + Runtime.getRuntime().freeMemory());

				// This rests on available(), which is an estimate. Above 128 bytes the data goes
				// to a file named filename, and protocol becomes PROT_FILE so start plays that
				// file. A stream reporting 0 keeps its data in memory whatever its real length.
				if (available > MAX_BUFFER_SIZE) { // store data in filesystem instead of memory
					
					// If space is short, deleteSoundFiles runs first, and the second check throws
					// if there is still not enough.
					if (File.spaceAvailable() < available)
						deleteSoundFiles();

					// check filesystem space
					if (available > File.spaceAvailable())
						throw new MediaException("Unable to store sound data");
					
					if (debug)
						trace("store data in filesystem");
					outconn = (StreamConnection) Connector.open("file://" + filename);
					outstream = outconn.openOutputStream();
					protocol = PROT_FILE;

				} else {
					// store in bytearray stream
					if (debug)
						trace("store data in bytearray stream");
				  outstream = new ByteArrayOutputStream(size);				  
				}

				data = new byte[size];
				// Copies until read returns 0 or -1; each chunk is appended in order.
				while ((n = instream.read(data)) > 0) {
					outstream.write(data, 0, n);

					if (debug)
						trace(n + " bytes written");
					
				}
				// Closed before any conversion so the file or array is complete.
				outstream.close();
				
				// File data that is MIDI is converted by the native convertMidiFile into a .si3
				// file; on false, the .mid name and type stay.
				if (protocol == PROT_FILE) {
					if (type == SOUND_MIDI && supports_si3) {
						String si3_name = filename.substring(0, filename
								.lastIndexOf('.'))
								+ ".si3";

						if (convertMidiFile(filename, si3_name)) {
							type = SOUND_MIDI_INT;
							filename = si3_name;
						}
					}

				} else {
					// data held in memory
					ByteArrayOutputStream bos = (ByteArrayOutputStream)outstream; 
					
					// In-memory MIDI is converted, and the result is also written as a .si3 cache
					// file. If the write succeeds, protocol becomes PROT_FILE and start plays that
					// file. If it fails, the error is swallowed and start plays sound_data.
					if (type == SOUND_MIDI && supports_si3) {
						StreamConnection oc = null;
						OutputStream os = null;
						
						if (debug)
							trace("Converting MIDI data");
						sound_data = convertMidiData(bos.toByteArray());
						type = SOUND_MIDI_INT;
						
						try {
							String si3_name = filename.substring(0, filename
									.lastIndexOf('.'))
									+ ".si3";
							if (debug)
								trace("Writing internal midi data to file");
							oc = (StreamConnection) Connector.open("file://" + si3_name);
							os = oc.openOutputStream();
							os.write(sound_data);

							protocol = PROT_FILE;
							filename = si3_name;

						} catch (IOException ioe) {
							// may be because of no write access or error writing data
							if (debug)
								trace("Couldn't write internal sound data");

						} catch (Throwable t) {

							if (debug) {
								trace(t.toString());
							}
						} finally {
							if (debug)
								trace("closing files");
							try {
								if (os != null)
									os.close();
								if (oc != null)
									oc.close();
							} catch (IOException ioe) {
							}
							os = null;
							oc = null;
						}
					} else
						sound_data = bos.toByteArray();
				}
				// Already closed above; clearing it stops the finally block from closing it again.
				outstream = null;
			}
		} catch (IOException e) {
			if (debug)
			  trace("IOException when reading data");
			
			// A read failure closes the input and is reported as MediaException, so state stays
			// below PREFETCHED.
			try {
				if (inputconn != null)
				  inputconn.close();
				instream = null;
				inputconn = null;
			} catch (IOException ioe) {				
			}
						
			throw new MediaException("Error reading data");
			
		} catch (OutOfMemoryError e) {
			
			// copy data from bytearray stream to file
			if (debug)
				trace("No memory. Storing file");
				
			// On running out of memory while buffering, the bytes collected so far are written to
			// the file, then the chunk in data, which holds n bytes, then the rest of the stream.
			// This keeps the order of the bytes.
			ByteArrayOutputStream bos;				
			OutputStream fstream =null;
			StreamConnection fconn = null;
			
			try {
				// The cast fails if output was already going to a file stream; that case is
				// reported as "No data".
				bos = (ByteArrayOutputStream)outstream;
				fconn = (StreamConnection)Connector.open("file://" + filename);
				byte[] buf = bos.toByteArray();
												
				// check again
				if (instream.available() > File.spaceAvailable()) {
					deleteSoundFiles();					
				}
				
				if (instream.available() > File.spaceAvailable())
					throw new MediaException("Unable to store sound data");
						
				
				fstream = fconn.openOutputStream();
				fstream.write(buf);
				fstream.write(data, 0, n);
				if (debug)
					trace((buf.length + n) + " written");
			
				while ((n = instream.read(data)) > 0) {
					fstream.write(data, 0, n);												
					if (debug)
						trace(n + " written");
				}
				
				fconn.close();
				
				// continue reading from file
				location = null;
				protocol = PROT_FILE;
				
			} catch (IOException ioe) {
				// may be because of no write access or error writing data
				if (debug)
						trace("Couldn't write file");
				throw new MediaException("Couldn't write to file");
			} catch (ClassCastException cce) {
				if (debug)
					trace("No data to write");
				throw new MediaException("No data");						
			} catch (Throwable t) {
				if (debug) {
					trace(t.toString());
				}
				throw new MediaException("Unknown error");
			} finally {
				try {
					if (debug)
						trace("closing files");
					if (fstream != null)
				  	fstream.close();
					if (fconn != null)
						fconn.close();
				} catch (IOException ioe) {
				}							
			}

					
		} catch (Throwable t) {
			if (debug) {
				trace(t.toString());
			}
			
			throw new MediaException("Unknown error");
			
		} finally {
			// Runs on every exit, so connections are closed and the input stream dropped even
			// after a successful copy.
			try {
				if (outstream != null)
					outstream.close();
			} catch (IOException e) {
			}
			
			try {
				if (outconn != null)
					outconn.close();
			} catch (IOException e) {
			}
			
			try {
				if (inputconn != null)
					inputconn.close();
			} catch (IOException e) {
			}
			
			instream = null;
			outconn = null;
			inputconn = null;		
		}
		
		// Reached only when no exception was thrown above.
		state = Player.PREFETCHED;			
	}
	
	public void start() throws MediaException {
		
		if (state == Player.CLOSED)
			throw new IllegalStateException();

		if (debug)
			trace("Player.start ()");
		
		if (state != Player.PREFETCHED)
			prefetch ();
		
		if (state != Player.PREFETCHED)
			throw new IllegalStateException();
		
		boolean res = false;

		// Shadows the field: when muted, 0 is passed to the native call without losing the stored
		// level.
		int volume = is_muted ? 0 : this.volume;
		
		if (protocol != PROT_FILE) {
			if (sound_data == null)
				throw new MediaException ("No data");
						
		    // SOUND_UNKNOWN matches no case, leaves res false, and ends in the MediaException
		    // below.
		    switch(type) {
		    case SOUND_MIDI:
		    case SOUND_MIDI_INT:
		    case SOUND_WAVE:
		    case SOUND_MMF:
		    	if (debug)
		    		trace("Playing data");
		    	res = playSoundData(sound_data, type, loopcount, volume);
		    
		    if (res)
			  	state = Player.STARTED;
		    
		      break;
		    
		    case SOUND_TONE:
		    	throw new MediaException("Not supported");
		    	
				}
		} else { // protocol == PROT_FILE
		
			if (filename == null) {
				if (debug)
        	trace("Nothing to play");
				throw new MediaException ("Nothing to play");
			}
	
			if (debug)
				trace("playSoundFile("+filename+")");
									
		  // The native call receives the bare filename plus the type, loop count and effective
		  // volume.
		  res = playSoundFile(filename, type, loopcount, volume);
		  	    
	    if (res) {
			  state = Player.STARTED;			
				// After a successful MIDI play with si3 support, the name switches to the
				// converted file, for example "song.mid" becomes "song.si3".
				if (type == SOUND_MIDI && supports_si3) {
			  	type = SOUND_MIDI_INT;
			  	filename = filename.substring(0, filename.lastIndexOf('.')) + ".si3";
			  }
		  }
      
    }
		    

    // A false result from any native play call throws, and state stays PREFETCHED.
    if (!res) {
      if (debug)
        trace("Error playing sound");

      throw new MediaException ("Error trying to play sound");
    }
	}
	
	/**
	 * Called by the listener on END_OF_MEDIA. The comparison relies on STARTED having a larger
	 * constant than PREFETCHED.
	 */
	void endOfMedia() {		
		if (debug)
			trace("End of Media");
		
		try {
			if (inputconn != null)
			  inputconn.close();
		} catch (IOException ioe) {				
		}
		
		instream = null;
		inputconn = null;
		
		if (state > Player.PREFETCHED)
			state = Player.PREFETCHED;
	}
	
	/**
	 * stopSound is static and not tied to this player. The STOPPED event fires only if this player
	 * was STARTED.
	 */
	public void stop() {
		if (state == Player.CLOSED)
			throw new IllegalStateException();
		
		try {
			if (inputconn != null)
			  inputconn.close();
		} catch (IOException ioe) {				
		}
		
		instream = null;
		inputconn = null;
		
		stopSound();
		
		if (state == Player.STARTED)
			addSoundEvent(NativePlayerListener.STOPPED);
		
		if (state > Player.PREFETCHED)
			state = Player.PREFETCHED;
	}
	
	/**
	 * Also closes the shared debug log, so trace output stops for every player after this call.
	 */
	public void deallocate() {
		
		if (state == Player.CLOSED)
			throw new IllegalStateException();
		
		stop();
		
		try {
			if (inputconn != null)
			  inputconn.close();
		} catch (IOException ioe) {				
		}
		
		try {
			if (debugOut != null)
				debugOut.close();
		} catch (IOException e) {				
		}
		
		instream = null;
		inputconn = null;
		debugOut = null;
		
		if (state > Player.REALIZED)
			state = Player.REALIZED;
		
	}

	/**
	 * Repeated calls return at once, so CLOSED is reported only once.
	 */
	public void close() {
		if (state == Player.CLOSED)
			return;
		
		deallocate();
		state=Player.CLOSED;
		
		addSoundEvent(NativePlayerListener.CLOSED);
	}

	//--- implementation of the Player interface ---
	
	/**
	 * Not supported. Throws a MediaException once realized,
	 * otherwise an IllegalStateException.
	 */
	public long setMediaTime (long now) throws MediaException {
		if (state != Player.UNREALIZED && state != Player.CLOSED)
			throw new MediaException();
		
		throw new IllegalStateException();
	}

	/**
	 * Media time is unknown; always returns -1 once realized.
	 */
	public long getMediaTime() {
		if (state == Player.UNREALIZED || state == Player.CLOSED)
			throw new IllegalStateException();
		
		return -1;
	}
	
	/**
	 * Returns the current state of the player.
	 */
	public int getState() {
		return state;
	}
	
	/**
	 * Duration is unknown; always returns -1 once realized.
	 */
	public long getDuration() {
		if (state == Player.UNREALIZED || state == Player.CLOSED)
			throw new IllegalStateException();
		
		return -1;
		
	}
	
	public String getContentType() {
		if (state == Player.UNREALIZED || state == Player.CLOSED)
			throw new IllegalStateException();
		
		
		// Native si3 data also reports "audio/x-mid"; SOUND_UNKNOWN returns null.
		String ret = null;
		switch (type) {
			case SOUND_WAVE:
				ret = AUDIO_WAVE;
				break;
			case SOUND_MIDI:
			case SOUND_MIDI_INT:
				ret = AUDIO_MIDI;
				break;
		  case SOUND_MMF:
			  ret = AUDIO_MMF;
			  break;
		  case SOUND_TONE:
			  ret = AUDIO_TONE;
			  break;
		}
		
		return ret;
	}
	
	/**
	 * A count of -1 loops endlessly (passed to the native layer as 0).
	 */
	public void setLoopCount(int count) {
		// -1 is stored as 0, the endless value for the native layer; 3 stays 3. Other negative
		// counts are stored unchanged.
		if (state == Player.STARTED || state == Player.CLOSED)
			throw new IllegalStateException ();
		
		if (count == 0)
			throw new IllegalArgumentException("setLoopCount(" + count + ")");
		
		if (count == -1)
		  loopcount = 0;
		else
			loopcount = count;
	}
	
	public void addPlayerListener(PlayerListener playerListener) {
		if (state == Player.CLOSED)
			throw new IllegalStateException ();
		
		// The shared instance records this player as the owner of the added listener.
		if(listener == null)
			listener = new NativePlayerListener();
		listener.addListener(playerListener, this);		
	}

	public void removePlayerListener(PlayerListener playerListener) {
		if (state == Player.CLOSED)
			throw new IllegalStateException ();
		
		if (listener != null)
			listener.removeListener(playerListener);
	}

	/**
	 * Returns null until some player has called addPlayerListener.
	 */
	public static NativePlayerListener getPlayerListener() {
		return listener;
	}
	
	/**
	 * Returns the player itself as its only (volume) control.
	 */
	public Control[] getControls() {
		if (state == Player.UNREALIZED || state == Player.CLOSED)
			throw new IllegalStateException();
		
		Control ret[] = { this };
		return ret;
	}

	public Control getControl(String controlType) {
		if (state == Player.UNREALIZED || state == Player.CLOSED)
				throw new IllegalStateException ();
		
		// This is a substring match, so any name containing "VolumeControl", including a fully
		// qualified one, returns this player.
		if ((controlType.indexOf("VolumeControl")) >= 0)
			return this;

		return null;
	}
	
	//--- implementation of the VolumeControl interface ---
	
	public void setMute(boolean mute) {
		is_muted = mute;
		// Sends 0 when muting, or the stored level when unmuting, straight to the native layer.
		setVolume(mute ? 0 : volume);
	}
	
	public boolean isMuted() {
		return is_muted;
	}

	/**
	 * Clamps the level, for example 150 to 100 and -5 to 0. VOLUME_CHANGED fires only when the
	 * clamped level differs from the current one, and the level is sent to the native layer at
	 * once.
	 */
	public int setLevel(int level)
	{
		if (level < 0)
			level = 0;
		if (level > 100)
			level = 100;
		if (volume != level)
		  addSoundEvent(NativePlayerListener.VOLUME_CHANGED);
		
		volume = level;
		
		setVolume(level);
				
		return level;
	}
	
	public int getLevel()
	{
		return volume;
	}
	
	/**
	 * Echoes to the console and appends a line to the debug log; write errors are ignored.
	 */
	private static void trace(String str){
		try {
			if (debugOut != null) {					
				System.out.println(str);
				str += '\n';
				debugOut.write(str.getBytes());						
			}
		} catch (IOException e) {}
	}
	
	static {		
		// The native init runs first, then the debug log is opened, and then the support flags are
		// filled from Manager's content types. supports_midi starts with the value of supports_si3
		// and becomes true if MIDI is listed.
		init();
	
		if (debug)
		{
			try {
				StreamConnection c = (StreamConnection) Connector.open("file://debug.log");
				debugOut = c.openOutputStream();						
			} catch (IOException e) {}
		}
	
		String[] formats = Manager.getSupportedContentTypes(null);
		supports_midi = supports_si3;
		for (int i = 0; i < formats.length; i++) {
			String s = new String("MediaPlayer supports ");
			
			if (formats[i].equals(AUDIO_WAVE)) {
				System.out.println(s + AUDIO_WAVE);
				supports_wave = true;
				
			} else if (formats[i].equals(AUDIO_MIDI)) {
				System.out.println(s + AUDIO_MIDI);
				supports_midi = true;
				
			} else if (formats[i].equals(AUDIO_MMF)) { 
			  System.out.println(s + AUDIO_MMF);
			  supports_mmf = true;
			  
			} else if (formats[i].equals(AUDIO_TONE)) {
			  System.out.println(s + AUDIO_TONE);
			  supports_tone = true;  
			}
		}
		
	}
	
	private native static void init();
	private native boolean playSoundFile(String fileName, int soundType, int loops, int vol) throws MediaException;
	private native boolean playSoundData(byte[] data, int soundType, int loops, int vol) throws MediaException;
	private native byte[] convertMidiData(byte[] midiData) throws MediaException;
	private native boolean convertMidiFile(String midiFile, String si3File);
	private native void deleteSoundFiles();
	//--- TimeBase implementation
	
	private TimeBase timeBase = this;
	
	/**
	 * Allowed only in REALIZED or PREFETCHED. The stored time base does not affect getTime.
	 */
	public void setTimeBase(TimeBase master) throws MediaException {
		if (state == Player.STARTED || state == Player.UNREALIZED || state == Player.CLOSED)
			throw new IllegalStateException();
		
		timeBase = master;
	}
	
	public TimeBase getTimeBase() {
		if (state == Player.UNREALIZED || state == Player.CLOSED)
			throw new IllegalStateException();
		
		return timeBase; 
	}
	
	/**
	 * This player as a time base always reports 0.
	 */
	public long getTime() {
		return 0;
	}
	
	/**
	 * These static natives act on device sound as a whole, not on a single instance.
	 */
	public static native void setVolume(int level);
	public static native void stopSound();
	public native static void addSoundEvent(int event);

}
