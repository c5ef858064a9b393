/*
 * Holds the service's HTTP, naming and registry settings as mutable fields, with defaults in the
 * trait that ConfigImpl overwrites from the configuration that Typesafe ConfigFactory.load()
 * returns. Guice binds Config to ConfigImpl, a singleton. Its constructor body runs after the
 * trait initializer, so config is already loaded when the keys are read.
 */
package net.mimelin.microservices

import javax.inject.Singleton

import com.google.inject._
import com.typesafe.config.ConfigFactory
import com.typesafe.config.{Config => TypesafeConfig}

@ImplementedBy(classOf[ConfigImpl])
trait Config {
  var config: TypesafeConfig = ConfigFactory.load()
  var httpPort: Int = 9000
  var httpAddress: String = "127.0.0.1"
  var httpBaseUrl: String = s"http://$httpAddress:$httpPort"
  var serviceName: String = ""
  var servicePublicUrl: String = ""
  var serviceRegistryPushUpdateEnabled: Boolean = false
  var serviceRegistryPushUpdateMethod: String = ""
  var serviceRegistryAddress: String = ""
  var serviceRegistryInterval: Int = 10
}

@Singleton
class ConfigImpl extends Config {
  // Replace the defaults with the values from the loaded configuration
  this.httpPort = config.getInt("http.port")
  this.httpAddress = config.getString("http.address")
  this.httpBaseUrl = s"http://$httpAddress:$httpPort"

  this.serviceName = config.getString("microservice.name")
  this.servicePublicUrl = config.getString("microservice.public-url")
  this.serviceRegistryPushUpdateEnabled = config.getBoolean("microservice.service-registry.push-update-enabled")

  // Missing keys make Typesafe getters throw, so the registry keys are required only when push
  // updates are enabled; otherwise the defaults stay.
  if (this.serviceRegistryPushUpdateEnabled) {
    serviceRegistryPushUpdateMethod = config.getString("microservice.service-registry.push-update-method")
    serviceRegistryAddress = config.getString("microservice.service-registry.address")
    serviceRegistryInterval = config.getInt("microservice.service-registry.interval")
  }
}
