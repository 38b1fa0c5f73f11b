/*
 * Holds one active partner in a static field, which the application sets at startup and any later
 * setActivePartner call replaces; getActive returns null until the first set.
 */
package ag.a24h.api;

import ag.a24h.api.models.system.Period;

/**
 * The partner the device came with, and the free period it gives.
 */
public class Partner {
    private static Partner active;

    public enum PartnersType {
        unknown, xiaomi, wildred, sony;

        /**
         * The index is the ordinal, so reordering the constants changes the numbers stored in
         * Partner.type.
         */
        public int index() {
            return ordinal();
        }
    }

    public final int type;
    public final String name;
    public final Period period;

    public Partner(int type, String name, Period period) {
        this.type = type;
        this.name = name;
        this.period = period;
    }

    public static void setActivePartner(Partner partner) {
        active = partner;
    }

    public static Partner getActive() {
        return active;
    }
}
