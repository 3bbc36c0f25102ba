// Server stand-in: where damage comes from.
package org.bukkit.damage;

/**
 * Keeps the type only.
 */
public record DamageSource(DamageType type) {
    public static Builder builder(DamageType type) {
        return new Builder(type);
    }

    public record Builder(DamageType type) {
        public DamageSource build() {
            return new DamageSource(type);
        }
    }
}
