package unnamed;

import java.util.Map;

/**
 * Stand-in for the Flutter engine's event channel handler: a Dart "listen" calls the stream
 * handler's onListen with a sink that sends events on the channel, "cancel" calls onCancel.
 */
public class IncomingCallHandler implements MessageHandler {
    public final Channel channel;
    public final StreamHandler handler;

    public IncomingCallHandler(Channel channel, StreamHandler handler) {
        this.channel = channel;
        this.handler = handler;
    }

    @Override
    public void onMessage(Object message, Reply reply) {
        Map call = (Map) message;
        Object args = call.get("args");
        if ("listen".equals(call.get("method"))) {
            handler.onListen(args, event -> channel.messenger.sendToDart(channel.name, event));
        } else if ("cancel".equals(call.get("method"))) {
            handler.onCancel(args);
        }
        reply.reply(null);
    }
}
