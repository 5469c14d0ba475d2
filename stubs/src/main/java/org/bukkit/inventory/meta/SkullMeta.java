// Stand-in for the Bukkit API: the meta of a head, which has an owner.
package org.bukkit.inventory.meta;

public class SkullMeta extends ItemMeta {
    public void setOwner(String owner) {
        this.owner = owner;
    }
}
