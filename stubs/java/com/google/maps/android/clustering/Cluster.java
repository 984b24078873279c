// Stand-in for Google's maps-utils (see ClusterManager).
package com.google.maps.android.clustering;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    /**
     * Only getItems exists in this stub; the real Cluster also has getPosition and getSize.
     */
    Collection<T> getItems();
}
