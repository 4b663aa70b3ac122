package com.ixronia.CheikhKishk;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a cached file off the main thread and hands the outcome to its listener. */
public class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
	private final DeleteFileListener listener;

	public DeleteFileTask(DeleteFileListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		return Boolean.valueOf(new File(paths[0]).delete());
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		listener.onResult(deleted.booleanValue());
	}
}
