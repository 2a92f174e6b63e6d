// Stand-in for the Flutter engine's FlutterEngine: it runs no Dart code, it only holds the messenger.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.dart.DartExecutor

/**
 * This is built with no Context, unlike Flutter's, which requires one.
 */
class FlutterEngine {
    val dartExecutor = DartExecutor()
}
