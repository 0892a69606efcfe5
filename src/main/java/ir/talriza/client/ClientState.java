package ir.talriza.client;

/**
 * Where a view's client script stands.
 */
enum ClientState {
    NotLoaded, Loaded, Ready, Displayed, Stopped, Disposed
}
