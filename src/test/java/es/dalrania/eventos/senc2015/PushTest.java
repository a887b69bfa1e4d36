/*
 * Drives GCM push handling under Robolectric, with GCMRegistrar's stub playing the GCM service.
 * Tests launch MainActivity through Host or hand intents straight to GCMIntentService. They then
 * check the stored id and server mark, the started services, log lines, notifications and the
 * page's last evaluated JavaScript. A registration only takes effect after
 * Host.runStartedServices, because the stub's register merely queues a started service.
 */
package es.dalrania.eventos.senc2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Jobs 2 to 6: GCM registration, unregistration, messages, errors and the local broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Copies of GCMRegistrar's action strings, whose constants are package-private and so out of
	 * reach from this package.
	 */
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Counts entries under the tag whose text equals the message exactly, so one logged line can
	 * be told from none or two.
	 */
	private static long logs(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(message)).count();
	}

	/**
	 * The app reaches the page only through evaluated JavaScript, so the last script shows what
	 * the page was last told.
	 */
	private String page() {
		return shadowOf(Host.webView()).getLastEvaluatedJavascript();
	}

	@Test
	public void registrationIdReachesThePage() throws Exception {
		// The activity is destroyed and launched again in the same process: the new one gets the id.
		Host.launch().pause().stop().destroy();
		MainActivity activity = Host.launch().get();
		assertSame(activity, MainActivity.getSingleton());
		// Runs the registration that launch started; the stub answers with a random UUID, so the
		// test reads the id back from preferences instead of fixing it.
		Host.runStartedServices();
		String id = GCMRegistrar.getRegistrationId(app);
		assertFalse(id.isEmpty());
		assertEquals("guardarIdPush('" + id + "');", page());
	}

	@Test
	public void storedIdIsRegisteredAgainOnlyWhileUnmarkedOnServer() throws Exception {
		Host.launch();
		Host.runStartedServices();
		GCMRegistrar.setRegisteredOnServer(app, true);
		Host.launch();
		// getNextStartedService takes intents off the queue, and runStartedServices emptied it, so
		// null here means the second launch started no service.
		assertNull(shadowOf(app).getNextStartedService());

		GCMRegistrar.setRegisteredOnServer(app, false);
		Host.launch();
		assertEquals(REGISTRATION, shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void unregistrationClearsTheMarkAndTheId() throws Exception {
		Host.launch();
		Host.runStartedServices();
		GCMRegistrar.setRegisteredOnServer(app, true);
		// A REGISTRATION intent carrying unregistered makes the base service clear the stored id
		// and call onUnregistered with the old one.
		Host.deliver(new Intent(REGISTRATION).putExtra("unregistered", app.getPackageName()));
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		assertEquals(1, logs("SENC2015", "El servidor de GCM indica que se ha desregistrado el dispositivo. Se guarda en local y env\ufffda al servidor de Ejemplo"));
		assertEquals("guardarIdPush('');", page());

		// GCM was told to unregister; its answer finds the device no longer marked, and is only logged.
		Intent answer = shadowOf(app).getNextStartedService();
		assertTrue(answer.hasExtra("unregistered"));
		Host.deliver(answer);
		assertEquals(1, logs("GCMIntentService", "Ignoring unregister callback"));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void messageShowsANotificationThatOpensMainActivity() {
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Host.deliver(new Intent(RECEIVE).putExtra("titulo", "Cambio de sala"));
		// The notification is read by id 0; the later message without titulo is expected to
		// replace it, leaving one notification whose text is Aviso.
		Notification notification = notifications.getNotification(0);
		assertEquals("Cambio de sala", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		Host.deliver(new Intent(RECEIVE));
		assertEquals(1, notifications.size());
		assertEquals("Aviso", notifications.getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void errorsAndDeletedMessagesAreLogged() {
		Host.deliver(new Intent(REGISTRATION).putExtra("error", "ACCOUNT_MISSING"));
		assertEquals(1, logs("GCMIntentService", "Hay que asociar el tel\ufffdfono a alguna cuenta en Google"));
		Host.deliver(new Intent(REGISTRATION).putExtra("error", "UNKNOWN_ERROR"));
		assertEquals(1, logs("GCMIntentService", "Error GCM: UNKNOWN_ERROR"));

		// SERVICE_NOT_AVAILABLE takes the onRecoverableError branch instead of onError, so the
		// test expects the recoverable line and not the plain error line.
		Host.deliver(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals(1, logs("GCMIntentService", "Error GCM recuperable: SERVICE_NOT_AVAILABLE"));
		assertEquals(0, logs("GCMIntentService", "Error GCM: SERVICE_NOT_AVAILABLE"));

		// total_deleted travels as a string; the base service parses 3 to an int before calling
		// onDeletedMessages.
		Host.deliver(new Intent(RECEIVE).putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
		assertEquals(1, logs("GCMIntentService", "Mensajes GCM borrados"));
	}

	@Test
	public void displayMessageReachesTheReceiverOnlyWhileStarted() throws Exception {
		ActivityController<MainActivity> controller = Host.launch();
		CommonUtilities.displayMessage(app, "hola");
		// Broadcasts are delivered only when the main looper runs, hence idle after each send;
		// after pause the count must stay at 1.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, logs("SENC2015", "Mensaje Broadcast recibido"));

		controller.pause();
		CommonUtilities.displayMessage(app, "hola");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, logs("SENC2015", "Mensaje Broadcast recibido"));
	}
}
