/*
 * Draws the current month as a calendar grid. Each day's background shows whether onAt places the
 * user on board, and today uses separate drawables. Days are day numbers since the epoch in UTC.
 * The grid is rebuilt from nested RemoteViews on each draw, and the subtitle gives the month's
 * on-board day count and the next change.
 */
package app.calrirel;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/** Månadsvy – månadens rutnät, ombordsdagarna ifyllda, hemma-dagarna stilla. Klick → kalendern. */
public class RotaWidgetMonth extends AppWidgetProvider {
    static final String[] MON = {"januari","februari","mars","april","maj","juni","juli","augusti",
                                 "september","oktober","november","december"};

    @Override public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        for (int id : ids) draw(ctx, mgr, id);
    }

    static void draw(Context ctx, AppWidgetManager mgr, int appWidgetId) {
        String pkg = ctx.getPackageName();
        RemoteViews v = new RemoteViews(pkg, R.layout.rota_w_month);
        JSONObject o = RotaWidget.data(ctx);
        boolean has = RotaWidget.hasSchedule(o);
        long t = RotaWidget.today();

        // UTC makes day number × DAY_IN_MILLIS fall on midnight, so the calendar fields match the day
        // number.
        GregorianCalendar g = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        g.setTimeInMillis(t * DateUtils.DAY_IN_MILLIS);
        int y = g.get(Calendar.YEAR), m = g.get(Calendar.MONTH);
        int dim = g.getActualMaximum(Calendar.DAY_OF_MONTH);
        g.set(Calendar.DAY_OF_MONTH, 1);
        long first = g.getTimeInMillis() / DateUtils.DAY_IN_MILLIS;
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (x+5)%7 maps Monday to 0. For example,
        // a month starting on Wednesday (4) gets 2 blank leading cells.
        int lead = (g.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Mån=0 … Sön=6
        int onDays = 0;

        // addView appends, so without this clear each redraw would stack new rows under the old
        // ones.
        v.removeAllViews(R.id.wGrid);
        // Rows round up, e.g. lead 5 plus 31 days is 36 cells, which needs 6 rows.
        int cells = lead + dim, rows = (cells + 6) / 7;
        for (int r = 0; r < rows; r++) {
            RemoteViews row = new RemoteViews(pkg, R.layout.rota_w_row);
            for (int c = 0; c < 7; c++) {
                int i = r * 7 + c, d = i - lead + 1;
                RemoteViews cell = new RemoteViews(pkg, R.layout.rota_w_cell);
                // Padding cells before day 1 and after the last day stay blank, with no background
                // set.
                if (d < 1 || d > dim) cell.setTextViewText(R.id.wCell, "");
                else {
                    long dd = first + d - 1;
                    // Without a schedule every day counts as home and onDays stays 0.
                    boolean on = has && RotaWidget.onAt(o, dd);
                    if (on) onDays++;
                    cell.setTextViewText(R.id.wCell, String.valueOf(d));
                    int bg = on ? (dd == t ? R.drawable.w_day_on_t : R.drawable.w_day_on)
                                : (dd == t ? R.drawable.w_day_home_t : R.drawable.w_day_home);
                    cell.setInt(R.id.wCell, "setBackgroundResource", bg);
                    cell.setTextColor(R.id.wCell, on ? RotaWidget.BG : RotaWidget.INK);
                }
                row.addView(R.id.wRow, cell);
            }
            v.addView(R.id.wGrid, row);
        }

        // Capitalises the first letter of the Swedish month name for the title.
        String mn = MON[m].substring(0, 1).toUpperCase() + MON[m].substring(1);
        v.setTextViewText(R.id.wTitle, mn + " " + y);
        String sub = "Öppna Calrirel";
        if (has) {
            JSONArray nx = RotaWidget.nextAfter(o, t, 0);
            sub = onDays + " d ombord" + (nx != null
                ? " · " + (nx.optInt(1) == 1 ? "på " : "av ") + nx.optString(2).replaceFirst("^\\S+ ", "") : "");
        }
        v.setTextViewText(R.id.wSub, sub);
        v.setOnClickPendingIntent(R.id.wRoot, RotaWidget.open(ctx, "kalender", 4));
        mgr.updateAppWidget(appWidgetId, v);
    }
}
