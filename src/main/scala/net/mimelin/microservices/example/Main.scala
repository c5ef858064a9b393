/*
 * Command-line entry point that obtains Config and Health from a Guice injector, then prints the
 * service name, base URL, registry push settings and each health report to standard output.
 */
package net.mimelin.microservices.example

import com.google.inject.Guice
import net.mimelin.microservices.{Config, Health}

/**
 * The caller's part: build the injector, ask for Config and Health, and print what they return.
 */
object Main {
  def main(args: Array[String]): Unit = {
    // No modules are passed, so Guice must build Config and Health through just-in-time bindings.
    val injector = Guice.createInjector()
    val config = injector.getInstance(classOf[Config])
    val health = injector.getInstance(classOf[Health])

    println(s"service name: ${config.serviceName}")
    println(s"http base url: ${config.httpBaseUrl}")
    println(s"registry push: enabled=${config.serviceRegistryPushUpdateEnabled} method=${config.serviceRegistryPushUpdateMethod} " +
      s"address=${config.serviceRegistryAddress} interval=${config.serviceRegistryInterval}")
    println(s"health: ${health.health()}")
    println(s"runtime: ${health.runtime()}")
    println(s"memStat: ${health.memStat()}")
    println(s"uptime: ${health.uptime()}")
  }
}
