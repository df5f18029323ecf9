/*
 * Ignores its parameters and returns a new AndroidLogger as the Logger on every call.
 */
package de.zennetor.app.messticker

import de.zennetor.app.messticker.utils.AndroidLogger
import de.zennetor.app.messticker.utils.Logger

import org.koin.dsl.context.ParameterProvider

class LoggerFactory : (ParameterProvider) -> Logger {

    override fun invoke(it: ParameterProvider): Logger =
        AndroidLogger()
}
