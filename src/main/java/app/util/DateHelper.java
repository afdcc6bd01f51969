package app.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates of the current week.
 */
public class DateHelper {

    /** The first day of this week (at midnight) and its last day, in that order. */
    public ArrayList<Date> getCurrentWeekDates() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        ArrayList<Date> dates = new ArrayList<>();
        dates.add(calendar.getTime());
        calendar.add(Calendar.DATE, 6);
        dates.add(calendar.getTime());
        return dates;
    }
}
