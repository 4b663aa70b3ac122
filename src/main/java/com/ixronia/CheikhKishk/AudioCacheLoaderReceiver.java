/*
 * Runs inside AudioCacheService and finishes a load that the service started. Each result is
 * matched by file name against loadingFileName. LOADED installs the map, while CANCELLED and ERROR
 * only pass the outcome on. All three clear loading and loadingFileName after their broadcast.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheLoader results. Any result whose file name is not the one currently loading is
 * ignored.
 */
public class AudioCacheLoaderReceiver extends BroadcastReceiver {
   final AudioCacheService service;

   public AudioCacheLoaderReceiver(AudioCacheService service) {
      this.service = service;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if("com.ixronia.CheikhKishk.AudioCacheLoader.broadcast.LOADED".equals(action)) {
         String fileName = intent.getStringExtra("com.ixronia.CheikhKishk.extra.FILENAME");
         // A stale result, for a file other than the current load, returns here and leaves the
         // flags set for the load still in progress.
         if(fileName == null || !fileName.equals(this.service.loadingFileName)) {
            return;
         }

         // The loaded file becomes the one written back before the next switch and on destroy.
         this.service.pendingSaveFileName = fileName;
         // The parcelled map replaces the service's cache entirely.
         ActionLoader loadedCache = (AudioCacheMap)intent.getParcelableExtra("com.ixronia.CheikhKishk.extra.AUDIO_CACHE");
         this.service.cache = loadedCache;
         AudioCacheService owner = this.service;
         String pending = owner.pendingLoadFileName;
         // pendingLoadFileName is cleared only when it names this same file, so a different queued
         // request survives. For example, pending "a.dat" with loaded "a.dat" is cleared, but
         // pending "b.dat" stays.
         if(fileName.equals(pending)) {
            pending = "";
            owner.pendingLoadFileName = pending;
         }

         // The new map has no listener yet, since the old map's ServiceCacheListener stayed with
         // the replaced object.
         this.service.cache.setListener(new LoaderCacheListener(this));
         this.service.broadcastLoaded(fileName);
         // Loading flags are cleared only after LOADED has been broadcast.
         this.service.loading = false;
         this.service.loadingFileName = "";
      } else if("com.ixronia.CheikhKishk.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
         String fileName = intent.getStringExtra("com.ixronia.CheikhKishk.extra.FILENAME");
         if(fileName == null || !fileName.equals(this.service.loadingFileName)) {
            return;
         }

         // The cancellation is passed on with its file name, and unlike LOADED the current cache
         // is left in place.
         this.service.broadcastCancelled(fileName);
         this.service.loading = false;
         this.service.loadingFileName = "";
      } else if("com.ixronia.CheikhKishk.AudioCacheLoader.broadcast.ERROR".equals(action)) {
         String fileName = intent.getStringExtra("com.ixronia.CheikhKishk.extra.FILENAME");
         if(fileName == null || !fileName.equals(this.service.loadingFileName)) {
            return;
         }

         // The generic error broadcast carries no file name.
         this.service.broadcastError();
         this.service.loading = false;
         this.service.loadingFileName = "";
      }

   }
}
