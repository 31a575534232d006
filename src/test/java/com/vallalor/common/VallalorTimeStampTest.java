/*
 * Checks the long and short formats that VallalorTimeStamp gives a call time. A call at 00:05
 * today is expected as "Today," plus HH:mm in the long form and as bare HH:mm in the short form.
 * The same time two years earlier is expected in the short form as only its four-digit year.
 */
package com.vallalor.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VallalorTimeStampTest {

    @Test
    public void callTimesReadTodayOrTheirYear() {
        VallalorTimeStamp stamp = new VallalorTimeStamp(RuntimeEnvironment.getApplication());
        Calendar call = Calendar.getInstance();
        // Setting 00:05 keeps the call earlier than the test's current time, however late in the
        // day the test runs.
        call.set(Calendar.HOUR_OF_DAY, 0);
        call.set(Calendar.MINUTE, 5);
        String time = new SimpleDateFormat("HH:mm").format(call.getTime());

        assertEquals("Today," + time, stamp.getConvertToString(call.getTimeInMillis()));
        assertEquals(time, stamp.getConvertToShortString(call.getTimeInMillis()));

        call.add(Calendar.YEAR, -2);
        String year = new SimpleDateFormat("yyyy", Locale.getDefault()).format(call.getTime());
        assertEquals(year, stamp.getConvertToShortString(call.getTimeInMillis()));
    }
}
