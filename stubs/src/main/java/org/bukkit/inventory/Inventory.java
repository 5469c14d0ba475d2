// Stand-in for the Bukkit API: an inventory's slots.
package org.bukkit.inventory;

public class Inventory {
    final ItemStack[] items;

    public Inventory(ItemStack... items) {
        this.items = items;
    }

    public ItemStack getItem(int index) {
        return items[index];
    }
}
