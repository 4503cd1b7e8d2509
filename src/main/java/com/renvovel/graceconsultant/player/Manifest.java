/*
 * Groups, as string constants, the permission names for cloud and push messages and for SIP use
 * and configuration.
 */
package com.renvovel.graceconsultant.player;

public final class Manifest {
   public static final class permission {
       public static final String C2D_MESSAGE="com.renvovel.graceconsultant.player.permission.C2D_MESSAGE";
       public static final String JPUSH_MESSAGE="com.renvovel.graceconsultant.player.permission.JPUSH_MESSAGE";
       public static final String USE_SIP="android.permission.USE_SIP";
       public static final String CONFIGURE_SIPCONSULTANT="android.permission.CONFIGURE_SIPCONSULTANT";
   }
}
