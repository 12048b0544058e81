package pl.melrito.railsmobile;

import java.io.IOException;
import java.util.Timer;

/**
 * Dumps logcat to a file every three seconds and stops after maxLogCount ticks.
 */
public class LogStreamHelper {

    /**
     * Because this field is static, every instance shares the limit, and resetLogCount stops any
     * running timer at its next tick.
     */
    static int maxLogCount;
    int currentLog = 1;

    // called after each timer tick
    final void onTick(){
    }

    public final void startLogStreaming(int logCount){
        int[] i = new int[1];
        maxLogCount = logCount;
        // The one-element array gives the timer task a shared counter; it starts at 1 and each
        // tick advances it, so every dump gets its own file.
        i[0]++;
        final Timer timer = new Timer();
        try {
            // Clearing logcat first means the first dump holds only entries written after
            // streaming starts.
            Runtime.getRuntime().exec("logcat -c");
        } catch (IOException e) {
            e.printStackTrace();
        }
        timer.scheduleAtFixedRate(new LogStreamHelper$1(this, i, timer), 0, 3000);// 3 seconds
    }

    public static void resetLogCount()
    {
        maxLogCount = 0;
    }
}
