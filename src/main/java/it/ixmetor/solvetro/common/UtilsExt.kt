package it.ixmetor.solvetro.common

import android.util.Log
import it.ixmetor.solvetro.SolveTro
import it.ixmetor.solvetro.model.SendMessageEvent
import kotlinx.serialization.json.JsonPrimitive

/**
 * Esegue l'hashing di una stringa
 * */
public fun applyHashing(input: String): String = input.hashCode().toString()


internal fun preparePostMessage(state: SendMessageEvent, payload: String): String {
    // payload is inserted unquoted, so it must already be a JSON value, such as tsp() output: null
    // or a quoted string.
    val postMessage = """postMessage({"state": "${state.value}","payload": $payload})"""

    Log.d(SolveTro.LOG_TAG, postMessage)
    return postMessage
}

/**
 * Ottieni la versione serializzata (tra virgolette, con escape) di una stringa, o "null" se nulla o vuota
 * */
public fun String?.tsp() =
    if (isNullOrEmpty()) "null" else JsonPrimitive(this).toString()
