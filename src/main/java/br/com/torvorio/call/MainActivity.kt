/*
 * Hosts the Flutter UI and connects it to native code through three method channels. Places calls
 * go to a PlacesBridge, the token request goes to NotificationHelper, and database calls go to a
 * LocalStorage. Each channel is dispatched by method name, with arguments pulled from the call and
 * the result handed on for the target to answer, and unknown names are answered as not
 * implemented. Separately, the launch intent and each later intent are checked for notification
 * extras, which are handed to NotificationHelper to be queued as background work after onCreate
 * has set up the notification channel.
 */
package br.com.torvorio.call

import android.content.Intent
import android.os.Bundle
import app.database.LocalStorage
import bridge.MethodBridge
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import places.PlacesBridge
import java.util.HashMap

class MainActivity : FlutterActivity() {
    /**
     * One instance serves the activity, so every places call on the channel reaches this same
     * object, and whatever initialize sets up is seen by the later getPredictions and
     * getPlacesDetails calls.
     */
    private val placesHandler = PlacesBridge()
    /**
     * Built during field initialisation with the activity itself as its constructor argument, and
     * shared by every call on the database channel.
     */
    private val databaseHandler = LocalStorage(this)

    /**
     * Turns notification extras on an intent into a queued notification job. The job is scheduled
     * only when the extras carry unique, title and body; if any of them is missing it returns
     * without doing anything. image, category and timestamp may be absent and are passed on as
     * null.
     */
    private fun handleNotificationIntent(intent: Intent) {
        val extras = intent.extras ?: return
        val unique = extras.getString("unique") ?: return
        val image = extras.getString("image")
        val body = extras.getString("body")
        val title = extras.getString("title")
        val category = extras.getString("category")
        val timestamp = extras.getString("timestamp")
        if (title == null || body == null) return
        // send is false and no sound or channel id is given, so the work input holds only the
        // extras read above plus send=false.
        NotificationHelper.scheduleNotification(
            this,
            false,
            unique,
            title,
            body,
            image,
            category,
            timestamp,
            null,
            null
        )
    }

    /**
     * Plugins are registered first, then the three channels. Each channel name must match the one
     * used on the Dart side, and a handler runs on the platform thread for every call on its
     * channel.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "br.com.torvorio.call/places"
        ).setMethodCallHandler { call, result ->
            handlePlacesCall(call, result)
        }
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "br.com.torvorio.call/fcm"
        ).setMethodCallHandler { call, result ->
            handleFcmCall(call, result)
        }
        // Only this channel wraps the Flutter result in MethodBridge.ResultAdapter, and
        // handleDatabaseCall and the LocalStorage methods take that adapter type rather than
        // MethodChannel.Result.
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "br.com.torvorio.call/database"
        ).setMethodCallHandler { call, result ->
            handleDatabaseCall(call, MethodBridge.ResultAdapter(result))
        }
    }

    /**
     * Arguments read with !! are required: if the Dart side omits one, the lookup throws a
     * NullPointerException inside the handler and PlacesBridge is never reached. radius is read as
     * any Number, so a Dart int such as 500 and a double such as 500.0 both become 500.0.
     */
    private fun handlePlacesCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "initInstance" -> placesHandler.initialize(
                applicationContext,
                call.argument<String>("apiKey")!!,
                result
            )

            "getPredictions" -> placesHandler.findPredictions(
                call.argument<String>("query")!!,
                call.argument<HashMap<String, Double>>("origin")!!,
                call.argument<Number>("radius")!!.toDouble(),
                result
            )

            "getPlacesDetails" -> placesHandler.fetchPlace(
                call.argument<String>("placeId")!!,
                result
            )

