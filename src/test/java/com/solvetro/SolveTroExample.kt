package com.solvetro

import android.content.Intent
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import it.ixmetor.solvetro.KitTest
import it.ixmetor.solvetro.RecordingReactContext
import it.ixmetor.solvetro.SE_WIN
import it.ixmetor.solvetro.SV_EXPIRED
import it.ixmetor.solvetro.ShadowArguments
import it.ixmetor.solvetro.awaitMain
import org.junit.Test
import org.mockito.Mockito.mock
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The README's example: React Native's part for the RNSolveTro module and no more. SolveTroPackage
 * creates the module, its @ReactMethods are called as JS calls them, and each event the module
 * emits, each promise answer and each screen the kit starts is printed. It runs under Robolectric
 * against the operator stand-in (stubs/) on this machine, with the device's ANDROID_ID set;
 * Arguments.createMap() alone is stood in for (ShadowArguments).
 *
 * Run: mvn -B test -Dtest=SolveTroExample
 */
@Config(shadows = [ShadowArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class SolveTroExample : KitTest() {

    @Test
    fun run() {
        val context = RecordingReactContext(app)
        val module = SolveTroPackage().createNativeModules(context).single() as SolveTroModule
        val promise = mock(Promise::class.java) { println("  promise.${it.method.name}(${it.arguments.joinToString()})"); null }
        val screens = mutableListOf<Intent>()

        fun js(call: String, events: Int, screenCount: Int = 0, method: () -> Unit) {
            println("JS: RNSolveTro.$call")
            val seen = context.events.size
            method()
            awaitMain {
                shadowOf(app).nextStartedActivity?.let { screens.add(it) }
                context.events.size >= seen + events && screens.size >= screenCount
            }
            context.events.drop(seen).forEach { (name, params) -> println("  event $name $params") }
            screens.forEach { println("  screen ${it.getStringExtra("resourceBundle")} started, amount ${it.getIntExtra("amount", 0)}") }
            screens.clear()
        }

        js("setConfiguration({nplGamesList: ['sivincetutto']})", 0) {
            module.setConfiguration(JavaOnlyMap.of("nplGamesList", JavaOnlyArray.of("sivincetutto")))
        }
        js("verifyTicketForSuperEnalotto('$SE_WIN', null, 'test', null, null)", 1, 1) {
            module.verifyTicketForSuperEnalotto(SE_WIN, null, "test", null, null, promise)
        }
        js("verifyTicketForGameWithYearAndContestNumber('$SV_EXPIRED', '2025', '3', 'sivincetutto', 'test', null, null)", 1) {
            module.verifyTicketForGameWithYearAndContestNumber(SV_EXPIRED, "2025", "3", "sivincetutto", "test", null, null, promise)
        }
        js("activateWinbox('WB0001', 'test', null)", 0, 1) { module.activateWinbox("WB0001", "test", null, promise) }
        js("activateWinbox('WB0001', 'test', null)", 1) { module.activateWinbox("WB0001", "test", null, promise) }
        js("completeWinboxError()", 1) { module.completeWinboxError() }
        js("verifyTicketByUrl('https://www.qr-superenalotto.it/?G=11', 'superenalotto', 'test', null, null)", 1) {
            module.verifyTicketByUrl("https://www.qr-superenalotto.it/?G=11", "superenalotto", "test", null, null, promise)
        }
        js("verifyTicketForGameWithYearAndContestNumber('$SE_WIN', '2026', '140', 'lotto', 'test', null, null)", 0) {
            module.verifyTicketForGameWithYearAndContestNumber(SE_WIN, "2026", "140", "lotto", "test", null, null, promise)
        }
    }
}
