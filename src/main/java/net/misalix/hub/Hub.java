package net.misalix.hub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Synchronous message hub: a message sent to a channel reaches, before sendMessage returns, every
 * listener subscribed to that channel, in subscription order, whatever each one answers.
 */
public class Hub<T> {
    public interface Listener<T> {
        /**
         * @return true if the listener handled the channel.
         */
        boolean receiveMessage(int channelId, T message);
    }

    final Map<Integer, List<Listener<T>>> channels = new HashMap<>();

    /**
     * A listener subscribed twice to one channel still gets each message once.
     */
    public void subscribe(Listener<T> listener, int... channelIds) {
        for (int id : channelIds) {
            List<Listener<T>> listeners = channels.get(id);
            if (listeners == null) {
                listeners = new ArrayList<>();
                channels.put(id, listeners);
            }
            // contains uses equals, so two equal listeners count as one subscriber.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Delivers over a snapshot, so a listener may subscribe or send while it receives.
     */
    public void sendMessage(T message, int channelId) {
        List<Listener<T>> listeners = channels.get(channelId);
        if (listeners == null) {
            return;
        }
        // A listener added during delivery misses this message and gets only later ones.
        for (Listener<T> listener : new ArrayList<>(listeners)) {
            // The answer is ignored: true does not stop delivery to later listeners.
            listener.receiveMessage(channelId, message);
        }
    }
}
