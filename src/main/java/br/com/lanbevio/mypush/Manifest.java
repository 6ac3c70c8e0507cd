/*
 * Holds the app's custom permission names as string constants in a nested permission class.
 */
package br.com.lanbevio.mypush;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.lanbevio.mypush.permission.C2D_MESSAGE";
        public static final String READ = "br.com.lanbevio.mypush.provider.READ";
    }
}
