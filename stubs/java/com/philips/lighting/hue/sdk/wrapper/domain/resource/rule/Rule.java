/* Stand-in for the bridge SDK's Rule (conditions and actions of a bridge rule) (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.resource.rule;

import com.philips.lighting.hue.sdk.wrapper.domain.BridgeState;
import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipAction;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipCondition;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipConditionOperator;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.BridgeResource;
import com.philips.lighting.hue.sdk.wrapper.internal.Json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Rule extends BridgeResource {
    private List<ClipCondition> conditions = new ArrayList<>();
    private List<ClipAction> actions = new ArrayList<>();
    private String owner;
    private Date created;
    private Date lastTriggered;
    private Integer timesTriggered;
    private RuleStatus status;
    private Boolean recycle;

    public void addCondition(ClipCondition condition) {
        conditions.add(condition);
    }

    public void addAction(ClipAction action) {
        actions.add(action);
    }

    public List<ClipCondition> getConditions() {
        return conditions;
    }

    public List<ClipAction> getActions() {
        return actions;
    }

    public String getOwner() {
        return owner;
    }

    public Date getCreated() {
        return created;
    }

    public Date getLastTriggered() {
        return lastTriggered;
    }

    public Integer getTimesTriggered() {
        return timesTriggered;
    }

    public RuleStatus getStatus() {
        return status;
    }

    public Boolean getRecycle() {
        return recycle;
    }

    public void setRecycle(Boolean recycle) {
        this.recycle = recycle;
    }

    @Override
    public DomainType getType() {
        return DomainType.RULE;
    }

    @Override
    public String getClipPath() {
        return "/rules";
    }

    @Override
    public void fromClip(JSONObject clip, BridgeState state) {
        name = Json.string(clip, "name");
        owner = Json.string(clip, "owner");
        created = Json.date(clip, "created");
        lastTriggered = Json.date(clip, "lasttriggered");
        timesTriggered = Json.integer(clip, "timestriggered");
        String s = clip.optString("status");
        status = "enabled".equals(s) ? RuleStatus.ENABLED : "disabled".equals(s) ? RuleStatus.DISABLED
                : "resourcedeleted".equals(s) ? RuleStatus.RESOURCE_DELETED : RuleStatus.UNKNOWN;
        recycle = Json.bool(clip, "recycle");
        conditions = new ArrayList<>();
        JSONArray c = clip.optJSONArray("conditions");
        for (int i = 0; c != null && i < c.length(); i++) {
            JSONObject o = c.optJSONObject(i);
            ClipConditionOperator op = ClipConditionOperator.UNKNOWN;
            for (ClipConditionOperator each : ClipConditionOperator.values()) {
                if (each.name().replace("_", " ").equalsIgnoreCase(o.optString("operator"))) op = each;
            }
            conditions.add(new ClipCondition(Json.string(o, "address"), op, Json.string(o, "value")));
        }
        actions = new ArrayList<>();
        JSONArray a = clip.optJSONArray("actions");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            actions.add(new ClipAction(Json.string(o, "address"), Json.string(o, "method"), String.valueOf(o.opt("body"))));
        }
    }

    @Override
    public JSONObject toClip() {
        JSONArray c = new JSONArray();
        for (ClipCondition each : conditions) {
            String op = each.getOperator() == null ? null : each.getOperator().name().replace("_", " ").toLowerCase(Locale.US);
            c.put(Json.object("address", each.getAddress(), "operator", op, "value", each.getValue()));
        }
        JSONArray a = new JSONArray();
        for (ClipAction each : actions) {
            a.put(Json.object("address", each.getAddress(), "method", each.getMethod(), "body", Json.parse(each.getBody())));
        }
        return Json.object("name", name, "conditions", c, "actions", a, "recycle", recycle);
    }
}
