package com.mx.draberex.net

/**
 * A failure whose message is meant for the user, e.g. the msg of a server reply whose code is not
 * "200".
 */
class MxHttpException(message: String) : RuntimeException(message)
