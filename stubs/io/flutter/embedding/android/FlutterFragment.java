// Stand-in for the Flutter embedding (not available here): a fragment that shows a Flutter engine.
// It takes the cached engine named by getCachedEngineId() or makes one, and hands it to configureFlutterEngine.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterFragment extends Fragment {
    private FlutterEngine flutterEngine;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        String id = getCachedEngineId();
        flutterEngine = id != null ? FlutterEngineCache.getInstance().get(id) : null;
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(context);
        }
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public RenderMode getRenderMode() {
        return RenderMode.surface;
    }

    public boolean shouldAttachEngineToActivity() {
        return true;
    }

    public String getCachedEngineId() {
        Bundle args = getArguments();
        return args == null ? null : args.getString("cached_engine_id");
    }
}
