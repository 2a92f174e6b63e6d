// Stand-in for the Flutter engine's DartExecutor: it holds the messenger the channels register on.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

/**
 * This is built with no arguments, unlike Flutter's, which needs a FlutterJNI and an AssetManager.
 */
class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
