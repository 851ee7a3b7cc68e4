/*
 * Stand-in for the Nokia UI API class com.nokia.mid.ui.FullCanvas, which no registry
 * serves: a MIDP 2.0 Canvas that takes the whole screen, with no soft-key labels.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        this.setFullScreenMode(true);
    }
}
