/*
 * Runs Start.run on upload events shaped like the host's and checks the effects: copied files, or
 * the log written by a shell recorder script. setUp gives each test a fresh temporary folder
 * holding an uploads folder and the script. Tests configure Start through plugin(), create upload
 * files with item() and wrap them with event(). Each assertion reads the log right after run
 * returns, so the tests expect run to wait until the process ends.
 */
package LaunchProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	File uploads;
	File log;
	String recorder;

	@Before
	public void setUp() throws Exception{
		uploads = temp.newFolder("uploads");
		log = new File(temp.getRoot(), "log");
		File script = new File(temp.getRoot(), "record.sh");
		// The script appends "run <working dir>" and then one "[arg]" line per argument, so
		// argument splitting shows up line by line. The log exists only after the first run, which
		// is why log() accepts a missing file. This needs /bin/sh.
		Files.write(script.toPath(), ("#!/bin/sh\necho \"run $(pwd)\" >> '"+log+"'\nprintf '[%s]\\n' \"$@\" >> '"+log+"'\n").getBytes("UTF-8"));
		// Start launches this path directly as the command, so it must be executable.
		script.setExecutable(true);
		recorder = script.getPath();
	}

	/**
	 * Starts from getDefaults and then applies extra settings as key, value pairs. For example,
	 * plugin(recorder, "x", "separator", ",") also sets separator to ",". An odd count of extras
	 * throws at more[x+1].
	 */
	static Start plugin(String command, String argument, String... more) throws Exception{
		Start start = new Start();
		Properties settings = start.getDefaults();
		settings.put("enabled", "true");
		settings.put("command", command);
		settings.put("argument", argument);
		for(int x=0; x<more.length; x+=2) settings.put(more[x], more[x+1]);
		start.setSettings(settings);
		return start;
	}

	/**
	 * Each file holds its own name as content, so a copy can be checked by reading it back.
	 * the_file_path ends in "/" so that path plus name forms the full path.
	 */
	Properties item(String name) throws Exception{
		File f = new File(uploads, name);
		Files.write(f.toPath(), name.getBytes("UTF-8"));
		Properties p = new Properties();
		p.put("url", "file:"+f.getPath());
		p.put("the_file_path", uploads.getPath()+"/");
		p.put("the_file_name", name);
		return p;
	}

	Properties event(Properties... items){
		// The same Vector serves as both items and lastUploadStats, so a change to an item through
		// one is seen through the other.
		Vector v = new Vector(Arrays.asList(items));
		Properties user_info = new Properties();
		user_info.put("user_name", "alice");
		user_info.put("lastUploadStats", v);
		Properties info = new Properties();
		info.put("action", "event");
		info.put("items", v);
		info.put("user", new Properties());
		info.put("user_info", user_info);
		info.put("server_settings", new Properties());
		return info;
	}

	List<String> log() throws Exception{
		return log.exists() ? Files.readAllLines(log.toPath()) : Collections.<String>emptyList();
	}

	@Test
	public void eventCopiesEachUploadedItem() throws Exception{
		File archive = temp.newFolder("archive");
		// The colon separates cp's two arguments. For a.txt they become uploads/a.txt and
		// archive/a.txt.
		plugin("cp", "%the_real_path%:"+archive+"/%the_file_name%").run(event(item("a.txt"), item("b.txt")));
		assertEquals("a.txt", new String(Files.readAllBytes(new File(archive, "a.txt").toPath()), "UTF-8"));
		assertEquals("b.txt", new String(Files.readAllBytes(new File(archive, "b.txt").toPath()), "UTF-8"));
	}

	@Test(timeout=30000)
	public void runRules() throws Exception{
		// With recent, only the last item, b.txt, is passed. The process runs in the uploads
		// folder.
		plugin(recorder, "%the_file_name%", "recent", "true").run(event(item("a.txt"), item("b.txt")));
		assertEquals(Arrays.asList("run "+uploads, "[b.txt]"), log());
		log.delete();

		// With iterate, a single process runs, shown by one "run" line, and it gets one argument
		// per item.
		plugin(recorder, "%the_file_name%", "iterate", "true").run(event(item("a.txt"), item("b.txt")));
		assertEquals(Arrays.asList("run "+uploads, "[a.txt]", "[b.txt]"), log());
		log.delete();

		// When disabled, nothing runs and the log is never created.
		plugin(recorder, "%the_file_name%", "enabled", "false").run(event(item("a.txt")));
		assertFalse(log.exists());

		// With no items, the process runs in the JVM's current directory.
		plugin(recorder, "x").run(event());
		assertEquals(Arrays.asList("run "+new File("").getAbsolutePath(), "[x]"), log());
		log.delete();

		// The command writes 300000 bytes to stderr before appending "done". The test expects run
		// to drain that output so the process can finish, and the timeout fails the test if it
		// hangs.
		plugin("sh", "-c:head -c 300000 /dev/zero >&2 && echo done >> '"+log+"'").run(event());
		assertEquals(Arrays.asList("done"), log());
	}

	@Test
	public void separatorSplitsArguments() throws Exception{
		plugin(recorder, "a,b;c", "separator", ",").run(event());
		// subList skips the "run" line. The expected result shows ';' splitting as well as the ","
		// separator.
		assertEquals(Arrays.asList("[a]", "[b]", "[c]"), log().subList(1, 4));
		log.delete();

		plugin(recorder, "a:b:\\c", "separator", "").run(event());
		// With an empty separator, only the first colon is expected to split, so "b:\c" stays one
		// argument.
		assertEquals(Arrays.asList("[a]", "[b:\\c]"), log().subList(1, 3));
	}

	@Test
	public void replaceVarsFillsPlaceholders() throws Exception{
		Properties info = event(item("stuff.zip"));
		((Properties)((Vector)((Properties)info.get("user_info")).get("lastUploadStats")).elementAt(0)).put("note", "hello");
		crushftp.server.ServerSession session = new crushftp.server.ServerSession();
		session.user_info.put("home", "/home/alice");
		info.put("ServerSessionObject", session);
		plugin(recorder, "%user_name%:%the_real_path%:%the_file_name_no_ext%:%the_file_name_ext%:%note%:%home%").run(info);
		// The file name and extension come from "stuff.zip", split at the dot. %home% comes from
		// the session's user_info and %user_name% from the event's user_info.
		assertEquals(Arrays.asList("[alice]", "["+uploads+"/stuff.zip]", "[stuff]", "[zip]", "[hello]", "[/home/alice]"), log().subList(1, 7));
	}
}
