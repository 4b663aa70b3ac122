/*
 * Adapter that forwards each CacheListener status change straight to
 * AudioCacheService.broadcastStatusChange, with key and state unchanged.
 */
package com.ixronia.CheikhKishk;

/** Broadcasts the state changes of AudioCacheService's first map. */
final class ServiceCacheListener implements CacheListener {
	private final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String key, CacheState state) {
		service.broadcastStatusChange(key, state);
	}
}
