/* Stand-in for the bridge SDK's RandomizedTimePattern (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.resource.timepattern;

public class RandomizedTimePattern extends TimePattern {
    private final TimePatternDate startDate;

    public RandomizedTimePattern(String pattern) {
        super(pattern);
        startDate = TimePatternDate.parse(pattern.substring(0, pattern.indexOf('A')));
    }

    public TimePatternDate getStartDate() {
        return startDate;
    }

    @Override
    public TimePatternType getType() {
        return TimePatternType.RANDOMIZED_TIME;
    }
}
