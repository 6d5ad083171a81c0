package com.alrerex.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.alrerex.mobile.activity.StartupActivity;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.entity.UserInfoVO;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.util.UserInfoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import server.Server;

/**
 * Starts the app as a launcher would, with Robolectric as the Android host and the server stand-in
 * in this process: StartupActivity, then each screen it or the next one starts, each saved as a
 * PNG under target/screens/. Services that get started are created and kept running.
 * -Dalrerex.user=PHONE registers that number on the server through the app's API calls and logs
 * it in first. Run: mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	private static final int MAX_SCREENS = 8;
	private static Server sServer;
	private ShadowApplication mHost;
	private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<String, ServiceController<? extends Service>>();

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = new Server();
		System.setProperty("alrerex.server", sServer.start());
	}

	@Test
	public void start() throws Exception {
		mHost = shadowOf(RuntimeEnvironment.getApplication());
		String tel = System.getProperty("alrerex.user");
		if (tel != null) {
			logIn(tel);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		// Screens of an earlier start would mix with this one's.
		for (File old : dir.listFiles()) {
			old.delete();
		}
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), StartupActivity.class);
		for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			// Lets the screen load (it may start another one meanwhile), then shoots it.
			Intent next = waitForStart(2000);
			shoot(screen.get(), String.format("target/screens/%02d-%s.png", n, screen.get().getClass().getSimpleName()));
			intent = next != null ? next : waitForStart(5000);
			screen.pause().stop();
			if (screen.get().isFinishing()) {
				screen.destroy();
			}
		}
		sServer.stop();
	}

	/** Runs the host until an activity of the app is started, or the time is up (null). */
	private Intent waitForStart(long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			for (Intent s; (s = mHost.getNextStartedService()) != null;) {
				String name = s.getComponent().getClassName();
				if (mServices.containsKey(name)) {
					mServices.get(name).withIntent(s).startCommand(0, 1);
				} else {
					mServices.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), s)
							.create().startCommand(0, 1));
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = mHost.getNextStartedActivity();
			if (started != null && started.getComponent() != null) {
				return started;
			}
			if (started != null) {
				System.out.println("Not followed (no app screen): " + started);
			}
		}
		return null;
	}

	private static void shoot(Activity activity, String path) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + path);
	}

	/** Registers the number as the register screens do (PIN, password, profile), which logs it in. */
	private void logIn(String tel) throws Exception {
		call("getPIN", "countrycode", "86", "tel", tel);
		UserInfoVO user = (UserInfoVO) call("verifyUserPIN", "countrycode", "86", "tel", tel,
				"verificode", sServer.getPin("86", tel));
		call("setPassword", "userid", user.getUserid(), "password", "123456");
		user = (UserInfoVO) call("registerUserInfo", "userid", user.getUserid(), "nickname", "User " + tel);
		UserInfoUtil.setUserInfo(RuntimeEnvironment.getApplication(), user);
	}

	private ResponseResult call(final String api, String... params) throws Exception {
		RequestParams request = new RequestParams(RuntimeEnvironment.getApplication());
		for (int i = 0; i < params.length; i += 2) {
			request.put(params[i], params[i + 1]);
		}
		final ResponseResult[] answer = new ResponseResult[1];
		WhisperDataPrivoder.executeNetworkApi(api, request, new ResponseListener() {
			@Override
			public void onResponse(ResponseResult result) {
				answer[0] = result;
			}

			@Override
			public void onFailure(int status, String message) {
				throw new IllegalStateException(api + " failed: " + status + " " + message);
			}
		});
		for (int i = 0; answer[0] == null; i++) {
			if (i == 600) {
				throw new IllegalStateException(api + ": no answer in 30 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println(api + ": status " + answer[0].status);
		return answer[0];
	}
}
