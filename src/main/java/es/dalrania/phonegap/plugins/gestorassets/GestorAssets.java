package es.dalrania.phonegap.plugins.gestorassets;

import android.content.res.AssetManager;

import es.dalrania.eventos.senc2015.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;

/**
 * Cordova plugin with three actions: existe, getFicheros and copiar. The first argument is always
 * an asset path. execute returns false on an error or an unknown action.
 */
public class GestorAssets extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

		boolean ok = true;
		
		if (action.equals("existe")) {
			try {
				final String urlRelativaAssets = args.getString(0);
				
				final boolean existe = existe(urlRelativaAssets);
				
				// Reports true or false depending on whether the asset can be opened.
				callbackContext.sendPluginResult(new PluginResult(Status.OK, existe));
			} catch (Exception e) {
				e.printStackTrace();
				ok = false;
				final String mensajeError = "Error en el m\ufffdtodo existe: " + e.getMessage();
				callbackContext.sendPluginResult(new PluginResult(Status.ERROR, mensajeError));
				// On failure both an ERROR result and error() are sent on the same callback.
				callbackContext.error(mensajeError);
			}
		} else if (action.equals("getFicheros")) {
			try {
				final String urlRelativaAssets = args.getString(0);
				
				final List<String> ficheros = getFicheros(urlRelativaAssets, true);
				
				// Both branches send a JSON array; an empty list gives [].
				if (ficheros.isEmpty()) {
					callbackContext.sendPluginResult(new PluginResult(Status.OK, new JSONArray()));
				} else {
					callbackContext.sendPluginResult(new PluginResult(Status.OK, new JSONArray(ficheros)));
				}			
			} catch (Exception e) {
				e.printStackTrace();
				ok = false;
				final String mensajeError = "Error en el m\ufffdtodo getFicheros: " + e.getMessage();
				callbackContext.sendPluginResult(new PluginResult(Status.ERROR, mensajeError));
				callbackContext.error(mensajeError);
			}
		} else if (action.equals("copiar")) {
			try {
				final String urlRelativaAssets = args.getString(0);
				// The second argument is read as a string; anything other than "true", ignoring
				// case, gives false.
				final boolean sobreescribir = Boolean.valueOf(args.getString(1));
				
				copiar(urlRelativaAssets, sobreescribir);
				
				callbackContext.success();
			} catch (Exception e) {
				e.printStackTrace();
				ok = false;
				final String mensajeError = "Error en el m\ufffdtodo copiar: " + e.getMessage();
				callbackContext.sendPluginResult(new PluginResult(Status.ERROR, mensajeError));
				callbackContext.error(mensajeError);
			}
		} else {
			ok = false;
			callbackContext.sendPluginResult(new PluginResult(Status.INVALID_ACTION));
			callbackContext.error("No existe el m\ufffdtodo invocado: " + action);
		}
		return ok;
	}
	
	/** 
	 * Determina si un assets existe en assets/
	 * 
	 * @param urlRelativaAssets
	 * @return boolean
	 */
	private boolean existe(String urlRelativaAssets) {
		AssetManager assetManager = MainActivity.getSingleton().getAssets();
		boolean existe;
		try {
			// Existence is tested by opening the asset; any IOException on open counts as absent.
			InputStream inputStream = assetManager.open(urlRelativaAssets);
			existe = true;
			inputStream.close();
		} catch (IOException e) {
			existe = false;
		}
		return existe;
	}
	
	/**
	 * Devuelve un listado con los ficheros que se encuentran en assets dado un directorio.
	 * 
	 * @param dirEnAssets: Contendrá la ruta del directorio en assets
	 * @param recursivo: Determina si se busca de forma recursiva o no
	 * @return las rutas de los ficheros encontrados
	 */
	private List<String> getFicheros(String dirEnAssets, boolean recursivo) throws IOException {
		final List<String> ficheros = new ArrayList<String>();
		
		final AssetManager assetManager = MainActivity.getSingleton().getAssets();
		// list returns bare names, so the directory prefix is joined here.
		final String ficherosTemp[] = assetManager.list(dirEnAssets); //Obtiene solo los ficheros directos
		for (int i = 0; i < ficherosTemp.length; i++) {
			final String fichero = dirEnAssets+"/"+ficherosTemp[i];
			// The test looks at the entry's own name: a dot counts it as a file, and no dot counts
			// it as a directory to descend into.
			if (ficherosTemp[i].indexOf(".") != -1) { //Es un fichero
				ficheros.add(fichero);
			} else {
				//Es un directorio, por tanto hay que hacer una b\ufffdsqueda recursiva
				ficheros.addAll(getFicheros(fichero, recursivo));
			}
		}
				
		return ficheros;
	}
	
	/**
	 * Copia un fichero de assets/ en la SDCard en ruta /mnt/sdcard/evento_movil/
	 * Se crea dentro la ruta del fichero, es decir, se copia directamente en el directorio indicado
	 * 
	 * La rutaAssets debe comenzar de la siguiente manera: www/{evento}/...
	 * 
	 * @param rutaAssets: Ruta de assets/, desde ahí se obtiene el contenido
	 * @param sobreescribir: Determina si debe sobreescribir o no el fichero si ya existe
	 * @throws IOException
	 */
	private void copiar(String rutaAssets, boolean sobreescribir) throws IOException {
		// Example: "www/evento1/img/logo.png" gives dirEvento "img" and nombreFichero "logo.png",
		// so only the immediate parent folder is kept. A path without '/' makes substring throw,
		// which execute reports as an error.
		final int pos2 = rutaAssets.lastIndexOf('/');
		final int pos1 = rutaAssets.substring(0, pos2).lastIndexOf('/');
		final String dirEvento = rutaAssets.substring(pos1+1, pos2);
		final String nombreFichero = rutaAssets.substring(pos2+1);
		
		final File dirDestino = new File("/mnt/sdcard/evento_movil/"+dirEvento); 
		// mkdirs creates the whole chain of missing folders.
		if (!dirDestino.exists())
			dirDestino.mkdirs();
		
		final File ficheroDestino = new File(dirDestino+"/"+nombreFichero);
		// An existing file is kept unless sobreescribir is true.
		if (!ficheroDestino.exists() || sobreescribir) {
			//Realizamos la copia
			final AssetManager assetManager = MainActivity.getSingleton().getAssets();
			try (InputStream inputStream = assetManager.open(rutaAssets);
					OutputStream outputStream = new FileOutputStream(ficheroDestino.getAbsolutePath())) {
				// Transfer bytes from in to out
			    byte[] buf = new byte[1024];
			    int len;
			    // Copies in 1 KB chunks until read reports no more bytes.
			    while ((len = inputStream.read(buf)) > 0) {
			        outputStream.write(buf, 0, len);
			    }
			}
		}
	}
}
