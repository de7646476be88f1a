package unnamed;

/** Stand-in for the Flutter engine's embedding: the engine's settings holder, empty here. */
public class EngineOptions {
}
