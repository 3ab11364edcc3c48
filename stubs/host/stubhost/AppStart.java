// Host stand-in: starts the app under Robolectric as Android would (the manifest's application, the service it
// starts, the launcher activity), prints the texts of the first screen and saves a PNG of it (target/start.png).
package stubhost;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** Creates the services the application started (Robolectric only records them), then the launcher activity. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41b7d05e68"); // a device has its id
		startServices(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> c = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(c, launch).setup().get();
		startServices(app);
		return a;
	}

	public static void startServices(Application app) throws Exception {
		Intent started;
		while ((started = Shadows.shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> c = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
			// Each started Intent gets a freshly built and created service with startId 1. Android
			// instead reuses a running service, skips onCreate for it and passes a new startId
			// with each start.
			Robolectric.buildService(c, started).create().startCommand(0, 1);
		}
	}

	@Test
	public void start() throws Exception {
		Server.start();
		Activity a = launch();
		System.out.println("Screen: " + a.getClass().getSimpleName());
		View root = a.getWindow().getDecorView();
		printTexts(root);
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/start.png");
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String s = t.getText().length() > 0 ? t.getText().toString() : (t.getHint() == null ? "" : "(" + t.getHint() + ")");
			if (s.length() > 0) System.out.println("  " + s);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
		}
	}
}
