package com.syvitia.tsh.bean

/**
 * The panel's look, set by the game: drawable ids of the back and exit buttons and the header
 * color (a string Color.parseColor accepts). A null field keeps the panel's default.
 */
class IGGTSHybridAppearance {
    var backBtnIcon: Int? = null
    var exitBtnIcon: Int? = null
    var headerBackgroundColor: String? = null
}
