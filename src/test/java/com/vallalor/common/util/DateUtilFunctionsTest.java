package com.vallalor.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class DateUtilFunctionsTest {

    @Test
    public void readsTheStoredFormatsAndWritesIso() {
        assertEquals("1950-03-07", DateUtilFunctions.getDateInISOFormat(DateUtilFunctions.getDate("1950-03-07")));
        assertEquals("1950-03-07", DateUtilFunctions.getDateInISOFormat(DateUtilFunctions.getDate("19500307")));
        // The app's older versions wrote the day first with the month's name.
        assertEquals("1950-03-07", DateUtilFunctions.getDateInISOFormat(DateUtilFunctions.getDate("07-Mar-1950", true)));
        // Birthdays without a year keep month and day.
        Calendar noYear = DateUtilFunctions.getCalendarDate("--12-24");
        assertEquals(Calendar.DECEMBER, noYear.get(Calendar.MONTH));
        assertEquals(24, noYear.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void unreadableDatesGiveNothing() {
        assertNull(DateUtilFunctions.getDate("1950-13-40"));
        assertNull(DateUtilFunctions.getDate(""));
        assertNull(DateUtilFunctions.getCalendarDate("tomorrow"));
        assertNull(DateUtilFunctions.getDateInFormattedString(null, "yyyy"));
    }
}
