/*
 * Installs an operating-system signal hook for the RPC server: INT on Windows, TERM elsewhere.
 * When the signal arrives, the hook stops the server and exits the JVM.
 */
package cn.raldatia.rpc.xxl;

import cn.raldatia.tools.kit.SysKit;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public class XxlKillHandler implements SignalHandler {

	private final XxlRpcServer server;

	/**
	 * The constructor registers the handler, so creating an instance is all that is needed.
	 */
	public XxlKillHandler(XxlRpcServer server) {
		this.server = server;
		if (SysKit.isWindows()) {
			regSignal("INT");
		} else {
			regSignal("TERM");
		}
	}

	public void regSignal(String signalName) {
		Signal.handle(new Signal(signalName), this);
	}

	public void handle(Signal signal) {
		try {
			System.out.println("进程结束信号:" + signal.getName());
			server.stop();
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
