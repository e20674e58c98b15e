// Stand-in for the phone's Nokia UI API: the game uses Sound only as a type.
package com.nokia.mid.sound;

/**
 * Unlike Nokia's Sound, this has no constructors or playback methods.
 */
public class Sound {
}
