/*
 * Robolectric tests that drive the RotaCal plugin by passing a method name and JSON to the
 * activity's call, then recording what the callback receives. Before each test, the stubbed
 * calendar provider is registered under the calendar authority and calendar permission is granted.
 * MainActivity is then set up, so RotaCal is already on the bridge. Each call resets the shared
 * outcome field, which the callback fills with the result's JSON or with "message|code".
 * Assertions then read the provider's Calendars and Events tables, AccountManager and the widget
 * manager to see what each job changed.
 */
package app.calrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import calendar.CalendarProvider;

import com.getcapacitor.JSObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** RotaCal's jobs, called as the web layer calls them: through MainActivity's bridge. */
@RunWith(RobolectricTestRunner.class)
public class RotaCalPluginTest {
    Application app;
    ActivityController<MainActivity> controller;
    /**
     * Stays null while a call waits for a permission answer. The permission test relies on this to
     * tell a pending call from a settled one.
     */
    String outcome;

    @Before
    public void start() {
        // Registered before the activity is built, so every ContentResolver query and write for
        // the calendar authority reaches the in-memory tables.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        app = RuntimeEnvironment.getApplication();
        // Granted by default so sync writes at once. Tests that need the asking path deny it
        // themselves.
        shadowOf(app).grantPermissions(Start.CAL);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * When the plugin settles during the call, outcome is already set on return. When it asks for
     * permission, the call returns null and outcome fills later through Start.answer.
     */
    String call(String method, String data) throws Exception {
        outcome = null;
        controller.get().call("RotaCal", method, new JSObject(data),
            (result, error, code) -> outcome = result != null ? result.toString() : error + "|" + code);
        return outcome;
    }

    List<String> column(Uri uri, String col) {
        List<String> out = new ArrayList<>();
        // Rows are sorted by the column itself, not by insertion, so "Calrirel" comes before
        // "Calrirel:crew".
        try (Cursor q = app.getContentResolver().query(uri, new String[]{col}, null, null, col)) {
            while (q.moveToNext()) out.add(q.getString(0));
        }
        return out;
    }

    static String ev(String start, String end) {
        return "{\"start\":\"" + start + "\",\"end\":\"" + end + "\"}";
    }

    @Test
    public void syncWritesOneCalendarPerKeyAndSweepsDroppedKeys() throws Exception {
        // count is the total number of events over all calendars: 1 for "me" plus 2 for "crew"
        // gives 3. The key "me" maps to the plain "Calrirel" calendar, and other keys get
        // "Calrirel:<key>". Both calendars share one account.
        assertEquals("{\"count\":3}", call("sync", "{\"cals\":[{\"key\":\"me\",\"name\":\"Mina\",\"events\":["
            + ev("2027-01-01", "2027-01-29") + "]},{\"key\":\"crew\",\"name\":\"Besättning\",\"events\":["
            + ev("2027-02-01", "2027-03-01") + "," + ev("2027-04-01", "2027-04-29") + "]}]}"));
        assertEquals(List.of("Calrirel", "Calrirel:crew"), column(CalendarContract.Calendars.CONTENT_URI, "name"));
        assertEquals(1, AccountManager.get(app).getAccountsByType("app.calrirel").length);

        // Only "me" is sent this time, so "crew" and its events are removed. "me" keeps its
        // calendar but takes the new display name.
        assertEquals("{\"count\":1}", call("sync", "{\"cals\":[{\"key\":\"me\",\"name\":\"Mina törner\",\"events\":["
            + ev("2027-05-01", "2027-05-29") + "]}]}"));
        assertEquals(List.of("Mina törner"), column(CalendarContract.Calendars.CONTENT_URI, "calendar_displayName"));
        // 2027-05-01 at UTC midnight: the old events went with the rewrite and the swept calendar.
        assertEquals(List.of("1809129600000"), column(CalendarContract.Events.CONTENT_URI, "dtstart"));
    }

    @Test
    public void syncOfBareEventsMakesTheOwnCalendar() throws Exception {
        assertEquals("{\"count\":1}", call("sync", "{\"events\":[" + ev("2027-01-01", "2027-01-29") + "]}"));
        assertEquals(List.of("Calrirel"), column(CalendarContract.Calendars.CONTENT_URI, "name"));
        // The data carries no title, yet the event is titled "Ombord".
        assertEquals(List.of("Ombord"), column(CalendarContract.Events.CONTENT_URI, "title"));
    }

    @Test
    public void syncWithoutPermissionAsksAndResumesOnTheAnswer() throws Exception {
        MainActivity a = controller.get();
        // Both rounds run on the same activity, so the second round's request is a new one made
        // after the first was answered.
        for (boolean grant : new boolean[]{true, false}) {
            shadowOf(app).denyPermissions(Start.CAL);
            assertNull(call("sync", "{\"events\":[" + ev("2027-01-01", "2027-01-29") + "]}"));
            ShadowActivity.PermissionsRequest q = shadowOf(a).getLastRequestedPermission();
            assertEquals(List.of(Start.CAL), List.of(q.requestedPermissions));
            if (grant) shadowOf(app).grantPermissions(Start.CAL);
            // The grant state is set before the answer because the outcome follows that state:
            // granted gives count 1, withheld rejects with code DENIED.
            Start.answer(a, q.requestCode);
            assertEquals(grant ? "{\"count\":1}" : "Kalenderbehörighet nekades|DENIED", outcome);
        }
    }

    @Test
    public void syncWithBadDateRejects() throws Exception {
        // Only the prefix of the rejection message is fixed.
        assertTrue(call("sync", "{\"events\":[" + ev("1 jan", "2027-01-29") + "]}")
            .startsWith("Kunde inte skriva till kalendern: "));
    }

    @Test
    public void removeTakesCalendarsAndAccountOnlyWithPermission() throws Exception {
        call("sync", "{\"events\":[" + ev("2027-01-01", "2027-01-29") + "]}");
        shadowOf(app).denyPermissions(Start.CAL);
        // Without permission, remove still resolves with {} but leaves the calendar in place.
        assertEquals("{}", call("remove", "{}"));
        assertEquals(1, column(CalendarContract.Calendars.CONTENT_URI, "name").size());

        shadowOf(app).grantPermissions(Start.CAL);
        assertEquals("{}", call("remove", "{}"));
        // With permission, the calendars, their events and the account are all gone.
        assertEquals(List.of(), column(CalendarContract.Calendars.CONTENT_URI, "name"));
        assertEquals(List.of(), column(CalendarContract.Events.CONTENT_URI, "title"));
        assertEquals(0, AccountManager.get(app).getAccountsByType("app.calrirel").length);
    }

    @Test
    public void statusTellsWhetherCalendarIsGranted() throws Exception {
        assertEquals("{\"granted\":true}", call("status", "{}"));
        shadowOf(app).denyPermissions(Start.CAL);
        assertEquals("{\"granted\":false}", call("status", "{}"));
    }

    @Test
    public void setWidgetRedrawsAndAClickIsHandedOutOnceByTakeGo() throws Exception {
        AppWidgetManager mgr = AppWidgetManager.getInstance(app);
        int id = shadowOf(mgr).createWidget(RotaWidget.class, R.layout.rota_widget);
        long t = RotaWidget.today();
        // The widget data is a JSON string inside the call's JSON, hence the double escaping. On
        // since yesterday (t-1) and off at t+4 gives a 5-day period and day t-(t-1)+1 = 2, with 4
        // days left. The label "fre 1 jan" is shown without its weekday.
        call("setWidget", "{\"data\":\"{\\\"s\\\":[" + (t - 1) + ",1],\\\"t\\\":[[" + (t + 4) + ",0,\\\"fre 1 jan\\\"]]}\"}");
        assertEquals(" [4] [dagar kvar ombord] [Av 1 jan · dag 2/5]", Start.texts(shadowOf(mgr).getViewFor(id)));

        shadowOf(mgr).getViewFor(id).findViewById(R.id.wRoot).performClick();
        Intent click = shadowOf(app).getNextStartedActivity();
        // newIntent goes through onNewIntent, which stores the click's "go". takeGo returns it
        // once, and the second takeGo gives {}.
        controller.newIntent(click);
        assertEquals("{\"go\":\"kalender\"}", call("takeGo", "{}"));
        assertEquals("{}", call("takeGo", "{}"));
    }
}
