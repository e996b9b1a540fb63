import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting CLDC lacks.
 */
public class DateUtils {

    /**
     * The day as year-month-day, for example "2026-12-17".
     */
    public static String formatDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) + "-" + AppUtils.twoDigits(calendar.get(Calendar.MONTH) + 1) + "-"
                + AppUtils.twoDigits(calendar.get(Calendar.DAY_OF_MONTH));
    }
}
