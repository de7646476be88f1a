package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Stand-in for the Flutter engine's binary messenger: channels by name, messages as plain Java
 * objects. The Java side registers handlers; the Dart side (the runner, a test) sends messages with
 * send and receives what a channel sends back through listen.
 */
public class Messenger {
    public final Map<String, MessageHandler> handlers = new ConcurrentHashMap<>();
    public final Map<String, Consumer<Object>> listeners = new ConcurrentHashMap<>();

    public void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    /** Dart to Java: hands message to the channel's handler; reply gets its answer (null when no handler). */
    public void send(String channel, Object message, MessageHandler.Reply reply) {
        MessageHandler handler = handlers.get(channel);
        if (handler == null) reply.reply(null);
        else handler.onMessage(message, reply);
    }

    /** Dart side: receives what the Java side sends on the channel. */
    public void listen(String channel, Consumer<Object> listener) {
        listeners.put(channel, listener);
    }

    /** Java to Dart: dropped when nothing listens. */
    public void sendToDart(String channel, Object message) {
        Consumer<Object> listener = listeners.get(channel);
        if (listener != null) listener.accept(message);
    }
}
