/*
 * Checks the plain helpers without the Android runtime: the train car number check digit, the
 * shared Gson instances' date handling across the server's formats and across threads, the min-max
 * input filter, and day arithmetic. Expected dates are built with Calendar, in the default zone
 * for text without a zone and in UTC for text with one, so the tests hold in any time zone of the
 * machine running them.
 */
package pl.melrito.railsmobile.coreprovider.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.SpannedString;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class HelpersTest {
    /**
     * One Date field, so each JSON test string is just the when key.
     */
    static class Dated {
        Date when;
    }

    @Test
    public void trainCarNumberCheckDigit() {
        // Weighting the eleven digits alternately by 2 and 1 from the left and adding the digits
        // of the products gives 22, and 10 minus its last digit is 8, the digit this number ends
        // with.
        assertTrue(TrainCarHelper.isValidTrainCarNumber("21 51 5352 221-8"));
        assertFalse(TrainCarHelper.isValidTrainCarNumber("21 51 5352 221-3"));
        // A number with too few digits fails.
        assertFalse(TrainCarHelper.isValidTrainCarNumber("5152 221-8"));
    }

    @Test
    public void gsonReadsDatesInEveryServerFormat() {
        Gson gson = GsonHelper.getGson();
        Calendar c = Calendar.getInstance();
        // clear() zeroes the milliseconds, so the expected instant matches text without a
        // fraction.
        c.clear();
        c.set(2024, Calendar.MARCH, 5, 6, 7, 8);
        // Text without a zone is read in the default time zone.
        assertEquals(c.getTime(), gson.fromJson("{\"when\":\"2024-03-05T06:07:08\"}", Dated.class).when);
        Date zoned = gson.fromJson("{\"when\":\"2024-03-05T06:07:08.000+0000\"}", Dated.class).when;
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(2024, Calendar.MARCH, 5, 6, 7, 8);
        // The +0000 offset fixes the instant in UTC.
        assertEquals(utc.getTime(), zoned);
        Dated dated = new Dated();
        dated.when = zoned;
        // Writing the date and reading it back gives the same instant.
        assertEquals(zoned, gson.fromJson(gson.toJson(dated), Dated.class).when);
        // ISO 8601 with a UTC designator or an offset keeps its zone
        assertEquals(utc.getTime(), gson.fromJson("{\"when\":\"2024-03-05T06:07:08.000Z\"}", Dated.class).when);
        // 07:07:08 at +01:00 is 06:07:08 UTC, the same instant as above.
        assertEquals(utc.getTime(), gson.fromJson("{\"when\":\"2024-03-05T07:07:08.000+01:00\"}", Dated.class).when);
    }

    @Test
    public void gsonDateAdapterReadsItsOwnPattern() {
        // An adapter built with its own pattern reads that pattern; the pattern has no seconds, so
        // the expected Calendar sets none.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonHelper.DateAdapterWithMultiDeserializer("dd.MM.yyyy HH:mm")).create();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, 5, 6, 7);
        assertEquals(c.getTime(), gson.fromJson("{\"when\":\"05.03.2024 06:07\"}", Dated.class).when);
    }

    @Test
    public void gsonReadsDatesOnTwoThreadsAtOnce() throws Exception {
        // Synchronized because both threads add to it.
        List<String> wrong = Collections.synchronizedList(new ArrayList<>());
        List<Thread> threads = new ArrayList<>();
        // One thread per shared instance, so the default and the nullable Gson parse at the same
        // time.
        for (Gson gson : new Gson[]{GsonHelper.getGson(), GsonHelper.getNullableGson()}) {
            threads.add(new Thread(() -> {
                for (int i = 0; i < 2000; i++) {
                    // Days cycle from 1 to 28 so every date stays valid in February; for i = 30
                    // the text has day 03 and hour 06.
                    int day = 1 + i % 28;
                    String text = String.format("2024-02-%02dT%02d:07:08.000+0000", day, i % 24);
                    try {
                        Date when = gson.fromJson("{\"when\":\"" + text + "\"}", Dated.class).when;
                        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        utc.clear();
                        utc.set(2024, Calendar.FEBRUARY, day, i % 24, 7, 8);
                        if (!utc.getTime().equals(when))
                            wrong.add(text + " -> " + when);
                    } catch (RuntimeException e) {
                        // A parse failure is recorded instead of ending the thread, so every
                        // failure is counted.
                        wrong.add(text + " -> " + e);
                    }
                }
            }));
        }
        for (Thread thread : threads) thread.start();
        // Joining before the assertion ensures both threads have finished.
        for (Thread thread : threads) thread.join();
        // The message gives the failure count and the first example.
        assertTrue(wrong.size() + " wrong, e.g. " + (wrong.isEmpty() ? "" : wrong.get(0)), wrong.isEmpty());
    }

    @Test
    public void minMaxFilterChecksTheTextAsItWillRead() {
        // Following Android's InputFilter, the filter returns null to accept the edit and an empty
        // string to drop the typed text.
        EditTextFilterMinMaxHelper filter = new EditTextFilterMinMaxHelper(1, 50);
        // 1 typed before 9 gives 19, 9 typed before 4 gives 94
        assertNull(filter.filter("1", 0, 1, new SpannedString("9"), 0, 0));
        assertEquals("", filter.filter("9", 0, 1, new SpannedString("4"), 0, 0));
        // the 5 of 45 replaced by 0 gives 40
        assertNull(filter.filter("0", 0, 1, new SpannedString("45"), 1, 2));
        // "7" appended to "45" gives 457, which is over 50, so it is refused.
        assertEquals("", filter.filter("7", 0, 1, new SpannedString("45"), 2, 2));
    }

    @Test(expected = JsonParseException.class)
    public void gsonRefusesADateThatIsNoString() {
        // An object where a date string belongs makes parsing throw.
        GsonHelper.getGson().fromJson("{\"when\":{\"x\":1}}", Dated.class);
    }

    @Test
    public void nullableGsonWritesNulls() {
        // The nullable instance writes the null field, while the default one leaves it out.
        assertEquals("{\"when\":null}", GsonHelper.getNullableGson().toJson(new Dated()));
        assertEquals("{}", GsonHelper.getGson().toJson(new Dated()));
    }

    @Test
    public void daysBetweenCountsWholeDays() {
        Date start = new Date(1_700_000_000_000L);
        assertEquals(3, DateHelpers.daysBetween(start, DateHelpers.addDays(start, 3)));
        // 23 hours is not a whole day, so the count is 0.
        assertEquals(0, DateHelpers.daysBetween(start, DateHelpers.addHours(start, 23)));
    }
}
