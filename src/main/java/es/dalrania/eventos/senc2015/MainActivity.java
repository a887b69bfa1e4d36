package es.dalrania.eventos.senc2015;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

/**
 * Activity principal de la aplicaci\ufffdn
 * 
 */
public class MainActivity extends CordovaActivity {
	
	private static final String TAG = "SENC2015";
	
	/**
	 * Singleton de esta clase
	 */
	private static MainActivity singleton = null; //NO BORRAR
	
	/**
	 * El idPush del dispositivo. 
	 */
	private static String idPush = null;
	
	/**
	 * Handler que manejara el mensaje enviado por el GCM service, cuando se solicita el registro
	 */
	private static Handler handlerGCM = new Handler() {
		@Override
	    public void handleMessage(Message mensajeGCM) {
	    	Log.i(TAG, "Mensaje recibido en el handler de GCM: " + mensajeGCM.toString());
	        try {
	        	// A bundle with "idPush" carries a new registration id; a bundle without it means
	        	// the device was unregistered, and the stored id is cleared.
	        	if (mensajeGCM.getData().containsKey("idPush")) {
	        		Log.i(TAG, "Recibido el id push del servidor de GCM. Se guarda en local y env\ufffda al servidor de Ejemplo");
	        		idPush = mensajeGCM.getData().getString("idPush");
	        	} else {
	        		Log.i(TAG, "El servidor de GCM indica que se ha desregistrado el dispositivo. Se guarda en local y env\ufffda al servidor de Ejemplo");
	        		idPush = ""; //Este caso solo ocurre si se permite desregistrar al usuario
	        	}
	        	
	        	//Se invoca al JavaScript para que guarde el idPush
	        	if (MainActivity.getCordovaWebView().isInitialized() && idPush != null) {
                	MainActivity.getCordovaWebView().sendJavascript("guardarIdPush('"+idPush+"');");
                }
	        	
	        } catch(Exception excepcion) {
	        	Log.e(TAG, "Error al procesar el mensaje: " + excepcion.getMessage());
	        }
	    }
	};
	
	/**
     * Receiver for intercepting GCM push messages that are sent to this activity.
     */
    private final BroadcastReceiver handleBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	Log.i(TAG, "Mensaje Broadcast recibido");
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init();
		
		// Each new instance becomes the singleton, so a recreated activity replaces the destroyed one.
		singleton = this;
		
		//Con la carga de esta URL comienza la aplicación del evento concreto
		super.loadUrl(launchUrl);
		
	}
    
	@Override
    protected void onStart() {
        super.onStart();
        // checkDevice and checkManifest throw when the device or manifest lacks GCM support; the
        // catch turns any failure here into a log line and the activity keeps running.
        try {
        	//Realiza una comprobación rápida
            Log.i(TAG, "Realizando comprobaciones GCM");
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            final String regId = GCMRegistrar.getRegistrationId(this);
            // With no stored registration id, a new registration is requested and the result
            // arrives through GCMIntentService.onRegistered.
            if (regId.equals("")) {
            	//No hay id de push, hay que registrarse en el servicio
            	Log.i(TAG, "Realizando el registro en GCM");
            	GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
            } else {
                if (GCMRegistrar.isRegisteredOnServer(this)) { //Si está YA registrado en el servicio GCM
                	Log.i(TAG,"El dispositivo est\ufffd correctamente registrado en GCM");
                } else {
                	Log.w(TAG,"Existe id push en el dispositivo pero el registro no est\ufffd completado en GCM");
                	// Even with a stored id, registration is requested again while the server flag
                	// is unset.
                	GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
                }
            }
        } catch (Exception e) {
            Log.e(TAG,"Error en la conexi\ufffdn a GCM: " + e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, onStop and onDestroy. After the first
        // unregister, the later calls throw IllegalArgumentException, which each of those
        // methods catches and logs.
        registerReceiver(handleBroadcast, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
    }

    @Override
    protected void onStop() {
        try {
        	// super runs before the unregister call, so an IllegalArgumentException from the
        	// unregister cannot skip it.
        	super.onStop();
            unregisterReceiver(handleBroadcast);
        } catch (IllegalArgumentException e) {
        	Log.e(TAG, "Error al parar aplicaci\ufffdn: "+e.getMessage());
        }
    }
    
    
    /**
     * Cuando la aplicación se pausa, se desactiva el broadcast receiver de GCM.
     */
    @Override
    protected void onPause() {
    	try {
    		super.onPause();
    		unregisterReceiver(handleBroadcast);
    	} catch (IllegalArgumentException e) {
        	Log.e(TAG, "Error al pausar aplicaci\ufffdn: "+e.getMessage());
        }
    }
    
    @Override
    public void onDestroy() {
    	try {
    		super.onDestroy();
            unregisterReceiver(handleBroadcast);
    	} catch (IllegalArgumentException e) {
        	Log.e(TAG, "Error al pausar aplicaci\ufffdn: "+e.getMessage());
        }
    }
	
	/**
	 * Obtiene this para utilizar en los plugins
	 * 
	 * @return this
	 */
	public static MainActivity getSingleton() { //NO BORRAR
        return singleton;
    }
	
	/**
     * Obtiene el CordovaWebview para utilizar en los plugins.
     *
     * @return CordovaWebview
     */
	public static CordovaWebView getCordovaWebView() {
        // Throws NullPointerException if called before any onCreate has set singleton.
        return singleton.appView;
    }
	
	/**
	 * Obtiene el Handler que estará atento a una respuesta de GCM
	 * 
	 * @return handlerGCM
	 */
	public static Handler getHandlerGCM() {
		return handlerGCM;
	}
}
