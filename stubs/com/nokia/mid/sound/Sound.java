/*
 * Stand-in for the Nokia UI API's Sound, the phone's speaker (a device), which no registry serves:
 * it takes the tone data and its type, and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {

    public Sound(byte[] data, int type) {
    }
}
