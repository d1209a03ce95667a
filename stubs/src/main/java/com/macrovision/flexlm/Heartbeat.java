/*
 * Stand-in for the FlexNet client library, which no registry serves: a daemon thread that checks the license server
 * once a second and tells its listeners when a check fails, when it gives up and when the server answers again.
 */
package com.macrovision.flexlm;

import java.util.ArrayList;
import java.util.List;

public class Heartbeat {

	private final LicenseSource source;
	private final List<HeartbeatListener> listeners = new ArrayList<>();
	private int retryLimit = 5;

	public Heartbeat(LicenseSource source) {
		this.source = source;
	}

	public void addHeartbeatListener(HeartbeatListener listener) {
		this.listeners.add(listener);
	}

	public void setRetryLimit(int retryLimit) {
		this.retryLimit = retryLimit;
	}

	public void start() {
		Thread thread = new Thread(this::run, "heartbeat");
		thread.setDaemon(true);
		thread.start();
	}

	private void run() {
		int failures = 0;
		while (failures < this.retryLimit) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			try {
				this.source.getServerInfo();
				if (failures > 0) {
					HeartbeatEvent event = new HeartbeatEvent(failures);
					failures = 0;
					this.listeners.forEach(listener -> listener.reconnectSucceeded(event));
				}
			} catch (FlexlmException e) {
				HeartbeatEvent event = new HeartbeatEvent(++failures);
				this.listeners.forEach(listener -> listener.reconnectAttempted(event));
			}
		}
		HeartbeatEvent event = new HeartbeatEvent(failures);
		this.listeners.forEach(listener -> listener.reconnectFailed(event));
	}

}
