package it.ixmetor.solvetro.common

internal sealed class LoginResult
