/*
 * Checks the static rules in Commons with the two seeded locations read from the fake server's
 * state. These are geofence distance, per-punch violation counts, working and break hours, and the
 * submission delay text. Each point lies due north of a location's centre, so its distance from
 * the centre is exactly the requested km.
 */
package com.lanletia.timesheet;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lanletia.AppTestBase;
import com.lanletia.helpers.Commons;
import com.lanletia.models.Break;
import com.lanletia.models.TimeSheetCompanyLocation;
import com.lanletia.timesheet.presenter.BodyCoordinate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Commons' distance, violation and duration rules, as the time card screens read them. */
public class TimesheetRulesTest extends AppTestBase {
    /**
     * On a sphere of mean Earth radius 6371 km, a degree of latitude is 2π × 6371 / 360 ≈ 111.195
     * km.
     */
    private static final double KM_PER_DEGREE = 111.195; // of latitude
    /**
     * T is a fixed epoch instant; the tests use only minute offsets from it.
     */
    private static final long MIN = 60000, T = 1750683600000L;

    private TimeSheetCompanyLocation location(int i) {
        JsonObject l = server.state().getAsJsonArray("ts_locations").get(i).getAsJsonObject();
        return new Gson().fromJson(l, TimeSheetCompanyLocation.class);
    }

    /** A point this many km north of the location's geofence centre. */
    private static BodyCoordinate north(TimeSheetCompanyLocation l, double km) {
        // Only the latitude moves, by km / 111.195 degrees; for example, 0.85 km adds about
        // 0.00764 degrees.
        return new BodyCoordinate(l.getGeofencing().getLatitude() + km / KM_PER_DEGREE, l.getGeofencing().getLongitude());
    }

    @Test
    public void kmAwayIsZeroInsideTheRadiusInItsUnitElseTheKmRoundedUp() {
        TimeSheetCompanyLocation dallas = location(0), columbus = location(1); // 0.5 mi, 2 km
        assertEquals(0, Commons.getKmAway(north(dallas, 0.75), dallas)); // 0.47 mi
        // 0.85 km is about 0.528 mi, outside the 0.5 mi radius, so the result is the km rounded
        // up, 1. Columbus measures in km: 1.9 lies inside its 2 km and gives 0, while 2.2 gives 3.
        assertEquals(1, Commons.getKmAway(north(dallas, 0.85), dallas));
        assertEquals(0, Commons.getKmAway(north(columbus, 1.9), columbus));
        assertEquals(3, Commons.getKmAway(north(columbus, 2.2), columbus));
        assertEquals(-1, Commons.getKmAway(null, dallas));
        assertEquals(-1, Commons.getKmAway(new BodyCoordinate(null, null), dallas));
    }

    @Test
    public void aPunchViolatesByItsSubmissionMoreThanFiveMinutesOffAndByItsPlaceWhereGeofenced() {
        TimeSheetCompanyLocation dallas = location(0);
        BodyCoordinate in = north(dallas, 0.1), out = north(dallas, 5);
        // A submission exactly 5 minutes off is still on time. Six minutes late or early adds one
        // violation and being 5 km out adds one; 63 minutes late while out adds both, for 2.
        assertEquals(0, Commons.getViolationCount(true, T, T + 5 * MIN, in, dallas));
        assertEquals(1, Commons.getViolationCount(true, T, T + 6 * MIN, in, dallas));
        assertEquals(1, Commons.getViolationCount(true, T, T - 6 * MIN, in, dallas));
        assertEquals(1, Commons.getViolationCount(true, T, T, out, dallas));
        assertEquals(2, Commons.getViolationCount(true, T, T + 63 * MIN, out, dallas));
        assertEquals(1, Commons.getViolationCount(true, T, T, null, dallas));
        // When the first argument is false, neither a distant place nor a zero submission time
        // counts. When it is true, a missing coordinate counts as one.
        assertEquals(0, Commons.getViolationCount(false, T, T, out, dallas));
        assertEquals(0, Commons.getViolationCount(false, T, 0, null, dallas));
    }

    @Test
    public void hoursLeaveOutFinishedBreaksAndOpenOnesCountNothing() {
        List<Break> breaks = new Gson().fromJson("[{break_out:{time:" + (T + 240 * MIN) + "},break_in:{time:" + (T + 285 * MIN)
                + "}},{break_out:{time:" + (T + 400 * MIN) + "}}]", new TypeToken<List<Break>>() {}.getType());
        // The shift is 515 minutes (8h 35m), less the finished 45-minute break from +240 to +285,
        // which leaves 470 (7h 50m). The break opened at +400 has no break_in and subtracts
        // nothing.
        assertEquals("7h 50m", Commons.getWorkingHours(T, T + 515 * MIN, breaks));
        assertEquals("0h 45m", Commons.getBreakTime(breaks));
        assertEquals("8h 35m", Commons.getWorkingHours(T, T + 515 * MIN, null));

        Context c = RuntimeEnvironment.getApplication();
        // The delay is submitted minus time: 80 minutes reads "1 h 20 min", an early submission
        // keeps its minus sign, and a zero submission time reads "unknown".
        assertEquals("3 min", Commons.getTimeSubmittedDifference(c, T, T + 3 * MIN));
        assertEquals("1 h 20 min", Commons.getTimeSubmittedDifference(c, T, T + 80 * MIN));
        assertEquals("-10 min", Commons.getTimeSubmittedDifference(c, T, T - 10 * MIN));
        assertEquals("unknown", Commons.getTimeSubmittedDifference(c, T, 0));
    }
}
