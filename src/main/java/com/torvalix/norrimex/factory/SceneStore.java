/*
 * Stores custom scenes as one JSON array in "app_custom_scenes_file", with the next scene id kept
 * in SharedPrefManager. loadScenes reads the file synchronously into a caller's list. Add, edit
 * and delete call onBegin on the caller's thread and queue a task on the shared scheduler. Each
 * task re-reads the file into the scenes field, changes that array, writes the whole array and
 * posts onComplete to the main thread. Add and edit tasks hold the instance lock, the same lock
 * loadScenes uses.
 */
package com.torvalix.norrimex.factory;

import android.content.Context;
import android.text.TextUtils;

import com.torvalix.common.Logger;
import com.torvalix.common.manager.AppContext;
import com.torvalix.common.util.AndroidVersions;
import com.torvalix.norrimex.analytics.AnalyticsTracker;
import com.torvalix.norrimex.analytics.SceneEvents;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.control.group.scene.Scene2;
import com.torvalix.norrimex.control.pro.PaymentManager;

import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class SceneStore {
    /**
     * Cached array that parseScenes replaces. writeSceneFile serializes whatever it holds, so each
     * task reloads it from disk first.
     */
    private JSONArray scenes;
    private Context context;
    /**
     * Limits the custom scene count event to once per instance, and only once at least one scene
     * exists.
     */
    private boolean analyticsSent;

    public SceneStore(Context context) {
        this.context = context;
    }

    /**
     * @param sceneList output list the stored scenes are added to
     */
    public synchronized void loadScenes(List<Scene2> sceneList) {
        try {
            // Scenes are loaded only when this call returns true. Otherwise sceneList is left
            // untouched.
            if (PaymentManager.startSetup().createSkuDetailsListener()) {
                scenes = parseScenes();

                // Reverse iteration puts the last stored scene first. For example, a file of [A,
                // B, C] adds C, B, A.
                for (int i = scenes.length() - 1; i >= 0; i--) {
                    sceneList.add(Scene2.fromJson(scenes.getString(i)));
                }

                if (!analyticsSent && scenes.length() > 0) {
                    SceneEvents.customSceneCount(scenes.length());
                    analyticsSent = true;
                }
            }
        }

        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String readSceneFile() {
        String content;

        try {
            // Any read failure is logged and becomes an empty string, which parseScenes turns into
            // an empty array.
            content = AndroidVersions.readFirstLine(context, "app_custom_scenes_file");
        }

        catch (Exception e) {
            AnalyticsTracker.getInstance().logException(e);
            content = "";
        }

        return content;
    }

    /**
     * add or update scene
     * @param scene scene to save either new or existing
     * @param callback result callback
     */
    public void saveScene(Scene2 scene, ResultCallback callback) {
        // -1 marks a new scene. Its id is taken and the counter advanced at once on the caller's
        // thread. For example, a stored 1500 gives the scene id 1500 and stores 1501.
        if (scene.getId() == -1) {
            scene.setId(SharedPrefManager.getInstance().getCustomSceneId(1500));
            SharedPrefManager.getInstance().setCustomSceneId(scene.getId() + 1);
            callback.onBegin();
            AppContext.scheduler.execute(buildAddTask(scene, callback));
        }

        // update existing scene
        else {
            callback.onBegin();
            // Existing scenes keep their id. The task replaces the stored entry by id.
            AppContext.scheduler.execute(buildEditTask(scene, callback));
        }
    }

    public void deleteScene(Scene2 scene, ResultCallback callback) {
        callback.onBegin();
        Logger.log("devuser", "deleting scene " + scene.toJson().toString());
        AppContext.scheduler.execute(buildDeleteTask(scene, callback));
    }

    private Runnable buildDeleteTask(final Scene2 scene, final ResultCallback callback) {
        return new Runnable() {
            @Override
            public void run() {
                // Unlike the add and edit tasks, this task runs without the SceneStore lock.
                scenes = parseScenes();

                try {
                    int index = indexOfScene(scene);

                    if (index == -1) {
                        // A scene that is not in the file still reports success, so the caller
                        // always sees completion.
                        AppContext.mainHandler.post(buildResultCallback(callback, true));
                        SystemTracker.trackDevStat("scene_delete_-1");
                    }

                    else {
                        scenes.remove(index);
                        writeSceneFile(SharedPrefManager.getInstance().getCustomSceneId(1500), callback);
                    }
                }

                catch (JSONException e) {
                    e.printStackTrace();
                    AnalyticsTracker.getInstance().logException(e);
                    AppContext.mainHandler.post(buildResultCallback(callback, false));
                }
            }
        };
    }

    private Runnable buildEditTask(final Scene2 scene, final ResultCallback callback) {
        return new Runnable() {
            @Override
            public void run() {
                synchronized (SceneStore.this) {
                    scenes = parseScenes();

                    try {
                        int index = indexOfScene(scene);
                        // An edited scene missing from the file is re-added as new. Resetting the
                        // id to -1 makes saveScene assign a fresh id and queue an add task, and
                        // onBegin fires a second time.
                        if (index == -1) {
                            scene.setId(-1);
                            saveScene(scene, callback);
                            SystemTracker.trackDevStat("scene_edit_-1");
                        }

                        else {
                            scenes.remove(index);
                            // The edited scene is appended at the end, so its position in the
                            // loaded list changes.
                            scenes.put(scene.toJson());
                            writeSceneFile(SharedPrefManager.getInstance().getCustomSceneId(1500), callback);
                        }
                    }

                    catch (JSONException e) {
                        e.printStackTrace();
                        AnalyticsTracker.getInstance().logException(e);
                        AppContext.mainHandler.post(buildResultCallback(callback, false));
                    }
                }
            }
        };
    }

    private int indexOfScene(Scene2 scene) throws JSONException {
        // Entries whose id cannot be parsed are skipped. The first match wins.
        for (int i = 0; i < scenes.length(); i++) {
            try {
                if (Scene2.parseId(scenes.getString(i)) == scene.getId())
                    return i;
            }

            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    private Runnable buildAddTask(final Scene2 scene, final ResultCallback callback) {
        return new Runnable() {
            @Override
            public void run() {
                synchronized (SceneStore.this) {
                    // The scene is appended to the freshly read array, so it loads first in
                    // loadScenes.
                    scenes = parseScenes();

                    scenes.put(scene.toJson());

                    // The next id was already advanced when the id was assigned, so it is saved again.
                    writeSceneFile(SharedPrefManager.getInstance().getCustomSceneId(1500), callback);
                }
            }
        };
    }

    private void writeSceneFile(int id, ResultCallback callback) {
        try {
            // Truncates and rewrites the whole file. Close runs even if the write throws.
            FileOutputStream fos = context.openFileOutput("app_custom_scenes_file", Context.MODE_PRIVATE);
            try {
                fos.write(scenes.toString().getBytes());
            } finally {
                fos.close();
            }
            // The id is stored and success reported only after the file is written. On any
            // exception, failure is posted and the stored id stays as it was.
            SharedPrefManager.getInstance().setCustomSceneId(id);
            AppContext.mainHandler.post(buildResultCallback(callback, true));
        }

        catch (Exception e) {
            e.printStackTrace();
            AppContext.mainHandler.post(buildResultCallback(callback, false));
            AnalyticsTracker.getInstance().logException(e);
        }
    }

    private Runnable buildResultCallback(final ResultCallback callback, final boolean success) {
        return new Runnable() {
            @Override public void run() {
                callback.onComplete(success);
            }
        };
    }

    /**
     * A successful parse also sets this.scenes. On an empty or invalid file it returns a fresh
     * empty array, which every task assigns to scenes anyway.
     */
    private JSONArray parseScenes() {
        JSONArray scenes;

        String fileData = readSceneFile();
        if (!TextUtils.isEmpty(fileData)) {
            try {
                scenes = new JSONArray(fileData);

                this.scenes = scenes;
            } catch (Exception e) {
                e.printStackTrace();
                AnalyticsTracker.getInstance().logException(e);
                scenes = new JSONArray();
            }
        }

        else {
            scenes = new JSONArray();
        }

        return scenes;
    }
}
