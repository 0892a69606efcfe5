package ir.talriza.client;

/**
 * The listener an ad view tells of its events; each kind of view has its own.
 */
public interface AdListener {
}
