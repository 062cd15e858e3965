/*
 * Shows a login form with an email field and a terms-of-use checkbox, and logs in by fetching the
 * user's events over HTTP. Both values are saved in this activity's private preferences. onCreate
 * restores the saved values and then routes by the host of the launching intent's data URI: one
 * host opens the scanner, another blocks auto-login, and otherwise a saved agreement plus a
 * non-empty saved email simulate a tap on the login button. The click handler sends the request on
 * a worker thread and parses the reply as LoginJson, or as LoginJsonBackup if that fails. On
 * success it passes the data to EventsActivity through a static field and finishes. Feedback from
 * the worker thread goes through runOnUiThread.
 */
package com.renvelix.meetingplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvelix.meetingplay.gson.LoginJson;
import com.renvelix.meetingplay.gson.LoginJsonBackup;
import com.renvelix.meetingplay.helpers.HttpClass;

public class LoginActivity extends Activity {
    
    /**
     * STARTUP_AUTOCONNECT is read as a boolean intent extra. STARTUP_SCANNER and STARTUP_LOGOUT
     * are compared, ignoring case, with the data URI's host.
     */
    public static final String STARTUP_LOGOUT = "logout";
    public static final String STARTUP_AUTOCONNECT = "autoconnect";
    public static final String STARTUP_SCANNER = "scanner";
    
    /**
     * These keys live in getPreferences, which belongs to this activity alone, so other activities
     * never see these values.
     */
    private static final String PREF_EMAIL = "email";
    private static final String PREF_AGREEMENT = "agreement";
    
    private CheckBox mAgreementCheckBox;
    private EditText mEmailEditText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mAgreementCheckBox = (CheckBox) findViewById(R.id.agreementCheckBox);
        mEmailEditText = (EditText) findViewById(R.id.emailEdit);
        Button loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(mOnClickListener);
        
