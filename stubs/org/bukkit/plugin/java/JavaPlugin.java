// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin {
	public Server getServer(){
		return Bukkit.getServer();
	}
	public File getDataFolder(){
		return getServer().dataFolder;
	}
	/**
	 * Abstract here, unlike Bukkit's JavaPlugin, whose onEnable and onDisable do nothing by
	 * default and whose onCommand returns false.
	 */
	public abstract void onEnable();
	public abstract void onDisable();
	public abstract boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
