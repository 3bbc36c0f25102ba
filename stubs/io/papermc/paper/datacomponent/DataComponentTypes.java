// Server stand-in: the data components the plug-in sets on its foods.
package io.papermc.paper.datacomponent;

import io.papermc.paper.datacomponent.item.Consumable;
import io.papermc.paper.datacomponent.item.FoodProperties;

import org.bukkit.inventory.ItemStack;

public final class DataComponentTypes {
    public static final DataComponentType<FoodProperties> FOOD = new DataComponentType<>(FoodProperties.class);
    public static final DataComponentType<Consumable> CONSUMABLE = new DataComponentType<>(Consumable.class);
    /**
     * Typed as a plain ItemStack here; Paper types this component by its own UseRemainder wrapper.
     */
    public static final DataComponentType<ItemStack> USE_REMAINDER = new DataComponentType<>(ItemStack.class);
    public static final DataComponentType<Integer> MAX_STACK_SIZE = new DataComponentType<>(Integer.class);

    private DataComponentTypes() {
    }
}
