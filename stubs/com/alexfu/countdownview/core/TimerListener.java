// Stand-in for the CountDownView library module (not served by the registry): called when the countdown reaches zero.
package com.alexfu.countdownview.core;

public interface TimerListener {
    void timerElapsed();
}
