// Stand-in of the Minecraft server's API.
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Holds only a type and an amount that cannot change, unlike Bukkit's ItemStack.
 */
public class ItemStack {
    private final Material type;
    private final int amount;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    public Material getType() {
        return type;
    }
}
