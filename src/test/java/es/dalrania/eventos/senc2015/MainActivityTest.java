/*
 * Checks under Robolectric that, once MainActivity has run its lifecycle, the Cordova web view's
 * last loaded URL is Host.PAGE.
 */
package es.dalrania.eventos.senc2015;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void loadsTheLaunchUrlOfConfigXml() throws Exception {
		Host.launch();
		assertEquals(Host.PAGE, shadowOf(Host.webView()).getLastLoadedUrl());
	}
}
