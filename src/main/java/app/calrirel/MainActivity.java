/*
 * The app's one activity: Capacitor's bridge with the RotaCal plugin registered. A widget click
 * starts it, or hands it a new intent, with the destination in the "go" extra; that destination
 * is kept in the widget preferences until RotaCalPlugin.takeGo hands it out.
 */
package app.calrirel;

import android.content.Intent;
import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(RotaCalPlugin.class);
        super.onCreate(savedInstanceState);
        keepGo(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        keepGo(intent);
    }

    private void keepGo(Intent intent) {
        String go = intent.getStringExtra("go");
        if (go != null) getSharedPreferences(RotaWidget.PREFS, MODE_PRIVATE).edit().putString("go", go).apply();
    }
}
