package unnamed;

/** Stand-in for the Flutter engine's embedding: receives one message sent to a channel and answers it through reply. */
public interface MessageHandler {
    void onMessage(Object message, Reply reply);

    /** The answer to one message; plain Java objects, no binary codec. */
    interface Reply {
        void reply(Object answer);
    }
}
