/*
 * Only a namespace for the nested Loader callback; it holds no state or logic.
 */
package org.galvalor.stark.nativeads.adapter;

/**
 * Holds what the adapters' loaders share.
 */
public class BatNative {

    /** Starts one load; its result reaches the adapter's listener. */
    public interface Loader {
        void load();
    }
}
