/*
 * Plain enum without behavior; only its five constants and their order are defined.
 */
package com.ixronia.CheikhKishk;

/** Progress of a playlist build, load or save. */
public enum TaskState {
    PENDING, RUNNING, DONE, FAILED, CANCELLED
}
