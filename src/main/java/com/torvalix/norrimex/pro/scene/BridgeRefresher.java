package com.torvalix.norrimex.pro.scene;

import com.torvalix.norrimex.factory.SceneManager;

/**
 * Runs refreshScenes and then loadPalettes, in that order, on whichever thread runs it.
 */
public class BridgeRefresher implements Runnable{

    @Override
    public void run() {
        SceneManager.getInstance().refreshScenes();
        SceneManager.getInstance().loadPalettes();
    }

}
