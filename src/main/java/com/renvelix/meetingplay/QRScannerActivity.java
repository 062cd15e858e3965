/*
 * Scans camera preview frames for barcodes with the ZBar ImageScanner and acts on the decoded
 * text. onResume opens the camera and calls setupCamera, which builds the scanner and adds a
 * CameraPreview wired to the frame callback and the auto-focus callback. onPause releases the
 * camera and removes the preview, so each resume starts afresh. If the camera cannot be opened, a
 * worker thread retries twice, two seconds apart, on the UI thread, then shows an error dialog
 * that closes the activity. mFoundCode stops frame processing while a result is handled, and
 * mActivityStopped tells pending retries that the scanner was left.
 */
package com.renvelix.meetingplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvelix.meetingplay.qrcode.CameraPreview;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class QRScannerActivity extends Activity {
    
    private Camera mCamera;
    private ImageScanner mScanner;
    private Handler mAutoFocusHandler;
    
    private FrameLayout mFrameLayout;
    
    /**
     * Set by onPause and onDestroy and cleared in onResume; the retry thread and the runnables it
     * posts read it.
     */
    private boolean mActivityStopped = false;
    /**
     * True while a decoded result is handled; frames are skipped until a cancel button or
     * setupCamera clears it.
     */
    private boolean mFoundCode = false;
    
    private Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            
            // Example: after a single URL is opened the flag stays true, so frames are ignored
            // until the activity resumes and setupCamera resets it.
            if(!mFoundCode) {
                Camera.Parameters parameters = camera.getParameters();
                Size size = parameters.getPreviewSize();
    
                // The preview bytes are wrapped unchanged as a greyscale "Y800" image at the
                // current preview size.
                Image barcode = new Image(size.width, size.height, "Y800");
                barcode.setData(data);
    
                // Zero means nothing was decoded in this frame.
                int result = mScanner.scanImage(barcode);
    
                if (result != 0) {
                    SymbolSet syms = mScanner.getResults();
                    // A single symbol is acted on at once; several symbols are offered as a list
                    // so the user picks one.
                    if(syms.size() == 1) {
                        handleCode(syms.iterator().next().getData());
                        mFoundCode = true;
                    }
                    else if(syms.size() > 1) {
                        // The texts are collected first so the click handler can map the chosen
                        // position back to a code.
                        final List<String> codeList = new ArrayList<String>();
                        for (Symbol sym : syms) {
                            codeList.add(sym.getData());
                        }
                        
                        AlertDialog.Builder builder = new AlertDialog.Builder(QRScannerActivity.this);
                        builder.setTitle(R.string.multiple_codes);
                        builder.setItems(codeList.toArray(new CharSequence[codeList.size()]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int position) {
                                handleCode(codeList.get(position));
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mFoundCode = false;
                            }
                        });
                        builder.show();
                        // Set at once so frames that arrive while the list is open cannot open a
                        // second dialog; picking an item keeps it set, and only cancel clears it.
                        mFoundCode = true;
                    }   
                }
            }
        }
    };

    // Mimic continuous auto-focusing
    private AutoFocusCallback mAutoFocusCB = new AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Each finished focus schedules the next autoFocus one second later; the null check
            // ends the chain once releaseCamera has cleared mCamera.
            mAutoFocusHandler.postDelayed(new Runnable() {
                public void run() {
                    if(mCamera != null) {
                        mCamera.autoFocus(mAutoFocusCB);    
                    }
                }
            }, 1000);
        }
    };

    static {
        // Loads the native iconv library once, when the class is loaded, before any scanning
        // happens.
        System.loadLibrary("iconv");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scanner_activity);

        mFrameLayout = (FrameLayout) findViewById(R.id.cameraPreview);
        mAutoFocusHandler = new Handler();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before opening so that retries started by this resume are allowed to run.
        mActivityStopped = false;
        
        // getCameraInstance returns null instead of throwing when the camera cannot be opened.
        mCamera = getCameraInstance();
        if (mCamera == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Two attempts, each after a 2000 ms sleep, so the error dialog can appear no
                    // sooner than about four seconds after resume.
                    for(int i=0; i<2; i++) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // keep a camera that an earlier retry already opened, and open none once the scanner is left
                                if(mCamera != null || mActivityStopped) {
                                    return;
                                }
                                mCamera = getCameraInstance();
                                if(mCamera != null) {
                                    setupCamera();
                                }
                            }
                        });
                    }
                    if(!mActivityStopped) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // runs after the retries posted above
                                if(mCamera != null || mActivityStopped) {
                                    return;
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(QRScannerActivity.this);
                                builder.setTitle(R.string.error_title);
                                builder.setMessage(R.string.not_open_camera);
                                // Both cancelling, for example with back, and pressing OK close
                                // the scanner.
                                builder.setOnCancelListener(new OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        finish();                                            
                                    }
                                });
                                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();                                            
                                    }
                                });
                                builder.show();
                            }
                        });
                    }
                }   
            }).start();
        }
        else
        {
            setupCamera();
        }
    }

    @Override
    protected void onDestroy() {
        mActivityStopped = true;    // keeps the camera retry thread from showing its error dialog
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.camera, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the cancel item is handled here; other items go to the superclass.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_cancel:
                finish();
                handled = true;
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Runs after each successful camera open and makes a fresh scanner and preview, since onPause
     * removed the old preview.
     */
    private void setupCamera() {
        mScanner = new ImageScanner();
        // Density 3 on both axes makes ZBar scan every third row and column; symbol type 0 applies
        // the setting to all types.
        mScanner.setConfig(0, Config.X_DENSITY, 3);
        mScanner.setConfig(0, Config.Y_DENSITY, 3);

        // Create our Preview view and set it as the content of our activity.
        CameraPreview preview = new CameraPreview(this, mCamera, previewCb,
                mAutoFocusCB);
        preview.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFrameLayout.addView(preview);
        
        // Reset here so a new camera session scans again even if a code was handled before the
        // pause.
        mFoundCode = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivityStopped = true;    // keeps pending camera retries from opening the camera
        // releaseCamera clears mCamera, which also stops the auto-focus chain at its next null
        // check.
        releaseCamera();
        mFrameLayout.removeAllViews();
    }

    /**
     * Camera.open() opens the first back-facing camera; any failure is logged and returned as
     * null.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            Log.e("", "Camera error: " + e.getMessage());
        }
        return c; // returns null if camera is unavailable
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The frame callback is detached before release so no more frames reach previewCb.
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * The "http" prefix also matches "https" links, which open in a viewer; any other text offers
     * a web search with the code percent-encoded.
     */
    private void handleCode(final String code) {
        if (code.startsWith("http")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(code));
            startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.unknown_code);
            builder.setMessage(getString(R.string.code_found) + code);
            // A search keeps mFoundCode set, so scanning resumes only after setupCamera on the
            // next resume; cancel resumes it at once.
            builder.setPositiveButton("Search on google", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String googleUrl = "http://www.google.com/search?q=" + Uri.encode(code);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleUrl));
                    startActivity(intent);                    
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mFoundCode = false;
                }
            });
            builder.show();     
        }
    }
}
