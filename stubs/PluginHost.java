// Plays the host server's part for trying the plug-in: loads its settings, then shows its panel or sends it one upload event.
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;

public class PluginHost {
	public static void main(String[] args) throws Exception{
		final File settings_file = new File(args[0]);
		final LaunchProcess.Start plugin = new LaunchProcess.Start();
		Properties settings = plugin.getDefaults();
		if(settings_file.exists()){
			settings = new Properties();
			FileInputStream in = new FileInputStream(settings_file);
			settings.load(in);
			in.close();
		}
		plugin.setSettings(settings);

		if(args.length == 1){
			JFrame frame = new JFrame("LaunchProcess");
			frame.getContentPane().add(plugin.getPrefsPanel());
			frame.setSize(600, 420);
			frame.addWindowListener(new java.awt.event.WindowAdapter() {

				public void windowClosing(java.awt.event.WindowEvent e) {
					try{
						FileOutputStream out = new FileOutputStream(settings_file);
						plugin.getSettings().store(out, null);
						out.close();
					}catch(Exception ee){
						ee.printStackTrace();
					}
					System.exit(0);
				}
			});
			frame.setVisible(true);
			return;
		}

		Vector items = new Vector();
		for(int x=2; x<args.length; x++){
			File f = new File(args[x]).getAbsoluteFile();
			Properties item = new Properties();
			item.put("url", "file:"+f.getPath());
			item.put("the_file_path", f.getParent()+"/");
			item.put("the_file_name", f.getName());
			item.put("the_file_size", ""+f.length());
			items.addElement(item);
		}
		Properties user_info = new Properties();
		user_info.put("user_name", args[1]);
		user_info.put("lastUploadStats", items);
		Properties user = new Properties();
		user.put("user_name", args[1]);
		crushftp.server.ServerSession session = new crushftp.server.ServerSession();
		session.user_info = user_info;
		Properties info = new Properties();
		info.put("action", "event");
		info.put("items", items);
		info.put("user", user);
		info.put("user_info", user_info);
		info.put("server_settings", new Properties());
		info.put("ServerSessionObject", session);
		plugin.run(info);
	}
}
