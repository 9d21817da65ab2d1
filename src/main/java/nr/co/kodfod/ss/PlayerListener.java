/*
 * Blocks the in-game actions of any player whose name is not a key of Main.login, and tells
 * joining players which /ss subcommand to use. The constructor registers the instance and stores
 * the plugin in a static field that the scheduled tasks read, so it must run before events arrive.
 * Movement, chat, block placing and breaking, inventory opening, dropping, pickup and interaction
 * are each cancelled for such players; only chat and block changes also send a message. On quit, a
 * logged-in player's session is kept for 6000 ticks and dropped only if they have not rejoined.
 */
package nr.co.kodfod.ss;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {
	static Main plugin;
	public static Map<String,String> passwords = new HashMap<String, String>();
	public Map<String,Integer> tries = new HashMap<String, Integer>();
	public Map<String,Boolean> login = new HashMap<String, Boolean>();
	public PlayerListener(Main plugin)
	{
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		PlayerListener.plugin = plugin;
	}
	@EventHandler
	public void onLogin(final PlayerLoginEvent e){
		if(Main.login.containsKey(e.getPlayer().getName())){
			plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable(){
				public void run(){
					e.getPlayer().sendMessage(ChatColor.GREEN + "[Server Security]: You have been logged in.");
				}
			}, 20L);
		}
		else if(Main.passwords.containsKey(e.getPlayer().getName())){
			plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable(){
				public void run(){
					// Only this prompt checks isOnline, skipping the message if the player left
					// within the 15 ticks.
					if(e.getPlayer().isOnline()){
						e.getPlayer().sendMessage(ChatColor.RED + "[Server Security]: Please use /ss login <password>");
					}
					else return;
				}
			}, 15L);
		}
		else{
			plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable(){
				public void run(){
					e.getPlayer().sendMessage(ChatColor.RED + "[Server Security]: Please use /ss set <password>");
				}
			}, 15L);
		}
	}
	@EventHandler
	public void onMove(PlayerMoveEvent e){
		final String name = e.getPlayer().getName();
		if(Main.login.containsKey(name)){
			return;
		}
		else{
			// Cancelling the move keeps an unauthenticated player where they stand until /ss login
			// succeeds.
			e.setCancelled(true);
		}
	}
	@EventHandler
	public void onLogOut(PlayerQuitEvent e){
		final String name = e.getPlayer().getName();
		if(Main.login.containsKey(name)){
			// Keep the session for a while after quitting, then log the player out if still away
			plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable(){
				public void run(){
					try{
						final String pname = e.getPlayer().getName();
						// getPlayerExact returns null only when no online player has exactly that
						// name, so a player who rejoined within 6000 ticks (five minutes at 20
						// ticks a second) keeps the session.
						if(plugin.getServer().getPlayerExact(pname) == null) Main.login.remove(pname);
					}catch(Exception e1){
						//Do nothing
					}
				}
			},6000L);
		}
		else return;
	}
	@EventHandler
	public void onChat(AsyncPlayerChatEvent e){
		final String name = e.getPlayer().getName();
			if(Main.login.containsKey(name)){return;}
			// This event runs asynchronously, reading Main.login from another thread, which the
			// concurrent map allows.
			e.setCancelled(true);
			e.getPlayer().sendMessage(ChatColor.RED + "[Server Security]: You are required to login before you can chat!");
	}
	@EventHandler
	public void onBlockPlace(BlockPlaceEvent e){
		if(Main.login.containsKey(e.getPlayer().getName())){
			return;
		}
		else{
			e.getPlayer().sendMessage(ChatColor.RED + "[Server Security]: You must login before you can break or place a block.");
			e.setCancelled(true);
		}
	}
	@EventHandler
	public void onBlockBreak(BlockBreakEvent e){
		if(Main.login.containsKey(e.getPlayer().getName())){
			return;
		}
		else{
			e.getPlayer().sendMessage(ChatColor.RED + "[Server Security]: You must login before you can break or place a block.");
			e.setCancelled(true);
		}
	}
	@EventHandler
	public void onInventoryOpen(final InventoryOpenEvent e){
		// getPlayer returns a HumanEntity, cast here to Player only to read the name.
		final Player player = (Player) e.getPlayer();
		if(Main.login.containsKey(player.getName())){
			return;
		}
		else{
			e.setCancelled(true);
			return;
		}
	}
	@EventHandler
	public void onDrop(PlayerDropItemEvent e){
		if(Main.login.containsKey(e.getPlayer().getName())){
			return;
		}
		else{
			e.setCancelled(true);
			return;
		}
	}
	@EventHandler
	public void onPickUp(PlayerPickupItemEvent e){
		final Player p = e.getPlayer();
		if(Main.login.containsKey(p.getName())){
			return;
		}
		else{
			e.setCancelled(true);
			return;
		}
	}
	@EventHandler
	public void onInteract(PlayerInteractEvent e){
		if(Main.login.containsKey(e.getPlayer().getName())){
			return;
		}
		else{
			// Cancelling stops both block and air clicks, so held items cannot be used before
			// login.
			e.setCancelled(true);
			return;
		}
	}
}
