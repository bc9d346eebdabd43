/* Stand-in for the bridge SDK's TimePattern (parses the bridge's time pattern strings) (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.resource.timepattern;

public abstract class TimePattern {
    private final String pattern;

    protected TimePattern(String pattern) {
        this.pattern = pattern;
    }

    public abstract TimePatternType getType();

    public static TimePattern parse(String pattern) {
        if (pattern == null || pattern.isEmpty()) {
            return null;
        } else if (pattern.startsWith("PT") || pattern.startsWith("R")) {
            return new Other(pattern, TimePatternType.TIMER);
        } else if (pattern.startsWith("W")) {
            return new Other(pattern, TimePatternType.RECURRING_TIME);
        } else if (pattern.contains("A")) {
            return new RandomizedTimePattern(pattern);
        }
        return new AbsoluteTimePattern(pattern);
    }

    @Override
    public String toString() {
        return pattern;
    }

    private static class Other extends TimePattern {
        private final TimePatternType type;

        Other(String pattern, TimePatternType type) {
            super(pattern);
            this.type = type;
        }

        @Override
        public TimePatternType getType() {
            return type;
        }
    }
}
