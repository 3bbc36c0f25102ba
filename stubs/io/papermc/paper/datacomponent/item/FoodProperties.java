// Server stand-in: the food component of an item.
package io.papermc.paper.datacomponent.item;

/**
 * A record here; Paper's FoodProperties is an interface built through its builder.
 */
public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {
    public static Builder food() {
        return new Builder();
    }

    public static final class Builder {
        private int nutrition;
        private float saturation;
        private boolean canAlwaysEat;

        public Builder nutrition(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder saturation(float saturation) {
            this.saturation = saturation;
            return this;
        }

        public Builder canAlwaysEat(boolean canAlwaysEat) {
            this.canAlwaysEat = canAlwaysEat;
            return this;
        }

        public FoodProperties build() {
            return new FoodProperties(nutrition, saturation, canAlwaysEat);
        }
    }
}
