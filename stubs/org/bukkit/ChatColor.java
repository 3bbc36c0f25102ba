// Server stand-in: legacy section-sign colour codes.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    /** Turns the marker followed by a colour or format code into a section-sign code. */
    public static String translateAlternateColorCodes(char marker, String text) {
        return text.replaceAll("\\Q" + marker + "\\E(?=[0-9A-FK-ORXa-fk-orx])", "\u00a7");
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
