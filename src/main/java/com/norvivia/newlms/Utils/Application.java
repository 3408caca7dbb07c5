package com.norvivia.newlms.Utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/** Static helpers shared by the app; Global extends this class, so both names reach them. */
public class Application {

    public static boolean isProductTrialMode;

    /** The number in s, or 0 when s is not a whole number. */
    public static int getIntegerValue(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** "STUDENT" becomes "Student". */
    public static String toSentenceCase(String s) {
        if (s == null || s.length() == 0) return "";
        return s.substring(0, 1).toUpperCase(Locale.US) + s.substring(1).toLowerCase(Locale.US);
    }

    /** Splits at each occurrence of the separator taken literally (not as a regex). */
    public static String[] split(String s, String separator) {
        return s.split(Pattern.quote(separator));
    }

    public static String removeQuotes(String s) {
        return s == null ? "" : s.replace("\"", "").replace("'", "");
    }

    public static boolean toBoolean(String s) {
        return s != null && (s.trim().equals("1") || s.trim().equalsIgnoreCase("true"));
    }

    /** "1234.5" becomes "₦1,234.5"; text that is not a number comes back as it is. */
    public static String formatCurrency(String amount) {
        try {
            BigDecimal value = new BigDecimal(amount.trim());
            return "\u20A6" + new DecimalFormat("#,##0.##").format(value);
        } catch (Exception e) {
            return amount;
        }
    }

    /** A date "yyyy-MM-dd HH:mm:ss" as the time since then, e.g. "5 minutes ago". */
    public static CharSequence formatDateByDifference(Context context, String date) throws ParseException {
        Date then = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        return DateUtils.getRelativeTimeSpanString(then.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS);
    }
}
