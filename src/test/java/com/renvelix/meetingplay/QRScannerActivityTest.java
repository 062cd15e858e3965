/*
 * Tests QRScannerActivity against Robolectric's camera shadow. Setup builds the activity, takes
 * its camera from the mCamera field and raises the preview surface, so the preview and auto-focus
 * start as they would on a device. Each scan feeds a generated greyscale frame of QR codes to the
 * preview callback and then runs what the activity queued. The tests cover a link code, a text
 * code, two codes in one frame, the cancel menu and release on pause, and a camera that fails to
 * open.
 */
package com.renvelix.meetingplay;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvelix.meetingplay.qrcode.CameraPreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QRScannerActivityTest {

    private static final String LINK = "http://events.example/events/spring-fair";

    private ActivityController<QRScannerActivity> controller;
    private QRScannerActivity activity;
    private Camera camera;

    @Before
    public void openScanner() throws Exception {
        // The counter is static and outlives each test, so it is zeroed before each build; the
        // NoCamera tests read it once setup is done.
        NoCamera.opened = 0;
        // The build runs inside andWait, so that threads the activity starts while being created
        // have ended, and their posts have run, before the fields are read.
        controller = LoginActivityTest.andWait(() -> Robolectric.buildActivity(QRScannerActivity.class).setup());
        activity = controller.get();
        camera = ReflectionHelpers.getField(activity, "mCamera");
        // When the camera can't be opened the field stays null, so no surface is raised.
        if (camera != null) {
            // the surface comes up, as on a device
            FrameLayout frame = activity.findViewById(R.id.cameraPreview);
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((CameraPreview) frame.getChildAt(0)).getFakeSurfaceHolder();
            // Calling surfaceCreated on each callback and then emitting a 640x480 change mirrors
            // how a device brings up the surface; CameraPreview starts the preview only in
            // surfaceChanged.
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            holder.emitSurfaceChanged(0, 640, 480);
        }
    }

    /** A 640x480 greyscale camera frame holding a QR code of each text, side by side. */
    private static byte[] frame(String... texts) throws Exception {
        // The frame uses one byte per pixel, so 640*480 = 307200 bytes, all 0xff (white) to start.
        byte[] frame = new byte[640 * 480];
        Arrays.fill(frame, (byte) 0xff);
        for (int i = 0; i < texts.length; i++) {
            // Each code is 280 pixels square and starts at row 100 and column 20 + 320*i. Code 0
            // spans columns 20 to 299 and code 1 spans 340 to 619, which leaves 40 white columns
            // between them and 20 at each side. A third code would start past the row's end.
            BitMatrix code = new QRCodeWriter().encode(texts[i], BarcodeFormat.QR_CODE, 280, 280);
            for (int y = 0; y < 280; y++) {
                for (int x = 0; x < 280; x++) {
                    if (code.get(x, y)) {
                        // Dark modules become 0, black on white, at index row * 640 + column.
                        frame[(100 + y) * 640 + 20 + 320 * i + x] = 0;
                    }
                }
            }
        }
        return frame;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs whatever the button click left queued on the main looper before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void scan(String... texts) throws Exception {
        // The frame goes to the callback set through setPreviewCallback, the same path a camera
        // frame takes.
        shadowOf(camera).invokePreviewCallback(frame(texts));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linkCodeOpensTheLinkWhileFocusKeepsGoing() throws Exception {
        assertTrue(shadowOf(camera).isPreviewing());
        // The test reports a successful focus and advances the looper one second, then expects
        // auto-focus to have been requested.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        scan(LINK);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(LINK, opened.getDataString());
    }

    @Test
    public void textCodeShowsTheUnknownCodeDialog() throws Exception {
        // text that merely holds "http" is no link
        scan("Room 12, http desk");
        // The dialog shows the decoded text. Scanning the same code while the dialog is open
        // leaves the same dialog, so no second one is stacked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.unknown_code), shadowOf(dialog).getTitle());
        assertEquals("Code found: Room 12, http desk", shadowOf(dialog).getMessage());
        scan("Room 12, http desk");
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // cancel lets the next frame be scanned
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        scan("Room 12, http desk");
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // The positive button opens a web search for the text, with the space URL-encoded as %20
        // and the comma as %2C.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://www.google.com/search?q=Room%2012%2C%20http%20desk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void severalCodesShowAListToPickOne() throws Exception {
        scan("Room 12", LINK);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.multiple_codes), shadowOf(dialog).getTitle());
        assertEquals(2, shadowOf(dialog).getItems().length);

        // indexOf finds the link's item whatever order the codes were listed in.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(LINK));
        assertEquals(LINK, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void cancelClosesTheScannerAndLeavingReleasesTheCamera() {
        shadowOf(activity).clickMenuItem(R.id.action_cancel);
        assertTrue(activity.isFinishing());

        // Cancel only finishes the activity, while pausing is what releases the camera.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
    }

    /** A device whose camera can't be opened. */
    @Implements(Camera.class)
    public static class NoCamera extends ShadowCamera {
        static int opened;

        @Implementation
        protected static Camera open() {
            // Each attempt is counted before the throw, so every try is recorded even though none
            // succeeds.
            opened++;
            throw new RuntimeException("no camera");
        }
    }

    @Test
    @Config(shadows = NoCamera.class)
    public void noCameraEndsInAnErrorDialogThatClosesTheScanner() {
        // Setup ends after three attempts, with an error dialog whose positive button finishes the
        // scanner.
        assertEquals(3, NoCamera.opened);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.not_open_camera), shadowOf(dialog).getMessage());

        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = NoCamera.class)
    public void leavingWhileTheCameraIsRetriedOpensNoCameraAfter() throws Exception {
        controller.pause();
        // After the pause, a resume and a second pause add exactly one attempt, from 3 to 4. Even
        // once andWait has joined the started threads, no further attempt follows the pause.
        LoginActivityTest.andWait(() -> controller.resume().pause());
        assertEquals(4, NoCamera.opened);
    }
}
