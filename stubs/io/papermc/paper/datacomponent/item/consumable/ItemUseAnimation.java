// Server stand-in: how an item is held while it is used.
package io.papermc.paper.datacomponent.item.consumable;

public enum ItemUseAnimation {
    EAT, DRINK
}
