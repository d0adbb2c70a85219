// Stand-in for the CountDownView library module (not served by the registry): the running countdown's state, kept outside the view.
package com.alexfu.countdownview.core;

public class TimerConstants {
    public static boolean isTimerRunning;
    public static long currentMillis;
}
