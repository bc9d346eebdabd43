/*
 * Caches wrapper objects built from the bridge state for resource links, rules, scenes, schedules
 * and sensors. Each list is built on first request and kept until its invalidate method or
 * clearAll sets it back to null. Every method except countScenes is synchronized on the instance,
 * so building, lookups and invalidation share one lock. Getters return a new list each call, and
 * the find methods search the cached list, loading it first in every case except scenes. Scenes
 * are fetched one by one over the local connection, and the calling thread waits on a latch until
 * each fetch callback has added its entry.
 */
package com.torvalix.bridge2;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.HueError;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipResponse;
import com.philips.lighting.hue.sdk.wrapper.domain.device.Device;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.CompoundSensor;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.Sensor;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.ResourceLink;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Scene;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Schedule;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.rule.Rule;
import com.torvalix.common.Logger;
import com.torvalix.hue.scene.ResourceLinkInfo;
import com.torvalix.hue.scene.RuleInfo;
import com.torvalix.hue.scene.SceneInfo;
import com.torvalix.hue.scene.ScheduleInfo;
import com.torvalix.hue.scene.SensorInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * <p>
 * Lazily evaluated bridge data. Cleared when all data is updated.
 * </p>
 */
public class LazyDataManager {

    /**
     * Each list is null while unbuilt, and null means the next getter or lookup rebuilds it from
     * the bridge state.
     */
    private List<ResourceLinkInfo> resourceLinks;
    private List<RuleInfo> rules;
    private List<SceneInfo> scenes;
    private List<ScheduleInfo> schedules;
    private List<SensorInfo> sensors;

    /**
     * Drops all five caches so each is rebuilt on its next request; scene fetches still in flight
     * keep adding to the list they captured, not to a rebuilt one.
     */
    public synchronized void clearAll() {
        Logger.info("LazyDataManager", "All Data updated, nullifying everything");
        resourceLinks = null;
        rules = null;
        scenes = null;
        schedules = null;
        sensors = null;
    }

    public synchronized void invalidateResourceLinks(Bridge bridge) {
        resourceLinks = null;
    }

    /**
     * With a null bridge an empty list is cached, and it stays cached until invalidated, so a
     * later call with a real bridge still returns it empty.
     */
    public synchronized List<ResourceLinkInfo> getResourceLinks2(Bridge bridge) {
        if (resourceLinks == null) {
            resourceLinks = new ArrayList<>();
            if (bridge != null) {
                List<ResourceLink> bridgeLinks = bridge.getBridgeState().getResourceLinks();
                for (ResourceLink resourceLink : bridgeLinks) {
                    ResourceLinkInfo info = new ResourceLinkInfo(resourceLink);
                    resourceLinks.add(info);
                }
            }
        }
        // Callers get a fresh list holding the same info objects, so adding or removing entries
        // never changes the cache.
        return new ArrayList<>(resourceLinks);
    }

    public synchronized void invalidateRules(Bridge bridge) {
        rules = null;
    }

    /**
     * Same build-once pattern as resource links: a null bridge caches an empty list until
     * invalidateRules or clearAll.
     */
    public synchronized List<RuleInfo> getRules2(Bridge bridge) {
        if (rules == null) {
            rules = new ArrayList<>();
            if (bridge != null) {
                List<Rule> bridgeRules = bridge.getBridgeState().getRules();
                for (Rule rule : bridgeRules) {
                    RuleInfo info = new RuleInfo(rule);
                    rules.add(info);
                }
            }
        }
        return new ArrayList<>(rules);
    }

    public synchronized void touchBridge(Bridge bridge) {
    }

    /**
     * Lazy fetch of scenes. Blocks until every scene fetch has answered.
     */
    @WorkerThread
    public synchronized List<SceneInfo> getScenes2(Bridge bridge) {
        if (scenes == null) {
            scenes = new ArrayList<>();
            if (bridge != null) {
                List<Scene> bridgeRules = bridge.getBridgeState().getScenes();
                // One count per scene; with no scenes the count is 0 and await returns at once
                // with an empty cached list.
                CountDownLatch countDownLatch = new CountDownLatch(bridgeRules.size());
                for (Scene scene : bridgeRules) {
                    Logger.debug("LazyDataManager", "Fetching scene " + scene.getIdentifier());
                    // fetchScene is synchronized too, but this thread already holds the monitor,
                    // so the reentrant lock lets it straight in.
                    fetchScene(countDownLatch, scene);
                }
                try {
                    Logger.debug("LazyDataManager", "Waiting on Count down " + countDownLatch.getCount());
                    // Returns only after every fetch callback has counted down once. If
                    // interrupted, the scenes added so far are returned but not cached, so the next
                    // call fetches again.
                    countDownLatch.await();
                    Logger.debug("LazyDataManager", "Count down Completed " + countDownLatch.getCount());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    List<SceneInfo> partial = scenes;
                    scenes = null;
                    // Late callbacks may still add to this list, so the copy is made while holding
                    // the same lock they use.
                    synchronized (partial) {
                        return new ArrayList<>(partial);
                    }
                }
            }
        }
        // On the normal path every add happened before its countDown, and await returning makes
        // those adds visible here without locking the list.
        return new ArrayList<>(scenes);
    }

