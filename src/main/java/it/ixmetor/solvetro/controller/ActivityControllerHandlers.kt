/*
 * Callbacks through which a controller reports a refreshed configuration bundle, a close request
 * or a verification error.
 */
package it.ixmetor.solvetro.controller

import it.ixmetor.solvetro.common.ConfigurationBundle
import it.ixmetor.solvetro.model.VerifyTicketError

interface ActivityControllerHandlers {
    fun refresh(configurationBundle: ConfigurationBundle)
    fun close()
    fun error(error: VerifyTicketError)
}
