/*
 * Stand-in for Airship's custom event (see com.urbanairship.UAirship): a name and an optional
 * value.
 */
package com.urbanairship.analytics;

public class CustomEvent
{
    public final String name;
    public final Double value;

    private CustomEvent(String name, Double value)
    {
        this.name = name;
        this.value = value;
    }

    public static class Builder
    {
        private final String name;
        private Double value;

        public Builder(String name)
        {
            this.name = name;
        }

        public Builder setEventValue(double value)
        {
            // NaN and infinity are accepted here; Airship's builder throws NumberFormatException
            // for them.
            this.value = value;
            return this;
        }

        public CustomEvent build()
        {
            return new CustomEvent(name, value);
        }
    }
}
