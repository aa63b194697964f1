// Stand-in of the Bukkit server: an item's name, lore, unbreakable flag and persistent data.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.persistence.PersistentDataContainer;

/**
 * Bukkit's ItemMeta is an interface; this stub is a class with no getters for name, lore or
 * unbreakable.
 */
public class ItemMeta {
    private String displayName;
    private List<String> lore;
    private boolean unbreakable;
    private PersistentDataContainer data = new PersistentDataContainer();

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : List.copyOf(lore);
    }

    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public ItemMeta copy() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.lore = lore;
        copy.unbreakable = unbreakable;
        copy.data = data.copy();
        return copy;
    }

    @Override
    public String toString() {
        return "\"" + displayName + "\" " + lore + (unbreakable ? " unbreakable" : "");
    }
}
