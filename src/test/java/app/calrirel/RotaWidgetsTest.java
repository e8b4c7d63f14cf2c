/*
 * Robolectric tests that place each home-screen widget with given "data" in the widget preferences
 * and compare its visible texts and colors. All days are counted from t, today's day number. The
 * fixed schedule puts the user on board since t-5, home from t+3, on again at t+10 and home at
 * t+20. g holds the same day as a UTC date, so month names and day counts are computed from the
 * day the widgets use. A missing or "none" schedule and each widget's click destination are
 * checked too.
 */
package app.calrirel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each widget placed on the home screen, drawn from the stored "data", and clicked. */
@RunWith(RobolectricTestRunner.class)
public class RotaWidgetsTest {
    final Application app = RuntimeEnvironment.getApplication();
    final AppWidgetManager mgr = AppWidgetManager.getInstance(app);
    final long t = RotaWidget.today();
    // On board since five days, off in 3 days, on again in 10, off in 20.
    final String schedule = "\"s\":[" + (t - 5) + ",1],\"t\":[[" + (t + 3) + ",0,\"tor 31 dec\"],["
        + (t + 10) + ",1,\"fre 8 jan\"],[" + (t + 20) + ",0,\"mån 18 jan\"]]";
    /**
     * Set from t days after the epoch in UTC, so g falls on the same date as RotaWidget.today().
     */
    final GregorianCalendar g = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    { g.setTimeInMillis(t * DateUtils.DAY_IN_MILLIS); }

    View place(Class<? extends AppWidgetProvider> cls, int layout, String data) {
        // commit rather than apply, so the data is stored before createWidget draws the widget.
        app.getSharedPreferences(RotaWidget.PREFS, Context.MODE_PRIVATE).edit().putString("data", data).commit();
        return shadowOf(mgr).getViewFor(shadowOf(mgr).createWidget(cls, layout));
    }

