package com.zennevan.courier.service;

// The upload and watcher services (separate processes) bind to each other through this to restart one another.
interface IWatcherService {
	void startService();
	void stopService();
}
