/*
 * Drives LoginActivity through its form and its background login. Each test serves events from a
 * local server, fills in the e-mail and the agreement, and taps login. It then waits for the
 * threads the tap starts and for the main looper before it checks dialogs, toasts and started
 * activities. serveReply swaps in fixed replies to cover the other reply format and an empty body,
 * and stopping the server covers the case where nothing answers. logIn and andWait are also used
 * by the other activity tests.
 */
package com.renvelix.meetingplay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import events.EventsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private HttpServer server;

    @Before
    public void serveEvents() throws Exception {
        server = EventsServer.serve(new EventsServer());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the action, then waits for the app's threads that it starts (unnamed: Thread-N) and for what they post. */
    static <T> T andWait(Callable<T> action) throws Exception {
        // The snapshot is taken first, so that only threads started by the action are joined; the
        // server's threads, which already run, are left alone.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        T result = action.call();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The join is limited to new threads with default names; a new thread with a name of
            // its own is not waited for.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join();
            }
        }
        // Idling runs what the joined threads queued on the main thread, such as dismissing the
        // loading dialog or starting the next activity, so the assertions see those effects.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** Replaces the stand-in with a server that gives this reply to every request. */
    private void serveReply(String reply) throws Exception {
        // The old server is stopped first. serve then binds a new port and points http.proxyPort
        // at it, so the app's next request reaches this handler.
        server.stop(0);
        server = EventsServer.serve(exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // For the empty reply the length is 0, which makes HttpServer use chunked encoding;
            // nothing is written, so the client still reads an empty body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    static LoginActivity launch(final Intent intent) throws Exception {
        // Creating the activity inside andWait means any login it starts by itself has finished
        // before the activity is returned.
        return andWait(() -> Robolectric.buildActivity(LoginActivity.class, intent).setup().get());
    }

    /** Types the e-mail, sets the agreement and taps login. */
    static LoginActivity logIn(String email, boolean agree) throws Exception {
        final LoginActivity activity = launch(new Intent());
        ((EditText) activity.findViewById(R.id.emailEdit)).setText(email);
        ((CheckBox) activity.findViewById(R.id.agreementCheckBox)).setChecked(agree);
        // The tap runs inside andWait, so the login request's thread and the result it posts have
        // both completed before the caller checks.
        return andWait(() -> {
            activity.findViewById(R.id.loginButton).performClick();
            return activity;
        });
    }

    @Test
    public void launchShowsTheLoginScreenWhoseHolderTogglesTheAgreement() throws Exception {
        LoginActivity activity = launch(new Intent());
        CheckBox agreement = activity.findViewById(R.id.agreementCheckBox);
        assertEquals("", ((EditText) activity.findViewById(R.id.emailEdit)).getText().toString());
        assertFalse(agreement.isChecked());

        // Tapping the holder, not the checkbox itself, flips the agreement each time: first on,
        // then off again.
        activity.findViewById(R.id.checkHolder).performClick();
        assertTrue(agreement.isChecked());
        activity.findViewById(R.id.checkHolder).performClick();
        assertFalse(agreement.isChecked());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void knownEmailOpensTheUsersEvents() throws Exception {
        LoginActivity activity = logIn("ann@example.com", true);

        // The first dialog shown is the loading one, and after andWait it has already been
        // dismissed.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Loading", shadowOf(loading).getTitle());
        assertFalse(loading.isShowing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventsActivity.class.getName(), started.getComponent().getClassName());
        // The events handed to EventsActivity keep the server's order, so index 1 is the user's
        // second event.
        assertEquals("Partner meeting", EventsActivity.data.events.get(1).name);
        assertTrue(activity.isFinishing());

        // a success in the other reply format opens the events screen too
        serveReply("{\"success\":true,\"text\":\"Logged in\",\"events\":{}}");
        activity = logIn("ann@example.com", true);
        assertEquals(EventsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(EventsActivity.data.events.isEmpty());
    }

    @Test
    public void failedLoginsTellTheUser() throws Exception {
        LoginActivity activity = logIn("nobody@example.com", true);
        // The server's own failure text becomes the alert's message, shown under the error title.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_title), shadowOf(alert).getTitle());
        assertEquals("No user is registered with the e-mail nobody@example.com", shadowOf(alert).getMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a reply in the other format
        serveReply("{\"success\":false,\"text\":\"Account locked\",\"events\":{}}");
        logIn("ann@example.com", true);
        assertEquals("Account locked", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // an empty reply: the loading dialog still goes
        serveReply("");
        logIn("ann@example.com", true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // no reply
        server.stop(0);
        activity = logIn("ann@example.com", true);
        assertEquals(activity.getString(R.string.failed_to_login), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void agreementNotTickedShowsTheTermsOfUse() throws Exception {
        // With the agreement unticked, the tap shows the terms of use instead of logging in, so no
        // activity is started.
        LoginActivity activity = logIn("ann@example.com", false);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.terms_of_use), shadowOf(alert).getTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void launchAfterALoginRestoresItAndLogsInByItself() throws Exception {
        // The first login's started intent is taken off the queue here, so later checks see only
        // what the relaunch starts.
        shadowOf(logIn("ann@example.com", true)).getNextStartedActivity();

        // With auto-connect set to false, the relaunch restores the saved e-mail and the ticked
        // agreement but starts nothing. A plain relaunch afterwards logs in by itself.
        LoginActivity activity = launch(new Intent().putExtra(LoginActivity.STARTUP_AUTOCONNECT, false));
        assertEquals("ann@example.com", ((EditText) activity.findViewById(R.id.emailEdit)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.agreementCheckBox)).isChecked());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = launch(new Intent());
        assertEquals(EventsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAppsOwnLinksOpenTheScannerOrStayWithoutLoggingIn() throws Exception {
        shadowOf(logIn("ann@example.com", true)).getNextStartedActivity();

        // The scanner link starts only the scanner and not the events screen as well, as the
        // second null check shows.
        LoginActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("com.renvelix.meetingplay://scanner")));
        assertEquals(QRScannerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Even after a login, the logout link keeps the login screen open and starts nothing.
        activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("com.renvelix.meetingplay://logout")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginMenuOpensTheScanner() throws Exception {
        LoginActivity activity = launch(new Intent());
        // The login screen's menu reaches the scanner without any login.
        shadowOf(activity).clickMenuItem(R.id.action_qr);
        assertEquals(QRScannerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
