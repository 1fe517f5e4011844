package com.siemens.mp.game;

import com.siemens.mp.misc.NativeMem;

/**
The Melody class plays a melody made of notes.
*/
public class Melody extends NativeMem
 {
  private native void createMelody(int[] node_addr, int bpm);

  /**
  Creates a melody.
  @param node_addr The notes of the melody.
  @param bpm The tempo of the melody in beats per minute.
  */
  Melody(int node_addr[], int bpm) 
  {
  		  createMelody(node_addr, bpm);
  }

  /**
  Plays this melody.
  */
  public native void play();
  
  /**
  Stops the sound playback.
  */
  public static native void stop();

  // internal data
  private Object nativeObject;
 }
