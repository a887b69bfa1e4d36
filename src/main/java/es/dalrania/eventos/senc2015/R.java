package es.dalrania.eventos.senc2015;

/** Identificadores de los recursos de la aplicacion
 *    */
public final class R {
 
	 public R() {}
 
	 public static final class xml {
          public xml() {}
          public static final int config = 0x7f030000;
 
     };
 
    /** Identificadores de los recursos drawable
     *
     */
    public static final class drawable {
     public static final int ic_action_next_item=0x7f020000;
     public static final int ic_action_previous_item=0x7f020001;
     public static final int ic_action_remove=0x7f020002;

     public static final int icono=0x7f020003;  //el icono de mdip
     public static final int icono_notificacion=0x7f020004;  //el icono de la notificacion de GCM
     public static final int screen=0x7f020005;
   
 
    };
 
    public static final class string {
    public  static final int app_name=0x7f040001;
    public  static final int activity_name=0x7f040000;
    public  static final int launcher_name=0x7f040002;
};
   
 
 public static final class attr {
  
	 public attr() {}
   }
}
