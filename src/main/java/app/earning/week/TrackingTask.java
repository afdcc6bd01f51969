/*
 * Each timer run posts a TickRunnable to the UI thread; ticks starts at duration and is advanced
 * there.
 */
package app.earning.week;

import java.util.TimerTask;

class TrackingTask extends TimerTask {

    int ticks;
    final TripFragment fragment;
    final int duration;

    TrackingTask(TripFragment fragment,int duration){
        this.fragment = fragment;
        this.duration = duration;
        ticks = duration;
    }

    @Override
    public void run() {
        fragment.activity.runOnUiThread(new TickRunnable(this));
    }
}
