/*
 * Runs either side of the Hello demo. With "server" it publishes an Example. With any other
 * argument it gets a proxy, prints two greetings and stops the client.
 */
package example;

import cn.raldatia.rpc.xxl.XxlRpcClient;
import cn.raldatia.rpc.xxl.XxlRpcServer;

/** The caller: "server" publishes Hello, "client" calls it; settings from config.properties. */
public class Example implements Hello {

	public String hello(String name) {
		// For example, "Tom" gives "Hello, Tom (3)".
		return "Hello, " + name + " (" + name.length() + ")";
	}

	public static void main(String[] args) {
		if (args[0].equals("server")) {
			XxlRpcServer.me.conf().create().add(Hello.class, new Example()).start();
		} else {
			Hello hello = XxlRpcClient.me.conf().create().get(Hello.class);
			System.out.println(hello.hello("Tom"));
			System.out.println(hello.hello("Jerry"));
			XxlRpcClient.me.stop();
		}
	}
}
