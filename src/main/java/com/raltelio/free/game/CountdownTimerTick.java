/*
 * Tick runnable for Main.CountdownTimer. Each run recomputes the remaining milliseconds from the
 * start time and duration, writes them as mm:ss into the shared timeText buffer and shows it in
 * timeView. It then reposts itself on the timer's handler until the time runs out.
 */
package com.raltelio.free.game;

import android.os.SystemClock;

class CountdownTimerTick implements Runnable {
    
    final Main.CountdownTimer timer;
    
    CountdownTimerTick(Main.CountdownTimer t) {
        this.timer = t;
    }
    
    // Recomputes the remaining time and shows it as mm:ss; stops once it reaches zero
    public void run() {
        if (!timer.running) {
            return;
        }
        long uptime = SystemClock.uptimeMillis();
        timer.remaining -= uptime - timer.lastUptime;
        // Remaining time is startedAt + duration - now. For example, a start at 10000 with
        // duration 60000, read at uptime 25000, gives 45000 ms, shown as 00:45.
        timer.remaining = (timer.duration - uptime) + timer.startedAt;
        timer.lastUptime = uptime;        

        timer.outer.timeText.setLength(5);
        
        
        int timeSeconds = (int)(timer.remaining / 1000L);
        // At zero or below, the timer stops and onCountdownEnd runs once, because running is false
        // afterwards and the repost below is skipped; the display is clamped to 00:00.
        if(timeSeconds <= 0) {
        	timer.running = false;
        	timer.outer.onCountdownEnd();
        	timeSeconds = 0;
        }
        int minutes = timeSeconds / 60;
        int seconds = timeSeconds % 60;
        timer.outer.timeText.setCharAt(0, (char)('0' + minutes / 10));
        timer.outer.timeText.setCharAt(1, (char)('0' + minutes % 10));
        timer.outer.timeText.setCharAt(2, ':');
        timer.outer.timeText.setCharAt(3, (char)('0' + seconds / 10));
        timer.outer.timeText.setCharAt(4, (char)('0' + seconds % 10));
        timer.outer.timeView.setText(timer.outer.timeText);
        
        // The next tick moves one interval forward. If the run was late and that time has already
        // passed, at most one more interval is added: interval 1000, nextTick 5000 and uptime 6200
        // give 7000.
        timer.nextTick += timer.interval;
        if (timer.nextTick <= uptime) {
        	timer.nextTick += timer.interval;
        }
        if (timer.running) {
        	timer.postAtTime(timer.tick, timer.nextTick);
        }
    }
}
