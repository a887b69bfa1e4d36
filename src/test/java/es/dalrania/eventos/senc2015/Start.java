package es.dalrania.eventos.senc2015;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, with Robolectric as the host: mvn -q test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Host.launch();
		System.out.println("Loaded: " + shadowOf(Host.webView()).getLastLoadedUrl());
		Host.runStartedServices();
		System.out.println("Page: " + shadowOf(Host.webView()).getLastEvaluatedJavascript());
	}
}
