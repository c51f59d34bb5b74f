// Stands in for comScore's PublisherConfiguration (com.comscore:android-analytics): the one served
// release needs Android-only native libraries and has no publisher secret. Holds the publisher
// settings that Analytics.start reports.
package com.comscore;

public class PublisherConfiguration {
    final String publisherId;
    final String applicationName;

    private PublisherConfiguration(Builder builder) {
        publisherId = builder.publisherId;
        applicationName = builder.applicationName;
    }

    public static class Builder {
        private String publisherId;
        private String applicationName;

        public Builder publisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        /** The secret signs the SDK's hits; the stand-in only logs them, so it keeps none. */
        public Builder publisherSecret(String publisherSecret) {
            return this;
        }

        public Builder applicationName(String applicationName) {
            this.applicationName = applicationName;
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(this);
        }
    }
}
