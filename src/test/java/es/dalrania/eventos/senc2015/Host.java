package es.dalrania.eventos.senc2015;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Field;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part under Robolectric, where no page script runs and no started service runs by
 * itself: the page's cordova.js opening Cordova's bridge, and the service intents that the app
 * started run in GCMIntentService.
 */
public final class Host {

	public static final String PAGE = "file:///android_asset/www/index.html";

	/** The bridge secret that gap_init gave the page. */
	public static int secret;

	private Host() {
	}

	/** Launches MainActivity through its lifecycle; the page opens the bridge. */
	public static ActivityController<MainActivity> launch() throws ReflectiveOperationException {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		secret = Integer.parseInt(bridge().promptOnJsPrompt(PAGE, "", "gap_init:3"));
		return controller;
	}

	/** The bridge that the page's prompt() reaches. */
	public static CordovaBridge bridge() throws ReflectiveOperationException {
		Field bridge = SystemWebViewEngine.class.getDeclaredField("bridge");
		bridge.setAccessible(true);
		return (CordovaBridge) bridge.get(MainActivity.getCordovaWebView().getEngine());
	}

	public static WebView webView() {
		return (WebView) MainActivity.getCordovaWebView().getView();
	}

	/** Runs one delivery in GCMIntentService as Android runs a started IntentService. */
	public static void deliver(Intent intent) {
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs every service intent that the app has started, then what they posted to the main looper. */
	public static void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			deliver(intent);
		}
	}
}
