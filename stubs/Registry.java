// Stand-in for the xxl-rpc-admin registry server, which no package registry serves: keeps what is
// registered in memory and answers xxl-rpc's registry client (POST, JSON bodies) on the given port.
// Run: java -cp <the build's classpath> stubs/Registry.java <port>
import com.google.gson.*;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.Executors;

public class Registry {

	static final Map<String, Set<String>> data = new HashMap<>();	// "env#key" -> values

	public static void main(String[] args) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/api/", ex -> {
			JsonObject req = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), "UTF-8")).getAsJsonObject();
			String path = ex.getRequestURI().getPath(), env = req.get("env").getAsString() + "#";
			JsonArray keys = req.has("keys") ? req.getAsJsonArray("keys") : new JsonArray();
			JsonObject reply = new JsonObject();
			reply.addProperty("code", 200);
			synchronized (data) {
				if (req.has("registryDataList")) {	// /api/registry or /api/remove
					for (JsonElement e : req.getAsJsonArray("registryDataList")) {
						Set<String> values = data.computeIfAbsent(env + e.getAsJsonObject().get("key").getAsString(), k -> new TreeSet<>());
						String value = e.getAsJsonObject().get("value").getAsString();
						if (path.equals("/api/remove") ? values.remove(value) : values.add(value)) {
							data.notifyAll();
						}
					}
				}
				JsonObject before = found(env, keys);
				long end = System.currentTimeMillis() + 30000;
				while (path.equals("/api/monitor") && before.equals(found(env, keys)) && System.currentTimeMillis() < end) {
					try {
						data.wait(end - System.currentTimeMillis());
					} catch (InterruptedException e) {
						break;
					}
				}
				reply.add("registryData", found(env, keys));
			}
			byte[] body = reply.toString().getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
	}

	static JsonObject found(String env, JsonArray keys) {
		JsonObject found = new JsonObject();
		for (JsonElement key : keys) {
			found.add(key.getAsString(), new Gson().toJsonTree(data.getOrDefault(env + key.getAsString(), Collections.emptySet())));
		}
		return found;
	}
}
