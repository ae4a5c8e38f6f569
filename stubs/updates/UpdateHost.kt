// Stand-in for the update host app-updates.example, which can't be had here: an HTTPS server on
// this machine's port 443 that serves the files of a folder under /downloads/. The JVM's key
// store holds its key and a hosts file points the name here (surefire's argLine in pom.xml).
package updates

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.net.ssl.SSLContext

class UpdateHost(folder: File) : AutoCloseable {
  private val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0).apply {
    httpsConfigurator = HttpsConfigurator(SSLContext.getDefault())
    createContext("/downloads/") { exchange ->
      exchange.use {
        val file = File(folder, it.requestURI.path.removePrefix("/downloads/"))
        if (file.isFile) {
          it.sendResponseHeaders(200, file.length())
          it.responseBody.use { body -> file.inputStream().use { input -> input.copyTo(body) } }
        } else it.sendResponseHeaders(404, -1)
      }
    }
    start()
  }

  override fun close() = server.stop(0)
}
