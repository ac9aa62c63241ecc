// Stand-in for the Baidu location SDK (not served by any registry): the device has no location of its own;
// deliver(BDLocation) (a test call) hands a position to the listeners of every started client.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class LocationClient {

	private static final List<LocationClient> startedClients = new ArrayList<LocationClient>();

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption locOption;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.locOption = option;
	}

	public LocationClientOption getLocOption() {
		return locOption;
	}

	public void start() {
		synchronized (startedClients) {
			if (!started) {
				started = true;
				startedClients.add(this);
			}
		}
	}

	public void stop() {
		synchronized (startedClients) {
			started = false;
			startedClients.remove(this);
		}
	}

	public boolean isStarted() {
		return started;
	}

	/** 把一个位置交给所有已启动客户端的监听器（测试用），在调用线程上执行 */
	public static void deliver(BDLocation location) {
		List<LocationClient> clients;
		synchronized (startedClients) {
			clients = new ArrayList<LocationClient>(startedClients);
		}
		for (LocationClient client : clients) {
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(client.listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	}
}
