package it.ixmetor.solvetro

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import it.ixmetor.solvetro.api.RetrofitClient
import it.ixmetor.solvetro.common.LoginResult
import it.ixmetor.solvetro.common.TicketVerificationResult
import it.ixmetor.solvetro.common.VerifyTicketGameType
import it.ixmetor.solvetro.common.VerifyTicketListener
import it.ixmetor.solvetro.model.VerifyTicketError
import it.ixmetor.solvetro.model.WinboxError
import it.ixmetor.solvetro.stub.OperatorStubServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.CopyOnWriteArrayList

/** Records everything the kit tells its host, in order. */
class RecordingListener : VerifyTicketListener {
    val events = CopyOnWriteArrayList<Any>()

    inline fun <reified T> first(): T? = events.filterIsInstance<T>().firstOrNull()

    override fun didReceivePresentLogin(loginResultHandler: (Context, LoginResult) -> Unit) { events.add("presentLogin") }
    override fun didReceiveDismiss() { events.add("dismiss") }
    override fun didReceiveVerifyTicketResponse(ticketResult: TicketVerificationResult?) { events.add(ticketResult!!) }
    override fun didReceiveVerifyError(error: VerifyTicketError) { events.add(error) }
    override fun didReceiveWinboxError(error: WinboxError, winboxErrorCompletion: ((Context) -> Unit)?) { events.add(error) }
    override fun didReceiveOpenUrl(url: String) { events.add("openUrl:$url") }
    override fun didReceiveSaveFavourite(ticket: String) { events.add("saveFavourite:$ticket") }
    override fun didReceiveRenameFavourite() { events.add("renameFavourite") }
    override fun didReceivePromo(type: String) { events.add("promo:$type") }
}

/** React Native's part: a context whose device event emitter records each emit(name, params). */
class RecordingReactContext(context: Context) : ReactApplicationContext(context) {
    val events = CopyOnWriteArrayList<Pair<String, WritableMap>>()

    @Suppress("UNCHECKED_CAST")
    override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
        ReactContext.RCTDeviceEventEmitter { name, params -> events.add(name to params as WritableMap) } as T
}

/**
 * Stands in for Arguments.createMap() alone: its native map needs React Native's native library,
 * which can't load here. Used with @Config(instrumentedPackages = ["com.facebook.react.bridge"]).
 */
@Implements(Arguments::class)
class ShadowArguments {
    companion object {
        @JvmStatic
        @Implementation
        fun createMap(): WritableMap = JavaOnlyMap()
    }
}

/** Runs the main looper, where the kit posts its results, until [done] holds. */
fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** A Robolectric test with the operator stub running, the kit pointed at it and its settings reset. */
@RunWith(RobolectricTestRunner::class)
abstract class KitTest {
    lateinit var stub: OperatorStubServer
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startStub() {
        stub = OperatorStubServer().start()
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, stub.baseUrl)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        SolveTro.setCompanyName("Acme")
        SolveTro.setDisableAccredit(false)
        SolveTro.setCloseOnDelegatedEvents(false)
        SolveTro.setLotteryApiGames(listOf(VerifyTicketGameType.SIVINCETUTTO))
    }

    @After
    fun stopStub() {
        stub.stop()
        System.clearProperty(RetrofitClient.BASE_URL_PROPERTY)
    }

    /** Waits for the kit to start its screen and returns the intent. */
    fun awaitActivity(): Intent {
        var intent: Intent? = null
        awaitMain { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }
}

/** Tickets of stubs/operator-data.json (year and contest (hex) lead each serial). */
const val SE_WIN = "268C1234567890ABCDEF01234"
const val SE_EXPIRED = "240C1234567890ABCDEF05678"
const val EJ_LOSING = "26321234567890ABCDEF00001"
const val SV_OFFICIAL = "261E1234567890ABCDEF00002"
const val SV_EXPIRED = "25031234567890ABCDEF00003"
