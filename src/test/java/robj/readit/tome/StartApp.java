/*
 * Opens the main activity, then follows the service intent it started. The package manager
 * resolves that intent to a class, and the service's create and start steps run, so the screen is
 * drawn with the service running. The decor view is then drawn into a bitmap sized to the
 * configured 360 by 640 dp screen and saved as a PNG.
 */
package robj.readit.tome;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the README's start command. Does what Android does when the launcher icon is
 * tapped, under Robolectric on a common phone screen, and writes what the screen shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		ReadItToMeActivity activity = Robolectric.buildActivity(ReadItToMeActivity.class).setup().get();

		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		String name = app.getPackageManager().resolveService(started, 0).serviceInfo.name;
		// asSubclass throws ClassCastException if the resolved class is not a ReadItToMeService;
		// startCommand passes no flags and start id 1.
		Robolectric.buildService(Class.forName(name).asSubclass(ReadItToMeService.class), started).create().startCommand(0, 1);

		View screen = activity.getWindow().getDecorView();
		// Native graphics mode lets the view draw real pixels into this bitmap.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory; the target folder must already exist, or
		// FileOutputStream throws FileNotFoundException.
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// PNG is lossless, so the quality argument is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + file.getAbsolutePath());
	}
}
