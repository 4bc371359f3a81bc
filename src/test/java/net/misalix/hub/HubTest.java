/*
 * Checks that Hub hands each message to every listener subscribed to its channel, whether
 * subscribed with varargs or an int array, and to no other listener.
 */
package net.misalix.hub;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HubTest {
    static class Recorder implements Hub.Listener<Object> {
        final String name;
        final List<String> log;

        Recorder(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        @Override
        public boolean receiveMessage(int channelId, Object message) {
            log.add(name + ":" + channelId + ":" + message);
            return true;
        }
    }

    @Test
    public void deliversToEverySubscriberOfTheChannelOnly() {
        List<String> log = new ArrayList<>();
        Hub<Object> hub = new Hub<>();
        // Pause (8) is handled, answering true, by both the playground and the UI.
        hub.subscribe(new Recorder("playground", log), 150, 8, 9);
        hub.subscribe(new Recorder("ui", log), new int[] {8, 10});
        hub.subscribe(new Recorder("buffs", log), 5);

        hub.sendMessage("m", 8);
        // Both pause listeners answer true and both still receive the message, in the order they
        // subscribed, while buffs on channel 5 hears nothing.
        assertEquals(List.of("playground:8:m", "ui:8:m"), log);
        hub.sendMessage(null, 10);
        // The null message above arrives as null, and channel 77 has no subscriber, so it adds
        // nothing to the log.
        hub.sendMessage("x", 77);
        assertEquals(List.of("playground:8:m", "ui:8:m", "ui:10:null"), log);
    }
}