        try {
            // The fields are restored before the auto-login check below, because performClick
            // reads both the email text and the checkbox state.
            mEmailEditText.setText(getEmailPrefs());
            mAgreementCheckBox.setChecked(getAgreementPrefs());

            // disable the soft keyboard upon starting activity
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            
            // Cleared by the scanner or logout host; autoLogin is separate and comes from the
            // extra, which defaults to true when it is absent.
            boolean doAutoLogin = true;

            // check which link host was used to start this activity
            boolean autoLogin = getIntent().getBooleanExtra(STARTUP_AUTOCONNECT, true);
            Uri uri = getIntent().getData();
            if(uri != null)
            {
                String page = uri.getHost();
                // Example: a link whose host is "Scanner" matches, opens QRScannerActivity on top
                // and leaves this activity open without logging in.
                if(page.equalsIgnoreCase(STARTUP_SCANNER))
                {
                    doAutoLogin = false;
                    Intent intent = new Intent(getApplicationContext(), QRScannerActivity.class);
                    startActivity(intent);
                }
                else if(page.equalsIgnoreCase(STARTUP_LOGOUT))
                {                   
                    doAutoLogin = false;
                }
            }

            // Auto-login needs three things: no scanner or logout host, an agreement saved by an
            // earlier successful login, and a non-empty saved email with the extra not set to
            // false. The agreement is stored only after a successful login, so a first launch
            // never logs in on its own.
            if(doAutoLogin && getAgreementPrefs())
            {
                if((!getEmailPrefs().equals("")) && autoLogin) {
                    // This goes through the same handler as a real tap, which proceeds because the
                    // checkbox was restored from the same agreement preference checked above.
                    loginButton.performClick();
                }
            }
        }
        catch(Exception e)
        {
            // Any exception during restore or routing becomes a short toast, and the checkbox
            // holder listener below is still attached.
            Toast.makeText(LoginActivity.this, "Crash(0) on startup: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        
        // make it extra easy to touch the checkbox
        findViewById(R.id.checkHolder).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgreementCheckBox.performClick();
            }
        });
    }
    
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {            
            // Login runs only with the box ticked; otherwise the terms alert below is shown and no
            // request is made.
            if(mAgreementCheckBox.isChecked())
            {
                final ProgressDialog loadingDialog = new ProgressDialog(LoginActivity.this);
                loadingDialog.setTitle(getString(R.string.loading));
                loadingDialog.setMessage(getString(R.string.logging_in));
                // The dialog cannot be cancelled while the thread runs; each path below dismisses
                // it on the UI thread, including the catch block.
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                
                // network access must not run on the UI thread
                new Thread(new Runnable() {
                    public void run() {
                        try
                        {
                            // create the URL to try to get the data from
                            String email = mEmailEditText.getText().toString();
                            // Uri.encode percent-encodes the email as a path segment; for example
                            // "a b@x" becomes "a%20b%40x".
                            final String urlToGet = "http://events.example/api/auth/getuserevents/email/" + Uri.encode(email);
                            storeEmailPrefs(email);
                            
                            // A null result counts as a failed request and shows the
                            // failed_to_login toast instead of parsing.
                            final String result = HttpClass.makeGetRequest(urlToGet);
                            if(result != null)
                            {
                                try
                                {    
                                    // first try parsing for proper JSON
                                    LoginJson json = new Gson().fromJson(result, LoginJson.class);
                                    // The success flag chooses between opening the events screen
                                    // and showing the server's text in an alert.
                                    if(json.success)
                                    {
                                        startSecondScreen(json);
                                        
                                        // The agreement is stored only after a successful login,
                                        // which makes later launches eligible for auto-login.
                                        storeAcceptedAgreePrefs();                                                                           
                                    }
                                    else
                                    {
                                        reportErrorToUser(json.text);
                                    }                                    
                                }
                                catch(JsonSyntaxException e)
                                {
                                    // fall back to the alternative response format
                                    try
                                    {
                                        // This is reached only when the reply does not fit
                                        // LoginJson's shape; the same success and text fields are
                                        // read from the alternative class.
                                        LoginJsonBackup json = new Gson().fromJson(result, LoginJsonBackup.class);
                                        if(json.success)
                                        {
                                            // this format holds no events to show
                                            startSecondScreen(new LoginJson());
                                            
                                            storeAcceptedAgreePrefs();                                                                           
                                        }
                                        else
                                        {
                                            reportErrorToUser(json.text);
                                        }      
                                    }
                                    catch(final JsonSyntaxException ee)
                                    {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // If neither shape parses, the parser's message is
                                                // shown in a toast.
                                                Toast.makeText(LoginActivity.this, "Crash(1) on wrong content: " + ee.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }
                            else
                            {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(LoginActivity.this, R.string.failed_to_login, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }  
                            
                            // Dismissal runs after every branch that does not throw, even after
                            // startSecondScreen has already called finish.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if(loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            });
                        }
                        catch(final Exception e)
                        {
                            // Any other exception in this thread, including one raised while
                            // reading a parsed result, ends here, so the dialog is still
                            // dismissed.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    loadingDialog.dismiss();
                                    Toast.makeText(LoginActivity.this, "Crash(3) on logging in: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }   
                }).start();                
            }
            else
            {
                // The refusal is only reported; no preference changes.
                AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                alert.setTitle(getString(R.string.terms_of_use));
                alert.setMessage(getString(R.string.accept_terms_of_use));
                alert.setNeutralButton(android.R.string.ok, null);
                alert.show();
            }
        }
    };
    
    /**
     * Called from the worker thread, so the alert is built on the UI thread; the message is shown
     * exactly as the server sent it.
     */
    private void reportErrorToUser(final String error)
    {
        // show the server's error message to the user
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                alert.setTitle(getString(R.string.error_title));
                alert.setMessage(error);
                alert.setNeutralButton(android.R.string.ok, null);
                alert.show();
            }
        });
    }

    /**
     * Called on the worker thread; the data goes through the static EventsActivity.data field, and
     * finish removes login from the back stack.
     */
    private void startSecondScreen(LoginJson data)
    {
        // hand the login data over to EventsActivity
        EventsActivity.data = data;
        Intent intent = new Intent(LoginActivity.this, EventsActivity.class);
        startActivity(intent);
        finish();
    }
    
    private void storeEmailPrefs(String email) {
        SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
        editor.putString(PREF_EMAIL, email);
        // commit writes synchronously; in the login flow this method runs on the worker thread.
        editor.commit();
    }

    private String getEmailPrefs() {
        // The empty-string default lets the auto-login check compare with "" rather than handle
        // null.
        return getPreferences(Context.MODE_PRIVATE).getString(PREF_EMAIL, "");
    }
    
    private void storeAcceptedAgreePrefs() {
        SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_AGREEMENT, true);
        editor.commit();
    }

    private boolean getAgreementPrefs() {
        // Defaults to false, so the box starts unticked until a login has succeeded once.
        return getPreferences(Context.MODE_PRIVATE).getBoolean(PREF_AGREEMENT, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The QR item opens the scanner; every selection still returns the superclass result.
        switch (item.getItemId()) {
            case R.id.action_qr:
                startActivity(new Intent(this, QRScannerActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
