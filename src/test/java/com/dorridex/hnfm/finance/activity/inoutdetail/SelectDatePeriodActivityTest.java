/*
 * Checks the date-period panel that the in/out detail screen opens. Each of six preset views fills
 * the start and end date fields and is the only view highlighted. On OK the panel finishes with
 * RESULT_OK and writes the preset's name and ISO dates into the application's shared datePeriod.
 * Because that object outlives each panel, a panel opened afterwards starts on the last period
 * chosen. Reset returns to this month, and a null datePeriod also opens on this month.
 */
package com.dorridex.hnfm.finance.activity.inoutdetail;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.TestSupport;

import org.junit.Test;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelectDatePeriodActivityTest extends TestSupport {

    /**
     * Ordered as the names, starts and ends arrays in the first test, so one index pairs a view
     * with its expected name and dates; the id suffixes run 00 to 02, then 10 to 12.
     */
    private static final int[] PRESETS = {R.id.textViewDateSelect00, R.id.textViewDateSelect01,
            R.id.textViewDateSelect02, R.id.textViewDateSelect10, R.id.textViewDateSelect11, R.id.textViewDateSelect12};

    /**
     * Each preset against java.time for the day the test runs. The panel reads the JVM's clock
     * (new Date(), Calendar.getInstance()), which neither the test nor Robolectric can set, so the
     * month- and year-end cases (上月 in January, a 31st, February) are checked only on such a day.
     */
    @Test
    public void presetsFillTheirDatesAndNameResetGoesBackToThisMonthAndOkHandsThePeriodBack() {
        TestSupport.signIn();
        InOutDetailActivity screen = InOutDetailActivityTest.openFromHomeTab();
        click(screen, R.id.textViewMonth);
        // The request the detail screen started for the panel; every panel below is started with
        // this same intent.
        Intent request = TestSupport.nextStarted(screen);
        LocalDate today = LocalDate.now();
        LocalDate lastMonth = today.minusMonths(1);
        String[] names = {"本月", "上月", "本年", "近1月", "近3月", "近1年"};
        // The rolling presets count whole days back from today (30, 90 and 365), not calendar
        // months or years, while 本月, 上月 and 本年 start on the first day of their month or year.
        LocalDate[] starts = {today.withDayOfMonth(1), lastMonth.withDayOfMonth(1), today.withDayOfYear(1),
                today.minusDays(30), today.minusDays(90), today.minusDays(365)};
        // Only 上月 ends before today: lengthOfMonth gives the last day of last month, 28 to 31 as
        // the month and year require.
        LocalDate[] ends = {today, lastMonth.withDayOfMonth(lastMonth.lengthOfMonth()), today, today, today, today};

        for (int i = 0; i < PRESETS.length; i++) {
            // A fresh panel is started for each preset, so each pass checks the values one OK
            // hands back on their own.
            SelectDatePeriodActivity panel = TestSupport.start(SelectDatePeriodActivity.class, request);
            click(panel, PRESETS[i]);
            assertShows(panel, i, starts[i], ends[i]);
            click(panel, R.id.buttonOk);
            assertTrue(panel.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(panel).getResultCode());
            assertEquals(names[i], app().datePeriod.showName);
            assertEquals(starts[i].toString(), app().datePeriod.startDate);
            assertEquals(ends[i].toString(), app().datePeriod.endDate);
        }

        SelectDatePeriodActivity panel = TestSupport.start(SelectDatePeriodActivity.class, request);
        assertShows(panel, 5, starts[5], ends[5]); // opens on the period in use
        click(panel, R.id.buttonReset);
        // Reset selects preset 0, 本月, and redraws its dates from the first of this month to today.
        assertShows(panel, 0, starts[0], ends[0]);
        click(panel, R.id.buttonOk);
        assertEquals("本月", app().datePeriod.showName);
    }

    @Test
    public void opensOnThisMonthWithNoSharedPeriod() {
        TestSupport.signIn();
        // Clearing the shared period forces the panel onto its default choice.
        app().datePeriod = null;
        SelectDatePeriodActivity panel = TestSupport.start(SelectDatePeriodActivity.class,
                new Intent(app(), SelectDatePeriodActivity.class));
        LocalDate today = LocalDate.now();
        assertShows(panel, 0, today.withDayOfMonth(1), today);
    }

    /** The dates shown, and only the chosen preset highlighted. */
    private static void assertShows(SelectDatePeriodActivity panel, int preset, LocalDate start, LocalDate end) {
        assertEquals(start.toString(), text(panel, R.id.textViewStartDate));
        assertEquals(end.toString(), text(panel, R.id.textViewEndDate));
        for (int i = 0; i < PRESETS.length; i++) {
            // The chosen preset is drawn white and every other preset in contentTextColor, so one
            // wrong highlight fails the loop.
            int colour = panel.getColor(i == preset ? R.color.white : R.color.contentTextColor);
            assertEquals(colour, ((TextView) panel.findViewById(PRESETS[i])).getCurrentTextColor());
        }
    }
}