            else -> result.notImplemented()
        }
    }

    /**
     * The result is not answered here; fetchToken answers it later, once the Firebase token task
     * completes.
     */
    private fun handleFcmCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getToken" -> NotificationHelper.fetchToken(result)
            else -> result.notImplemented()
        }
    }

    /**
     * Every branch pulls its arguments by name and passes them, with the adapter, to a
     * LocalStorage method, which is then responsible for answering. A ?. read lets a missing key
     * through as null, while a !! read throws a NullPointerException before LocalStorage is
     * called. Numbers are read as Number and then converted, because the standard codec delivers a
     * Dart int as Integer when it fits in 32 bits and as Long otherwise. For example, 42 arrives
     * as Integer and 3000000000 as Long, and toLong() gives the same value for both.
     */
    private fun handleDatabaseCall(call: MethodCall, result: MethodBridge.ResultAdapter) {
        // updateSettings and insertSettings read the same keys in the same order, spelled exactly
        // as the Dart side sends them, including suport_number. Of these, suport_number, the
        // eleven numeric settings from init_zoom to minutes_cancel, and timestamp are required;
        // the rest may be null. In those two branches gender is read as an Int, not converted from
        // Number. The suspend, blocked and delete updates accept a missing timestamp, while the
        // Instagram update requires both json and timestamp. Last-address ids are narrowed with
        // toInt(), whereas notification ids are passed as strings.
        when (call.method) {
            "cleanTable" -> databaseHandler.clearTable(
                call.argument<String>("name")!!,
                result
            )

            "updateSettingsSuspend" -> databaseHandler.updateSuspend(
                call.argument<Number>(
                    "timestamp"
                )?.toLong(), result
            )

            "updateSettingsInstagram" -> databaseHandler.updateInstagram(
                call.argument<String>("json")!!,
                call.argument<Number>("timestamp")!!.toLong(),
                result
            )

            "updateSettingsBlocked" -> databaseHandler.updateBlocked(
                call.argument<Number>("timestamp")?.toLong(),
                result
            )

            "updateSettingsDelete" -> databaseHandler.updateDeleteX(
                call.argument<Number>("timestamp")?.toLong(),
                result
            )

            "updateSettingsGender" -> databaseHandler.updateGender(
                call.argument<Number>("gender")!!.toLong(),
                result
            )

            "updateSettingsTerms" -> databaseHandler.updateTerms(
                call.argument<Number>("terms")!!.toLong(),
                result
            )

            "updateSettingsCall" -> databaseHandler.updateCall(
                call.argument<Boolean>("call")!!,
                result
            )

            "updateSettingsFranchise" -> databaseHandler.updateFranchise(
                call.argument<String>("franchise")!!,
                result
            )

            "getSettings" -> databaseHandler.getSettings(result)
            "updateSettings" -> databaseHandler.updateSettings(
                call.argument<String>("suport_number")!!,
                call.argument<String>("franchise"),
                call.argument<String>("auth_uid"),
                call.argument<Number>("init_zoom")!!.toDouble(),
                call.argument<Number>("travel_percent")!!.toDouble(),
                call.argument<Number>("discount_bank")!!.toDouble(),
                call.argument<Number>("min_bank")!!.toDouble(),
                call.argument<Number>("min_payment")!!.toDouble(),
                call.argument<Number>("growth")!!.toDouble(),
                call.argument<Number>("limit")!!.toDouble(),
                call.argument<Number>("init")!!.toDouble(),
                call.argument<Number>("min_distance")!!.toDouble(),
                call.argument<Number>("tax")!!.toDouble(),
                call.argument<Number>("minutes_cancel")!!.toDouble(),
                call.argument<Number>("blocked")?.toLong(),
                call.argument<Number>("suspend")?.toLong(),
                call.argument<Number>("terms")?.toLong(),
                call.argument<Number>("delete")?.toLong(),
                call.argument<Int>("gender"),
                call.argument<Boolean>("call"),
                call.argument<Boolean>("center"),
                call.argument<Number>("timestamp")!!.toLong(),
                result
            )

            "insertAddress" -> databaseHandler.insertAddress(
                call.argument<String>("placeId")!!,
                call.argument<Number>("latitude")!!.toDouble(),
                call.argument<Number>("longitude")!!.toDouble(),
                call.argument<String>("address")!!,
                call.argument<String>("types")!!,
                call.argument<Number>("timestamp")!!.toLong(),
                result
            )

            "insertSettings" -> databaseHandler.insertSettings(
                call.argument<String>("suport_number")!!,
                call.argument<String>("franchise"),
                call.argument<String>("auth_uid"),
                call.argument<Number>("init_zoom")!!.toDouble(),
                call.argument<Number>("travel_percent")!!.toDouble(),
                call.argument<Number>("discount_bank")!!.toDouble(),
                call.argument<Number>("min_bank")!!.toDouble(),
                call.argument<Number>("min_payment")!!.toDouble(),
                call.argument<Number>("growth")!!.toDouble(),
                call.argument<Number>("limit")!!.toDouble(),
                call.argument<Number>("init")!!.toDouble(),
                call.argument<Number>("min_distance")!!.toDouble(),
                call.argument<Number>("tax")!!.toDouble(),
                call.argument<Number>("minutes_cancel")!!.toDouble(),
                call.argument<Number>("blocked")?.toLong(),
                call.argument<Number>("suspend")?.toLong(),
                call.argument<Number>("terms")?.toLong(),
                call.argument<Number>("delete")?.toLong(),
                call.argument<Int>("gender"),
                call.argument<Boolean>("call"),
                call.argument<Boolean>("center"),
                call.argument<Number>("timestamp")!!.toLong(),
                result
            )

            "insertLastAddresses" -> databaseHandler.insertLastAddress(
                call.argument<String>("hash")!!,
                call.argument<Number>("latitude")!!.toDouble(),
                call.argument<Number>("longitude")!!.toDouble(),
                call.argument<String>("placeName")!!,
                call.argument<Number>("timestamp")!!.toLong(),
                result
            )

            "deleteLastAddresses" -> databaseHandler.deleteLastAddress(
                call.argument<Number>("id")!!.toInt(),
                result
            )

            "updateLastAddressesTimestamp" -> databaseHandler.updateLastAddressTimestamp(
                call.argument<Number>("id")!!.toInt(),
                call.argument<Number>("timestamp")!!.toLong(),
                result
            )

            "getLastAddressesByHash" -> databaseHandler.getLastAddressByHash(
                call.argument<String>(
                    "hash"
                )!!, result
            )

            "getLastAddresses" -> databaseHandler.getLastAddresses(result)
            "updateAddress" -> databaseHandler.updateAddress(
                call.argument<String>("placeId")!!,
                call.argument<Number>("latitude")!!.toDouble(),
                call.argument<Number>("longitude")!!.toDouble(),
                call.argument<String>("address")!!,
                call.argument<String>("types")!!,
                call.argument<Number>("timestamp")!!.toLong(),
                result
            )

            "updateRoute" -> databaseHandler.updateRoute(
                call.argument<String>("key")!!,
                call.argument<Number>("distance")!!.toDouble(),
                call.argument<Number>("duration")!!.toDouble(),
                call.argument<Number>("timestamp")!!.toLong(),
                result
            )

            "insertRoute" -> databaseHandler.insertRoute(
                call.argument<String>("key")!!,
                call.argument<Number>("distance")!!.toDouble(),
                call.argument<Number>("duration")!!.toDouble(),
                call.argument<Number>("timestamp")!!.toLong(),
                result
            )

            "getNotifications" -> databaseHandler.getNotifications(result)
            "deleteNotification" -> databaseHandler.deleteNotification(
                call.argument<String>("id")!!,
                result
            )

            "getNotificationsCount" -> databaseHandler.getNotificationsCount(result)
            "getAddress" -> databaseHandler.getAddress(
                call.argument<String>("placeId")!!,
                result
            )

            "getRoute" -> databaseHandler.getRoute(
                call.argument<String>("key")!!,
                result
            )

            "deleteRoute" -> databaseHandler.deleteRoute(
                call.argument<String>("key")!!,
                result
            )

            "deleteAddress" -> databaseHandler.deleteAddress(
                call.argument<String>(
                    "placeId"
                )!!, result
            )

            else -> result.notImplemented()
        }
    }

    /**
     * The channel is created before the launch intent is handled, so on API 26 and later it
     * already exists when the notification job is enqueued. Intents that arrive while the activity
     * already exists come through onNewIntent instead.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotificationHelper.createNotificationChannel(this)
        handleNotificationIntent(intent)
    }

    /**
     * Runs when an intent is delivered to the existing activity instead of creating a new one. The
     * incoming parameter is what gets handled, not the activity's intent property.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleNotificationIntent(intent)
    }
}
