// Stand-in for the Bukkit API: an item's name, lore, unbreakable state and flags.
package org.bukkit.inventory.meta;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import org.bukkit.inventory.ItemFlag;

public class ItemMeta {
    String displayName = "";
    String owner;
    List<String> lore = List.of();
    boolean unbreakable;
    final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }

    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    /** A copy, as SkullMeta when head is true; a head's owner stays only on a head. */
    public ItemMeta copy(boolean head) {
        ItemMeta copy = head ? new SkullMeta() : new ItemMeta();
        copy.displayName = displayName;
        copy.owner = head ? owner : null;
        copy.lore = lore;
        copy.unbreakable = unbreakable;
        copy.flags.addAll(flags);
        return copy;
    }

    @Override
    public String toString() {
        return "name \"" + displayName + "\", lore " + lore + ", unbreakable " + unbreakable + ", flags " + flags
                + (owner == null ? "" : ", owner " + owner);
    }
}
