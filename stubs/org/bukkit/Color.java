// Server stand-in: an RGB colour.
package org.bukkit;

public record Color(int rgb) {
}
