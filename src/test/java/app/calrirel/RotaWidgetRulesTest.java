/*
 * Robolectric tests of RotaWidget's static schedule helpers on small day numbers. The data holds
 * "s" as [start day, state] and "t" as [day, state, label] transitions, with state 1 meaning on
 * board. onAt, periodStart and nextAfter read those lists. progress writes the "dag n/m" text and
 * a bar into RemoteViews, which the helper applies to a real view so the text, visibility and
 * progress can be read back.
 */
package app.calrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The schedule rules in RotaWidget that every widget draws on, with the cases their comments give. */
@RunWith(RobolectricTestRunner.class)
public class RotaWidgetRulesTest {
    static JSONObject data(String json) throws Exception { return new JSONObject(json); }

    /**
     * Off on day 10, on again on day 20. Each label has a weekday that the progress text drops.
     */
    final String tenTwenty = "\"t\":[[10,0,\"ons 10 jan\"],[20,1,\"lör 20 jan\"]]";

    @Test
    public void onAtFollowsTheTransitions() throws Exception {
        JSONObject d = data("{\"s\":[3,1]," + tenTwenty + "}");
        assertTrue(RotaWidget.onAt(d, 5));
        assertFalse(RotaWidget.onAt(d, 15));
        assertTrue(RotaWidget.onAt(d, 25));
        assertFalse(RotaWidget.onAt(data("{\"s\":[3,1]}"), 5));
    }

    @Test
    public void periodStartIsTheLastBoundaryUpToTheDay() throws Exception {
        JSONObject d = data("{\"s\":[3,1]," + tenTwenty + "}");
        assertEquals(3, RotaWidget.periodStart(d, 5));
        assertEquals(10, RotaWidget.periodStart(d, 15));
        // With no "s" and no transition on or before day 5, the period starts on the day itself.
        assertEquals(5, RotaWidget.periodStart(data("{" + tenTwenty + "}"), 5));
    }

    @Test
    public void nextAfterCountsOnlyLaterTransitions() throws Exception {
        JSONObject d = data("{\"s\":[3,1]," + tenTwenty + "}");
        // The third argument picks the n-th later transition, not a state. From day 15 only day 20
        // follows, so n=0 gives 20 and n=1 gives null. From day 5, n=1 skips 10 and gives 20.
        assertEquals(20, RotaWidget.nextAfter(d, 15, 0).getLong(0));
        assertEquals(20, RotaWidget.nextAfter(d, 5, 1).getLong(0));
        assertNull(RotaWidget.nextAfter(d, 15, 1));
        // A "t" that is not an array gives null.
        assertNull(RotaWidget.nextAfter(data("{\"t\":7}"), 5, 0));
    }

    View progress(JSONObject d, long day, boolean on, JSONArray nx, boolean label) {
        RemoteViews v = new RemoteViews(RuntimeEnvironment.getApplication().getPackageName(), R.layout.rota_widget);
        RotaWidget.progress(v, d, day, on, nx, label);
        return v.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    static String next(View v) { return ((TextView) v.findViewById(R.id.wNext)).getText().toString(); }

    static int bar(View v, int id) {
        ProgressBar b = v.findViewById(id);
        // -1 means the bar is not visible.
        return b.getVisibility() == View.VISIBLE ? b.getProgress() : -1;
    }

    @Test
    public void progressCountsTodayAsDoneAndClamps() throws Exception {
        JSONObject d = data("{\"s\":[3,1]," + tenTwenty + "}");
        // The period runs from 10 to the next transition at 20, so its length is 10. Today counts
        // as done: 14-10+1 = 5, so 50%. When off, the horizontal bar wBarH is shown instead of
        // wBar. The label's prefix follows the next transition's state: 1 gives "På", 0 gives
        // "Av".
        View v = progress(d, 14, false, RotaWidget.nextAfter(d, 14, 0), true);
        assertEquals("På 20 jan · dag 5/10", next(v));
        assertEquals(50, bar(v, R.id.wBarH));
        assertEquals(-1, bar(v, R.id.wBar));

        v = progress(d, 14, true, RotaWidget.nextAfter(d, 14, 0), false);
        assertEquals("dag 5/10", next(v));
        assertEquals(50, bar(v, R.id.wBar));

        // A transition on the period's own start gives length 0: the bar is full, not divided by 0.
        v = progress(d, 14, true, new JSONArray("[10,0,\"ons 10 jan\"]"), true);
        assertEquals("Av 10 jan · dag 5/0", next(v));
        assertEquals(100, bar(v, R.id.wBar));

        // With no next transition, the text is empty and both bars are hidden.
        v = progress(d, 25, true, null, true);
        assertEquals("", next(v));
        assertEquals(-1, bar(v, R.id.wBar));
        assertEquals(-1, bar(v, R.id.wBarH));
    }

    @Test
    public void daysIsSingularOnlyForOne() {
        assertEquals("1 dag", RotaWidget.days(1));
        assertEquals("0 dagar", RotaWidget.days(0));
    }
}
