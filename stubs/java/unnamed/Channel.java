package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's method channel. A call arrives as a map {"method", "args"};
 * its answer is a map with "value", with "code"/"message"/"details" for an error, or with
 * "notImplemented".
 */
public class Channel {
    public final Messenger messenger;
    public final String name;
    public final int kind;

    public Channel(Messenger messenger, String name, int kind) {
        this.messenger = messenger;
        this.name = name;
        this.kind = kind;
    }

    public void setHandler(CallHandler handler) {
        messenger.setMessageHandler(name, (message, reply) -> {
            Map call = (Map) message;
            handler.onMethodCall(new ChannelCall(call.get("method"), call.get("args")), new ChannelResult() {
                @Override
                public void success(Object result) {
                    Map answer = new HashMap();
                    answer.put("value", result);
                    reply.reply(answer);
                }

                @Override
                public void error(String code, String message, Object details) {
                    Map answer = new HashMap();
                    answer.put("code", code);
                    answer.put("message", message);
                    answer.put("details", details);
                    reply.reply(answer);
                }

                @Override
                public void notImplemented() {
                    reply.reply(java.util.Collections.singletonMap("notImplemented", true));
                }
            });
        });
    }
}
