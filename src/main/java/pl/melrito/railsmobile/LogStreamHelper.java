/*
 * Dumps the device log to numbered files on a timer and sends each file to the server.
 * startLogStreaming clears the log and schedules a LogDumpTask every 3 seconds; each run reads the
 * log with "logcat -d", writes it to logN.txt under the logs path, clears the log and passes the
 * file name to SystemInfoActivity.sendLogToServer. The static maxLogCount caps the ticks, and
 * resetLogCount sets it to zero so a running task stops after its next dump.
 */
package pl.melrito.railsmobile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import pl.melrito.railsmobile.activities.SystemInfoActivity;
import pl.melrito.railsmobile.coreprovider.helpers.PsEnvironmentHelper;

public class LogStreamHelper {

    /**
     * Static, so a second start overwrites the cap seen by a running task.
     */
    static int maxLogCount;
    /**
     * With maxLogCount 3, the third tick sees 3 >= 3 and cancels the timer, so three files are
     * written.
     */
    int currentLog = 1;

    // called after each timer tick
    final void onTick(){
    }

    public final void startLogStreaming(int logCount){
        int[] counter = new int[1];
        maxLogCount = logCount;
        // The one-element array gives the timer task a shared counter; it starts at 1 and each
        // tick advances it, so every dump gets its own file.
        counter[0]++;
        final Timer timer = new Timer();
        try {
            // Clearing first means log1.txt holds only lines written after streaming starts.
            Runtime.getRuntime().exec("logcat -c");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The first dump runs at once on the Timer's own thread, then every 3000 ms.
        timer.scheduleAtFixedRate(new LogDumpTask(this, counter, timer), 0, 3000);// 3 seconds
    }

    public static void resetLogCount()
    {
        maxLogCount = 0;
    }

    static class LogDumpTask
    extends TimerTask {
        final LogStreamHelper helper;
        final int[] counter;
        final Timer timer;

        LogDumpTask(LogStreamHelper logStreamHelper, int[] counter, Timer timer) {
            this.helper = logStreamHelper;
            this.counter = counter;
            this.timer = timer;
        }

        @Override
        public void run() {
            try {
                String fileName = String.format("%s%d%s", "log", this.counter[0], ".txt");
                Process process = null;
                try {
                    process = Runtime.getRuntime().exec("logcat -d");
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                File outputFile = new File(PsEnvironmentHelper.getLogsPath() + "/" + fileName);
                outputFile.createNewFile();
                // Append mode means a file left with the same name by an earlier run is extended,
                // not replaced.
                BufferedWriter bw = new BufferedWriter(new FileWriter(outputFile, true));
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                }
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Skips the buffer headers logcat prints, such as "--------- beginning of
                    // main".
                    if (line.startsWith("--------- beginning of")) continue;
                    bw.append(line);
                    bw.newLine();
                }
                bw.close();
                // Clearing after each dump keeps the next file to lines logged after this one.
                Runtime.getRuntime().exec("logcat -c");
                SystemInfoActivity.sendLogToServer(fileName);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            // Runs even after a failed dump, since the IOException is caught above, so a failed
            // tick still counts toward the cap.
            this.helper.onTick();
            if (this.helper.currentLog >= LogStreamHelper.maxLogCount) {
                this.timer.cancel();
            }
            this.helper.currentLog = 1 + this.helper.currentLog;
            this.counter[0]++;
        }
    }
}
