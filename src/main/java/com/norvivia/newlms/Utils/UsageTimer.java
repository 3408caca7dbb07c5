package com.norvivia.newlms.Utils;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts the seconds the app has run today, app-wide. The count is kept in the preferences
 * ("usage_day", "usage_seconds") so it survives restarts and starts again at 0 on a new day.
 * Ticks come from a Timer thread, not the UI thread.
 */
public class UsageTimer {

    private static UsageTimer instance;

    private Global global;
    private Timer timer;
    private TimerTickListener listener;
    private String day = "";
    private int seconds;

    public static synchronized UsageTimer getInstance() {
        if (instance == null)
            instance = new UsageTimer();
        return instance;
    }

    public synchronized UsageTimer start(ManagedActivity activity) {
        if (timer != null)
            return this;
        global = activity.global;
        day = global.readrec("usage_day");
        seconds = Global.getIntegerValue(global.readrec("usage_seconds"));
        rollOverDay();
        timer = new Timer(true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, 1000, 1000);
        return this;
    }

    public void setTimerTickListener(TimerTickListener listener) {
        this.listener = listener;
    }

    public synchronized String getFormattedTime() {
        return formattedTime(seconds);
    }

    /** For example 3723 gives "1h 02m 03s", 125 gives "2m 05s" and 7 gives "7s". */
    public static String formattedTime(int seconds) {
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        if (h > 0)
            return String.format(Locale.US, "%dh %02dm %02ds", h, m, s);
        if (m > 0)
            return String.format(Locale.US, "%dm %02ds", m, s);
        return s + "s";
    }

    private void tick() {
        synchronized (this) {
            rollOverDay();
            seconds++;
            global.saverec("usage_day", day);
            global.saverec("usage_seconds", String.valueOf(seconds));
        }
        TimerTickListener l = listener;
        if (l != null)
            l.onTick();
    }

    private void rollOverDay() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (!today.equals(day)) {
            day = today;
            seconds = 0;
        }
    }
}
