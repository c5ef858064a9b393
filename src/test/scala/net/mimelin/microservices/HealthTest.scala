/*
 * JUnit tests of the uptime, runtime, memory and combined health reports from a Health built by
 * Guice.
 */
package net.mimelin.microservices

import com.google.inject.Guice
import com.typesafe.config.ConfigFactory
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class HealthTest {
  private def health() = Guice.createInjector().getInstance(classOf[Health])

  @Test def uptimeIsDaysHoursMinutesSeconds(): Unit =
    // The first field is any number of digits and the rest exactly two each, for example
    // 3:04:15:09.
    assertTrue(health().uptime().matches("\\d+:\\d{2}:\\d{2}:\\d{2}"))

  @Test def runtimeReportsThisJvm(): Unit =
    assertEquals(System.getProperty("java.version"), (health().runtime() \ "java_version").as[String])

  @Test def memoryFreeIsMaxLessUsed(): Unit = {
    val mem = health().memStat()
    assertEquals((mem \ "mem_max").as[Long] - (mem \ "mem_used").as[Long], (mem \ "mem_free").as[Long])
  }

  @Test def healthReportsTheLoadedServiceName(): Unit = {
    System.setProperty("microservice.name", "orders")
    // Invalidating after setting the property lets the Config behind Health see it; the finally
    // block restores both for later tests even if an assertion fails.
    ConfigFactory.invalidateCaches()
    try {
      val report = health().health()
      assertEquals("orders", (report \ "service_name").as[String])
      Seq("uptime", "memory", "runtime").foreach(key => assertTrue((report \ key).isDefined, key))
    } finally {
      System.clearProperty("microservice.name")
      ConfigFactory.invalidateCaches()
    }
  }
}
