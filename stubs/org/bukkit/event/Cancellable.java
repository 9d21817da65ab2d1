// Stand-in for the Bukkit API.
package org.bukkit.event;

public abstract class Cancellable extends Event {
	public void setCancelled(boolean cancel){
		cancelled = cancel;
	}
}
