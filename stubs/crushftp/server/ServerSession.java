// Stands in for the host server's crushftp.server.ServerSession: only the member LaunchProcess.Start uses.
package crushftp.server;

import java.util.Properties;

public class ServerSession {
	public Properties user_info = new Properties();
}
