/* Stand-in for the bridge SDK's AbsoluteTimePattern (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.resource.timepattern;

public class AbsoluteTimePattern extends TimePattern {
    private final TimePatternDate startDate;

    public AbsoluteTimePattern(String pattern) {
        super(pattern);
        startDate = TimePatternDate.parse(pattern);
    }

    public TimePatternDate getStartDate() {
        return startDate;
    }

    @Override
    public TimePatternType getType() {
        return TimePatternType.ABSOLUTE_TIME;
    }
}
