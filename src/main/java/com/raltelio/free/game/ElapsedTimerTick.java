/*
 * Tick runnable for Main.ElapsedTimer. Each run adds the uptime passed since the previous tick to
 * elapsed, formats the total as mm:ss in the shared timeText buffer and reposts itself one
 * interval later.
 */
package com.raltelio.free.game;

import android.os.SystemClock;

class ElapsedTimerTick implements Runnable {
    
    final Main.ElapsedTimer timer;
    
    ElapsedTimerTick(Main.ElapsedTimer t) {
        this.timer = t;
    }
    
    // Adds the time since the last tick and shows the elapsed time as mm:ss
    public void run() {
        // Clearing running ends the chain, because this run returns before reposting.
        if (!timer.running) {
            return;
        }
        long uptime = SystemClock.uptimeMillis();
        timer.elapsed += uptime - timer.lastUptime;
        timer.lastUptime = uptime;        

        timer.outer.timeText.setLength(5);        
        // Whole seconds only: elapsed 125400 ms gives 125 s, shown as 02:05.
        int timeSeconds = (int)(timer.elapsed / 1000L);
        int minutes = timeSeconds / 60;
        int seconds = timeSeconds % 60;
        timer.outer.timeText.setCharAt(0, (char)('0' + minutes / 10));
        timer.outer.timeText.setCharAt(1, (char)('0' + minutes % 10));
        timer.outer.timeText.setCharAt(2, ':');
        timer.outer.timeText.setCharAt(3, (char)('0' + seconds / 10));
        timer.outer.timeText.setCharAt(4, (char)('0' + seconds % 10));
        timer.outer.timeView.setText(timer.outer.timeText);

        timer.nextTick += timer.interval;
        if (timer.nextTick <= uptime) {
            timer.nextTick += timer.interval;
        }
        // It always reposts here; stopping relies only on the running check at the top.
        timer.postAtTime(timer.tick, timer.nextTick);
    }
}
