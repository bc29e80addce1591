// Stand-in for the persianmaterialdatetimepicker library's PersianCalendar (not served by any
// registry): today's date in the Persian (Solar Hijri) calendar, worked out by ICU4J.
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import com.ibm.icu.util.Calendar;

public class PersianCalendar {
    private final com.ibm.icu.util.PersianCalendar calendar = new com.ibm.icu.util.PersianCalendar();

    public int getPersianYear() {
        return calendar.get(Calendar.YEAR);
    }

    /** The month counted from 0 (Farvardin). */
    public int getPersianMonth() {
        return calendar.get(Calendar.MONTH);
    }

    public int getPersianDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
