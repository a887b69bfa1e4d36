/*
 * Calls the GestorAssets plugin as cordova.js does, by sending a gap: prompt to Cordova's bridge
 * with the secret from Host.launch. Each test then checks the encoded reply that the page would
 * read. A fresh launch runs before each test, and the file that copiar writes is removed after it.
 */
package es.dalrania.phonegap.plugins.gestorassets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.dalrania.eventos.senc2015.Host;
import es.dalrania.eventos.senc2015.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 7 to 10: the page calls GestorAssets through Cordova's bridge, as cordova.js does. */
@RunWith(RobolectricTestRunner.class)
public class GestorAssetsTest {

	/**
	 * Where the tests expect copiar to put its copy of www/prueba/uno.txt.
	 */
	private final File copia = new File("/mnt/sdcard/evento_movil/prueba/uno.txt");

	@Before
	public void launch() throws Exception {
		Host.launch();
	}

	@After
	public void removeCopy() {
		copia.delete();
		// The folder goes second, as File.delete removes only an empty folder.
		copia.getParentFile().delete();
	}

	/** What the bridge hands back to the page for one call: "S" or "F", keep-callback flag, status, callback id, message. */
	private static String exec(String action, String args) throws Exception {
		String queue = Host.bridge().promptOnJsPrompt(Host.PAGE, args, "gap:[" + Host.secret + ",\"GestorAssets\",\"" + action + "\",\"cb\"]");
		// Cordova's queue puts the message length and a space ahead of each message; cutting there
		// leaves, for a true result, S01 cb t: success, no keep-callback, status 1 (OK), callback
		// cb, payload t.
		return queue.substring(queue.indexOf(' ') + 1);
	}

	@Test
	public void existe() throws Exception {
		assertEquals("S01 cb t", exec("existe", "[\"www/index.html\"]"));
		assertEquals("S01 cb f", exec("existe", "[\"www/no.html\"]"));
	}

	@Test
	public void getFicherosDescendsSubFolders() throws Exception {
		assertEquals("S01 cb " + new JSONArray(List.of("www/prueba/sub/dos.txt", "www/prueba/uno.txt")), exec("getFicheros", "[\"www/prueba\"]"));
		assertEquals("S01 cb []", exec("getFicheros", "[\"www/nada\"]"));
	}

	@Test
	public void copiarKeepsOrReplacesAnExistingFile() throws Exception {
		// The second argument is the overwrite flag as a string; sOK is the string result OK.
		assertEquals("S01 cb sOK", exec("copiar", "[\"www/prueba/uno.txt\",\"false\"]"));
		assertEquals("uno\n", Files.readString(copia.toPath()));

		Files.writeString(copia.toPath(), "cambiado");
		exec("copiar", "[\"www/prueba/uno.txt\",\"false\"]");
		assertEquals("cambiado", Files.readString(copia.toPath()));
		exec("copiar", "[\"www/prueba/uno.txt\",\"true\"]");
		assertEquals("uno\n", Files.readString(copia.toPath()));
	}

	@Test
	public void copiarReportsErrors() throws Exception {
		// F09 is status 9, ERROR, with a string message starting with the given text.
		assertTrue(exec("copiar", "[\"index.html\",\"true\"]").startsWith("F09 cb sError en el m\ufffdtodo copiar: "));
		assertTrue(exec("copiar", "[\"www/prueba/no.txt\",\"true\"]").startsWith("F09 cb sError en el m\ufffdtodo copiar: "));
	}

	@Test
	public void unknownActionIsInvalid() throws Exception {
		// Status 7 is INVALID_ACTION; the page sees only Cordova's default text for it.
		assertEquals("F07 cb sInvalid action", exec("borrar", "[]"));

		// What execute writes: INVALID_ACTION, then the message that names the action.
		List<PluginResult> results = new ArrayList<>();
		// Records every result instead of sending it, so both results from execute can be read,
		// though the second never reaches the page.
		CallbackContext callback = new CallbackContext("cb", MainActivity.getCordovaWebView()) {
			@Override
			public void sendPluginResult(PluginResult result) {
				results.add(result);
			}
		};
		MainActivity.getCordovaWebView().getPluginManager().getPlugin("GestorAssets").execute("borrar", new JSONArray(), callback);
		assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), results.get(0).getStatus());
		assertEquals("No existe el m\ufffdtodo invocado: borrar", results.get(1).getStrMessage());
	}
}
