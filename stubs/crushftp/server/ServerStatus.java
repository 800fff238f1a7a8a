// Stands in for the host server's crushftp.server.ServerStatus: only the members LaunchProcess.Start calls.
package crushftp.server;

import crushftp.handlers.Common;

public class ServerStatus {
	public static ServerStatus thisObj = new ServerStatus();

	public String change_vars_to_values(String line, ServerSession session){
		return Common.replaceFormVariables(session.user_info, line);
	}
}
