// Stand-in for the Bukkit API.
package org.bukkit;

public enum ChatColor {
	RED('c'), GREEN('a');
	private final char code;
	ChatColor(char code){
		this.code = code;
	}
	public String toString(){
		return "\u00a7" + code;
	}
}
