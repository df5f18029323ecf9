package de.zennetor.app.messticker

import de.zennetor.app.messticker.utils.AndroidLogger
import de.zennetor.app.messticker.utils.Logger

class LoggerFactory : (org.koin.dsl.context.ParameterProvider) -> Logger {

    /**
     * Builds a new AndroidLogger on each call and ignores the parameters.
     */
    override fun invoke(it: org.koin.dsl.context.ParameterProvider): Logger =
        AndroidLogger()
}
