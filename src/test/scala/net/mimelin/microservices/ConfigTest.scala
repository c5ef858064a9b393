/*
 * JUnit tests that load Config from a fresh Guice injector after setting system properties. They
 * check defaults with registry push off, overrides with it on, and the failure when a required
 * registry key is absent.
 */
package net.mimelin.microservices

import com.google.inject.{Guice, ProvisionException}
import com.typesafe.config.{ConfigException, ConfigFactory}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterEach, Test}

class ConfigTest {
  private val registry = "microservice.service-registry."
  /**
   * Keys set by the latest config call, so clearSettings can remove them; this is assigned before
   * injection, so keys are recorded even when provisioning throws.
   */
  private var keys = Seq.empty[String]

  private def config(settings: (String, String)*): Config = {
    settings.foreach { case (key, value) => System.setProperty(key, value) }
    keys = settings.map(_._1)
    // Typesafe Config caches its system-property view, so without invalidation the new properties
    // would not reach the Config being built.
    ConfigFactory.invalidateCaches()
    Guice.createInjector().getInstance(classOf[Config])
  }

  @AfterEach def clearSettings(): Unit = {
    keys.foreach(System.clearProperty)
    ConfigFactory.invalidateCaches()
  }

  @Test def pushOffKeepsFileValuesAndRegistryDefaults(): Unit = {
    val c = config()
    assertEquals("http://127.0.0.1:9000", c.httpBaseUrl)
    assertEquals("", c.serviceRegistryAddress)
    assertEquals(10, c.serviceRegistryInterval)
  }

  @Test def systemPropertiesOverrideAndPushOnReadsRegistry(): Unit = {
    val c = config("microservice.name" -> "orders", "http.port" -> "8080", "http.address" -> "0.0.0.0",
      registry + "push-update-enabled" -> "true", registry + "push-update-method" -> "http",
      registry + "address" -> "http://localhost:8500", registry + "interval" -> "30")
    assertEquals("orders", c.serviceName)
    assertEquals("http://0.0.0.0:8080", c.httpBaseUrl)
    assertEquals("http", c.serviceRegistryPushUpdateMethod)
    assertEquals("http://localhost:8500", c.serviceRegistryAddress)
    assertEquals(30, c.serviceRegistryInterval)
  }

  @Test def pushOnWithRegistryKeyAbsentFails(): Unit = {
    // The interval key is left out, so with push enabled, loading fails, and Guice wraps the
    // ConfigException.Missing in a ProvisionException.
    val e = assertThrows(classOf[ProvisionException], () => config(registry + "push-update-enabled" -> "true",
      registry + "push-update-method" -> "http", registry + "address" -> "http://localhost:8500"))
    assertTrue(e.getCause.isInstanceOf[ConfigException.Missing])
  }
}
