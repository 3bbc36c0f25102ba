// Server stand-in: the consumable component of an item: how it is eaten or drunk.
package io.papermc.paper.datacomponent.item;

import java.util.List;

import io.papermc.paper.datacomponent.item.consumable.ItemUseAnimation;

import net.kyori.adventure.key.Key;

public record Consumable(float consumeSeconds, ItemUseAnimation animation, Key sound,
        boolean hasConsumeParticles, List<?> effects) {
    public static Builder consumable() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Unset fields stay 0, null and false in this stub, while Paper's builder starts from the
         * vanilla eating defaults.
         */
        private float consumeSeconds;
        private ItemUseAnimation animation;
        private Key sound;
        private boolean hasConsumeParticles;
        private List<?> effects = List.of();

        public Builder consumeSeconds(float consumeSeconds) {
            this.consumeSeconds = consumeSeconds;
            return this;
        }

        public Builder animation(ItemUseAnimation animation) {
            this.animation = animation;
            return this;
        }

        public Builder sound(Key sound) {
            this.sound = sound;
            return this;
        }

        public Builder hasConsumeParticles(boolean hasConsumeParticles) {
            this.hasConsumeParticles = hasConsumeParticles;
            return this;
        }

        public Builder effects(List<?> effects) {
            this.effects = List.copyOf(effects);
            return this;
        }

        public Consumable build() {
            return new Consumable(consumeSeconds, animation, sound, hasConsumeParticles, effects);
        }
    }
}
