/*
 * Builds an info widget with a big day count to the next change, coloured by on-board or home, and
 * a progress bar via RotaWidget.progress. Below them, up to six label/value rows are collected in
 * a fixed order from the shared JSON. Unused slots in rows stay null, and the drawing loop hides
 * them.
 */
package app.calrirel;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import org.json.JSONArray;
import org.json.JSONObject;

/** Info-hub: dagar till nästa byte + status, perioden därefter, vederlag, hemma med vän, giltighetstid, förnyelse, sjödagar i år. */
public class RotaWidgetInfo extends AppWidgetProvider {
    static final int[] ROW = {R.id.i1, R.id.i2, R.id.i3, R.id.i4, R.id.i5, R.id.i6};
    static final int[] LB  = {R.id.i1l, R.id.i2l, R.id.i3l, R.id.i4l, R.id.i5l, R.id.i6l};
    static final int[] VA  = {R.id.i1v, R.id.i2v, R.id.i3v, R.id.i4v, R.id.i5v, R.id.i6v};

    @Override public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        for (int id : ids) draw(ctx, mgr, id);
    }

    static void draw(Context ctx, AppWidgetManager mgr, int appWidgetId) {
        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.rota_w_info);
        JSONObject o = RotaWidget.data(ctx);
        long t = RotaWidget.today();
        String big = "–", lbl = "Öppna Calrirel";
        boolean on = false; JSONArray nx = null;

        // At most five rows can come before the "sy" row (next period, vd, friend, ce, rn), so r
        // stays within the six slots.
        String[][] rows = new String[6][];
        int r = 0;
        if (RotaWidget.hasSchedule(o)) {
            on = RotaWidget.onAt(o, t); nx = RotaWidget.nextAfter(o, t, 0);
            if (nx != null) {
                long left = nx.optLong(0) - t;
                big = String.valueOf(left);
                lbl = on ? "dagar kvar ombord" : "dagar kvar hemma";
                JSONArray n2 = RotaWidget.nextAfter(o, t, 1); // perioden därefter
                // The following period's length is the gap between the next two changes, e.g. days
                // 20110 and 20124 give "14 d". Its label is the opposite of the current state.
                if (n2 != null) rows[r++] = new String[]{"Därefter " + (on ? "hemma" : "ombord"),
                        (n2.optLong(0) - nx.optLong(0)) + " d"};
            } else lbl = on ? "Ombord" : "Hemma";
        }
        if (o != null && o.has("vd")) rows[r++] = new String[]{"Vederlag", o.optString("vd") + " d"};
        JSONArray fr = o == null ? null : o.optJSONArray("fr");
        if (fr != null && fr.length() > 0) {
            JSONObject f = fr.optJSONObject(0);
            JSONArray b = f.optJSONArray("b"); String val = "–";
            // Only the first friend is used. The first span not yet ended gives "nu" if it has
            // started; otherwise its label is shown with everything from " – " onward removed.
            if (b != null) for (int k = 0; k < b.length(); k++) {
                JSONArray s = b.optJSONArray(k); if (s.optLong(1) < t) continue;
                val = s.optLong(0) <= t ? "nu" : s.optString(2).replaceFirst(" – .*$", "");
                break;
            }
            rows[r++] = new String[]{"Hemma med " + f.optString("n"), val};
        }
        JSONArray ce = o == null ? null : o.optJSONArray("ce");
        // ce is read as [label, day]. Days left below zero show "utgånget".
        if (ce != null) { long left = ce.optLong(1) - t; rows[r++] = new String[]{ce.optString(0), left < 0 ? "utgånget" : left + " d kvar"}; }
        JSONArray rn = o == null ? null : o.optJSONArray("rn");
        if (rn != null) rows[r++] = new String[]{"Förnya " + rn.optString(0),
                rn.optInt(2) == 1 ? "sjötid räcker" : rn.optLong(1) + " sjöd. kvar"};
        if (o != null && o.has("sy") && r < 6) rows[r++] = new String[]{"Sjödagar i år", String.valueOf(o.optInt("sy"))};

        for (int i = 0; i < 6; i++) {
            if (rows[i] == null) { v.setViewVisibility(ROW[i], View.GONE); continue; }
            v.setTextViewText(LB[i], rows[i][0]); v.setTextViewText(VA[i], rows[i][1]);
            // The value turns amber when its row carries the ce label with 90 or fewer days left,
            // or when it reads "utgånget".
            boolean warn = (rows[i][1].endsWith("d kvar") && ce != null && rows[i][0].equals(ce.optString(0))
                            && ce.optLong(1) - t <= 90) || rows[i][1].equals("utgånget");
            v.setTextColor(VA[i], warn ? 0xFFF5C542 : RotaWidget.INK);
            v.setViewVisibility(ROW[i], View.VISIBLE);
        }

        v.setTextViewText(R.id.wBig, big);
        v.setTextColor(R.id.wBig, on ? RotaWidget.ORANGE : 0xFF7EE0C3);
        v.setTextViewText(R.id.wLbl, lbl);
        // Without a schedule, wNext is cleared and both bar views are hidden instead of being
        // drawn.
        if (RotaWidget.hasSchedule(o)) RotaWidget.progress(v, o, t, on, nx, true);
        else { v.setTextViewText(R.id.wNext, ""); v.setViewVisibility(R.id.wBar, View.GONE); v.setViewVisibility(R.id.wBarH, View.GONE); }
        v.setOnClickPendingIntent(R.id.wRoot, RotaWidget.open(ctx, "vederlag", 6));
        mgr.updateAppWidget(appWidgetId, v);
    }
}
