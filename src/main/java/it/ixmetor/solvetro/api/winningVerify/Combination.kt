package it.ixmetor.solvetro.api.winningVerify

import kotlinx.serialization.Serializable

/**
 * Nothing reads a combination's fields, so none are decoded.
 */
@Serializable
class Combination
