/*
 * Shows a big number, the days until the next change, coloured by on-board or home, plus a short
 * line naming that change. Without a schedule it shows a dash and the app name.
 */
package app.calrirel;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import org.json.JSONArray;
import org.json.JSONObject;

/** Minimal: stort tal + nästa byte. Klick → kalendern. */
public class RotaWidgetMini extends AppWidgetProvider {
    @Override public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        for (int id : ids) draw(ctx, mgr, id);
    }

    static void draw(Context ctx, AppWidgetManager mgr, int appWidgetId) {
        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.rota_w_mini);
        String big = "–", lbl = "Calrirel", nxt = "";
        boolean on = false;
        JSONObject o = RotaWidget.data(ctx);
        if (RotaWidget.hasSchedule(o)) {
            long t = RotaWidget.today();
            on = RotaWidget.onAt(o, t);
            JSONArray nx = RotaWidget.nextAfter(o, t, 0);
            if (nx != null) {
                big = String.valueOf(nx.optLong(0) - t);
                lbl = on ? "kvar ombord" : "kvar hemma";
                // Drops the label's first word and its space, e.g. "fre 14 mar" becomes "14 mar".
                // "av" is used while on board and "på" while home.
                nxt = (on ? "av " : "på ") + nx.optString(2).replaceFirst("^\\S+ ", "");
            } else lbl = on ? "ombord" : "hemma";
        }
        v.setTextViewText(R.id.wBig, big);
        v.setTextViewText(R.id.wLbl, lbl);
        v.setTextViewText(R.id.wNext, nxt);
        v.setTextColor(R.id.wBig, on ? RotaWidget.ORANGE : 0xFF7EE0C3);
        v.setOnClickPendingIntent(R.id.wRoot, RotaWidget.open(ctx, "kalender", 2));
        mgr.updateAppWidget(appWidgetId, v);
    }
}
