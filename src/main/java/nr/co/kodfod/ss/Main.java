/*
 * Keeps a map from player name to hex MD5 password hash and a map of logged-in names, and handles
 * the /ss command that fills both. onEnable refuses to run on offline-mode servers, registers the
 * event listener and loads the hash map from passwords.bin in the data folder; onDisable writes it
 * back, warns online players and clears every session. The listener reads the static login and
 * passwords maps directly, so these maps are the state shared between command handling and event
 * blocking.
 */
package nr.co.kodfod.ss;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{
	
	public static Map<String,String> passwords = new HashMap<String, String>();
	public static Map<String,Integer> tries = new HashMap<String, Integer>();
	/**
	 * Only the presence of a name as a key counts as logged in; the Boolean value is never read.
	 * The asynchronous chat handler also reads this map from outside the main thread.
	 */
	public static Map<String,Boolean> login = new ConcurrentHashMap<String, Boolean>();
	/**
	 * Set only once onEnable has loaded the map or found no file to load, so onDisable never
	 * writes an empty map over a file that failed to load or over one left alone in offline mode.
	 */
	boolean loaded;
	
	public void onDisable(){
		try{
			if(loaded) SLAPI.save(passwords, getDataFolder() + "/passwords.bin");
			for(Player p : Bukkit.getOnlinePlayers()){
				if(login.containsKey(p.getName())){
					p.sendMessage(ChatColor.RED + "[Server Security]: A Reload has caused you to log out.");
				}
			}
			// Clearing all sessions means every player must log in again after a reload, as the
			// message above tells them.
			login.clear();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@SuppressWarnings("unchecked")
	public void onEnable(){
		if(!this.getServer().getOnlineMode()){
			this.getServer().getPluginManager().disablePlugin(this);
			System.err.println("Your server is in offline mode, disabling plugin: ServerSecurity");
		}
		else{
			new PlayerListener(this);
			try{
				// Any load failure lands in the catch, where the file's existence decides between
				// a first start and an unreadable file.
				passwords = (Map<String, String>) SLAPI.load(this.getDataFolder() + "/passwords.bin");
			}catch(Exception e){
				// An existing but unreadable file disables the plugin and returns before loaded is
				// set, leaving the file untouched; a missing file is created from the empty map.
				if(new File(this.getDataFolder() + "/passwords.bin").exists()){
					e.printStackTrace();
					this.getServer().getPluginManager().disablePlugin(this);
					return;
				}
				try{
					SLAPI.save(passwords, this.getDataFolder() + "/passwords.bin");
				}catch(Exception e1){
					e1.printStackTrace();
				}
			}
			loaded = true;
		}
		
		
	}
	/*
	 *  /ss login <password>
	 *  /ss set <password>
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(cmd.getName().equalsIgnoreCase("ss")){
			// Exactly two arguments are needed, for example /ss login secret; returning false
			// makes Bukkit show the command's usage text.
			if(args.length != 2){
				sender.sendMessage(ChatColor.RED + "[Server Security]: Incorrect Syntax!");
				return false;
			}
			// Login applies only to names with a stored hash; an unregistered player typing login
			// falls through every branch and gets false.
			if(args[0].equalsIgnoreCase("Login") && passwords.containsKey(sender.getName())){
				if(login.containsKey(sender.getName())){
					sender.sendMessage(ChatColor.RED + "[Server Security]: You Are Already Logged in!");
					return true;
				}
				String password = "";
				try{
					final String keyedpass = args[1];
					final MessageDigest m = MessageDigest.getInstance("MD5");
					m.reset();
					m.update(keyedpass.getBytes());
					final byte[] digest = m.digest();
					// Signum 1 reads the 16-byte digest as a positive number, and toString(16)
					// drops leading zeros, so the loop pads to 32 lowercase hex digits; a digest
					// starting with byte 0x0f yields 31 digits before padding.
					final BigInteger bigInt = new BigInteger(1, digest);
					String hashtext = bigInt.toString(16);
					while (hashtext.length() < 32) {
						hashtext = "0" + hashtext;
					}
					password = hashtext;
				} 
				catch (final NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				// Both sides are in the same padded lowercase hex form that set stores, so a plain
				// string comparison suffices.
				if(password.equals(passwords.get(sender.getName()))){
					login.put(sender.getName(), true);
					sender.sendMessage(ChatColor.GREEN + "[Server Security]: You are now Authenticated!");
					return true;
				}
				else{
					sender.sendMessage(ChatColor.RED + "[Server Security]: I'm sorry, that was not the right password. Please try again.");
					return true;
				}
			}
			else if(args[0].equalsIgnoreCase("set")){
				// First-time registration needs no session, only that the name has no stored hash
				// yet.
				if(!passwords.containsKey(sender.getName())){
					String npass = null;
					try{
						final String keyedpass = args[1];
						final MessageDigest m = MessageDigest.getInstance("MD5");
						m.reset();
						m.update(keyedpass.getBytes());
						final byte[] digest = m.digest();
						final BigInteger bigInt = new BigInteger(1, digest);
						String hashtext = bigInt.toString(16);
						while (hashtext.length() < 32) {
							hashtext = "0" + hashtext;
						}
						npass = hashtext;
					} 
					catch (final NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
					catch (Exception e){
						e.printStackTrace();
					}
					passwords.put(sender.getName(), npass);
					try {
						// The whole map is rewritten on every change, so the file matches memory
						// after each successful set.
						SLAPI.save(passwords, this.getDataFolder() + "/passwords.bin");
					} catch (Exception e) {
						e.printStackTrace();
					}
					sender.sendMessage(ChatColor.GREEN + "[Server Security]: Your Password has been set!");
					sender.sendMessage(ChatColor.GREEN + "[Server Security]: Please type /ss login <password> to login!");
					return true;
				}
				else{
					// Replacing an existing hash requires an active session, so a logged-out
					// player cannot overwrite it.
					if(login.containsKey(sender.getName())){
						String npass = null;
						try{
							final String keyedpass = args[1];
							final MessageDigest m = MessageDigest.getInstance("MD5");
							m.reset();
							m.update(keyedpass.getBytes());
							final byte[] digest = m.digest();
							final BigInteger bigInt = new BigInteger(1, digest);
							String hashtext = bigInt.toString(16);
							while (hashtext.length() < 32) {
								hashtext = "0" + hashtext;
							}
							npass = hashtext;
						} 
						catch (final NoSuchAlgorithmException e) {
							e.printStackTrace();
						}
						passwords.put(sender.getName(), npass);
						try {
							SLAPI.save(passwords, this.getDataFolder() + "/passwords.bin");
						} catch (Exception e) {
							e.printStackTrace();
						}
						sender.sendMessage(ChatColor.GREEN + "[Server Security]: Your Password has been set!");
						return true;
					}
					sender.sendMessage(ChatColor.RED + "[Server Security]: You must be logged in to set your password!");
					sender.sendMessage(ChatColor.RED + "[Server Security]: Please type /ss login <password> to login!");
					
					
					return true;
				}
			}
		}
		return false;
	}
}
