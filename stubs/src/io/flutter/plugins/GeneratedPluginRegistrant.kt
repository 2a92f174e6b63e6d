// Stand-in for the file Flutter's tool writes from the Dart side's plugins; this app's Dart side has none here.
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {}
}
