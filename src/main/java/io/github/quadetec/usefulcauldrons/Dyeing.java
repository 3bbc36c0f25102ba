package io.github.quadetec.usefulcauldrons;

import java.util.List;

import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;

/** Colour transforms for dyeable items. */
final class Dyeing {
  /** Material name families that exist in every dye colour. */
  private static final List<String> FAMILIES =
      List.of(
          "WOOL",
          "CARPET",
          "BED",
          "BANNER",
          "CONCRETE",
          "CONCRETE_POWDER",
          "TERRACOTTA",
          "STAINED_GLASS",
          "STAINED_GLASS_PANE",
          "SHULKER_BOX",
          "CANDLE",
          "BUNDLE",
          "HARNESS");

  static DyeColor dye(Material material) {
    if (!material.name().endsWith("_DYE")) {
      return null;
    }
    // The "_DYE" suffix is stripped, so LIGHT_BLUE_DYE becomes LIGHT_BLUE. A name with that suffix
    // that is not a colour throws.
    return DyeColor.valueOf(material.name().substring(0, material.name().length() - 4));
  }

  /** Returns a changed clone, or null when the item stays as it is. */
  static ItemStack transform(ItemStack original, DyeColor color) {
    if (original.getItemMeta() instanceof LeatherArmorMeta) {
      ItemStack result = original.clone();
      result.editMeta(LeatherArmorMeta.class, meta -> meta
          .setColor(color == null ? null : color.getColor()));
      return result.isSimilar(original) ? null : result;
    }
    // Powder always hardens. With no colour it keeps its own colour, so RED_CONCRETE_POWDER
    // becomes RED_CONCRETE. With a colour it takes that colour.
    if (original.getType().name().endsWith("_CONCRETE_POWDER")) {
      String name = original.getType().name().replace("_POWDER", "");
      if (color != null) {
        name = color.name() + "_CONCRETE";
      }
      ItemStack result = original.clone();
      result.setType(Material.valueOf(name));
      return result;
    }
    if (color == null) {
      return null;
    }
    String base = original.getType().name();
    // An existing colour prefix is stripped, so RED_WOOL becomes WOOL. Names without a prefix pass
    // through unchanged.
    for (DyeColor old : DyeColor.values()) {
      if (base.startsWith(old.name() + "_")) {
        base = base.substring(old.name().length() + 1);
        break;
      }
    }
    // Plain glass and glass panes dye into their stained forms.
    if (base.equals("GLASS")) {
      base = "STAINED_GLASS";
    }
    if (base.equals("GLASS_PANE")) {
      base = "STAINED_GLASS_PANE";
    }
    if (!FAMILIES.contains(base)) {
      return null;
    }
    // matchMaterial returns null for combinations that do not exist.
    Material material = Material.matchMaterial(color.name() + "_" + base);
    if (material == null || material == original.getType()) {
      // No such dyed variant, or the item already has this colour.
      return null;
    }
    ItemStack result = original.clone();
    result.setType(material);
    return result;
  }
}
