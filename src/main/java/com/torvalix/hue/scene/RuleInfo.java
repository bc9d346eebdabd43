/*
 * Presents a bridge rule for display: counts and multi-line texts for its actions and conditions,
 * plus status, trigger data and owner. Null enums and wrappers are mapped to the string "null",
 * false or zero. Deletion is forwarded to the shared bridge connection.
 */
package com.torvalix.hue.scene;

import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipAction;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipCondition;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.rule.Rule;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge2.BridgeConnectionManager;

import java.util.Date;
import java.util.List;

public class RuleInfo {
    private Rule rule;
    public RuleInfo(Rule rule) {
        this.rule = rule;
    }

    public String getName() {
        return rule.getName();
    }

    public int getActionCount() {
        return rule.getActions() != null ? rule.getActions().size() : 0;
    }

    /**
     * Each action becomes a block of four labelled lines (type, method, address, body) followed by
     * a blank line, so two actions give two blocks, each closed by an empty line. A null action
     * list yields "No Action", while an empty list yields an empty string.
     */
    public String getActionsText() {
        List<ClipAction> actions = rule.getActions();
        if (actions != null) {
            StringBuilder builder = new StringBuilder("");
            for (ClipAction action : actions) {
                builder.append(
                        "Type : "
                ).append(
                        action.getActionType() == null ? "null" : action.getActionType().name()
                ).append("\n");
                builder.append(
                        "Method : "
                ).append(action.getMethod()).append("\n");
                builder.append(
                        "Address : "
                ).append(action.getAddress()).append("\n");
                builder.append(
                        "Body : "
                ).append(action.getBody()).append("\n");
                builder.append("\n");
            }
            return builder.toString();
        }
        return "No Action";
    }

    public int getConditionCount() {
        return rule.getConditions() != null ? rule.getConditions().size() : 0;
    }

    /**
     * Same layout as the actions text, with three labelled lines per condition. A missing operator
     * prints "null", and a null list gives "No Conditions".
     */
    public String getConditionsText() {
        List<ClipCondition> conditions = rule.getConditions();
        if (conditions != null) {
            StringBuilder builder = new StringBuilder("");
            for (ClipCondition condition : conditions) {
                builder.append(
                        "Address : "
                ).append(condition.getAddress()).append("\n");
                builder.append(
                        "Operator : "
                ).append(condition.getOperator() == null ? "null"
                        : condition.getOperator().name()).append("\n");
                builder.append(
                        "Value : "
                ).append(condition.getValue()).append("\n");
                builder.append("\n");
            }
            return builder.toString();
        }
        return "No Conditions";
    }

    public String getOwner() {
        return rule.getOwner();
    }

    /**
     * A missing status is shown as the literal text "null" rather than an empty string.
     */
    public String getStatus() {
        return rule.getStatus() == null ? "null" : rule.getStatus().name();
    }

    public boolean isRecycle() {
        return rule.getRecycle() == null ? false : rule.getRecycle().booleanValue();
    }

    public String getId() {
        return rule.getIdentifier();
    }

    public Date getLastTriggered() { return rule.getLastTriggered(); }

    /**
     * A missing count reads as 0, the same as a real count of zero.
     */
    public int getTimesTriggered() {
        return rule.getTimesTriggered() == null ? 0 : rule.getTimesTriggered().intValue();
    }

    public Date getCreated() { return rule.getCreated(); }

    /**
     * Returns the result of the bridge interaction's generic resource delete, passing the callback
     * on.
     */
    public boolean delete(BridgeOperationCallback callback) {
        return BridgeConnectionManager.getInstance().getBridgeInteraction().deleteBridgeResource(rule, callback);
    }

}
