// Stand-in for the Bukkit API.
package org.bukkit.event;

import org.bukkit.entity.Player;

public abstract class Event {
	public Player player;
	public boolean cancelled;
	public Player getPlayer(){
		return player;
	}
}
