package club.priridor.mocubed.mocubedIAP;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the trial start time in the "mo_cubed_trial" preferences. The trial ends 7 days after that
 * start.
 */
public class TrialFileTools {
    //Preference name and ids to save trial
    protected final static String TRIAL_FLAG = "trial_flag";
    protected static final String TRIAL_TIME = "trial_time";
    protected final static String TRIAL = "mo_cubed_trial";

    /**
     * Save the trial flag and the current time to the trial preference
     *
     * @param context context
     */
    static void storageTrialInformation(Context context) {
        Date time = new Date(); // get current time
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTime(time);
        // Mode 0 is private. commit writes synchronously, so a read right after it sees the new
        // values.
        SharedPreferences persistConfig = context.getSharedPreferences(TRIAL, 0);
        SharedPreferences.Editor editor = persistConfig.edit();
        editor.putBoolean(TRIAL_FLAG, true);
        editor.putLong(TRIAL_TIME, time.getTime());
        editor.commit();
    }

    /**
     * Check and Init initial trial time; Only executed ONCE!
     *
     * @param context context
     */
    static void checkToInitTrialTime(Context context) {
        // The flag is only set by storageTrialInformation, so the start time is written on the
        // first call only. Later calls keep the original start.
        if (!isTrialTimeConfigured(context))
            storageTrialInformation(context);
    }


    /**
     * Check if the app has saved the TrialTime or not
     *
     * @param context context
     * @return true if the trial time has been saved
     */
    public static boolean isTrialTimeConfigured(Context context) {
        SharedPreferences persistConfig = context.getSharedPreferences(TRIAL, 0);
        return persistConfig.getBoolean(TRIAL_FLAG, false);
    }

    /**
     * Get the saved trial start time as a Date
     *
     * @param context context
     * @return the saved trial start time
     */
    static Date getTrialTime(Context context) {
        SharedPreferences persistConfig = context.getSharedPreferences(TRIAL, 0);
        // If nothing was stored this reads 0, the epoch, so the expiry lies long in the past.
        long timeInMillis = persistConfig.getLong(TRIAL_TIME, 0);
        return new Date(timeInMillis);
    }

    /**
     * Get the date the trial expires (7 days after the trial start)
     *
     * @param context context
     * @return the expiry date
     */
    static Date getExpiredTime(Context context) {
        Date trialDate = getTrialTime(context);
        Date trialDate2 = trialDate;
        Calendar cal3 = Calendar.getInstance(TimeZone.getDefault());
        cal3.setTime(trialDate2);
        // Adds calendar days in the default time zone, so across a DST change the span can differ
        // from 168 hours by one hour.
        cal3.add(Calendar.DATE, 7);
        Date trialDateN = cal3.getTime();

        return trialDateN;
    }

    /**
     * Get the remaining trial time in number of days
     *
     * @param context context
     * @return days in number or 0 if TrialExpired
     */
    public static long getExpiredDay(Context context) {
        Date trialDate = getExpiredTime(context);
        Date trialDate2 = trialDate;
        Calendar cal1 = Calendar.getInstance(TimeZone.getDefault());
        cal1.setTime(trialDate2);

        Date now = new Date(); // get current time
        Calendar cal2 = Calendar.getInstance(TimeZone.getDefault());
        cal2.setTime(now);

        // Negative while the trial runs. convert truncates toward zero. For example, 2.5 days left
        // gives -2 and returns 3, and 0.5 days left gives 0 and returns 1. The result is also 1 up
        // to one day after expiry, and 0 after that.
        long differenceInMilliSeconds = now.getTime() - trialDate2.getTime();
        long differenceInDay = TimeUnit.DAYS.convert(differenceInMilliSeconds, TimeUnit.MILLISECONDS);
        System.out.println("Trial days: " + differenceInDay + " " + trialDate2);

        long diffInHr = 1;
        if (differenceInDay > 0)
            diffInHr = 0;
        else if (differenceInDay == 0)
            diffInHr = 1;
        else
            diffInHr = -1 * (differenceInDay - 1);
        return diffInHr;
    }

    public static boolean isExpiredTrial(Context context) {
        Date trialDate = getExpiredTime(context);
        Date trialDate2 = trialDate;
        Calendar cal1 = Calendar.getInstance(TimeZone.getDefault());
        cal1.setTime(trialDate2);

        Date now = new Date(); // get current time
        Calendar cal2 = Calendar.getInstance(TimeZone.getDefault());
        cal2.setTime(now);

        // Expired only when the expiry is strictly before now. An equal instant still counts as
        // active.
        if (trialDate2.compareTo(now) < 0)
            return true;
        else
            return false;
    }
}
