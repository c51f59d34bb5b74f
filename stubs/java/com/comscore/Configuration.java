// Stands in for comScore's Configuration (com.comscore:android-analytics, see PublisherConfiguration):
// the publisher clients that Analytics.start reports to.
package com.comscore;

import java.util.ArrayList;
import java.util.List;

public class Configuration {
    final List<PublisherConfiguration> clients = new ArrayList<>();

    public void addClient(PublisherConfiguration client) {
        clients.add(client);
    }
}