    @Test
    public void countdownAndMiniShowDaysToTheNextChange() {
        View v = place(RotaWidget.class, R.layout.rota_widget, "{" + schedule + "}");
        // The on period runs from t-5 to t+3, so it lasts 8 days. Today is day 5+1 = 6, and 3 days
        // remain.
        assertEquals(" [3] [dagar kvar ombord] [Av 31 dec · dag 6/8]", Start.texts(v));
        assertEquals(View.VISIBLE, v.findViewById(R.id.wBar).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.wBarH).getVisibility());
        assertEquals(" [3] [kvar ombord] [av 31 dec]", texts(RotaWidgetMini.class, R.layout.rota_w_mini, "{" + schedule + "}"));
    }

    @Test
    public void listShowsTheComingChanges() {
        // The home stretch runs from t+3 to t+10, giving 7 d. The last three brackets count days
        // from today: 3, 10 and 20.
        assertEquals(" [Ombord · dag 6 av 8] [3 d kvar] [Av tor 31 dec] [→ 7 d hemma] [3 d]"
                + " [På fre 8 jan] [→ 10 d ombord] [10 d] [Av mån 18 jan] [20 d]",
            texts(RotaWidgetList.class, R.layout.rota_w_list, "{" + schedule + "}"));
    }

    /** The widget's texts, the month grid's day numbers left out. */
    String texts(Class<? extends AppWidgetProvider> cls, int layout, String data) {
        // Everything from the first " [1] [2] " onward is cut, so any text after the month grid is
        // dropped too.
        return Start.texts(place(cls, layout, data)).replaceFirst(" \\[1\\] \\[2\\] .*", "");
    }

    String month() {
        String m = RotaWidgetMonth.MON[g.get(Calendar.MONTH)];
        return " [" + Character.toUpperCase(m.charAt(0)) + m.substring(1) + " " + g.get(Calendar.YEAR) + "]";
    }

    @Test
    public void monthCountsTheOnBoardDaysOfThisMonth() {
        // Days before today count as on too, since the first transition is at +3.
        int on = 0, today = g.get(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= g.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            long off = d - today; // the schedule above: on before +3 and from +10 to +19
            if (off < 3 || off >= 10 && off < 20) on++;
        }
        assertEquals(month() + " [" + on + " d ombord · av 31 dec]",
            texts(RotaWidgetMonth.class, R.layout.rota_w_month, "{" + schedule + "}"));
    }

    @Test
    public void friendsShowStatusAndTheNextTimeHomeTogether() {
        // Anna's window from t-9 to t-1 is past and skipped. The next window, t+5 to t+8, shows
        // 8-5+1 = 4 d. Bo's window t-1 to t+1 is under way, giving "nu" with 2 days. Bo's color
        // "fel" is not a color and falls back to the default. Cim has no windows, and Dag, the
        // fourth friend, is not drawn.
        String fr = ",\"fr\":[{\"n\":\"Anna\",\"c\":\"#7EE0C3\",\"s\":[0,0],\"t\":[[" + (t + 3) + ",1,\"x\"]],\"b\":[["
            + (t - 9) + "," + (t - 1) + ",\"förr\"],[" + (t + 5) + "," + (t + 8) + ",\"fre 1 jan – mån 4 jan\"]]},"
            + "{\"n\":\"Bo\",\"c\":\"fel\",\"b\":[[" + (t - 1) + "," + (t + 1) + ",\"nu\"]]},{\"n\":\"Cim\"},{\"n\":\"Dag\"}]";
        View v = place(RotaWidgetFriends.class, R.layout.rota_w_friends, "{" + schedule + fr + "}");
        assertEquals(" [Du: ombord 3 d] [●] [Anna] [hemma · 3 d kvar] [Hemma samtidigt fre 1 jan – mån 4 jan · 4 d]"
            + " [●] [Bo] [Hemma samtidigt nu · 2 dagar till] [●] [Cim] [Inte hemma samtidigt det närmaste året]",
            Start.texts(v));
        assertEquals(0xFF7EE0C3, ((TextView) v.findViewById(R.id.f1d)).getCurrentTextColor());
        assertEquals(0xFFF2EFE9, ((TextView) v.findViewById(R.id.f2d)).getCurrentTextColor());
    }

    @Test
    public void infoFillsItsRowsAndWarnsOfExpiry() {
        // vd gives Vederlag in days. ce is a certificate with its expiry day, rn a renewal with
        // its sea days left, and sy the sea days this year.
        String more = ",\"vd\":12,\"ce\":[\"Läkarintyg\"," + (t + 30) + "],\"rn\":[\"behörighet\",45,0],\"sy\":180,"
            + "\"fr\":[{\"n\":\"Anna\",\"b\":[[" + (t + 5) + "," + (t + 8) + ",\"fre 1 jan – mån 4 jan\"]]}]";
        View v = place(RotaWidgetInfo.class, R.layout.rota_w_info, "{" + schedule + more + "}");
        assertEquals(" [3] [dagar kvar ombord] [Av 31 dec · dag 6/8] [Därefter hemma] [7 d] [Vederlag] [12 d]"
            + " [Hemma med Anna] [fre 1 jan] [Läkarintyg] [30 d kvar] [Förnya behörighet] [45 sjöd. kvar]"
            + " [Sjödagar i år] [180]", Start.texts(v));
        // The certificate row, 30 days from expiry, is drawn in the warning color. The renewal row
        // keeps the default.
        assertEquals(0xFFF5C542, ((TextView) v.findViewById(R.id.i4v)).getCurrentTextColor());
        assertEquals(0xFFF2EFE9, ((TextView) v.findViewById(R.id.i5v)).getCurrentTextColor());
        // With only an expired certificate and no schedule, the top shows "–" and the certificate
        // reads "utgånget".
        assertEquals(" [–] [Öppna Calrirel] [Läkarintyg] [utgånget]",
            texts(RotaWidgetInfo.class, R.layout.rota_w_info, "{\"ce\":[\"Läkarintyg\"," + (t - 1) + "]}"));
    }

    @Test
    public void withoutAScheduleEachWidgetSaysSo() {
        // Rows follow Start.WIDGETS order. Column 0 is data flagged "none" and column 1 is no data
        // at all.
        String[][] shown = {
            {" [–] [Lägg in ditt schema]", " [–] [Öppna Calrirel]"},
            {" [–] [Calrirel]", " [–] [Calrirel]"},
            {" [Lägg in ditt schema]", " [Öppna Calrirel]"},
            {month() + " [Öppna Calrirel]", month() + " [Öppna Calrirel]"},
            {" [Inga vänner ännu]", " [Inga vänner ännu]"},
            {" [–] [Öppna Calrirel]", " [–] [Öppna Calrirel]"}};
        for (int w = 0; w < 6; w++) {
            assertEquals(shown[w][0], texts(Start.WIDGETS.get(w), Start.LAYOUTS[w], "{\"none\":true," + schedule + "}"));
            assertEquals(shown[w][1], texts(Start.WIDGETS.get(w), Start.LAYOUTS[w], null));
        }
    }

    @Test
    public void aClickOpensTheAppAtTheWidgetsDestination() {
        // The friends widget opens "vanner" and the info widget "vederlag". The rest open
        // "kalender".
        String[] go = {"kalender", "kalender", "kalender", "kalender", "vanner", "vederlag"};
        for (int w = 0; w < 6; w++) {
            place(Start.WIDGETS.get(w), Start.LAYOUTS[w], null).findViewById(R.id.wRoot).performClick();
            assertEquals(go[w], shadowOf(app).getNextStartedActivity().getStringExtra("go"));
        }
    }
}
