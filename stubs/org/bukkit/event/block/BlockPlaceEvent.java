// Stand-in for the Bukkit API.
package org.bukkit.event.block;

public class BlockPlaceEvent extends org.bukkit.event.Cancellable {
}
