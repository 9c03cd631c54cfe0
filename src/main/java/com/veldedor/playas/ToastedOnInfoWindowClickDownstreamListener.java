/*
 * Opens the FlipperActivity screen for a map marker when its info window is tapped and the marker
 * stands for exactly one point that carries a tag.
 */
package com.veldedor.playas;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.Marker;
import com.twotoasters.clusterkraf.ClusterPoint;
import com.twotoasters.clusterkraf.OnInfoWindowClickDownstreamListener;

import java.lang.ref.WeakReference;

public class ToastedOnInfoWindowClickDownstreamListener implements
        OnInfoWindowClickDownstreamListener {

    /**
     * A weak reference keeps the listener from holding the Context alive; once that Context is
     * collected, clicks are ignored.
     */
    private final WeakReference<Context> contextRef;

    public ToastedOnInfoWindowClickDownstreamListener(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    public boolean onInfoWindowClick(Marker marker, final ClusterPoint mapCluster) {
        boolean handled = false;
        Context context = contextRef.get();
        // Clusters of more than one point, and points without a tag, are left unhandled and false
        // is returned; the tag is cast to MarkerData, and its id selects what the launched screen
        // shows.
        if (context != null && marker != null && mapCluster != null && mapCluster.size() == 1 && mapCluster.getPointAtOffset(0).getTag() != null) {
            Intent i = FlipperActivity.createLaunchFragmentIntent(context, ((MarkerData)mapCluster.getPointAtOffset(0).getTag()).getId());
            context.startActivity(i);

            handled = true;
        }
        return handled;
    }
}
