// Stand-in for the Bukkit API: items are put into an anvil's two input slots.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;

public class PrepareAnvilEvent {
    final Inventory inventory;

    public PrepareAnvilEvent(Inventory inventory) {
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
