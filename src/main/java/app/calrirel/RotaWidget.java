/*
 * Draws the home-screen widget from the JSON snapshot stored under "data" in the "calrirel_widget"
 * preferences and provides the schedule helpers the widget draws on. Days are whole day counts
 * since the epoch in UTC; "s" holds the start day at index 0 and the on flag at index 1, and "t"
 * lists transitions as [day, flag, label]. onAt, periodStart and nextAfter each stop at the first
 * transition later than the given day, so "t" must be in ascending day order. draw combines them
 * into a RemoteViews, and updateAll redraws this provider and five others.
 */
package app.calrirel;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class RotaWidget extends AppWidgetProvider {

    /**
     * Must match the preferences name RotaCalPlugin writes to.
     */
    static final String PREFS = "calrirel_widget";
    /**
     * ARGB; the same orange RotaCalPlugin uses as its fallback calendar colour.
     */
    static final int ORANGE = 0xFFFF6A2B;
    static final int MUT = 0xFFA3A39C;
    static final int INK = 0xFFF2EFE9;
    static final int BG = 0xFF15171A;

    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        for (int id : ids) draw(ctx, mgr, id);
    }

    /**
     * Takes the local date's fields and rebuilds them at UTC midnight, so dividing by a day's
     * milliseconds gives the local date as an exact day count, even when the current UTC time
     * falls on another day.
     */
    static long today() {
        Calendar c = Calendar.getInstance();
        GregorianCalendar g = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        g.clear();
        g.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return g.getTimeInMillis() / DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Missing or malformed JSON both give null, which draw treats as no data.
     */
    static JSONObject data(Context ctx) {
        try {
            String j = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("data", null);
            return j != null ? new JSONObject(j) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Sant om datan har periodbyten ("t") och inte är markerad som tom. */
    static boolean hasSchedule(JSONObject d) {
        return d != null && !d.optBoolean("none") && d.has("t");
    }

    /**
     * Starts from s[1], and each transition on or before the day overrides the flag; e.g. s[1]=1
     * and t=[[10,0],[20,1]] give on for day 5, off for day 15, on for day 25. A missing "s" or "t"
     * gives false.
     */
    static boolean onAt(JSONObject d, long day) {
        try {
            boolean on = d.getJSONArray("s").getInt(1) == 1;
            JSONArray t = d.getJSONArray("t");
            for (int i = 0; i < t.length(); i++) {
                JSONArray e = t.getJSONArray(i);
                if (e.getLong(0) > day) return on;
                on = e.getInt(1) == 1;
            }
            return on;
        } catch (Exception e) {
            return false;
        }
    }

    /** Nuvarande periodens start: senaste gränsen till och med dagen, annars s[0]. */
    static long periodStart(JSONObject d, long day) {
        // Without "s" the start defaults to the day itself; with s[0]=3 and transitions at 10 and
        // 20, day 5 gives 3 and day 15 gives 10.
        long st = d.optJSONArray("s") != null ? d.optJSONArray("s").optLong(0) : day;
        try {
            JSONArray t = d.getJSONArray("t");
            for (int i = 0; i < t.length(); i++) {
                long g = t.getJSONArray(i).getLong(0);
                if (g > day) return st;
                st = g;
            }
        } catch (Exception ignored) {}
        return st;
    }

    /** Periodens framskridande: text i wNext och progress-staplarna. */
    static void progress(RemoteViews v, JSONObject d, long day, boolean on,
                         JSONArray nx, boolean showNextLabel) {
        long st = periodStart(d, day);
        int pct = 0;
        String txt = "";
        if (nx != null) {
            // Today counts as done, so st=10, next transition 20 and day 14 give len 10, done 5,
            // 50% and "dag 5/10"; a len of zero or less divides by 1 and the percentage is clamped
            // to 0..100.
            long len = nx.optLong(0) - st;
            long done = day - st + 1;
            pct = (int) Math.max(0, Math.min(100, done * 100 / (len > 0 ? len : 1)));
            // The prefix names the state after the transition, and the regex strips the label's
            // first word and its space.
            txt = (showNextLabel ? (on ? "Av " : "På ")
                    + nx.optString(2).replaceFirst("^\\S+ ", "") + " · " : "")
                    + "dag " + done + "/" + len;
        }
        v.setTextViewText(R.id.wNext, txt);
        v.setProgressBar(R.id.wBar, 100, pct, false);
        v.setProgressBar(R.id.wBarH, 100, pct, false);
        // At most one bar shows, wBar while on and wBarH while off, and neither when no transition
        // lies ahead.
        v.setViewVisibility(R.id.wBar, on && nx != null ? View.VISIBLE : View.GONE);
        v.setViewVisibility(R.id.wBarH, !on && nx != null ? View.VISIBLE : View.GONE);
    }

    /** Periodbyte nummer skip (0 = nästa) efter dagen, eller null. */
    static JSONArray nextAfter(JSONObject d, long day, int skip) {
        // Counts only transitions strictly after the day; with transitions at 10 and 20 and day
        // 15, skip 0 gives the entry at 20 and skip 1 gives null, as does broken data.
        try {
            JSONArray t = d.getJSONArray("t");
            for (int i = 0; i < t.length(); i++) {
                JSONArray e = t.getJSONArray(i);
                if (e.getLong(0) > day) {
                    if (skip-- == 0) return e;
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Singular only for exactly 1, so 0 gives "0 dagar".
     */
    static String days(long n) { return n + (n == 1 ? " dag" : " dagar"); }

    static PendingIntent open(Context ctx, String go, int req) {
        Intent i = new Intent(ctx, MainActivity.class);
        // SINGLE_TOP hands the intent to an existing top instance through onNewIntent instead of
        // stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (go != null) i.putExtra("go", go);
        // With FLAG_UPDATE_CURRENT, a matching intent with the same request code replaces the
        // extras of the earlier PendingIntent, so req keeps destinations apart.
        return PendingIntent.getActivity(ctx, req, i,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Three cases: no data shows a dash, the "none" flag asks for a schedule, and a schedule shows
     * days until the next transition, e.g. day 14 with the next at 20 shows 6.
     */
    static void draw(Context ctx, AppWidgetManager mgr, int widgetId) {
        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.rota_widget);

        String big = "–", lbl = "Öppna Calrirel";
        boolean on = false;
        JSONObject d = data(ctx);
        JSONArray nx = null;
        long day = today();
        if (d != null && d.optBoolean("none")) {
            lbl = "Lägg in ditt schema";
        } else if (hasSchedule(d)) {
            on = onAt(d, day);
            nx = nextAfter(d, day, 0);
            if (nx != null) {
                long left = nx.optLong(0) - day;
                big = String.valueOf(left);
                lbl = on ? (left == 1 ? "dag kvar ombord" : "dagar kvar ombord")
                         : (left == 1 ? "dag kvar hemma" : "dagar kvar hemma");
            } else {
                lbl = on ? "Ombord" : "Hemma";
            }
        }
        v.setTextViewText(R.id.wBig, big);
        v.setTextViewText(R.id.wLbl, lbl);
        // Orange while on board, a green tone otherwise, including the no-data case.
        v.setTextColor(R.id.wBig, on ? ORANGE : 0xFF7EE0C3);

        if (d != null && hasSchedule(d)) {
            progress(v, d, day, on, nx, true);
        } else {
            v.setTextViewText(R.id.wNext, "");
            v.setViewVisibility(R.id.wBar, View.GONE);
            v.setViewVisibility(R.id.wBarH, View.GONE);
        }

        // The whole widget opens the app with destination "kalender" under request code 1.
        v.setOnClickPendingIntent(R.id.wRoot, open(ctx, "kalender", 1));
        mgr.updateAppWidget(widgetId, v);
    }

    static int[] ids(Context ctx, AppWidgetManager m, Class<?> c) {
        return m.getAppWidgetIds(new ComponentName(ctx, c));
    }

    /** Rita om ALLA widgets (appen kallar detta via RotaCal.setWidget). */
    static void updateAll(Context ctx) {
        AppWidgetManager m = AppWidgetManager.getInstance(ctx);
        // Each provider draws its own ids through a static method, so the redraw happens directly,
        // with no update broadcast.
        for (int id : ids(ctx, m, RotaWidget.class)) draw(ctx, m, id);
        for (int id : ids(ctx, m, RotaWidgetMini.class)) RotaWidgetMini.draw(ctx, m, id);
        for (int id : ids(ctx, m, RotaWidgetList.class)) RotaWidgetList.draw(ctx, m, id);
        for (int id : ids(ctx, m, RotaWidgetMonth.class)) RotaWidgetMonth.draw(ctx, m, id);
        for (int id : ids(ctx, m, RotaWidgetFriends.class)) RotaWidgetFriends.draw(ctx, m, id);
        for (int id : ids(ctx, m, RotaWidgetInfo.class)) RotaWidgetInfo.draw(ctx, m, id);
    }
}
