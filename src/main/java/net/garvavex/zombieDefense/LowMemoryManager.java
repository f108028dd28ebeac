package net.garvavex.zombieDefense;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tells the registered screens and views that memory is low, so the hidden ones release what they
 * hold. Receivers are held weakly: they unregister from their finalizers.
 */
public class LowMemoryManager {
    public interface LowMemoryReceiver {
        void onLowMemory();
    }

    private static final Map<String, WeakReference<LowMemoryReceiver>> s_receivers =
            new HashMap<String, WeakReference<LowMemoryReceiver>>();

    public static synchronized void registerReceiver(String key, LowMemoryReceiver receiver) {
        s_receivers.put(key, new WeakReference<LowMemoryReceiver>(receiver));
    }

    public static synchronized void unregisterReceiver(String key) {
        s_receivers.remove(key);
    }

    public static void onLowMemory() {
        List<LowMemoryReceiver> receivers = new ArrayList<LowMemoryReceiver>();
        synchronized (LowMemoryManager.class) {
            for (WeakReference<LowMemoryReceiver> reference : s_receivers.values()) {
                LowMemoryReceiver receiver = reference.get();
                if (receiver != null) {
                    receivers.add(receiver);
                }
            }
        }

        for (LowMemoryReceiver receiver : receivers) {
            receiver.onLowMemory();
        }
    }
}
