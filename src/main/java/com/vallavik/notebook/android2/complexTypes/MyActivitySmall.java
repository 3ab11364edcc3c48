/*
 * Base activity for the app. It gets the Frame application object, registers itself as the current
 * activity and reads the "backclass" extra naming the class that started it. If the subclass
 * requires a login and frame reports none, it redirects to Login. Every startActivity call stamps
 * the outgoing intent with the caller's class, so the next activity can read it. onStart can run
 * frame's on-visible action after a one-second delay. The class also provides the shared options
 * menu with an About dialog and closes the process on the Home key.
 */
package com.vallavik.notebook.android2.complexTypes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.Login;
import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.PersonalData;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public abstract class MyActivitySmall extends Activity {
    /**
     * Set when onCreate redirects to Login, so subclasses can skip their own setup.
     */
    protected boolean finish;


    private boolean visible;
    protected MyActivitySmall activity;
    protected MyActivitySmall a;
    protected Frame frame;
    /**
     * The class of the sending activity, taken from "backclass". It stays null for Login, and also
     * when the extra or the extras bundle is absent.
     */
    protected Class<?> cclass;

    public MyActivitySmall() {
        this.activity = this;
        this.a = this;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    protected void onStart() {
        visible = true;


        // onCreate normally sets frame already; this only covers the case where it is still null.
        if (frame == null)
            frame = (Frame) getApplication();

        if (frame.isMakeActionOnVisible()) {

            // The timer thread is a daemon. The task waits one second, then posts the action to
            // the UI thread, because TimerTask runs on the timer's own thread.
            Timer t = new Timer(
                    "Start onVisible action", true);
            final TimerTask tt = new TimerTask() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            frame.getOnVisible().action(activity,
                                    frame);
                        }
                    });
                }
            };

            t.schedule(tt, TimeUnit.SECONDS.toMillis(1));
        }
        super.onStart();
    }

    @Override
    public void startActivity(Intent intent) {
        frame.i("Starting MyActivitySmall.startActivity(Intent intent)");
        frame.i("");

        {


            frame.i("intent.putExtra(\"backclass\", this.getClass());");
            // Each outgoing intent carries the sender's class, which the receiving onCreate reads
            // into cclass.
            intent.putExtra("backclass", this.getClass());
            frame.i("this.getClass().getName()==" + this.getClass().getName());
            frame.i("exiting activity " + activity.getClass().getName());


            frame.ist();
        }
        frame.i("super.startActivity(intent);");
        super.startActivity(intent);
        frame.i("Exiting MyActivitySmall.startActivity(Intent intent)");

    }


    protected abstract boolean isNeedToBeLogged();

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        Frame.is("Strting MyActivitySmall.onCreate(Bundle savedInstanceState)");
        Frame.is("getClass().getName() == " + getClass().getName());

        super.onCreate(savedInstanceState);
        Frame.is("visible=false;");
        visible = false;
        Frame.is("frame=(Frame)getApplication();");
        frame = (Frame) getApplication();
        // frame keeps the current activity; MyProgressDialog compares against it before showing.
        frame.setCurrentActivity(this);
        frame.i("");
        frame.i("finish = false;");

        finish = false;

        if (!(this instanceof Login)) {
            try {
                frame.i("try{cclass=(Class<?>) getIntent().getExtras().getSerializable(\"backclass\");");
                // getExtras() returns null when the intent has no extras. The resulting exception
                // is caught and leaves cclass null.
                cclass = (Class<?>) getIntent().getExtras().getSerializable("backclass");

            } catch (Exception e) {
                frame.i("backclass==null");
                frame.i(e);

            }
        }

        // The redirect sets finish, so subclass onCreate code sees it and does not build its UI.
        if (isNeedToBeLogged() && !frame.isLoggedIn()) {
            frame.i("isNeedToBeLogged()&&!frame.isLoggedIn()");

            frame.i("Intent intent = new Intent(getApplicationContext(), Login.class);");
            Intent intent = new Intent(getApplicationContext(), Login.class);

            frame.i("startActivity(intent);");
            startActivity(intent);
            frame.i("finish();");
            finish();
            frame.i("finish = true;");
            finish = true;
            frame.i("overridePendingTransition(0, 0);");
            overridePendingTransition(0, 0);
        } else if (!isNeedToBeLogged())
            frame.i("!isNeedToBeLogged()");
        else
            frame.i("frame.isLoggedIn()");


        frame.i("Exiting MyActivitySmall.onCreate(Bundle savedInstanceState)");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        frame.hideKeyboard();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.defmenu, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        frame.hideKeyboard();
        boolean handled;
        switch (item.getItemId()) {

            case R.id.mi_about: {
                StringBuilder sb = new StringBuilder();
                // The About text lists device id, model, version name (empty if the lookup fails),
                // SDK level, and then the user and full name when known. The server kind is added
                // only for a logged user with a good phone number.
                String devId = Settings.Secure.getString(
                        frame.getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                String modelName = android.os.Build.MODEL;
                String progVer = "";
                try {
                    progVer = frame.getPackageManager().getPackageInfo(
                            frame.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    frame.i(e);
                }
                String androidVer = Integer
                        .toString(android.os.Build.VERSION.SDK_INT);


                String user = frame.getCurrentUser();

                PersonalData pd = frame.getPersonalData();
                String name = null;
                if (pd != null)
                    name = pd.getLastName() + " " + pd.getFirstName() + " " + pd.getMiddleName();


                sb.append("devId=" + devId + "\nmodelName="
                        + modelName + "\nprogVer=" + progVer
                        + "\nandroidVer=" + androidVer);

                if (user != null)
                    sb.append("\nuser=" + user);
                if (name != null)
                    sb.append("\nname=" + name);
                if (frame.getCurrentUser() != null
                        && frame.isGoodPhoneNumber()) {
                    sb.append("\nserver="
                            + ((frame.isDevServer()) ? "test"
                            : "battle"));

                }
                new ErrorDialog(activity, sb.toString(), false)
                        .show(true);
            }
            handled = true;
            break;
            default:

                // Any other menu item falls through to the platform's default handling.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onStop() {

        visible = false;
        super.onStop();
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // from Android 4.0 a window's type can't change once it is attached
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            window.setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // Home ends the whole process through System.exit after hiding the keyboard.
        if (key == KeyEvent.KEYCODE_HOME) {
            frame.hideKeyboard();
            System.exit(0);
        }
        return super.onKeyDown(key, event);
    }
}
