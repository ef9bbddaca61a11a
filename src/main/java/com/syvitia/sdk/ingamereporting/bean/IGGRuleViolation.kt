package com.syvitia.sdk.ingamereporting.bean

/**
 * A report against another player: their IGGID and nickname (required), what they did (required)
 * and the game's violation type id.
 */
class IGGRuleViolation(
    var iggid: String? = null,
    var nickname: String? = null,
    var content: String? = null,
    var type: String? = null
)
