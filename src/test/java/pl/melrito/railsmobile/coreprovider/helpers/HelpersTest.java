package pl.melrito.railsmobile.coreprovider.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HelpersTest {
    static class Dated {
        Date when;
    }

    @Test
    public void trainCarNumberCheckDigit() {
        assertTrue(TrainCarHelper.isValidTrainCarNumber("21 51 5352 221-8"));
        assertFalse(TrainCarHelper.isValidTrainCarNumber("21 51 5352 221-3"));
        assertFalse(TrainCarHelper.isValidTrainCarNumber("5152 221-8"));
    }

    @Test
    public void gsonReadsDatesInEveryServerFormat() {
        Gson gson = GsonHelper.getGson();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, 5, 6, 7, 8);
        assertEquals(c.getTime(), gson.fromJson("{\"when\":\"2024-03-05T06:07:08\"}", Dated.class).when);
        Date zoned = gson.fromJson("{\"when\":\"2024-03-05T06:07:08.000+0000\"}", Dated.class).when;
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(2024, Calendar.MARCH, 5, 6, 7, 8);
        assertEquals(utc.getTime(), zoned);
        Dated dated = new Dated();
        dated.when = zoned;
        assertEquals(zoned, gson.fromJson(gson.toJson(dated), Dated.class).when);
    }

    @Test(expected = JsonParseException.class)
    public void gsonRefusesADateThatIsNoString() {
        GsonHelper.getGson().fromJson("{\"when\":{\"x\":1}}", Dated.class);
    }

    @Test
    public void nullableGsonWritesNulls() {
        assertEquals("{\"when\":null}", GsonHelper.getNullableGson().toJson(new Dated()));
        assertEquals("{}", GsonHelper.getGson().toJson(new Dated()));
    }

    @Test
    public void daysBetweenCountsWholeDays() {
        Date start = new Date(1_700_000_000_000L);
        assertEquals(3, DateHelpers.daysBetween(start, DateHelpers.addDays(start, 3)));
        assertEquals(0, DateHelpers.daysBetween(start, DateHelpers.addHours(start, 23)));
    }
}
