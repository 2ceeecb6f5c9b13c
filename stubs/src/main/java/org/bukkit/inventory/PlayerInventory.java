// Stand-in for the Bukkit API (stubs/, see README.md).
package org.bukkit.inventory;

public interface PlayerInventory {
    ItemStack getItemInMainHand();
}
