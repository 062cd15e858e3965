/*
 * Tests the events screen as it is reached through a login. Each test starts the events server,
 * logs in through LoginActivityTest.logIn, and builds EventsActivity from the intent that the
 * login screen started. The tests then check the rows, a row tap and both menu items, and the
 * server is stopped afterwards.
 */
package com.renvelix.meetingplay;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import events.EventsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest {

    private HttpServer server;
    private EventsActivity activity;

    @Before
    public void logIn() throws Exception {
        server = EventsServer.serve(new EventsServer());
        LoginActivity login = LoginActivityTest.logIn("ann@example.com", true);
        // Building from the started intent, after the login has set EventsActivity's static data,
        // runs the screen on the events that the login fetched.
        Intent started = shadowOf(login).getNextStartedActivity();
        activity = Robolectric.buildActivity(EventsActivity.class, started).setup().get();
    }

    @After
    public void stopServer() {
        // A zero delay closes the server at once instead of waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void listShowsTheUsersEventsAndATapOpensItsPage() {
        ListView list = activity.findViewById(R.id.eventsList);
        assertEquals(2, list.getCount());
        // With no view to reuse, getView builds the second row fresh through the adapter's
        // override, which sets the name and the date.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Partner meeting", ((TextView) row.findViewById(R.id.rowText)).getText().toString());
        assertEquals("2027-04-02", ((TextView) row.findViewById(R.id.rowSubText)).getText().toString());

        // performItemClick passes position 1, the same index the click listener uses to pick the
        // event's url.
        list.performItemClick(row, 1, 1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://events.example/events/partner-meeting", page.getDataString());
    }

    @Test
    public void menuOpensTheScannerOrLogsOut() {
        shadowOf(activity).clickMenuItem(R.id.action_qr);
        assertEquals(QRScannerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the scanner leaves the events screen open, while logging out finishes it, as the
        // check at the end shows.
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.action_logout);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra(LoginActivity.STARTUP_AUTOCONNECT, true));
        assertTrue(activity.isFinishing());
    }
}
