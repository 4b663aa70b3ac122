package com.ixronia.CheikhKishk;

/** Broadcasts the state changes of a map that AudioCacheLoader brought in. */
final class LoaderCacheListener implements CacheListener {
	private final AudioCacheLoaderReceiver receiver;

	LoaderCacheListener(AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String key, CacheState state) {
		receiver.service.broadcastStatusChange(key, state);
	}
}
