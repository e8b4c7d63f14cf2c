/*
 * Draws a widget with the user's own on-board or home status and up to three friends from the
 * shared JSON that RotaWidget.data returns. Each friend gets a colour dot, a status and the next
 * stretch when both are home. onUpdate calls draw for each widget id. Rows past the friend count
 * are hidden, and wEmpty shows only when there are no friends.
 */
package app.calrirel;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import org.json.JSONArray;
import org.json.JSONObject;

/** Vänner – upp till 3 vänners status + nästa gång ni är hemma samtidigt. Klick → Vänner. */
public class RotaWidgetFriends extends AppWidgetProvider {
    /**
     * Parallel arrays of view ids: index i in each belongs to friend row i, so all of them must
     * match the three-row cap in n.
     */
    static final int[] ROW  = {R.id.f1, R.id.f2, R.id.f3};
    static final int[] DOT  = {R.id.f1d, R.id.f2d, R.id.f3d};
    static final int[] NAME = {R.id.f1n, R.id.f2n, R.id.f3n};
    static final int[] ST   = {R.id.f1s, R.id.f2s, R.id.f3s};
    static final int[] TXT  = {R.id.f1t, R.id.f2t, R.id.f3t};

    @Override public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        for (int id : ids) draw(ctx, mgr, id);
    }

    static void draw(Context ctx, AppWidgetManager mgr, int appWidgetId) {
        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.rota_w_friends);
        JSONObject o = RotaWidget.data(ctx);
        JSONArray fr = o == null ? null : o.optJSONArray("fr");
        long t = RotaWidget.today();
        // With no data or no "fr" array, n is 0, so every row is hidden.
        int n = fr == null ? 0 : Math.min(3, fr.length());
        String me = "";
        if (RotaWidget.hasSchedule(o)) {
            boolean on = RotaWidget.onAt(o, t); JSONArray nx = RotaWidget.nextAfter(o, t, 0);
            // Days left is next change minus today, e.g. 20105 − 20100 gives "Du: ombord 5 d".
            me = "Du: " + (on ? "ombord" : "hemma") + (nx != null ? " " + (nx.optLong(0) - t) + " d" : "");
        }
        v.setTextViewText(R.id.wMe, me);
        for (int i = 0; i < 3; i++) {
            if (i >= n) { v.setViewVisibility(ROW[i], View.GONE); continue; }
            JSONObject f = fr.optJSONObject(i);
            String st = "";
            // Status is only computed when the friend object has a "t" key; otherwise st stays
            // empty.
            if (f.has("t")) {
                boolean fo = RotaWidget.onAt(f, t); JSONArray fx = RotaWidget.nextAfter(f, t, 0);
                st = (fo ? "ombord" : "hemma") + (fx != null ? " · " + (fx.optLong(0) - t) + " d kvar" : "");
            }
            String txt = "Inte hemma samtidigt det närmaste året"; JSONArray b = f.optJSONArray("b");
            // Spans are [start, end, label]. The first one not yet ended wins. An ongoing span
            // counts remaining days inclusively, e.g. end 20110 and today 20100 gives 11. A future
            // span shows its inclusive length.
            if (b != null) for (int k = 0; k < b.length(); k++) {
                JSONArray s = b.optJSONArray(k); long a = s.optLong(0), e = s.optLong(1);
                if (e < t) continue;
                txt = a <= t ? "Hemma samtidigt nu · " + RotaWidget.days(e - t + 1) + " till"
                             : "Hemma samtidigt " + s.optString(2) + " · " + (e - a + 1) + " d";
                break;
            }
            // A missing or unparsable "c" leaves the default light colour, because parseColor
            // throws on bad input.
            int col = RotaWidget.INK; try { col = Color.parseColor(f.optString("c", "#F2EFE9")); } catch (Exception ignored){}
            v.setTextColor(DOT[i], col);
            v.setTextViewText(NAME[i], f.optString("n"));
            v.setTextViewText(ST[i], st);
            v.setTextViewText(TXT[i], txt);
            v.setViewVisibility(ROW[i], View.VISIBLE);
        }
        v.setViewVisibility(R.id.wEmpty, n == 0 ? View.VISIBLE : View.GONE);
        v.setOnClickPendingIntent(R.id.wRoot, RotaWidget.open(ctx, "vanner", 5));
        mgr.updateAppWidget(appWidgetId, v);
    }
}
