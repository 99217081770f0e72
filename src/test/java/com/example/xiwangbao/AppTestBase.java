package com.example.xiwangbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.example.xiwangbao.consts.AppSingleton;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.net.RequestServer;
import com.example.xiwangbao.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import fundserver.FundServer;

/**
 * Runs the app as the phone would: from the launcher intent, against the fund server replacement
 * started in-process at the address the hosts file gives api.fundserver.example.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected FundServer server;

	/** The data file the server reads; a test may hand it a changed copy. */
	protected Path dataFile() {
		return Paths.get("stubs/server/fund-data.txt");
	}

	/** Whether the server replacement answers in this test. */
	protected boolean withServer() {
		return true;
	}

	@Before
	public void startServer() throws Exception {
		// Requests run at once on the calling thread, so each screen's answer is there after settle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		RequestServer.sessionkey = "";
		Constants.BANK_MANAGEMENT = false;
		Constants.IS_SEVEN = false;
		Constants.LOGIN_OUT = false;
		Constants.LOGIND_BANK = false;
		Constants.FUNDNAME = "";
		Constants.DIFFER_PASSWORD_SETTING = 0;
		Constants.CONTRACT_NO = "";
		Constants.CUST_NO = "";
		Constants.isTrandingFresh = false;
		AppSingleton.getInstance(null).setMap(null);
		AppSingleton.getInstance(null).setTradingList(null);
		if (withServer()) {
			server = FundServer.start(InetAddress.getByName("api.fundserver.example"), 10001, dataFile());
		}
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Runs what the main thread has due, the answers of the requests included. */
	protected void settle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets the clock run on, for delays such as the splash screen's. */
	protected void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	/** Starts the app from its launcher intent and returns the screen it goes on to. */
	protected Activity startApp() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Robolectric.buildActivity(SplashActivity.class, launcher).setup();
		wait(1000);
		return follow();
	}

	/** Opens, as Android would, the next screen the app asked for; null when it asked for none. */
	protected Activity follow() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, next).setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens a screen directly with the given extras. */
	protected <T extends Activity> T open(Class<T> type, Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		if (extras != null) {
			intent.putExtras(extras);
		}
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}
}
