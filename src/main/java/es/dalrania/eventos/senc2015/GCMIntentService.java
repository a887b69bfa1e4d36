package es.dalrania.eventos.senc2015;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * Clase encargada de recibir los mensajes push
 * 
 */
public class GCMIntentService extends GCMBaseIntentService {
	
	/**
	 * El SENDER_ID identifica al emisor de las notificaciones push
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	private static final String TAG = "GCMIntentService";
	
	/**
     * Constructor
     */
    public GCMIntentService() {
        // The base service receives the sender id here; MainActivity passes the same constant to
        // GCMRegistrar.register.
        super(SENDER_ID);
    }
    
    
    /**
     * Se realiza la llamada a este método si el registro en GCM ha sido correcto
     */
    @Override
    protected void onRegistered(Context context, String registrationId) { 
    	Log.i(TAG, "Dispositivo registrado en GCM. Id: " + registrationId);
    	//Se recupera el handler y se le envía el mensaje con el registrationId
    	Handler handlerGCM = MainActivity.getHandlerGCM();
    	if (handlerGCM == null)
    		Log.w(TAG, "No se ha podido recuperar el handler GCM");
    	else {
    		// The id travels under the key "idPush"; the handler in MainActivity tells a
    		// registration from an unregistration only by whether that key is present.
    		Message m = handlerGCM.obtainMessage();
        	Bundle bundle = new Bundle();
        	bundle.putString("idPush", registrationId);
        	m.setData(bundle);
        	handlerGCM.sendMessage(m);
    	}
    }

    /**
     * Se realiza la llamada a este método si el usuario anula el registro del dispositivo en la aplicación
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
    	Log.i(TAG, "Dispositivo desregistrado de GCM. ID: " + registrationId);
        // Acts only while the library still marks the device as registered on the server;
        // otherwise the callback only logs.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
        	GCMRegistrar.setRegisteredOnServer(context, false);
        	GCMRegistrar.unregister(context);
        	//Se recupera el handler y se le envía el mensaje vacío para indicar que se ha quitado el idPush
        	Handler handlerGCM = MainActivity.getHandlerGCM();
        	if (handlerGCM == null)
        		Log.w(TAG, "No se ha podido recuperar el handler GCM");
        	else {
        		Message m = handlerGCM.obtainMessage();
            	Bundle bundle = new Bundle();
            	// The bundle is new, so it stays empty; the missing "idPush" key is what makes the
            	// handler clear the stored id.
            	bundle.remove("idPush");
            	m.setData(bundle);
            	handlerGCM.sendMessage(m);
        	}
        } else {
        	Log.i(TAG, "Ignoring unregister callback");
        }
    }

    /**
     * Al recibir un mensaje push, se muestra un aviso en el dispositivo
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
    	Log.i(TAG, "Mensaje GCM recibido");
    	// The optional "titulo" extra becomes the notification text; without it the fixed text
    	// "Aviso" is shown.
    	String titulo = intent.getStringExtra("titulo");
        if (titulo == null)
        	GCMIntentService.generarNotificacion(context, "Aviso");
        else
        	GCMIntentService.generarNotificacion(context, titulo);
    }

    /**
     * Se llamará a este método si se borran mensajes en el servidor
     */
    @Override
    protected void onDeletedMessages(Context context, int total) {
    	Log.i(TAG, "Mensajes GCM borrados");
    }

    /**
     * Manejo de los errores al registrar el dispositivo para GCM
     */
    @Override
    public void onError(Context context, String errorId) {
    	Log.i(TAG, "Error GCM: " + errorId);
    	// errorId must not be null, since equals is called on it. Ids not listed here, and two of
    	// the listed ones, are only logged by the first line.
    	if (errorId.equals("SERVICE_NOT_AVAILABLE")) {
    		Log.i(TAG, "Es probable que no haya conexi\ufffdn a internet");
    	} else if (errorId.equals("ACCOUNT_MISSING")) {
    		Log.i(TAG, "Hay que asociar el tel\ufffdfono a alguna cuenta en Google");
    	} else if (errorId.equals("AUTHENTICATION_FAILED")) {
    	} else if (errorId.equals("INVALID_SENDER")) {
    		Log.i(TAG, "El SENDER_ID enviado es incorrecto");
    	} else if (errorId.equals("PHONE_REGISTRATION_ERROR")) {
    		Log.i(TAG, "Error al registrar el tel\ufffdfono");
    	} else if (errorId.equals("INVALID_PARAMETERS")) {
    	}
    }

    /**
     * Manejo de los errores recuperables
     */
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
    	Log.i(TAG, "Error GCM recuperable: " + errorId);
        // The retry decision is left to the base class.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Genera un aviso en el dispositivo sobre la recepción de un mensaje
     * 
     * @param context
     * @param mensaje: Texto a mostrar en el mensaje
     */
    @SuppressWarnings("deprecation")
	private static void generarNotificacion(Context context, String mensaje) {
    	int icono = R.drawable.icono_notificacion;
    	long fechaActual = System.currentTimeMillis();
    	
    	NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	Notification notificacion = new Notification(icono, mensaje, fechaActual);
        
    	String titulo = context.getString(R.string.app_name);
        
    	Intent notificationIntent = new Intent(context, MainActivity.class);
        // Tapping opens MainActivity; CLEAR_TOP together with SINGLE_TOP reuses an instance
        // already on top instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        
        notificacion.setLatestEventInfo(context, titulo, mensaje, intent);
        notificacion.defaults |= Notification.DEFAULT_SOUND;
        notificacion.defaults |= Notification.DEFAULT_VIBRATE;
        // The notification is removed once the user taps it.
        notificacion.flags |= Notification.FLAG_AUTO_CANCEL;
        
        // With a fixed id, each new notification replaces the previous one instead of adding
        // another.
        final int ID_NOTIFICACION = 0;
        
        notificationManager.notify(ID_NOTIFICACION, notificacion);
    }
    
}
