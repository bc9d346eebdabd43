/*
 * Wraps a bridge resource link for display, turning each nullable field into a fixed fallback
 * value and forwarding deletion to the shared bridge connection's interaction object.
 */
package com.torvalix.hue.scene;

import com.philips.lighting.hue.sdk.wrapper.domain.DomainObject;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.ResourceLink;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge2.BridgeConnectionManager;

import java.util.List;

public class ResourceLinkInfo {
    private ResourceLink link;

    public ResourceLinkInfo(ResourceLink link) {
        this.link = link;
    }

    public String getId() {
        return link.getIdentifier();
    }

    public String getName() {
        return link.getName();
    }

    /**
     * A missing class id reads as the string "0", so callers never get null here.
     */
    public String getClassId() {
        return link.getClassId() == null ? "0" : String.valueOf(link.getClassId());
    }

    public String getDescription() {
        return link.getDescription();
    }

    public String getOwner() {
        return link.getOwner();
    }

    public boolean isRecycle() {
        return link.getRecycle() == null ? false : link.getRecycle().booleanValue();
    }

    public String getResourceLinkType() {
        return link.getResourceLinkType() != null ? link.getResourceLinkType().name()
                : "N.A";
    }

    public int getLinkCount() {
        return link.getLinks() == null ? 0 : link.getLinks().size();
    }

    /**
     * Builds one line per linked object as its type name, a slash and its identifier, ending in a
     * newline. Objects with no type are skipped, so a non-null list can still give an empty
     * string, while a null list gives "No Link".
     */
    public String getLinksText() {
        List<DomainObject> dobjs = link.getLinks();
        if (dobjs != null) {
            StringBuilder builder = new StringBuilder("");
            for (DomainObject dobj : dobjs) {
                if (dobj.getType() != null) {
                    builder.append(
                            dobj.getType().name()
                    ).append(" / ").append(dobj.getIdentifier());
                    builder.append("\n");
                }
            }
            return builder.toString();
        }
        return "No Link";
    }

    /**
     * Returns whatever the bridge interaction's delete call returns, passing the callback on
     * unchanged.
     */
    public boolean delete(BridgeOperationCallback callback) {
        return BridgeConnectionManager.getInstance().getBridgeInteraction().deleteBridgeResource(link, callback);
    }
}