    private synchronized void fetchScene(final CountDownLatch latch, final Scene scene) {

        // Captured so the callback adds to the list this fetch belongs to, even if scenes is later
        // nulled or rebuilt.
        final List<SceneInfo> target = scenes;
        scene.fetch(BridgeConnectionType.LOCAL, new BridgeResponseCallback() {
            @Override
            public void handleCallback(Bridge bridge, ReturnCode returnCode, List<ClipResponse> list, List<HueError> list2) {
                Logger.debug("LazyDataManager", "Got result for scene fetch " + returnCode + ", response " + list + " errors: " + list2);
                // Add before counting down so the waiting thread sees this scene
                synchronized (target) {
                    // Locks the list, not the manager: getScenes2 holds the manager's monitor
                    // while it awaits, so a callback needing that monitor could not run until the
                    // wait ended.
                    target.add(new SceneInfo(scene));
                }
                // Reached whatever the return code, so a failed fetch still adds its scene and
                // releases its count.
                latch.countDown();
                Logger.debug("LazyDataManager", "Count down left " + latch.getCount());
            }
        });
    }

    public synchronized void invalidateSchedules(Bridge bridge) {
        schedules=null;
    }

    public synchronized List<ScheduleInfo> getSchedules2(Bridge bridge) {
        if (schedules == null) {
            schedules = new ArrayList<>();
            if (bridge != null) {
                List<Schedule> bridgeRules = bridge.getBridgeState().getSchedules();
                for (Schedule schedule : bridgeRules) {
                    ScheduleInfo info = new ScheduleInfo(schedule);
                    schedules.add(info);
                }
            }
        }
        return new ArrayList<>(schedules);
    }

    public synchronized void invalidateSensors(Bridge bridge) {
        sensors = null;
    }

    /**
     * Compound sensors are not listed themselves; each of their Sensor sub-devices is listed
     * instead, while plain sensors are listed as they are.
     */
    public synchronized List<SensorInfo> getSensors2(Bridge bridge) {
        if (sensors == null) {
            sensors = new ArrayList<>();
            if (bridge != null) {
                //Sensors
                List<Sensor> tempSensors = bridge.getBridgeState().getSensors();
                for (Sensor sensor : tempSensors) {
                    if (sensor instanceof CompoundSensor) {
                        addCompoundSensor((CompoundSensor)sensor);
                    } else {
                        SensorInfo info = new SensorInfo(sensor);
                        sensors.add(info);
                    }
                }
            }
        }
        return new ArrayList<>(sensors);
    }

    /**
     * Needs the caller to hold the lock and sensors to be non-null, which getSensors2 ensures; a
     * compound with null devices adds nothing.
     */
    private void addCompoundSensor(CompoundSensor sensor) {
        List<Device> devices = sensor.getDevices();
        if (devices != null) {
            for (Device device : devices) {
                if (device instanceof Sensor) {
                    Sensor sub = (Sensor) device;
                    SensorInfo info = new SensorInfo(sub);
                    // Label and note carry the compound's identifier and name, so each sub-sensor
                    // can be traced to the compound it came from.
                    info.setLabel(sensor.getIdentifier());
                    info.setNote(sensor.getName());
                    sensors.add(info);
                }
            }
        }
    }

    /**
     * Reads the live bridge state without using or filling the cache; any exception, such as from
     * a null bridge, gives 0.
     */
    public int countScenes(Bridge bridge) {
        int count = 0;
        try {
            List<Scene> tempScenes2 = bridge.getBridgeState().getScenes();
            count = tempScenes2.size();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Unlike the other lookups it never loads, so it returns null until getScenes2 has filled the
     * cache and again after invalidation; the first matching id wins.
     */
    public synchronized SceneInfo findSceneById(String id) {
        SceneInfo result = null;
        if(scenes != null) {
            for(SceneInfo info : scenes) {
                if(id.equals(info.getId())) {
                    result = info;
                    break;
                }
            }
        }
        return result;
    }

    @Nullable
    public synchronized ScheduleInfo findScheduleById(String id, Bridge bridge) {
        // A cache miss triggers a load; with a null bridge that caches an empty list and the
        // result is null, and a null id throws once the list is non-empty.
        if(schedules == null) {
            getSchedules2(bridge);
        }
        ScheduleInfo result = null;
        if(schedules != null) {
            for(ScheduleInfo info : schedules) {
                if(id.equals(info.getId())) {
                    result = info;
                    break;
                }
            }
        }
        return result;
    }

    public synchronized SensorInfo findSensorById(String id, Bridge bridge) {
        if(sensors == null) {
            getSensors2(bridge);
        }
        SensorInfo result = null;
        if(sensors != null) {
            for(SensorInfo info : sensors) {
                if(id.equals(info.getId())) {
                    result = info;
                    break;
                }
            }
        }
        return result;
    }

    public synchronized RuleInfo findRuleById(String id, Bridge bridge) {
        if(rules == null) {
            getRules2(bridge);
        }
        RuleInfo result = null;
        if(rules != null) {
            for(RuleInfo rule : rules) {
                if(id.equals(rule.getId())) {
                    result = rule;
                    break;
                }
            }
        }
        return result;
    }

    public synchronized ResourceLinkInfo findResourceLinkById(String id, Bridge bridge) {
        if(resourceLinks == null) {
            getResourceLinks2(bridge);
        }
        ResourceLinkInfo result = null;
        if(resourceLinks != null) {
            for(ResourceLinkInfo link : resourceLinks) {
                if(id.equals(link.getId())) {
                    result = link;
                    break;
                }
            }
        }
        return result;
    }
}
