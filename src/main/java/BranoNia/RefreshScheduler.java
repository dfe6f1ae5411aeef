package BranoNia;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Periodically refreshes the expired connections
 * of a registry.
 */
class RefreshScheduler {

    /**
     * 15000 ms, which is 15 seconds between refresh passes.
     */
    private static final int PERIOD_MS = 1000 * 15;
    private Timer timer = null;
    private ConnectionRegistry connections;

    public RefreshScheduler(ConnectionRegistry connections)
    {
        this.connections = connections;
    }

    /**
     * Start up a heart beat to manage
     * registered connections.
     */
    public void start()
    {
        // Calling start again while running does nothing.
        if (timer != null)
            return;
        
        // A daemon timer does not keep the JVM alive. Its single thread never runs two passes at
        // once.
        timer = new Timer(true);

        TimerTask task = new TimerTask() {

            public void run()
            {
                refreshAll();
            }

        };

        //repeatedly call the refresh.  Daemon=true
        timer.schedule(task, 0, PERIOD_MS);
    }

    /**
     * Called by a scheduled task to reload expired 
     * connections.
     */
    private void refreshAll()
    {
        // Names are re-read on every pass, so connections added later are picked up.
        String[] outConnections = connections.getNames();
        for (String connection : outConnections)
        {
            Connector info = connections.getConnection(connection);
            if (info.isExpired())
                connections.refresh(connection);
        }
    }
    
    /**
     * Stop refreshing.
     */
    public void stop()
    {
      if (timer != null)
          timer.cancel();
      // Cleared so start can build a new Timer, since a cancelled Timer cannot be rescheduled.
      timer = null;
    }
}
