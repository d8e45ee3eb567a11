package almerix.lib.delivery.core.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import almerix.lib.delivery.api.IEndPoint;

/**
 * Stand-in for the maker's delivery library: a connected end point holding named data.
 */
public class ServerEndPoint implements IEndPoint {
	private final String identifier;
	private final Map<String, Object> data = new ConcurrentHashMap<>();

	public ServerEndPoint(String identifier) {
		this.identifier = identifier;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	public Object getData(String name) {
		return data.get(name);
	}

	public void setData(String name, Object value) {
		data.put(name, value);
	}
}
