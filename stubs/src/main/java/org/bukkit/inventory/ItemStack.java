// Stand-in for the Bukkit API: a stack of items with its damage, enchantments and meta.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    Material type;
    final int amount;
    short durability;
    final Map<Enchantment, Integer> enchantments = new EnumMap<>(Enchantment.class);
    ItemMeta meta = new ItemMeta();

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public short getDurability() {
        return durability;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    /** A copy of the meta, of the kind that the item's type takes. */
    public ItemMeta getItemMeta() {
        return meta.copy(type == Material.PLAYER_HEAD);
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta;
    }

    @Override
    public String toString() {
        return amount + " x " + type + " (damage " + durability + ", enchantments " + enchantments + ", " + meta + ")";
    }
}
