/*
 * Launcher screen shown before the game. It locks landscape fullscreen, stores the context and the
 * "WordrisSettings" preferences in static fields that other code reads, and sends its buttons and
 * labels to one click handler. Start-now saves the instructions checkbox to preferences. It then
 * opens the profile dialog when no username is stored, or launches WowfreeActivity and finishes.
 * The dialog checks its fields and hands them to a ProfilePoster, whose callback saves the
 * username and dismisses the dialog. Any dismissal of that dialog starts the game.
 */
package org.norberel.wow.free;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.UUID;

import org.norberel.wow.pro.ProfilePoster;

public class WowStarter extends Activity implements View.OnClickListener, DialogInterface.OnDismissListener, ProfilePoster.IOnProfileSetupCompleteListener {

    /**
     * Set in startApp. The static accessors below dereference it, so this activity must have been
     * created before they are called.
     */
    public static Context gameContext;
    private Dialog profileDialog;
    public static SharedPreferences gameSettings;
    public static int currentLevel=0, currentScore=0;

    private static final int DIALOG_PROFILE = 2;
    /**
     * Name typed in the profile dialog. It is held here until onSetupComplete writes it to
     * preferences, because that callback only receives a success flag.
     */
    private String profileName;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        profileDialog = new Dialog(this);
        dialog = profileDialog;
        if (id == DIALOG_PROFILE) {
            dialog.setContentView(R.layout.gameprofilelayout);
            dialog.setTitle(getResources().getString(R.string.profile));
            profileDialog.setOnDismissListener(this);
            
            ImageButton btn = (ImageButton) dialog.findViewById(R.id.saveProfileButton);
            btn.setOnClickListener(this);
        }
        return dialog;
    }

    @SuppressWarnings("deprecation")
    private void showProfileDialog() {
        // The managed-dialog mechanism calls onCreateDialog once per id for this activity
        // instance, and later calls reshow that same dialog.
        showDialog(DIALOG_PROFILE);
    }

    public static String getLanguageName() {
        return gameContext.getResources().getString(R.string.languagecode);
    }

    /**
     * Returns a random UUID made on the first call and stored under installationId, so later calls
     * and later launches return the same string. gameSettings must already be set by startApp.
     */
    public static String getUniqueId() {
        String id = gameSettings.getString("installationId", "");
        if (id.equals("")) {
            id = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = gameSettings.edit();
            editor.putString("installationId", id);
            editor.commit();
        }
        return id;
    }

    private void shareApp() {
        // Sends the full-version store link as plain text through the system chooser.
        String gameUrl = gameContext.getString(R.string.getfullmarketlink);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, gameUrl);
        startActivity(Intent.createChooser(sharingIntent, "Share app"));
    }

    public WowStarter() {
    }

    private void startApp() {
        // The static fields are filled before the layout is shown, so no click can reach code that
        // reads them while they are still unset.
        gameContext = this;
        gameSettings = getSharedPreferences("WordrisSettings", Context.MODE_PRIVATE);
        setContentView(R.layout.wowstarterlayout);
        ImageButton startNowButton = (ImageButton) findViewById(R.id.startNowButton);
        startNowButton.setOnClickListener(this);
        TextView twitterLabel = (TextView) findViewById(R.id.twitterlabel);
        TextView facebookLabel = (TextView) findViewById(R.id.facebooklabel);
        TextView shareLabel = (TextView) findViewById(R.id.sharelabel);
        shareLabel.setOnClickListener(this);
        twitterLabel.setOnClickListener(this);
        facebookLabel.setOnClickListener(this);
        Button getFull = (Button) findViewById(R.id.getFullVersion);
        getFull.setOnClickListener(this);
        CheckBox showInstructionsCheckbox = (CheckBox) findViewById(R.id.showInstructionsCheckbox);
        // The checkbox starts checked unless legendShown is exactly 1, so instructions are offered
        // by default.
        if (gameSettings.getInt("legendShown", 0) == 1) {
            showInstructionsCheckbox.setChecked(false);
        }
        else {
            showInstructionsCheckbox.setChecked(true);
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and before startApp calls
        // setContentView, because a window feature must be requested before content is added.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        startApp();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startGame() {
        // showintro only ever moves from 0 to 1 here; once set it is left alone.
        if (gameSettings.getInt("showintro", 0) == 0) {
            SharedPreferences.Editor editor = gameSettings.edit();
            editor.putInt("showintro",1);
            editor.commit();
        }
       Intent gameStarter = new Intent(this, WowfreeActivity.class);
       startActivity(gameStarter);
       // Finishing removes the launcher, so leaving the game does not return to this screen.
       finish();
    }

    private void checkProfileAndStartGame() {
        // An empty stored username means no profile exists yet, so the dialog is shown instead of
        // starting the game.
        if (gameSettings.getString("username", "").equals("")) {
            showProfileDialog();
        }
        else {
            startGame();
        }
    }

    public void onClick(View v) {
        if (v.getId()==R.id.getFullVersion) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.getfullmarketlink)));
            startActivity(intent);
        }
        if (v.getId()==R.id.saveProfileButton) {
            EditText emailEdit = (EditText)profileDialog.findViewById(R.id.emailEdit);
            EditText passwordEdit = (EditText)profileDialog.findViewById(R.id.passwordEdit);
            EditText repeatPasswordEdit = (EditText)profileDialog.findViewById(R.id.repeatPasswordEdit);
            EditText userNameEdit = (EditText)profileDialog.findViewById(R.id.userNameEdit);
            // Checks run in order: user name, email, password, then matching passwords. The first
            // failure shows a toast and returns without posting.
            if (userNameEdit.getText().toString().equals("")) {
                Toast tst = Toast.makeText(this, "You must specify a user name", Toast.LENGTH_SHORT);
                tst.show();
                return;
            }
            if (emailEdit.getText().toString().equals("")) {
                Toast tst = Toast.makeText(this, "You must specify an emailaddress", Toast.LENGTH_SHORT);
                tst.show();
                return;
            }
            if (passwordEdit.getText().toString().equals("")) {
                Toast tst = Toast.makeText(this, "You must specify a password", Toast.LENGTH_SHORT);
                tst.show();
                return;
            }
            if (!passwordEdit.getText().toString().equals(repeatPasswordEdit.getText().toString())) {
                Toast tst = Toast.makeText(this, "Passwords must match!", Toast.LENGTH_SHORT);
                tst.show();
                return;
            }
            ProfilePoster poster = new ProfilePoster();
            poster.email = emailEdit.getText().toString();
            poster.password = passwordEdit.getText().toString();
            poster.userName = userNameEdit.getText().toString();
            profileName = poster.userName;
            poster.onSetupCompleteListener = this;
            // The outcome comes back through onSetupComplete, because this activity registered
            // itself as the listener.
            poster.execute("");
        }
        // Each of these two labels opens a fixed web page in the browser.
        if (v.getId()==R.id.twitterlabel || v.getId()==R.id.facebooklabel) {
            String url = "";
            switch (v.getId()) {
                case R.id.twitterlabel:
                    url="http://twitter.com/#!/exampledev";
                    break;
                case R.id.facebooklabel:
                    url="http://www.facebook.com/ExampleDev";
                    break;
            }
            Intent webStarter = new Intent(Intent.ACTION_VIEW);
            webStarter.setData(Uri.parse(url));
            startActivity(webStarter);
        }
        else
        if (v.getId()==R.id.sharelabel) {
            shareApp();
        }
        else
        if (v.getId()==R.id.startNowButton) {
            CheckBox cb = (CheckBox) findViewById(R.id.showInstructionsCheckbox);
            SharedPreferences.Editor editor = gameSettings.edit();
            // Checked stores legendShown 0, which makes Game put the instructions level first.
            // Unchecked stores 1, which skips it.
            if (cb.isChecked()) {
               editor.putInt("legendShown", 0); 
               editor.commit();
            }
            else {
                editor.putInt("legendShown", 1); 
                editor.commit();
            }
            // usefacebook is reset to 0 on every start.
            editor.putInt("usefacebook", 0);
            editor.commit();
            checkProfileAndStartGame();
        }
    }

    /**
     * Runs for any dismissal, including the back key or dismissDialog after a successful save. The
     * game therefore starts whether or not a profile was stored.
     */
    public void onDismiss(DialogInterface dialog) {
        startGame();
    }

    public void onSetupComplete(Boolean succeeded) {
        // Only on success is the username saved and the dialog dismissed. On failure nothing
        // changes and the dialog stays open for another try.
        if (succeeded) {
            SharedPreferences.Editor ed = gameSettings.edit();
            ed.putString("username", profileName);
            ed.commit();
            dismissDialog(DIALOG_PROFILE);
        }
    }
}
