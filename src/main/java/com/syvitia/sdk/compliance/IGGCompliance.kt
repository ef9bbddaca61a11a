/*
 * Decides a player's compliance category by loading a named remote config, falling back to a
 * backup copy when loading fails. It parses that into a compliance config, then requests the
 * real-name verification state and reports adult, guest, minor, postponing or an error to one
 * listener. Control runs through nested async callbacks: config load, then handleAppConfig, then
 * the verification request, whose result picks the branch. Guest and minor restrictions are built
 * from the matching sub-config as duration, time-of-day and purchase parts. The config name is
 * read only when check runs, so setConfigName must be called before check to take effect.
 */
package com.syvitia.sdk.compliance

import android.content.Context
import com.syvitia.sdk.IGGSDKConstant
import com.syvitia.sdk.bean.IGGAppConfig
import com.syvitia.sdk.bean.IGGAppConfigBackup
import com.syvitia.sdk.bean.IGGEasternStandardTime
import com.syvitia.sdk.compliance.bean.IGGComplianceConfig
import com.syvitia.sdk.compliance.bean.IGGComplianceDurationRestriction
import com.syvitia.sdk.compliance.bean.IGGComplianceRestrictions
import com.syvitia.sdk.compliance.bean.IGGComplianceStatus
import com.syvitia.sdk.compliance.bean.IGGComplianceTimeRestriction
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction
import com.syvitia.sdk.realname.IGGRealNameVerification
import com.syvitia.sdk.realname.IGGVerificationPanelListener
import com.syvitia.sdk.realname.IGGVerificationStateListener
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState
import com.syvitia.sdk.service.IGGAppConfigService
import com.syvitia.util.LogUtils

class IGGCompliance {
    companion object {
        const val TAG = "IGGCompliance"
        const val CONFIG_NAME = "compliance"
    }

    interface IGGComplianceClearListener {
        /**
         * onAdult call back when account is adult.
         *
         * @param status Include {@link IGGRealNameVerificationResult}
         */
        fun onAdult(status: IGGComplianceStatus)

        /**
         * onGuest call back when account is guest.
         *
         * @param status Include {@link IGGRealNameVerificationResult}
         * @param restrictions Include {@link IGGPurchaseRestriction}, {@link IGGComplianceDurationRestriction} and {@link IGGComplianceTimeRestriction}
         */
        fun onGuest(status: IGGComplianceStatus, restrictions: IGGComplianceRestrictions?)

        /**
         * onMinor call back when account is minor.
         *
         * @param status Include {@link IGGRealNameVerificationResult}
         * @param restrictions Include {@link IGGPurchaseRestriction}, {@link IGGComplianceDurationRestriction} and {@link IGGComplianceTimeRestriction}
         */
        fun onMinor(status: IGGComplianceStatus, restrictions: IGGComplianceRestrictions?)

        /**
         * onPostponing call back when postpone status and compliance not enable.
         *
         * @param status Include {@link IGGRealNameVerificationResult}
         */
         fun onPostponing(status: IGGComplianceStatus)

        /**
         * onError call back the error when occurred.
         *
         * @param ex {@link IGGException}
         */
         fun onError(ex: IGGException)
    }

    /**
     * Defaults to CONFIG_NAME and is read at each check call.
     */
    private var configName = CONFIG_NAME
    /**
     * One verification instance per compliance object, shared by the panel methods and by the
     * state request made during check.
     */
    private val realNameVerification = IGGRealNameVerification()

    /**
     * showPanel which opens the real name verification panel.
     *
     * @param context activity context
     * @param listener {@link IGGVerificationPanelListener}
     */
    fun showRealNameVerificationPanel(context: Context, listener: IGGVerificationPanelListener) {
        realNameVerification.showPanel(context, listener)
    }

    fun closeRealNameVerificationPanel() {
        realNameVerification.closePanel()
    }

    /**
     * setConfigName which set remote config name to compliance.
     *
     * @param configName remote config name
     */
    fun setConfigName(configName: String) {
        this.configName = configName
    }

