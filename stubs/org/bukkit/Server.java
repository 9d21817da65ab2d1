// Stand-in for the Bukkit API's Server and a Minecraft server: it plays README.md's console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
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
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	static final List<String> ACTS = Arrays.asList("move", "chat", "place", "break", "open", "drop", "pickup", "interact");
	static final Class<?>[] EVENTS = {PlayerMoveEvent.class, AsyncPlayerChatEvent.class, BlockPlaceEvent.class, BlockBreakEvent.class,
		InventoryOpenEvent.class, PlayerDropItemEvent.class, PlayerPickupItemEvent.class, PlayerInteractEvent.class};
	public final File dataFolder;
	final Map<String, Object> description;
	final boolean onlineMode;
	final Map<String, Player> players = new HashMap<String, Player>();
	final List<Listener> listeners = new ArrayList<Listener>();
	final TreeMap<Long, List<Runnable>> tasks = new TreeMap<Long, List<Runnable>>();
	JavaPlugin plugin;
	long tick;

	public Server(File folder) throws Exception{
		Bukkit.server = this;
		Properties properties = new Properties();
		File file = new File(folder, "server.properties");
		if(file.exists()){
			try(FileReader reader = new FileReader(file)){
				properties.load(reader);
			}
		}
		onlineMode = Boolean.parseBoolean(properties.getProperty("online-mode", "true"));
		description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		dataFolder = new File(folder, "plugins/" + description.get("name"));
		enable();
	}
	void enable() throws Exception{
		System.out.println("Enabling " + description.get("name"));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).newInstance();
		plugin.onEnable();
	}
	public boolean getOnlineMode(){
		return onlineMode;
	}
	public Player getPlayerExact(String name){
		return players.get(name);
	}
	/**
	 * One stub object serves as both plugin manager and scheduler, unlike Bukkit's separate
	 * objects.
	 */
	public Server getPluginManager(){
		return this;
	}
	public Server getScheduler(){
		return this;
	}
	/**
	 * The owner is ignored; disablePlugin clears every listener and task whatever its owner.
	 */
	public void registerEvents(Listener listener, JavaPlugin owner){
		listeners.add(listener);
	}
	public void disablePlugin(JavaPlugin disabled){
		if(plugin == null) return;
		System.out.println("Disabling " + description.get("name"));
		plugin = null;
		disabled.onDisable();
		listeners.clear();
		tasks.clear();
	}
	/**
	 * Returns no task id, unlike Bukkit's int, and tasks run only when a wait line moves the tick
	 * to their due time.
	 */
	public void scheduleSyncDelayedTask(JavaPlugin owner, Runnable task, long delay){
		tasks.computeIfAbsent(tick + delay, due -> new ArrayList<Runnable>()).add(task);
	}
	Event call(Event event, Player player) throws Exception{
		event.player = player;
		for(Listener listener : listeners){
			for(Method method : listener.getClass().getMethods()){
				// Handlers are found on each call by reflection over a listener's public methods,
				// with no priorities.
				if(method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)){
					method.invoke(listener, event);
				}
			}
		}
		return event;
	}
	@SuppressWarnings("unchecked")
	public void console(String line) throws Exception{
		String[] words = line.trim().split(" +");
		Player player = players.get(words[0]);
		if(words[0].equals("join")){
			player = new Player(words[1]);
			call(new PlayerLoginEvent(), player);
			players.put(words[1], player);
		}
		else if(words[0].equals("quit")){
			call(new PlayerQuitEvent(), players.get(words[1]));
			players.remove(words[1]).online = false;
		}
		else if(words[0].equals("wait")){
			long end = tick + Long.parseLong(words[1]);
			while(!tasks.isEmpty() && tasks.firstKey() <= end){
				tick = tasks.firstKey();
				for(Runnable task : tasks.pollFirstEntry().getValue()){
					task.run();
				}
			}
			tick = end;
		}
		else if(words[0].equals("reload")){
			disablePlugin(plugin);
			enable();
		}
		else if(words[0].equals("stop")){
			disablePlugin(plugin);
		}
		else if(words[1].startsWith("/")){
			String name = words[1].substring(1);
			Map<String, Map<String, String>> commands = (Map<String, Map<String, String>>) description.get("commands");
			if(plugin == null || !commands.containsKey(name)){
				player.sendMessage("Unknown command.");
			}
			else if(!plugin.onCommand(player, new Command(name), name, Arrays.copyOfRange(words, 2, words.length))){
				for(String usage : commands.get(name).get("usage").split("\n")){
					player.sendMessage(usage);
				}
			}
		}
		else{
			Event event = call((Event) EVENTS[ACTS.indexOf(words[1])].newInstance(), player);
			System.out.println(player.getName() + " " + words[1] + ": " + (event.cancelled ? "cancelled" : "done"));
		}
	}
	public static void main(String[] args) throws Exception{
		Server server = new Server(new File(args.length > 0 ? args[0] : "."));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = in.readLine()) != null && !line.trim().equals("stop")){
			try{
				server.console(line);
			}catch(Exception e){
				System.out.println("Not understood: " + line);
			}
		}
		server.console("stop");
	}
}
