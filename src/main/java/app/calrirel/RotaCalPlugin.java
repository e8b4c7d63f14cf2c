/*
 * Bridges the app's JavaScript layer to the Android calendar provider and to the widget
 * preferences. sync checks calendar permission, asks for it when missing and resumes in syncPerm,
 * then doSync makes sure an account of the package's type exists, creates or updates one calendar
 * per submitted key, replaces each calendar's events wholesale and deletes the account's calendars
 * whose name was not submitted. Every calendar and event write goes through syncUri, so the
 * provider sees a sync adapter for that account. remove tears the calendars and accounts down,
 * while takeGo and setWidget share the "calrirel_widget" preferences, whose "data" entry RotaWidget
 * reads when it redraws.
 */
package app.calrirel;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RotaCal — skriver Calrirel-eventen in i telefonens kalender, en kalender
 * per nyckel under ett eget konto. Sköter också widgetdatan.
 */
@CapacitorPlugin(
    name = "RotaCal",
    permissions = {
        @Permission(
            alias = "calendar",
            strings = { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR }
        )
    }
)
public class RotaCalPlugin extends Plugin {

    // Kontonamn; paket som slutar på ".test" får ett eget namn.
    private String acc() {
        // Name and type together select this app's calendars in every query and delete below, so
        // changing either leaves calendars made under the old value unreached.
        return getContext().getPackageName().endsWith(".test") ? "Calrirel Test" : "Calrirel";
    }
    // The account type is the package name; ensureAccount, syncUri and all selections depend on
    // it.
    private String type() { return getContext().getPackageName(); }

    private void ensureAccount() {
        AccountManager am = AccountManager.get(getContext());
        // An existing account of this type is kept whatever its name, while the calendar queries
        // filter on acc(), so the two have to agree.
        Account[] accs = am.getAccountsByType(type());
        if (accs.length == 0)
            am.addAccountExplicitly(new Account(acc(), type()), null, null);
    }

