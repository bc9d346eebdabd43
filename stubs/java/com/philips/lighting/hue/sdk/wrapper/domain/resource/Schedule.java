/* Stand-in for the bridge SDK's Schedule (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.resource;

import com.philips.lighting.hue.sdk.wrapper.domain.BridgeState;
import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipAction;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.timepattern.TimePattern;
import com.philips.lighting.hue.sdk.wrapper.internal.Json;

import org.json.JSONObject;

import java.util.Date;

public class Schedule extends BridgeResource {
    private String description;
    private ClipAction command;
    private TimePattern localTime;
    private TimePattern utcTime;
    private ScheduleStatus status;
    private Boolean autoDelete;
    private Boolean recycle;
    private Date creationTime;

    public String getDescription() {
        return description;
    }

    public ClipAction getCommand() {
        return command;
    }

    public TimePattern getLocalTime() {
        return localTime;
    }

    public TimePattern getUtcTime() {
        return utcTime;
    }

    public ScheduleStatus getStatus() {
        return status;
    }

    public Boolean getAutoDelete() {
        return autoDelete;
    }

    public Boolean getRecycle() {
        return recycle;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    @Override
    public DomainType getType() {
        return DomainType.SCHEDULE;
    }

    @Override
    public String getClipPath() {
        return "/schedules";
    }

    @Override
    public void fromClip(JSONObject clip, BridgeState state) {
        name = Json.string(clip, "name");
        description = Json.string(clip, "description");
        JSONObject c = clip.optJSONObject("command");
        command = c == null ? null : new ClipAction(Json.string(c, "address"), Json.string(c, "method"),
                c.optJSONObject("body") == null ? null : c.optJSONObject("body").toString());
        localTime = TimePattern.parse(Json.string(clip, "localtime"));
        utcTime = TimePattern.parse(Json.string(clip, "time"));
        String s = clip.optString("status");
        status = "enabled".equals(s) ? ScheduleStatus.ENABLED : "disabled".equals(s) ? ScheduleStatus.DISABLED : ScheduleStatus.UNKNOWN;
        autoDelete = Json.bool(clip, "autodelete");
        recycle = Json.bool(clip, "recycle");
        creationTime = Json.date(clip, "created");
    }

    @Override
    public JSONObject toClip() {
        JSONObject c = command == null ? null : Json.object("address", command.getAddress(), "method", command.getMethod(),
                "body", Json.parse(command.getBody()));
        return Json.object("name", name, "description", description, "command", c,
                "localtime", localTime == null ? null : localTime.toString(), "autodelete", autoDelete, "recycle", recycle);
    }
}
