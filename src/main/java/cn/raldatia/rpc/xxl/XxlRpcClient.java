/*
 * Builds the client side of XXL-RPC. Settings come from the config or from arguments, create()
 * starts one invoker factory bound to the admin registry, and get() turns an interface into a
 * synchronous remote proxy. The factory is static, so every instance shares the one built most
 * recently, and stop() shuts that one down. The calls must go in the order conf, create, then get.
 */
package cn.raldatia.rpc.xxl;

import cn.raldatia.tools.x;

import com.xxl.rpc.core.registry.impl.XxlRpcAdminRegister;
import com.xxl.rpc.core.remoting.invoker.XxlRpcInvokerFactory;
import com.xxl.rpc.core.remoting.invoker.call.CallType;
import com.xxl.rpc.core.remoting.invoker.reference.XxlRpcReferenceBean;
import com.xxl.rpc.core.remoting.invoker.route.LoadBalance;
import com.xxl.rpc.core.remoting.net.impl.netty.client.NettyClient;
import com.xxl.rpc.core.serialize.impl.HessianSerializer;

import java.util.HashMap;

@Deprecated
public class XxlRpcClient {

	public static XxlRpcClient me = new XxlRpcClient();
	/**
	 * Set by create() and read by get() and stop(); it is static, so it is shared across
	 * instances.
	 */
	private static XxlRpcInvokerFactory invoker;

	private String env;
	private String biz;
	private String address;

	public XxlRpcClient conf() {
		this.address = x.conf.get("rpc.address");
		// Only the address is required here; env and biz may stay null.
		if (this.address == null || this.address.equals("")) {
			throw new RuntimeException("无法从配置文件中读取参数[rpc.address], 请主动传参");
		}

		this.env = x.conf.get("rpc.env");
		this.biz = x.conf.get("rpc.biz");
		return this;
	}

	public XxlRpcClient conf(String env, String biz, String address) {
		this.env = env;
		this.biz = biz;
		this.address = address;
		return this;
	}

	public XxlRpcClient create() {
		try {
			// ADMIN_ADDRESS, ENV and BIZ are passed to the admin registry as its parameters.
			invoker = new XxlRpcInvokerFactory(XxlRpcAdminRegister.class,
					new HashMap<String, String>() {
						{
							put("ADMIN_ADDRESS", address);
							put("ENV", env);
							put("BIZ", biz);
						}
					});
			invoker.start();
			return this;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void stop() {
		if (invoker != null) {
			try {
				x.log.info("Eova RPC Client Stop");
				invoker.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T get(Class cs) {
		XxlRpcReferenceBean ref = new XxlRpcReferenceBean();
		ref.setClient(NettyClient.class);
		ref.setSerializer(HessianSerializer.class);
		ref.setCallType(CallType.SYNC);
		ref.setLoadBalance(LoadBalance.ROUND);
		// The timeout is in milliseconds, so each call waits up to 60 seconds.
		ref.setTimeout(60000);
		ref.setAccessToken(null);
		ref.setInvokeCallback(null);
		// No fixed address is set; locating providers is left to the invoker factory from
		// create().
		ref.setAddress(null);
		ref.setInvokerFactory(invoker);
		ref.setIface(cs);
		// Matches the version that XxlRpcServer.add registers services under.
		ref.setVersion("1.0.0");
		try {
			return (T) ref.getObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
