/*
 * Applies FileDownloader's progress and result broadcasts to the service's cache and relays them
 * as AudioCache broadcasts. An event changes anything only when its URI is non-empty and already
 * has an entry in the cache. DOWNLOADING and DOWNLOADED update the entry's state and are relayed
 * with the target path. CANCELLED only sets the state, and ERROR sets the state and then sends an
 * error broadcast.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {
   final AudioCacheService service;

   public FileDownloaderReceiver(AudioCacheService service) {
      this.service = service;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      String toPath = null;
      // This check is a separate if statement rather than part of the else-if chain below; a
      // DOWNLOADING action matches none of those branches.
      if("com.ixronia.CheikhKishk.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
         String fromUri = intent.getStringExtra("com.ixronia.CheikhKishk.extra.FROM_URI");
         if(fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
            toPath = intent.getStringExtra("com.ixronia.CheikhKishk.extra.TO_PATH");
            this.service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
            this.service.broadcastDownloading(fromUri, toPath);
         }
      }

      if("com.ixronia.CheikhKishk.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
         String fromUri = intent.getStringExtra("com.ixronia.CheikhKishk.extra.FROM_URI");
         if(fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
            toPath = intent.getStringExtra("com.ixronia.CheikhKishk.extra.TO_PATH");
            // The entry is marked cached before its status becomes DOWNLOADED, so the status
            // change already sees it as cached.
            this.service.cache.setCached(fromUri, true);
            this.service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
            // AUTOPLAY is passed through from the download request, so whoever started the
            // download decides whether playback follows.
            boolean autoplay = intent.getBooleanExtra("com.ixronia.CheikhKishk.extra.AUTOPLAY", false);
            this.service.broadcastDownloaded(fromUri, toPath, autoplay);
         }
      } else if("com.ixronia.CheikhKishk.FileDownloader.broadcast.CANCELLED".equals(action)) {
         String fromUri = intent.getStringExtra("com.ixronia.CheikhKishk.extra.FROM_URI");
         if(fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
            // A cancel only changes the entry's status; no AudioCache broadcast is sent for it.
            this.service.cache.setStatus(fromUri, CacheState.CANCELLED);
         }
      } else if("com.ixronia.CheikhKishk.FileDownloader.broadcast.ERROR".equals(action)) {
         String fromUri = intent.getStringExtra("com.ixronia.CheikhKishk.extra.FROM_URI");
         if(fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
            this.service.cache.setStatus(fromUri, CacheState.ERROR);
            String errorMessage = intent.getStringExtra("com.ixronia.CheikhKishk.extra.ERROR_MESSAGE");
            if(errorMessage != null && errorMessage.length() > 0) {
               // The error text goes out in the FILE extra of broadcastFileError, not in
               // ERROR_MESSAGE. With no text, an ERROR with an empty FILE extra is sent instead.
               this.service.broadcastFileError(errorMessage);
            } else {
               this.service.broadcastError();
            }
         }
      }

   }
}
