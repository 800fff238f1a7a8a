/*
 * Runs an external program for items of a server event, driven by a settings Properties object in
 * which enabled gates run and debug gates all msg logging. getPrefsPanel creates the GUI panel
 * lazily. Once the panel exists, getSettings reads from it and setSettings writes to it, so panel
 * and settings stay in step. run expects info with action "event", a Vector of item Properties
 * under "items", and user_info. For each selected item it fills %...% placeholders into the
 * command and argument, splits the argument into separate process arguments, and starts the
 * program in the parent folder of the item's real path, logging its output.
 */
package LaunchProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class Start implements java.io.Serializable{
	Properties settings = new Properties();
	/**
	 * Written into settings by both getDefaults and getSettings, so any settings handed out carry
	 * it.
	 */
	String version = "4.1";
	public Start(){

	}

	public Properties getDefaults(){
		Properties p = new Properties();
		p.put("enabled", "false");
		p.put("debug", "false");
		p.put("command", "");
        p.put("separator", ":");
		p.put("argument", "");
		p.put("recent", "false");
		p.put("iterate", "false"); // single execution with args concatenated
		p.put("version", version);
		return p;
	}
	/**
	 * Keeps p itself, not a copy. If the panel has already been built, its widgets are reloaded
	 * from p.
	 */
	public void setSettings(Properties p)
		throws Exception{
		this.settings = p;
		if(g != null){
			g.setSettings(settings);
		}
	}
	/**
	 * While the panel exists, its current widget values replace the stored settings object, so
	 * unsaved edits are returned and kept.
	 */
	public Properties getSettings(){
		if(g != null){
			settings = g.getSettings();
		}
		settings.put("version", version);
		return settings;
	}

	GUI g = null;
	/**
	 * Reuses one panel across calls, but rebinds its owner and reloads the stored settings each
	 * time.
	 */
	public JPanel getPrefsPanel(){
		if(g == null){
			g = new GUI();
		}
		g.setParent(this);
		g.setSettings(settings);

		return g;
	}

	/**
	 * Replaces placeholders in a fixed order: user name, real path, file fields, form variables,
	 * then session variables last. The real path is the path part of the item's url. On Windows
	 * the raw url is converted instead: "file:/C:/data/x.zip" loses everything up to ":/", leaving
	 * "C:/data/x.zip", keeps its drive colon and is made canonical.
	 */
	public String replace_vars(String the_line, Properties user_info, Properties p, Properties formEmail, Properties info){
		the_line = replace_str(the_line, "%user_name%", user_info.getProperty("user_name", ""));

		String path = "";
		try{
			path = new URL(p.getProperty("url", "")).getPath();
		}catch(Exception e){}
		if(machine_is_windows()){
			path = p.getProperty("url", "");
			if(path.toUpperCase().startsWith("FILE:"))
				path = path.substring(path.indexOf(":/")+2);
			// A Windows path without a drive colon gets a "//" prefix, so it resolves as a network
			// path, unless it already starts with "///".
			if(path.indexOf(":")<0 && path.startsWith("///") == false)
				path = "//"+path;
			try{
				path = new File(path).getCanonicalPath();
			}catch(Exception e){}
		}
		the_line = replace_str(the_line, "%the_real_path%", path);

		the_line = replace_str(the_line, "%the_file_path%", p.getProperty("the_file_path", ""));
		the_line = replace_str(the_line, "%the_file_name%", p.getProperty("the_file_name", ""));
		// "stuff.zip" gives "stuff". With no dot, lastIndexOf returns -1, substring throws, and
		// the placeholder is left in place.
		try{the_line = replace_str(the_line, "%the_file_name_no_ext%", p.getProperty("the_file_name", "").substring(0, p.getProperty("the_file_name", "").lastIndexOf(".")));}catch(Exception e){}
		// "stuff.zip" gives ".zip", then "zip". With no dot, substring(-1) throws and the
		// placeholder stays.
		try{the_line = replace_str(the_line, "%the_file_name_ext%", p.getProperty("the_file_name", "").substring(p.getProperty("the_file_name", "").lastIndexOf(".")).substring(1));}catch(Exception e){}
		
		
		the_line = replace_str(the_line, "%the_file_size%", p.getProperty("the_file_size", ""));
		the_line = replace_str(the_line, "%the_file_speed%", p.getProperty("the_file_speed", ""));
		the_line = replace_str(the_line, "%the_file_error%", p.getProperty("the_file_error", ""));
		the_line = replace_str(the_line, "%the_file_start%", p.getProperty("the_file_start", ""));
		the_line = replace_str(the_line, "%the_file_end%", p.getProperty("the_file_end", ""));
		the_line = replace_str(the_line, "%the_file_resume_loc%", p.getProperty("the_file_resume_loc", ""));

		// This second pass matters only when a value inserted above itself contains one of these
		// placeholders.
		the_line = replace_str(the_line, "%the_file_size%", p.getProperty("the_file_size", ""));
		the_line = replace_str(the_line, "%the_file_speed%", p.getProperty("the_file_speed", ""));
		the_line = replace_str(the_line, "%the_file_error%", p.getProperty("the_file_error", ""));
		the_line = replace_str(the_line, "%the_file_start%", p.getProperty("the_file_start", ""));
		the_line = replace_str(the_line, "%the_file_end%", p.getProperty("the_file_end", ""));
		the_line = replace_str(the_line, "%the_file_resume_loc%", p.getProperty("the_file_resume_loc", ""));

		the_line = crushftp.handlers.Common.replaceFormVariables(formEmail, the_line);

		// The session is looked up under two keys; session variables are replaced only if one of
		// them holds a session.
		crushftp.server.ServerSession the_session = (crushftp.server.ServerSession)info.get("ServerSessionObject");
		if(the_session == null){
			the_session = (crushftp.server.ServerSession)info.get("ServerSession");
		}
		if(the_session != null){
			the_line = crushftp.server.ServerStatus.thisObj.change_vars_to_values(the_line, the_session);
		}
		return the_line;
	}

	/**
	 * Copies parts into args, each as an argument of its own.
	 */
	private static void appendArguments(Vector args, String[] parts){
		for(int x=0; x<parts.length; x++){
			args.addElement(parts[x]);
		}
	}

	public Object run(Properties info){
		// settings must contain "enabled", as getDefaults provides. Every path through run returns
		// null.
		if(!settings.getProperty("enabled").equalsIgnoreCase("true")){
			return null;
		}
		try{
			if(info.getProperty("action", "").equals("event")){
				java.util.Vector items = (java.util.Vector)info.get("items");
				Properties user = (Properties)info.get("user");
				Properties user_info = (Properties)info.get("user_info");
				java.util.Properties p = null;
				String command = "";
				String argument = "";
				String iterate = "";
				Vector iterateArgs = new Vector();

				msg("item list size:"+items.size());
				msg("items:"+items);

                if(settings.getProperty("argument", "").indexOf("%the_") < 0 && items.size() == 0){
                    // if no file args, then create a dummy item so it can still execute...
                    items = new Vector();
                    items.addElement(new Properties());
                }

				for(int x=0; x<items.size(); x++){
					// recent "false" processes every item and "true" only the last. Any other
					// value skips them all. With three items and recent "true", only x=2 is
					// processed.
					if(!settings.getProperty("recent", "").equals("false")
					&& !(settings.getProperty("recent", "").equals("true") && x==items.size()-1))
						continue;

					p = (Properties)items.elementAt(x);
					msg(p.toString());

					java.util.Properties form_email = crushftp.handlers.Common.buildFormEmail((Properties)info.get("server_settings"), (java.util.Vector)user_info.get("lastUploadStats"));

					command = replace_vars(settings.getProperty("command"), user_info, p, form_email, info);

                    argument = settings.getProperty("argument", "");

                    //hide escaped separators before replacing real ones.
                    argument = replace_str(argument, ":\\", ""+(char)253);

					// The unescaped separator (":" when none is set) and ";" both become the split
					// marker. For example, "%the_real_path%:/archive/x" splits into two arguments.
					argument = replace_str(argument, settings.getProperty("separator", "").equals("") ? ":" : settings.getProperty("separator"), ""+(char)254);
					argument = argument.replace(';', (char)254);

					// each argument is filled in on its own so substituted values stay inside it
					String[] argumentParts = argument.split(""+(char)254, -1);
					argument = "";
					for(int xx=0; xx<argumentParts.length; xx++){
						argumentParts[xx] = replace_vars(
							replace_str(argumentParts[xx], ""+(char)253, ":\\"),
							user_info,
							p,
							form_email,
							info
						);
						// Rejoins the filled parts with the split marker; the joined form is used
						// only for the log messages.
						argument += (xx > 0 ? ""+(char)254 : "") + argumentParts[xx];
					}
					msg("command before:"+settings.getProperty("command"));
					msg("argument before:"+settings.getProperty("argument"));
					msg("command after:"+command);
					msg("argument after:"+replace_str(argument.replace((char)254, ' '), ""+(char)253, ":\\"));

					// Both accumulators grow across processed items: iterate as one space-joined
					// string, iterateArgs as separate parts.
					iterate += " " + argument;
					appendArguments(iterateArgs, argumentParts);
					if(settings.getProperty("iterate").equals("true"))
						argument = iterate;

					// iterate "false" runs once per processed item, and "true" runs once at the
					// last index, after all parts have been gathered. Any other value never runs.
					if(!settings.getProperty("iterate").equals("false")
					&& !(settings.getProperty("iterate").equals("true") && x==items.size()-1))
						continue;

					// EXEC COMMAND
					try{
						Vector execArgs = new Vector();
						// The command is the first element. With no shell involved, each element
						// reaches the program as exactly one argument.
						execArgs.addElement(command);
						if(settings.getProperty("iterate").equals("true"))
							execArgs.addAll(iterateArgs);
						else
							appendArguments(execArgs, argumentParts);
						// Only trailing empty arguments are dropped; empty ones in the middle are
						// passed on.
						while(execArgs.size() > 0 && execArgs.lastElement().toString().length() == 0)
							execArgs.removeElementAt(execArgs.size()-1);
						String[] commandArgs = new String[execArgs.size()];
						execArgs.copyInto(commandArgs);
						// The working folder is the parent of the URL-decoded real path. If that
						// path has no parent, getParentFile returns null and the process starts in
						// the current directory.
						Process proc = new ProcessBuilder(commandArgs).redirectErrorStream(true).directory(
							new File(
								crushftp.handlers.Common.url_decode(
									replace_vars(
										"%the_real_path%",
										user_info,
										p,
										form_email,
										info
									)
								)
							).getParentFile()
						).start();
						// Closing stdin lets a program that reads input see end of stream instead
						// of waiting.
						proc.getOutputStream().close();
						// Reads stdout and stderr until the process closes them, which blocks this
						// call.
						BufferedReader proc_in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
						String data = "";
						while ( (data=proc_in.readLine()) != null) {
							msg(data);
						}
						proc_in.close();
					}catch(Exception e){
						// A failure to launch or read output is logged in debug mode only, and the
						// loop goes on to the next item.
						msg(e);
					}
					// Sits outside the try, so it is logged even when the launch failed.
					msg("DEBUG MODE\r\n"+
						"This command was just executed:\r\n"+
						command+" "
						+replace_str(
							argument.replace(
								(char)254,
								' '
							),
							""+(char)253,
							":\\"
						)
					);
				}
				return null;
			}
		}catch(Exception e){msg(e);}
		return null;
	}

	/**
	 * Only shows a confirmation dialog; it does not look at the settings just pushed by the panel.
	 */
	public void testSettings(){
		JOptionPane.showMessageDialog(null, "OK", "Alert", JOptionPane.INFORMATION_MESSAGE);
	}

	public String get(String key){
		return settings.getProperty(key);
	}
	public void msg(String s){
		// Logging needs debug to be exactly "true", case-sensitive, whereas the panel accepts any
		// case. The debug key must be present.
		if(settings.getProperty("debug").equals("true"))
			crushftp.handlers.Common.debug(0, "LaunchProcess:"+s);
	}
	public void msg(Exception e){
		if(settings.getProperty("debug").equals("true"))
			crushftp.handlers.Common.debug(0, e);
	}

	/**
	 * Replaces every occurrence, resuming the search where the inserted text begins. "a%x%b%x%"
	 * with "%x%" replaced by "1" gives "a1b1". A null master_string comes back as null because the
	 * exception is swallowed.
	 */
	public static String replace_str(String master_string,String search_data,String replace_data) {
		int start_loc=0;
		int end_loc=0;
		try {
			start_loc = master_string.indexOf(search_data);
			while (start_loc>=0) {
				end_loc=start_loc+search_data.length();
				master_string=master_string.substring(0,start_loc)+replace_data+master_string.substring(end_loc);
				start_loc = master_string.indexOf(search_data,start_loc);
			}
		} catch (Exception ie) {}
		return master_string;
	}
	public static boolean machine_is_windows(){
		try{
			// Matches "WINDOWS" anywhere in os.name, ignoring case. If the property is missing,
			// the exception is caught and the result is false.
			String vers=System.getProperties().getProperty("os.name").toUpperCase();
			if(vers.indexOf("WINDOWS") < 0){
				return false;
			}else{
				return true;
			}
		}catch(Exception e){
		}
		return false;
	}
}
