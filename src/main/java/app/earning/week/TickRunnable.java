package app.earning.week;

class TickRunnable implements Runnable{
    final TrackingTask trackingTask;

    TickRunnable(TrackingTask trackingTask){
        this.trackingTask = trackingTask;
    }

    @Override
    public void run() {
        // The view's tag holds the currently shown estimate; only raise it, never lower it.
        if(trackingTask.fragment.estimateTimeView.getTag() != null && (double)trackingTask.fragment.estimateTimeView.getTag() < trackingTask.ticks)
            trackingTask.fragment.setEstimateTime(trackingTask.ticks);
        // Ticks advances on every run, even when no estimate is shown or the estimate is not
        // raised.
        trackingTask.ticks += 1;
    }
}
