/*
 * Drives the plugin through the stub Server's console lines and checks what it prints and saves.
 * start sends System.out into a buffer, empties Main's static passwords and login collections, and
 * builds a Server, which enables the plugin. run returns only the output of the lines it feeds.
 * restart stops and starts on the same temporary folder, so only saved data carries over.
 */
package nr.co.kodfod.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerSecurityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Player.sendMessage and the stub console both print to System.out, so this buffer holds every
	 * message the tests check.
	 */
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;

	@Before
	public void start() throws Exception{
		System.setOut(new PrintStream(out, true));
		Main.passwords.clear(); // a real start is a new JVM
		Main.login.clear();
		server = new Server(folder.getRoot());
	}
	void restart() throws Exception{
		run("stop");
		start();
	}
	/**
	 * The reset makes the result hold only what these lines printed.
	 */
	String run(String... lines) throws Exception{
		out.reset();
		for(String line : lines){
			server.console(line);
		}
		return out.toString();
	}
	static void has(String output, String... parts){
		for(String part : parts){
			assertTrue(output, output.contains(part));
		}
	}
	@Test
	public void startCreatesThePasswordsFileAndLoadsItAgain() throws Exception{
		File file = new File(server.dataFolder, "passwords.bin");
		assertTrue(file.exists());
		run("join alice", "alice /ss set secret");
		restart();
		has(run("join alice", "alice /ss login secret", "stop"), "You are now Authenticated!");
		// A one-byte file can't be deserialized, yet the server must still start and accept a set,
		// and the final length check shows stop does not replace the one-byte file.
		Files.write(file.toPath(), "x".getBytes());
		start();
		run("join alice", "alice /ss set secret", "stop");
		assertEquals(1, file.length());
	}
	@Test
	public void offlineModeDisablesThePlugin() throws Exception{
		// The server from @Before was built before this file existed and runs online, so the
		// setting only takes effect at restart, after alice's password was saved.
		Files.write(folder.newFile("server.properties").toPath(), "online-mode=false".getBytes());
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err, true));
		run("join alice", "alice /ss set secret");
		restart();
		has(run("join alice", "wait 20", "alice move", "alice /ss set secret"), "alice move: done", "Unknown command.");
		has(err.toString(), "Your server is in offline mode, disabling plugin: ServerSecurity");
		// Disabling for offline mode keeps the password that the online run saved for alice.
		assertTrue(((Map<?, ?>) SLAPI.load(server.dataFolder + "/passwords.bin")).containsKey("alice"));
	}
	@Test
	public void joinPromptsToSetToLoginOrSaysLoggedIn() throws Exception{
		has(run("join alice", "wait 15"), "[Server Security]: Please use /ss set <password>");
		run("alice /ss set secret", "quit alice");
		has(run("join alice", "wait 15"), "[Server Security]: Please use /ss login <password>");
		run("alice /ss login secret", "quit alice");
		has(run("join alice", "wait 20"), "[Server Security]: You have been logged in.");
	}
	@Test
	public void firstSetStoresAndSavesTheMd5() throws Exception{
		has(run("join alice", "alice /ss set secret"), "Your Password has been set!", "Please type /ss login <password> to login!");
		// The saved map is keyed by player name and holds this hex digest string, not the typed
		// password.
		assertEquals("5eb65d433a752f20d1da4eb86c784c8a", ((Map<?, ?>) SLAPI.load(server.dataFolder + "/passwords.bin")).get("alice"));
	}
	@Test
	public void loginRefusesAWrongPasswordAndLogsInOnce() throws Exception{
		run("join alice", "alice /ss set pw443"); // its MD5 begins with five zeros
		// A prefix of the right password must fail.
		has(run("alice /ss login pw44"), "I'm sorry, that was not the right password. Please try again.");
		has(run("alice /ss login pw443"), "You are now Authenticated!");
		has(run("alice /ss login pw443"), "You Are Already Logged in!");
	}
	@Test
	public void setChangesThePasswordOnlyWhenLoggedIn() throws Exception{
		run("join alice", "alice /ss set secret");
		// The first set does not log alice in, so changing the password is refused.
		has(run("alice /ss set other"), "You must be logged in to set your password!");
		has(run("alice /ss login secret", "alice /ss set other"), "Your Password has been set!");
		restart();
		has(run("join alice", "alice /ss login other"), "You are now Authenticated!");
	}
	@Test
	public void wrongSyntaxAndLoginWithoutPasswordShowTheUsage() throws Exception{
		String usage = "[to alice] /ss login <password>\n[to alice] /ss set <password>\n";
		has(run("join alice", "alice /ss"), "Incorrect Syntax!", usage);
		// Compared exactly: with these arguments the plugin prints nothing itself, and the stub
		// prints the usage because onCommand returned false.
		assertEquals(usage, run("alice /ss login x"));
	}
	@Test
	public void actsAreCancelledUntilLogin() throws Exception{
		String[] acts = {"move", "chat", "place", "break", "open", "drop", "pickup", "interact"};
		run("join alice", "alice /ss set secret");
		String before = "";
		for(String act : acts){
			// Output is accumulated because the chat and block warnings checked below come from
			// different acts.
			before += run("alice " + act);
			has(before, "alice " + act + ": cancelled");
		}
		has(before, "before you can chat!", "before you can break or place a block.");
		run("alice /ss login secret");
		for(String act : acts){
			assertEquals("alice " + act + ": done\n", run("alice " + act));
		}
	}
	@Test
	public void sessionStaysOpenFor6000TicksAfterQuit() throws Exception{
		run("join alice", "alice /ss set secret", "alice /ss login secret", "quit alice", "wait 5999");
		// Quit at tick t, rejoin at t+5999, then reach t+6000 while online, and alice stays logged
		// in; a second quit followed by 6000 offline ticks logs her out.
		has(run("join alice", "wait 1", "alice move"), "alice move: done");
		run("quit alice", "wait 6000");
		has(run("join alice", "alice move"), "alice move: cancelled");
	}
	@Test
	public void reloadLogsEveryoneOut() throws Exception{
		run("join alice", "alice /ss set secret", "alice /ss login secret", "join bob");
		String reload = run("reload", "alice move");
		has(reload, "[Server Security]: A Reload has caused you to log out.", "alice move: cancelled");
		// bob never logged in, so the reload sends him nothing.
		assertFalse(reload.contains("[to bob]"));
	}
}
