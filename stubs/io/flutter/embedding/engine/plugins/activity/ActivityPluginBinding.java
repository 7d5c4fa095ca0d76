// Stand-in for Flutter's embedding: the engine's handle on the activity it runs in.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {

    Activity getActivity();
}
