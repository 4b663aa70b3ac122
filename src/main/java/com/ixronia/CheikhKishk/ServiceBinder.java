package com.ixronia.CheikhKishk;

import android.app.Service;
import android.os.Binder;

/** Hands a bound client the service itself; client and service share one process. */
public class ServiceBinder extends Binder {
    /**
     * Set once at construction, so every getService call returns the same instance.
     */
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
