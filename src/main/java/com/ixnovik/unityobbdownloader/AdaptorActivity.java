/*
 * Hosts a bare activity whose only job is to give a caller's Listener an Activity instance, so the
 * listener can request runtime permissions and receive the result. launch stores the listener in a
 * static map under a fresh id and passes the id in the intent. onCreate removes the listener from
 * the map and calls Listener.onCreate. After that, permission results are forwarded to the same
 * listener until onDestroy.
 */
package com.ixnovik.unityobbdownloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class AdaptorActivity extends Activity {
    public interface Listener {
        void onCreate(AdaptorActivity adaptor);
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
    private static int nextListenerId = 1;
    /**
     * Listeners wait here from launch until the activity they were launched for is created. Ids
     * start at 1, so the default extra of -1 never matches an entry.
     */
    private static HashMap<Integer, Listener> listeners = new HashMap<>();

    private Listener listener = null;
    private static Listener takeListener(int id) {
        return listeners.remove(id);
    }

    protected static void launch(Activity activity, Listener listener) {
        listeners.put(nextListenerId, listener);

        Intent adaptorIntent = new Intent(activity, AdaptorActivity.class);
        adaptorIntent.putExtra("listenerId", nextListenerId);

        activity.startActivity(adaptorIntent);

        nextListenerId++;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adaptor);
        Intent intent = getIntent();

        // Removing the entry means each id is delivered once. If the activity is recreated from
        // the same intent, the lookup finds nothing and listener stays null.
        listener = takeListener(intent.getIntExtra("listenerId", -1));
        if (listener != null) {
            listener.onCreate(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (listener != null) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
