/*
 * Starts the app under Robolectric and plays the web layer's part: it launches MainActivity from
 * its launcher intent, sends each call in the JSON file named by -Dcalls through the bridge to
 * RotaCal, and prints the outcomes, the calendar provider's rows and each widget as drawn.
 * Run: mvn -B -q test -Dtest=Start -Dcalls=src/test/resources/calls.json
 * An entry {"grant": true|false} grants or withholds the calendar permission and answers a
 * pending permission request; {"method": "...", "data": {...}} is a call to RotaCal.
 */
package app.calrirel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import calendar.CalendarProvider;

import com.getcapacitor.JSObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Both calendar permissions are always granted or denied together. RotaCalPluginTest uses the
     * same pair.
     */
    static final String[] CAL = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    /**
     * WIDGETS and LAYOUTS are parallel: index w pairs a provider with its layout.
     * RotaWidgetsTest's expected tables follow this order.
     */
    static final List<Class<? extends AppWidgetProvider>> WIDGETS = List.of(RotaWidget.class, RotaWidgetMini.class,
        RotaWidgetList.class, RotaWidgetMonth.class, RotaWidgetFriends.class, RotaWidgetInfo.class);
    static final int[] LAYOUTS = {R.layout.rota_widget, R.layout.rota_w_mini, R.layout.rota_w_list,
        R.layout.rota_w_month, R.layout.rota_w_friends, R.layout.rota_w_info};

    @Test
    public void start() throws Exception {
        // Without -Dcalls, Paths.get gets null and throws NullPointerException.
        JSONArray calls = new JSONArray(new String(Files.readAllBytes(Paths.get(System.getProperty("calls"))),
            StandardCharsets.UTF_8));
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        // Launched as from the home screen, so the first intent carries no "go".
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity a = c.get();
        // The last request code already answered, so a later grant entry does not answer the same
        // request again. Request codes are never negative, so -1 matches none.
        int answered = -1;
        for (int i = 0; i < calls.length(); i++) {
            JSONObject e = calls.getJSONObject(i);
            if (e.has("grant")) {
                boolean g = e.getBoolean("grant");
                // The state is set before answering, since the resumed call reads the permission
                // state, not the answer.
                if (g) shadowOf(app).grantPermissions(CAL); else shadowOf(app).denyPermissions(CAL);
                System.out.println("> calendar permission " + (g ? "granted" : "withheld"));
                ShadowActivity.PermissionsRequest q = shadowOf(a).getLastRequestedPermission();
                // q is null when nothing has been asked yet. The entry then only changes the
                // permission state.
                if (q != null && q.requestCode != answered) {
                    answered = q.requestCode;
                    answer(a, q.requestCode);
                }
            } else {
                String m = e.getString("method");
                System.out.println("> RotaCal." + m + " " + e.optJSONObject("data"));
                // optJSONObject gives null when "data" is absent, and call then sends {}.
                call(a, m, e.optJSONObject("data"));
            }
        }
        dump(app, CalendarContract.Calendars.CONTENT_URI, "_id", "name", "calendar_displayName", "calendar_color");
        dump(app, CalendarContract.Events.CONTENT_URI, "calendar_id", "title", "dtstart", "dtend");

        AppWidgetManager mgr = AppWidgetManager.getInstance(app);
        for (int w = 0; w < WIDGETS.size(); w++) {
            // Widgets are created after all calls, so each draws whatever data the calls left in
            // the preferences.
            int id = shadowOf(mgr).createWidget(WIDGETS.get(w), LAYOUTS[w]);
            View v = shadowOf(mgr).getViewFor(id);
            System.out.println("Widget " + WIDGETS.get(w).getSimpleName() + ":" + texts(v));
            v.findViewById(R.id.wRoot).performClick();
            Intent click = shadowOf(app).getNextStartedActivity();
            System.out.println("  click -> go=" + click.getStringExtra("go"));
            // Delivering the click and then calling takeGo prints the destination and hands it
            // out. The next widget's click therefore starts with nothing stored.
            c.newIntent(click);
            call(a, "takeGo", null);
        }
    }

    /** Delivers the answer to a permission request the way the system does, through the activity's result. */
    static void answer(MainActivity a, int requestCode) {
        // The platform prefixes permission results with this who-string, and it reaches
        // onRequestPermissionsResult. The null data gives no grant results.
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, null);
    }

    static void call(MainActivity a, String method, JSONObject data) throws Exception {
        JSObject d = new JSObject(data == null ? "{}" : data.toString());
        a.call("RotaCal", method, d, (result, error, code) -> System.out.println(result != null
            ? "  resolved " + result : "  rejected " + error + (code != null ? " (" + code + ")" : "")));
    }

    static void dump(Application app, android.net.Uri uri, String... cols) {
        System.out.println(uri.getLastPathSegment() + ":");
        // A null sort order leaves rows in the provider's own order. getString prints integer
        // columns as text.
        try (Cursor q = app.getContentResolver().query(uri, cols, null, null, null)) {
            while (q.moveToNext()) {
                StringBuilder b = new StringBuilder(" ");
                for (int i = 0; i < cols.length; i++) b.append(' ').append(cols[i]).append('=').append(q.getString(i));
                System.out.println(b);
            }
        }
    }

    /** The texts of the shown TextViews, each in brackets; GONE views and their children are left out. */
    static String texts(View v) {
        // Any view that is not VISIBLE is skipped with its children, INVISIBLE ones included.
        if (v.getVisibility() != View.VISIBLE) return "";
        CharSequence t = v instanceof TextView ? ((TextView) v).getText() : "";
        // Empty texts add nothing. Each text starts with a space, which is why every expected
        // string begins with " [".
        String s = t.length() > 0 ? " [" + t + "]" : "";
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }
}
