/*
 * Holds the custom maps-receive permission name as a string constant.
 */
package lannebex.mercurio.main;

public final class Manifest { 
    public static final class permission {
        public static final String MAPS_RECEIVE = "lannebex.mercurio.main.permission.MAPS_RECEIVE";
    }
}
