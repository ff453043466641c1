/*
 * Runs a short-lived activity whose lifecycle events are handed to a caller-supplied Listener.
 * launch stores the listener in a static map under a new id, puts that id in the intent and starts
 * the activity. onCreate then removes the listener by id and calls it, onActivityResult forwards
 * each result to it, and onDestroy notifies it and drops it. The static map is what carries the
 * listener object across the Intent, so launch must run before the activity is created for the id
 * to resolve.
 */
package com.ixnovik.unitygameintegration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class AdaptorActivity extends Activity
{

    /**
     * Next id to hand out, starting at 1 and bumped after each launch, so the first launch uses
     * key 1 and the second key 2.
     */
    private static int requestCounter = 1;
    /**
     * Listeners waiting for their activity's onCreate, keyed by the id sent as the "listenerId"
     * extra; static so they outlive the launching call.
     */
    private static HashMap<Integer, Listener> pendingListeners = new HashMap<Integer, Listener>();

    /**
     * Removing instead of reading hands each listener to at most one activity instance; an unknown
     * id gives null.
     */
    private static Listener takeListener(int id)
    {
        return pendingListeners.remove(id);
    }

    // Opens an AdaptorActivity that forwards its lifecycle and activity results to the given listener.
    protected static void launch(Activity activity, Listener listener)
    {
        // The entry is stored before startActivity so it is already present when the new
        // activity's onCreate looks it up.
        pendingListeners.put(requestCounter, listener);

        Intent intent = new Intent(activity, AdaptorActivity.class);
        intent.putExtra("listenerId", requestCounter);
        activity.startActivity(intent);

        // Incremented only after both the map key and the extra used the same value.
        requestCounter++;
    }

    private Listener listener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // An activity started without a registered id has no listener, so results are dropped.
        if (listener != null)
        {
            listener.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adaptor);

        Intent intent = getIntent();
        // -1 is the fallback when the extra is absent; takeListener then finds nothing and the
        // listener stays null.
        listener = takeListener(intent.getIntExtra("listenerId", -1));

        if(listener != null)
        {
            listener.onCreate(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (listener != null)
        {
            listener.onDestroy();
            // Cleared so the listener is released and not called again from this instance.
            listener = null;
        }
    }

    /**
     * Callbacks arrive in lifecycle order: onCreate once, onActivityResult for each result
     * delivered, then onDestroy.
     */
    protected interface Listener
    {
        void onCreate(Activity activity);
        void onActivityResult(int requestCode, int resultCode, Intent intent);
        void onDestroy();
    }
}
