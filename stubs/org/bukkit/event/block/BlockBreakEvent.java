// Stand-in for the Bukkit API.
package org.bukkit.event.block;

public class BlockBreakEvent extends org.bukkit.event.Cancellable {
}
