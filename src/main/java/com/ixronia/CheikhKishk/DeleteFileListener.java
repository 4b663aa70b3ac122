package com.ixronia.CheikhKishk;

/** Updates an audio cache entry once its file is deleted, and tells the screens. */
final class DeleteFileListener {
	private final AudioCacheService service;
	private final String uri;
	private final String path;

	DeleteFileListener(AudioCacheService service, String uri, String path) {
		this.service = service;
		this.uri = uri;
		this.path = path;
	}

	void onResult(boolean deleted) {
		if (deleted) {
			service.setCached(uri, false);
			service.setStatus(uri, CacheState.READY);
			service.broadcastDeleted(uri, path);
		} else {
			service.broadcastErrorMessage(uri, "Could not delete " + path);
		}
	}
}
