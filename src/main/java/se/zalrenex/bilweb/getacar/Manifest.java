/*
 * Exposes a custom permission name as a compile-time string constant.
 */
package se.zalrenex.bilweb.getacar;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "se.zalrenex.bilweb.getacar.permission.MAPS_RECEIVE";
    }
}
