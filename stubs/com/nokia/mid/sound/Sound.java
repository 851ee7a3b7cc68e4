/*
 * Stand-in for the Nokia UI API class com.nokia.mid.sound.Sound, which no registry
 * serves: a single tone of a given frequency and length, played through the phone's
 * MMAPI (Manager.playTone).
 */
package com.nokia.mid.sound;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public class Sound {

    private int note;
    private int duration;

    public Sound(int freq, long duration) {
        // MIDI note nearest to freq: note 0 is 8.1758 Hz, each note a semitone higher
        double noteFreq = 8.1758;
        while (this.note < 127 && noteFreq * 1.0293 < freq) {
            noteFreq *= 1.05946;
            this.note++;
        }
        this.duration = (int) duration;
    }

    /**
     * Loop 0 plays nothing here; Nokia's Sound loops endlessly.
     */
    public void play(int loop) {
        try {
            for (int i = 0; i < loop; i++) {
                Manager.playTone(this.note, this.duration, 100);
            }
        } catch (MediaException e) {
            System.out.println("Sound: " + e.getMessage());
        }
    }
}
