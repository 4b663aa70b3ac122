/*
 * Turns the saver service's result broadcasts into the cache service's own SAVED, CANCELLED or
 * ERROR broadcasts and ends the save the service started. It reads and writes the service's
 * package-private fields directly. A result counts only when its file name matches savingFileName.
 * Once the save ends, any load that scheduleLoad deferred behind it is started.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {
   final AudioCacheService service;

   public AudioCacheSaverReceiver(AudioCacheService service) {
      this.service = service;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if("com.ixronia.CheikhKishk.AudioCacheSaver.broadcast.SAVED".equals(action)) {
         String fileName = intent.getStringExtra("com.ixronia.CheikhKishk.extra.FILENAME");
         // A result for a file other than the one being saved, for example a late result from an
         // earlier save, is dropped so it cannot clear the current save.
         if(fileName == null || !fileName.equals(this.service.savingFileName)) {
            return;
         }

         // The relay comes before the reset, so listeners hear about the save before the next load
         // can start.
         this.service.broadcastSaved(fileName);
         this.service.saving = false;
         this.service.savingFileName = "";
         if(this.service.pendingLoadFileName != null && this.service.pendingLoadFileName.length() > 0) {
            // loadCache clears pendingLoadFileName itself only when it starts the load; clearing
            // it again here also drops a request that loadCache skipped because that file was
            // already loading.
            this.service.loadCache(this.service.pendingLoadFileName);
            this.service.pendingLoadFileName = "";
         }
      } else if("com.ixronia.CheikhKishk.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
         String fileName = intent.getStringExtra("com.ixronia.CheikhKishk.extra.FILENAME");
         if(fileName == null || !fileName.equals(this.service.savingFileName)) {
            return;
         }

         this.service.broadcastCancelled(fileName);
         this.service.saving = false;
         this.service.savingFileName = "";
         if(this.service.pendingLoadFileName != null && this.service.pendingLoadFileName.length() > 0) {
            this.service.loadCache(this.service.pendingLoadFileName);
            this.service.pendingLoadFileName = "";
         }
      } else if("com.ixronia.CheikhKishk.AudioCacheSaver.broadcast.ERROR".equals(action)) {
         String fileName = intent.getStringExtra("com.ixronia.CheikhKishk.extra.FILENAME");
         if(fileName == null || !fileName.equals(this.service.savingFileName)) {
            return;
         }

         // The ERROR relay carries no file name; it sends an empty FILE extra instead.
         this.service.broadcastError();
         this.service.saving = false;
         this.service.savingFileName = "";
         if(this.service.pendingLoadFileName != null && this.service.pendingLoadFileName.length() > 0) {
            this.service.loadCache(this.service.pendingLoadFileName);
            this.service.pendingLoadFileName = "";
         }
      }

   }
}
