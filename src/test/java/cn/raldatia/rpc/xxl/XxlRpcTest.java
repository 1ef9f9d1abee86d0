/*
 * Runs end-to-end tests against a registry run as a separate JVM on port 18080. The tests ask that
 * registry which addresses are listed for Hello in a given environment. One test runs Example as
 * separate server and client processes and checks their logs. Another starts server and client in
 * this JVM with settings given in code. A third checks that missing settings are reported by key
 * name. The registry is started once for the class, and every test polls it with await rather than
 * sleeping a fixed time.
 */
package cn.raldatia.rpc.xxl;

import cn.raldatia.tools.x;
import com.xxl.rpc.core.registry.impl.xxlrpcadmin.XxlRpcAdminRegistryBaseClient;
import example.Example;
import example.Hello;
import org.junit.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

public class XxlRpcTest {

	/**
	 * KEY is the Hello interface name with a version suffix. listed looks addresses up under this
	 * key.
	 */
	static final String REGISTRY = "http://127.0.0.1:18080", KEY = Hello.class.getName() + "#1.0.0";
	static Process registry;

	@BeforeClass
	public static void startRegistry() throws Exception {
		registry = java("stubs/Registry.java", "18080");
		// Once the registry answers, a lookup gives an empty set rather than null, so a non-null
		// result means it is up.
		await(() -> listed("test") != null);
	}

	@AfterClass
	public static void stopRegistry() {
		registry.destroy();
	}

	/** The example, settings from the config file: the client's calls reach the server, stop() lets it exit, TERM stops the server. */
	@Test
	public void exampleClientCallsServerThenTermStopsIt() throws Exception {
		Process server = java("example.Example", "server");
		// The client starts only after some address is listed for the server in the test
		// environment.
		await(() -> !listed("test").isEmpty());
		Process client = java("example.Example", "client");
		assertTrue("client did not exit after stop()", client.waitFor(30, SECONDS));
		// The expected lines follow from Example.hello: "Tom" has 3 letters and "Jerry" has 5.
		// Both must appear in this order on consecutive lines.
		assertTrue(output("client"), client.exitValue() == 0 && output("client").contains("Hello, Tom (3)\nHello, Jerry (5)"));

		server.destroy();
		assertTrue(server.waitFor(30, SECONDS));
		// (?s) lets .* span line breaks. The signal line must come before the stop message.
		assertTrue(output("server"), server.exitValue() == 0 && output("server").matches("(?s).*进程结束信号:TERM.*XXL RPC Server Stoped.*"));
		// An empty set, not null, shows the server removed its entry.
		assertEquals(Collections.emptySet(), listed("test"));
	}

	@Test
	public void settingsGivenThenStopTakesServerOff() throws Exception {
		// start() runs on its own thread so this thread is free to poll the registry.
		new Thread(() -> XxlRpcServer.me.conf("given", "biz", REGISTRY, 10102).create().add(Hello.class, new Example()).start()).start();
		await(() -> !listed("given").isEmpty());
		// "Ann" has 3 letters, hence "(3)".
		assertEquals("Hello, Ann (3)", XxlRpcClient.me.conf("given", "biz", REGISTRY).create().<Hello>get(Hello.class).hello("Ann"));

		XxlRpcServer.me.stop();
		assertEquals(Collections.emptySet(), listed("given"));
	}

	@Test
	public void missingSettingIsNamed() {
		x.conf.clear();	// no other test reads it in this JVM
		// Each side must name the first setting it lacks: rpc.registry for the server and
		// rpc.address for the client.
		assertTrue(assertThrows(RuntimeException.class, XxlRpcServer.me::conf).getMessage().contains("[rpc.registry]"));
		assertTrue(assertThrows(RuntimeException.class, XxlRpcClient.me::conf).getMessage().contains("[rpc.address]"));
	}

	static Set<String> listed(String env) {
		// A new registry client is built for each call. It returns the set listed for KEY in env.
		return new XxlRpcAdminRegistryBaseClient(REGISTRY, null, env).discovery(Collections.singleton(KEY)).get(KEY);
	}

	/** waits until the condition holds; an exception counts as not yet */
	static void await(Callable<Boolean> condition) throws Exception {
		// 150 tries of 200 ms each give about 30 seconds before the test fails.
		for (int i = 0; i < 150; i++) {
			try {
				if (condition.call()) {
					return;
				}
			} catch (Exception e) {
			}
			Thread.sleep(200);
		}
		fail("timed out");
	}

	/** starts java with this classpath; what it prints goes to target/(arg).log */
	static Process java(String main, String arg) throws IOException {
		// The child shares this classpath, so it can run example.Example or launch a .java source
		// file directly. Stderr is merged into the log, which is named after arg (for example
		// target/server.log).
		return new ProcessBuilder("java", "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), main, arg)
				.redirectErrorStream(true).redirectOutput(new File("target", arg + ".log")).start();
	}

	static String output(String name) throws IOException {
		// Read as UTF-8 to match -Dfile.encoding, so the non-ASCII signal text compares correctly.
		return new String(Files.readAllBytes(new File("target", name + ".log").toPath()), "UTF-8");
	}
}
