/*
 * Runs an XXL-RPC provider. Settings come from the config or from arguments. create() builds a
 * static Netty/Hessian provider factory tied to the admin registry and installs the shutdown
 * signal handler. add() registers service beans, and start() launches the provider and blocks the
 * calling thread. Since add and start both use the provider made in create, the calls must go
 * conf, create, add, start; the signal handler calls stop().
 */
package cn.raldatia.rpc.xxl;

import cn.raldatia.tools.x;

import com.xxl.rpc.core.registry.impl.XxlRpcAdminRegister;
import com.xxl.rpc.core.remoting.net.impl.netty.server.NettyServer;
import com.xxl.rpc.core.remoting.provider.XxlRpcProviderFactory;
import com.xxl.rpc.core.serialize.impl.HessianSerializer;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@Deprecated
public class XxlRpcServer {

	public static XxlRpcServer me = new XxlRpcServer();
	private static XxlRpcProviderFactory provider;

	private String env;
	private String biz;
	private int port;
	private String registry;

	public XxlRpcServer conf() {
		this.registry = x.conf.get("rpc.registry");
		if (this.registry == null || this.registry.equals("")) {
			throw new RuntimeException("无法从配置文件中读取参数[rpc.registry], 请主动传参");
		}

		this.env = x.conf.get("rpc.env");
		this.biz = x.conf.get("rpc.biz");
		// The port falls back to 10101 when rpc.service.port is absent.
		this.port = x.conf.getInt("rpc.service.port", 10101);
		return this;
	}

	/**
	 * address is stored as the registry address, not as the server's own bind address.
	 */
	public XxlRpcServer conf(String env, String biz, String address, int port) {
		this.registry = address;
		this.env = env;
		this.biz = biz;
		this.port = port;
		return this;
	}

	public XxlRpcServer add(Class cs, Object serviceBean) {
		// Services are keyed by interface name with fixed version 1.0.0, the same version that
		// XxlRpcClient.get requests.
		provider.addService(cs.getName(), "1.0.0", serviceBean);
		return this;
	}

	public void start() {
		try {
			provider.start();
			x.log.info("Eova RPC Server Start");
			// keep the current thread alive until interrupted
			while (!Thread.currentThread().isInterrupted()) {
				// The hourly sleep only parks the thread; an interrupt ends it by throwing
				// InterruptedException.
				TimeUnit.HOURS.sleep(1);
			}
		} catch (Exception e) {
			x.log.error("RPC Server Start Error", e);
			// An interrupt is logged but not rethrown, so start() returns normally.
			if (!(e instanceof InterruptedException)) {
				throw new RuntimeException(e);
			}
		}
	}

	public void stop() {
		if (provider != null) {
			try {
				x.log.info("Eova RPC Server Stop");
				provider.stop();
				x.log.info("XXL RPC Server Stoped");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public XxlRpcServer create() {

		provider = new XxlRpcProviderFactory();
		provider.setServer(NettyServer.class);
		provider.setSerializer(HessianSerializer.class);
		provider.setCorePoolSize(-1);
		provider.setMaxPoolSize(-1);
		provider.setIp(null);
		provider.setPort(this.port);
		provider.setAccessToken(null);
		provider.setServiceRegistry(XxlRpcAdminRegister.class);
		provider.setServiceRegistryParam(new HashMap<String, String>() {
			{
				put("ADMIN_ADDRESS", registry);
				put("ENV", env);
				put("BIZ", biz);
			}
		});
		// The handler registers itself in its constructor, so an INT or TERM signal calls stop()
		// on this server.
		new XxlKillHandler(this);
		return this;
	}

}
