// Stands in for the host server's crushftp.handlers.Common: only the members LaunchProcess.Start calls.
package crushftp.handlers;

import java.io.ByteArrayOutputStream;
import java.util.Properties;
import java.util.Vector;

public class Common {
	public static void debug(int level, String s){
		System.out.println(s);
	}
	public static void debug(int level, Exception e){
		e.printStackTrace(System.out);
	}

	public static String url_decode(String s){
		try{
			byte[] b = s.getBytes("UTF-8");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for(int x=0; x<b.length; x++){
				if(b[x] == '%' && x+2 < b.length && Character.digit(b[x+1], 16) >= 0 && Character.digit(b[x+2], 16) >= 0){
					out.write(Character.digit(b[x+1], 16)*16 + Character.digit(b[x+2], 16));
					x += 2;
				}
				else out.write(b[x]);
			}
			return new String(out.toByteArray(), "UTF-8");
		}catch(Exception e){
			return s;
		}
	}

	public static Properties buildFormEmail(Properties server_settings, Vector lastUploadStats){
		Properties form = new Properties();
		for(int x=0; lastUploadStats != null && x<lastUploadStats.size(); x++){
			form.putAll((Properties)lastUploadStats.elementAt(x));
		}
		return form;
	}

	public static String replaceFormVariables(Properties form, String line){
		for(String key : form.stringPropertyNames()){
			line = line.replace("%"+key+"%", form.getProperty(key));
		}
		return line;
	}
}
