package es.dalrania.eventos.senc2015;

import android.content.Context;
import android.content.Intent;

/**
 * Esta clase contiene informacion común a todas las clases
 */
public final class CommonUtilities {
	
	//URL del servidor donde registrar los dispositivos GCM
	static final String SERVER_URL = null;

	/**
	 * Información de los mensajes push
	 * Utilizado para mostrar un mensaje en Log.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "es.dalrania.eventos.salerm2014.DISPLAY_MESSAGE";

	/**
	 * Key under which displayMessage stores the text in the broadcast intent.
	 */
	static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifica que se ha recibido un mensaje
	 * 
	 * @param context: The Context of this Activity (this)
	 * @param message: The message you would like to log. 
	 * */
	static void displayMessage(Context context, String message) {
		// The action must match the IntentFilter that MainActivity registers in onResume, or no
		// receiver gets this broadcast.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
