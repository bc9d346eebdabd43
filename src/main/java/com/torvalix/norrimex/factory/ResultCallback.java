/*
 * SceneStore calls onBegin before queuing work and onComplete on the main thread.
 */
package com.torvalix.norrimex.factory;

public interface ResultCallback {
    void onBegin();
    void onComplete(boolean success);
}