    // Tar bort kalendrar under ett ev. äldre konto av typen LOCAL.
    private void removeOldLocal(ContentResolver cr) {
        // Targets calendars with this account name but the LOCAL type, acting as sync adapter for
        // that account; both callers swallow any exception from here.
        Uri u = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, acc())
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();
        cr.delete(u, CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
            new String[]{ acc(), CalendarContract.ACCOUNT_TYPE_LOCAL });
    }

    // Anropar som syncadapter för det egna kontot.
    private Uri syncUri(Uri u) {
        // Inserting calendars needs a sync-adapter caller with account name and type on the URI,
        // so every write below wraps its URI here; the reads use the plain URIs.
        return u.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, acc())
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, type())
            .build();
    }

    @PluginMethod
    public void sync(PluginCall call) {
        if (getPermissionState("calendar") != PermissionState.GRANTED) {
            // The call is parked and syncPerm picks it up after the user answers, so nothing is
            // resolved here.
            requestPermissionForAlias("calendar", call, "syncPerm");
            return;
        }
        doSync(call);
    }

    @PermissionCallback
    private void syncPerm(PluginCall call) {
        // Still not granted after the prompt rejects with code "DENIED".
        if (getPermissionState("calendar") == PermissionState.GRANTED) doSync(call);
        else call.reject("Kalenderbehörighet nekades", "DENIED");
    }

    @PluginMethod
    public void remove(PluginCall call) {
        // Without permission this resolves as a success and leaves calendars and accounts
        // untouched.
        if (getPermissionState("calendar") != PermissionState.GRANTED) {
            call.resolve();
            return;
        }
        try {
            ContentResolver cr = getContext().getContentResolver();
            // Radera kontots kalendrar först, sedan själva kontot.
            cr.delete(syncUri(CalendarContract.Calendars.CONTENT_URI),
                CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                new String[]{ acc(), type() });
            // Failure on the legacy LOCAL calendars is ignored so the accounts are still removed;
            // any other exception rejects with its message.
            try { removeOldLocal(cr); } catch (Exception ignore) {}
            AccountManager am = AccountManager.get(getContext());
            // Removes every account of this type, not only the one named by acc().
            for (Account a : am.getAccountsByType(type())) am.removeAccountExplicitly(a);
            call.resolve();
        } catch (Exception e) {
            call.reject(e.getMessage());
        }
    }

    @PluginMethod
    public void status(PluginCall call) {
        JSObject r = new JSObject();
        // Only reports the state; it never prompts.
        r.put("granted", getPermissionState("calendar") == PermissionState.GRANTED);
        call.resolve(r);
    }

    private void doSync(PluginCall call) {
        try {
            JSArray cals = call.getArray("cals", null);
            // Callers may send either shape: a bare "events" array becomes one calendar with key
            // "me", so the provider name is plain acc().
            if (cals == null) { // utan "cals": en egen kalender med events-arrayen
                JSONObject me = new JSONObject();
                me.put("key", "me"); me.put("name", "Mina törner");
                me.put("color", "#FF6A2B");
                me.put("events", call.getArray("events", new JSArray()));
                cals = new JSArray(); cals.put(me);
            }
            ContentResolver cr = getContext().getContentResolver();
            // The account must exist before createCalendar inserts calendars under it.
            ensureAccount();
            // Ta bort ett ev. gammalt LOCAL-konto före allt annat.
            try { removeOldLocal(cr); } catch (Exception ignore) {}
            // Dates are read as UTC midnight, the form the provider expects for ALL_DAY events
            // whose time zone is UTC.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Holds the provider NAME of each submitted calendar; the sweep at the end deletes
            // account calendars missing from it, so an empty "cals" deletes all of them and
            // resolves a count of 0.
            Set<String> keep = new HashSet<>();
            // Counts inserted events over all calendars and is returned as "count".
            int n = 0;
            for (int c = 0; c < cals.length(); c++) {
                JSONObject cj = cals.getJSONObject(c);
                // A missing key means "me"; two entries with the same key share one calendar, and
                // the second pass deletes the events the first just inserted.
                String key = cj.optString("key", "me");
                String name = calName(key);
                keep.add(name);
                int color;
                // Color.parseColor throws on a malformed string, so a bad or missing colour falls
                // back to the same orange as an ARGB int.
                try { color = Color.parseColor(cj.optString("color", "#FF6A2B")); }
                catch (Exception e) { color = RotaWidget.ORANGE; }
                long cal = findCalendar(cr, name);
                // findCalendar gives -1 when no calendar of this account has the name; display
                // name falls back to the account name.
                if (cal < 0) cal = createCalendar(cr, name, cj.optString("name", acc()), color);
                else {
                    // Befintlig kalender: uppdatera namn och färg.
                    ContentValues u = new ContentValues();
                    u.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, cj.optString("name", acc()));
                    u.put(CalendarContract.Calendars.CALENDAR_COLOR, color);
                    cr.update(syncUri(CalendarContract.Calendars.CONTENT_URI), u,
                        CalendarContract.Calendars._ID + "=?", new String[]{ String.valueOf(cal) });
                }
                // Rensa kalenderns gamla events.
                cr.delete(syncUri(CalendarContract.Events.CONTENT_URI),
                    CalendarContract.Events.CALENDAR_ID + "=?", new String[]{ String.valueOf(cal) });
                // A calendar without "events" stays in keep and survives, but is left empty
                // because its old events were already deleted.
                JSONArray evs = cj.optJSONArray("events");
                if (evs == null) continue;
                for (int i = 0; i < evs.length(); i++) {
                    JSONObject e = evs.getJSONObject(i);
                    ContentValues v = new ContentValues();
                    v.put(CalendarContract.Events.CALENDAR_ID, cal);
                    v.put(CalendarContract.Events.TITLE, e.optString("title", "Ombord"));
                    if (e.has("desc")) v.put(CalendarContract.Events.DESCRIPTION, e.optString("desc"));
                    // A missing "start" or "end" or a malformed date throws and aborts the whole
                    // sync through the outer catch, after earlier calendars have already been
                    // rewritten.
                    v.put(CalendarContract.Events.DTSTART, f.parse(e.getString("start")).getTime());
                    v.put(CalendarContract.Events.DTEND, f.parse(e.getString("end")).getTime());
                    v.put(CalendarContract.Events.ALL_DAY, 1);
                    v.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
                    // Varje event får kalenderns färg.
                    v.put(CalendarContract.Events.EVENT_COLOR, color);
                    // Marked free so the entries do not show as busy time.
                    v.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE);
                    cr.insert(syncUri(CalendarContract.Events.CONTENT_URI), v);
                    n++;
                }
            }
            // Ta bort kontots kalendrar som inte längre skickas med.
            try (Cursor q = cr.query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{ CalendarContract.Calendars._ID, CalendarContract.Calendars.NAME },
                    CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                    new String[]{ acc(), type() }, null)) {
                // Matching is by the NAME column, so a key dropped from "cals" since the last sync
                // has its calendar deleted here; a null cursor skips the sweep.
                while (q != null && q.moveToNext()) {
                    if (!keep.contains(q.getString(1)))
                        cr.delete(syncUri(CalendarContract.Calendars.CONTENT_URI),
                            CalendarContract.Calendars._ID + "=?", new String[]{ String.valueOf(q.getLong(0)) });
                }
            }
            JSObject r = new JSObject();
            r.put("count", n);
            call.resolve(r);
        } catch (Exception e) {
            // Any failure above ends here, with the exception message appended to a fixed prefix.
            call.reject("Kunde inte skriva till kalendern: " + e.getMessage());
        }
    }

    // "me" maps to the bare account name and any other key to acc() + ":" + key, e.g. key "crew"
    // gives acc() + ":crew".
    private String calName(String key) { return "me".equals(key) ? acc() : acc() + ":" + key; }

    // Returns the first matching _ID, or -1 when nothing matches or the cursor is null.
    private long findCalendar(ContentResolver cr, String name) {
        try (Cursor c = cr.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{ CalendarContract.Calendars._ID },
                CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=? AND " + CalendarContract.Calendars.NAME + "=?",
                new String[]{ acc(), type(), name }, null)) {
            if (c != null && c.moveToFirst()) return c.getLong(0);
        }
        return -1;
    }

    // Creates an owner-access, visible, syncing calendar in UTC under this account.
    private long createCalendar(ContentResolver cr, String name, String display, int color) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Calendars.ACCOUNT_NAME, acc());
        v.put(CalendarContract.Calendars.ACCOUNT_TYPE, type());
        v.put(CalendarContract.Calendars.NAME, name);
        v.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, display);
        v.put(CalendarContract.Calendars.CALENDAR_COLOR, color);
        v.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        v.put(CalendarContract.Calendars.OWNER_ACCOUNT, acc());
        v.put(CalendarContract.Calendars.VISIBLE, 1);
        v.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        v.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, "UTC");
        Uri u = cr.insert(syncUri(CalendarContract.Calendars.CONTENT_URI), v);
        // The new row's id is the last segment of the returned URI; a null URI throws here and
        // doSync rejects.
        return Long.parseLong(u.getLastPathSegment());
    }

    /** Hämtar ev. väntande widget-klick-destination och tar bort den. */
    @PluginMethod
    public void takeGo(PluginCall call) {
        // Reading and removing in one call hands a pending destination out once, and "go" is null
        // when none is stored.
        SharedPreferences p =
            getContext().getSharedPreferences(RotaWidget.PREFS, Context.MODE_PRIVATE);
        String go = p.getString("go", null);
        p.edit().remove("go").apply();
        JSObject r = new JSObject();
        r.put("go", go);
        call.resolve(r);
    }

    /** Sparar widgetdatan från JS och ritar om alla widgets. */
    @PluginMethod
    public void setWidget(PluginCall call) {
        // A call without "data" keeps the stored data and skips the redraw.
        String d = call.getString("data");
        if (d != null) {
            // apply() writes to disk later but updates the in-memory preferences at once, so
            // updateAll below already reads the new data.
            getContext().getSharedPreferences(RotaWidget.PREFS, Context.MODE_PRIVATE)
                .edit().putString("data", d).apply();
            RotaWidget.updateAll(getContext());
        }
        call.resolve();
    }
}
