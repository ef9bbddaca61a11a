package com.syvitia.tsh.version

/**
 * The TSH module's version: the name shown to the game (e.g. "1.2.0") and its build code.
 */
class TSHybridVersion(val generalName: String, val code: Int)
