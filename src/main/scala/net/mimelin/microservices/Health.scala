/*
 * Reports JVM health as Play JSON, built from the runtime and memory management beans on every
 * call. It extends ConfigImpl only to get serviceName from configuration. health() combines the
 * uptime, memory and runtime objects with the service name and a timestamp. uptime() reuses the
 * uptime object and returns only its day:hour:minute:second string.
 */
package net.mimelin.microservices

import java.lang.management.ManagementFactory.{getMemoryMXBean, getRuntimeMXBean}
import java.text.SimpleDateFormat
import java.util.{Date, TimeZone}
import java.util.concurrent.TimeUnit
import javax.inject.{Inject, Singleton}

import play.api.libs.json.{JsNumber, JsString, JsValue}
import play.api.libs.json.Json.obj
import org.joda.time.{DateTimeConstants, Duration, PeriodType}
import org.joda.time.format.PeriodFormatterBuilder

@Singleton
class Health @Inject() extends ConfigImpl {
  private val memoryMXBean = getMemoryMXBean
  private val runtimeMXBean = getRuntimeMXBean

  def uptime() = (getUptimeObj() \ "ddhhmmss").as[String]

  def health(): JsValue = createHealthObj()

  def runtime(): JsValue = getRuntimeObj()

  def memStat(): JsValue = getMemoryObj()

  /**
   * Truncates to whole seconds, so 90,500 ms becomes 90.
   */
  private def getUptimeDurationInSeconds = scala.concurrent.duration.Duration(runtimeMXBean.getUptime, TimeUnit.MILLISECONDS).toSeconds

  private def createHealthObj(): JsValue = {
    obj(
      "service_name" -> this.serviceName,
      "healthcheck_datatime" -> JsString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())),
      "uptime" -> getUptimeObj(),
      "memory" -> getMemoryObj(),
      "runtime" -> getRuntimeObj()
    )
  }

  private def getUptimeObj(): JsValue = {
    val dateFormat = new SimpleDateFormat("HH:mm:ss")
    // GMT makes the uptime milliseconds, formatted as if an epoch instant, print as the elapsed
    // hours, minutes and seconds with no local offset.
    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"))
    val uptime = runtimeMXBean.getUptime

    obj(
      "milliseconds" -> JsNumber(uptime),
      "display" -> formatDuration(getUptimeDurationInSeconds),
      "ddhhmmss" -> JsString(uptime / DateTimeConstants.MILLIS_PER_DAY + ":" + dateFormat.format(uptime))
    )
  }

  private def getRuntimeObj(): JsValue = {
    obj(
      "start_time" -> JsString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(runtimeMXBean.getStartTime)),
      "java_version" -> JsString(runtimeMXBean.getSystemProperties().get("java.version")),
      "vm_name" -> JsString(runtimeMXBean.getVmName),
      "vm_vendor" -> JsString(runtimeMXBean.getVmVendor),
      "vm_version" -> JsString(runtimeMXBean.getVmVersion)
    )
  }

  private def getMemoryObj(): JsValue = {
    // getMax returns -1 when no maximum is defined; then max and free are reported as 0.
    val memMax = if (memoryMXBean.getHeapMemoryUsage.getMax < 0)
      0 else memoryMXBean.getHeapMemoryUsage.getMax

    // Negative readings are clamped to 0, so mem_free never goes through an undefined value.
    val memUsed = if (memoryMXBean.getHeapMemoryUsage.getUsed < 0)
      0 else memoryMXBean.getHeapMemoryUsage.getUsed

    // When no maximum is known, mem_free is 0 rather than a negative number.
    val memFree = if (memMax == 0) 0 else memMax - memUsed

    obj(
      "mem_max" -> JsNumber(memMax),
      "mem_used" -> JsNumber(memUsed),
      "mem_free" -> JsNumber(memFree)
    )
  }

  /**
   * Joda's Duration takes milliseconds, hence the seconds times MILLIS_PER_SECOND.
   */
  private def formatDuration(durationInSeconds: Long) = {
    val formatter = new PeriodFormatterBuilder()
      .appendDays().appendSuffix(" day(s) ")
      .appendHours().appendSuffix(" hour(s) ")
      .appendMinutes().appendSuffix(" minutes ")
      .appendSeconds().appendSuffix(" seconds")
      .toFormatter();

    // toPeriod yields only hours and smaller fields, and normalizedStandard with dayTime rolls
    // whole days out of the hours, so 90,061 s prints as 1 day 1 hour 1 minute 1 second.
    formatter.print(new Duration(durationInSeconds * DateTimeConstants.MILLIS_PER_SECOND).toPeriod().normalizedStandard(PeriodType.dayTime()));
  }
}
