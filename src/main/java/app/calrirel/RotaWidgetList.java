/*
 * Shows a header with the current state and the day within the current period, then up to five
 * boxes, one for each upcoming change from nextAfter indices 0 to 4. Each box shows the change
 * label, the length of the period it starts and the days until it. Boxes the loop leaves unfilled
 * are hidden afterwards.
 */
package app.calrirel;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import org.json.JSONArray;
import org.json.JSONObject;

/** Upp till 5 boxar = kommande perioder (datum + ombord/hemma + längd + dagar kvar). Klick → kalendern. */
public class RotaWidgetList extends AppWidgetProvider {
    static final int[] BOX = {R.id.k1, R.id.k2, R.id.k3, R.id.k4, R.id.k5};
    static final int[] CHANGE = {R.id.r1, R.id.r2, R.id.r3, R.id.r4, R.id.r5};
    static final int[] LENGTH = {R.id.l1, R.id.l2, R.id.l3, R.id.l4, R.id.l5};
    static final int[] DAYS = {R.id.d1, R.id.d2, R.id.d3, R.id.d4, R.id.d5};

    @Override public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        for (int id : ids) draw(ctx, mgr, id);
    }

    static void draw(Context ctx, AppWidgetManager mgr, int appWidgetId) {
        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.rota_w_list);
        JSONObject o = RotaWidget.data(ctx);
        long t = RotaWidget.today();
        String head = "Öppna Calrirel", headR = "";
        int shown = 0;
        if (RotaWidget.hasSchedule(o)) {
            boolean on = RotaWidget.onAt(o, t);
            JSONArray first = RotaWidget.nextAfter(o, t, 0);
            long st = RotaWidget.periodStart(o, t);
            head = (on ? "Ombord" : "Hemma")
                + (first != null ? " · dag " + (t - st + 1) + " av " + (first.optLong(0) - st) : "");
            if (first != null) headR = (first.optLong(0) - t) + " d kvar";
            for (int i = 0; i < 5; i++) {
                JSONArray e = RotaWidget.nextAfter(o, t, i);
                // Stops early when fewer than five changes are returned, and shown counts the
                // filled boxes.
                if (e == null) break;
                JSONArray f = RotaWidget.nextAfter(o, t, i + 1);
                boolean toOn = e.optInt(1) == 1;
                long left = e.optLong(0) - t;
                v.setTextViewText(CHANGE[i], (toOn ? "På " : "Av ") + e.optString(2));
                v.setTextColor(CHANGE[i], toOn ? RotaWidget.ORANGE : 0xFF7EE0C3);
                // Length is the gap to the following change. The last known change has no
                // follower, so its text is empty.
                v.setTextViewText(LENGTH[i], f != null ? "→ " + (f.optLong(0) - e.optLong(0)) + " d " + (toOn ? "ombord" : "hemma") : "");
                // A change one day away reads "i morgon".
                v.setTextViewText(DAYS[i], left == 1 ? "i morgon" : left + " d");
                v.setViewVisibility(BOX[i], View.VISIBLE);
                shown++;
            }
        } else if (o != null && o.optBoolean("none")) head = "Lägg in ditt schema";
        // Hides every box the loop did not fill, which is all five without a schedule.
        for (int i = shown; i < 5; i++) v.setViewVisibility(BOX[i], View.GONE);
        v.setTextViewText(R.id.wHead, head);
        v.setTextViewText(R.id.wHeadR, headR);
        v.setOnClickPendingIntent(R.id.wRoot, RotaWidget.open(ctx, "kalender", 3));
        mgr.updateAppWidget(appWidgetId, v);
    }
}
