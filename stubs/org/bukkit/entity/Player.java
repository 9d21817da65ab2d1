// Stand-in for the Bukkit API.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	public boolean online = true;
	public Player(String name){
		this.name = name;
	}
	public String getName(){
		return name;
	}
	/**
	 * Prints "[to name] message" to System.out instead of sending chat.
	 */
	public void sendMessage(String message){
		System.out.println("[to " + name + "] " + message);
	}
	public boolean isOnline(){
		return online;
	}
}
