/*
 * Lists the events held in the static data field, with each row showing an event's name and date.
 * Tapping a row opens that event's url in whatever app handles the view action. The options menu
 * either starts the QR scanner, or returns to the login screen with auto-connect turned off and
 * finishes this screen. data must be set before onCreate runs, because both the adapter and the
 * click listener read data.events.
 */
package com.renvelix.meetingplay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvelix.meetingplay.gson.LoginJson;

public class EventsActivity extends Activity {

    // set by LoginActivity before it starts this activity
    public static LoginJson data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        ListView eventsList = (ListView) findViewById(R.id.eventsList);
        // The layout and rowText ids let the base adapter inflate a row or reuse one, and the
        // overriding getView then fills in that row's text.
        eventsList.setAdapter(new ArrayAdapter<LoginJson.Event>(this, R.layout.event_row, R.id.rowText, data.events) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base getView puts the item's toString into rowText. The next line overwrites
                // it with the name, and rowSubText gets the date.
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.rowText)).setText(getItem(position).name);
                ((TextView) row.findViewById(R.id.rowSubText)).setText(getItem(position).date);
                return row;
            }
        });
        eventsList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // open the event's page
                String url = data.events.get(position).url;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.event, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_qr:
                startActivity(new Intent(this, QRScannerActivity.class));
                break;
            case R.id.action_logout:
                // back to the login screen, without logging in again by itself
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra(LoginActivity.STARTUP_AUTOCONNECT, false);
                startActivity(intent);
                // finish takes this screen away, so pressing Back on the login screen can't return
                // to the list.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
