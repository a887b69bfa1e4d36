package es.dalrania.eventos.senc2015;

/**
 * Masking the PERMISSION_TO_C2D_MESSAGE Permission.
 */
public final class Manifest {
	
	/**
	 * Nested class named permission so the constant is read as Manifest.permission.C2D_MESSAGE,
	 * the permission name used by GCM.
	 */
	public final static class permission  {
		/**
		 * Used by GCM.  The name of the mask permission.
		 */
		public final static String C2D_MESSAGE = "es.dalrania.eventos.SENC2015.permission.C2D_MESSAGE";
	}
}