    /**
     * check which containing step:
     *  1. Load the remote compliance configuration, falling back to the backup when loading fails.
     *
     *  2. Request the current real name verification status and build the purchase restriction,
     *     game duration restriction and time restriction.
     *
     *  3. Callback status
     *      3.1 adult
     *      3.2 guest and guest restrictions
     *      3.3 minor and minors restrictions
     *      3.4 postponing when compliance is turned off
     *      3.5 error
     *
     * @param listener to obtain check result
     */
    fun check(listener: IGGComplianceClearListener?) {
        // A new config service is created on each call. Every listener call uses a safe call, so
        // with a null listener the work still runs but all results are dropped.
        IGGAppConfigService().load(
          configName,
          IGGSDKConstant.IGGAppConfigContentFormat.DEFAULT,
          object : IGGAppConfigService.AppConfigListener {
              override fun onAppConfigLoadFinished(appconfig: IGGAppConfig?, serverTime: IGGEasternStandardTime) {
                  handleAppConfig(appconfig, serverTime)
              }

              override fun onAppConfigLoadFailed(appConfigBackup: IGGAppConfigBackup?, currentTime: IGGEasternStandardTime, ex: IGGException) {
                  // With no backup, an error is reported only when ex is flagged as occurred;
                  // otherwise the listener receives no callback at all.
                  if (appConfigBackup == null) {
                      LogUtils.d(TAG, "load AppConf Error.")
                      if (ex.isOccurred) {
                          // Load failure is wrapped as code 330102 with the original exception
                          // kept as the cause.
                          listener?.onError(IGGException.exception("330102", null, "20", ex))
                      }
                  } else {
                      LogUtils.d(TAG, "load from backup.")
                      // The backup's config and the time passed with the failure go through the
                      // same handling as a successful load.
                      handleAppConfig(appConfigBackup.appConf, currentTime)
                  }
              }

              private fun handleAppConfig(appConfig: IGGAppConfig?, time: IGGEasternStandardTime) {
                  // A null config becomes an empty string so the parser still runs. A null parse
                  // result is reported as error 330103 and stops the flow before any verification
                  // request.
                  val complianceConfig = IGGComplianceConfig.parseFromJson(appConfig?.rawString ?: "")

                  if (complianceConfig == null) {
                      listener?.onError(IGGException.exception("330103", "20"))
                      return
                  }

                  LogUtils.d(TAG, complianceConfig.toString())
                  LogUtils.d(TAG, "RealName Verification request.")
                  // The verification state is requested only after the config has parsed. The
                  // config and time captured here are reused inside the result callback.
                  realNameVerification.requestState(object : IGGVerificationStateListener {
                      override fun onResult(ex: IGGException, result: IGGRealNameVerificationResult?) {
                          // A verification failure is wrapped as 330101. A null result without an
                          // error falls past the apply below, so no callback fires.
                          if (ex.isOccurred) {
                              listener?.onError(IGGException.exception("330101", null, "20", ex))
                              return
                          }

                          result?.apply {
                              // default status
                              val complianceStatus = IGGComplianceStatus()
                              complianceStatus.realNameVerificationResult = this

                              // With compliance switched off, every flag is disabled and the mode
                              // is graceful. onPostponing is reported whatever the verification
                              // state, so no restrictions are built.
                              if (!complianceConfig.on) {
                                  complianceStatus.isRealNameVerficationEnable = false
                                  complianceStatus.realNameVerficationMode = IGGComplianceStatus.RealnameMode.MODE_GRACEFULLY
                                  complianceStatus.isGuestRestrictEnable = false
                                  complianceStatus.isMinorsRestrictEnable = false

                                  listener?.onPostponing(complianceStatus)
                              } else {
                                  // compliance module
                                  if (complianceConfig.realNameConfig == null) {
                                      // A missing real-name sub-config is treated like a disabled
                                      // one, and the mode falls back to graceful.
                                      complianceStatus.isRealNameVerficationEnable = false
                                      complianceStatus.realNameVerficationMode = IGGComplianceStatus.RealnameMode.MODE_GRACEFULLY
                                  } else {
                                      // For each sub-config, both absent and present-but-off yield
                                      // false, because on == true is false for null.
                                      complianceStatus.isRealNameVerficationEnable = complianceConfig.realNameConfig?.on == true
                                      complianceStatus.realNameVerficationMode = IGGComplianceStatus.RealnameMode.getMode(complianceConfig.realNameConfig!!.mode)
                                  }
                                  if (complianceConfig.guestComplianceConfig == null) {
                                      complianceStatus.isGuestRestrictEnable = false
                                  } else {
                                      complianceStatus.isGuestRestrictEnable = complianceConfig.guestComplianceConfig?.on == true
                                  }
                                  if (complianceConfig.minorsComplianceConfig == null) {
                                      complianceStatus.isMinorsRestrictEnable = false
                                  } else {
                                      complianceStatus.isMinorsRestrictEnable = complianceConfig.minorsComplianceConfig?.on == true
                                  }

                                  // Any state other than authorized counts as guest, and it is
                                  // checked before age. An unverified player therefore never
                                  // reaches the adult or minor branch, whatever isMinor says.
                                  if (IGGRealNameVerificationState.IGGRealNameVerificationAuthorized != this.state) {
                                      var restrictions: IGGComplianceRestrictions? = null
                                      // Guest restrictions stay null when guest restriction is
                                      // disabled, but the guest timestamp is set in every case.
                                      if (complianceStatus.isGuestRestrictEnable) {
                                          restrictions = createGuestRestrictions(this, complianceConfig)
                                      }
                                      // milliseconds since the epoch
                                      complianceStatus.timestamp = resolveTimestamp(appConfig, time)
                                      LogUtils.d(TAG, "player is guest.")
                                      listener?.onGuest(complianceStatus, restrictions)
                                  } else if (!this.isMinor) {
                                      LogUtils.d(TAG, "player is adult.")
                                      listener?.onAdult(complianceStatus)
                                  } else {
                                      var restrictions: IGGComplianceRestrictions? = null
                                      // For minors, both restrictions and the timestamp are set
                                      // only when minor restriction is enabled. Otherwise onMinor
                                      // receives null restrictions and the status keeps its
                                      // default timestamp.
                                      if (complianceStatus.isMinorsRestrictEnable) {
                                          restrictions = createMinorRestrictions(this, complianceConfig)
                                          complianceStatus.timestamp = resolveTimestamp(appConfig, time)
                                      }
                                      LogUtils.d(TAG, "player is minor.")
                                      listener?.onMinor(complianceStatus, restrictions)
                                  }
                              }
                          }
                      }
                  })
              }

              private fun resolveTimestamp(config: IGGAppConfig?, time: IGGEasternStandardTime): Long {
                  // A missing config counts as local, so the device clock is used. Only a
                  // non-local config with a server timestamp switches to server time, converted
                  // from seconds to milliseconds, e.g. 1700000000 becomes 1700000000000.
                  val isLocalConfig = config?.isLocalConfig ?: true
                  LogUtils.d(TAG, "using server time judge? $isLocalConfig")
                  var timestamp: Long = System.currentTimeMillis()
                  if (!isLocalConfig) {
                      time.getTimestamp()?.apply {
                          timestamp = 1000 * this
                      }
                  }
                  return timestamp
              }

              private fun createGuestRestrictions(status: IGGRealNameVerificationResult, config: IGGComplianceConfig): IGGComplianceRestrictions {
                  val restrictions = IGGComplianceRestrictions()

                  // When the guest sub-config is missing, an empty restrictions object with all
                  // three parts null is returned.
                  if (config.guestComplianceConfig == null) {
                      LogUtils.d(TAG, "Do not find guest compliance config.")
                      restrictions.duration = null
                      restrictions.time = null
                      restrictions.purchase = null
                  } else {
                      restrictions.duration = createDurationRestriction(status, config.guestComplianceConfig!!.durationAllowed)
                      restrictions.time = createTimeRestriction(config.guestComplianceConfig!!.periodAllowed)

                      // The purchase limit and its tip come from paymentCap. The tip is set only
                      // when a restriction was built, which needs a non-null cap.
                      if (config.guestComplianceConfig!!.paymentCap == null) {
                          restrictions.purchase = null
                      } else {
                          restrictions.purchase = createPurchaseRestriction(config.guestComplianceConfig!!.paymentCap!!.cap)
                          restrictions.purchase?.tips = config.guestComplianceConfig!!.paymentCap!!.text
                      }
                  }

                  return restrictions
              }

              private fun createMinorRestrictions(status: IGGRealNameVerificationResult, config: IGGComplianceConfig): IGGComplianceRestrictions {
                  val restrictions = IGGComplianceRestrictions()

                  if (config.minorsComplianceConfig == null) {
                      LogUtils.d(TAG, "Do not find minors compliance config.")
                      restrictions.duration = null
                      restrictions.time = null
                      restrictions.purchase = null
                  } else {
                      restrictions.duration = createDurationRestriction(status, config.minorsComplianceConfig!!.durationAllowed)
                      restrictions.time = createTimeRestriction(config.minorsComplianceConfig!!.periodAllowed)

                      // The minor purchase cap is picked from the staged caps by the player's
                      // juvenilesLevel. A missing stage map or an unknown level leaves purchase
                      // null, and an unknown level is also logged.
                      if (config.minorsComplianceConfig!!.stagedPaymentCap == null) {
                          restrictions.purchase = null
                      } else if (!config.minorsComplianceConfig!!.stagedPaymentCap!!.stages.containsKey(status.juvenilesLevel)) {
                          LogUtils.e(TAG, "Do not find stage in config.${status.juvenilesLevel}")
                          restrictions.purchase = null
                      } else {
                          val stage: IGGComplianceConfig.Stage? = config.minorsComplianceConfig!!.stagedPaymentCap!!.stages[status.juvenilesLevel]
                          // The map may hold null for a present key, in which case purchase keeps
                          // the object's default value.
                          if (stage != null) {
                              restrictions.purchase = createPurchaseRestriction(stage.cap)
                              restrictions.purchase?.tips = stage.text
                          }
                      }
                  }

                  return restrictions
              }

              private fun createPurchaseRestriction(cap: IGGComplianceConfig.Cap?): IGGPurchaseRestriction? {
                  // The return inside apply exits the function, so reaching the final line means
                  // cap was null.
                  cap?.apply {
                      val restriction = IGGPurchaseRestriction()

                      // single and monthly are copied unchanged for every value, including 0.0 and
                      // -1.0.
                      if (this.single == 0.0) {
                          restriction.single = 0.0
                      } else if (this.single == -1.0)  {
                          restriction.single = -1.0
                      } else {
                          restriction.single = this.single
                      }

                      if (this.monthly == 0.0) {
                          restriction.monthly = 0.0
                      } else if (this.monthly == -1.0)  {
                          restriction.monthly = -1.0
                      } else {
                          restriction.monthly = this.monthly
                      }

                      return restriction
                  }
                  return null
              }

              private fun createDurationRestriction(status: IGGRealNameVerificationResult, allowed: IGGComplianceConfig.DurationAllowed?): IGGComplianceDurationRestriction? {
                  // With a null allowance there is no duration restriction, and null is returned.
                  allowed?.apply {
                      val restriction = IGGComplianceDurationRestriction()

                      restriction.tips = this.text
                      restriction.rotation = this.rotation

                      // Holiday status selects legalHolidays, otherwise general, and a configured
                      // 0.0 becomes UNLIMITED. For example, general = 0.0 on a non-holiday gives
                      // UNLIMITED, while general = 1.5 gives 1.5.
                      if (status.isHoliday) {
                          if (0.0 == this.legalHolidays) {
                              restriction.duration = IGGComplianceDurationRestriction.UNLIMITED
                          } else {
                              restriction.duration = this.legalHolidays
                          }
                      } else {
                          if (0.0 == this.general) {
                              restriction.duration = IGGComplianceDurationRestriction.UNLIMITED
                          } else {
                              restriction.duration = this.general
                          }
                      }

                      return restriction
                  }
                  return null
              }

              private fun createTimeRestriction(allowed: IGGComplianceConfig.PeriodAllowed?): IGGComplianceTimeRestriction? {
                  // from, to and text are copied as they are, and a null allowance gives null.
                  allowed?.apply {
                      val restriction = IGGComplianceTimeRestriction()
                      restriction.start = this.from
                      restriction.end = this.to
                      restriction.tips = this.text

                      return restriction
                  }

                  return null
              }
          }
        )
    }
}
