/*
 * Adapts EclipseLink session logging to SLF4J. EclipseLink hands each SessionLogEntry to log,
 * which drops blank or space-free messages, maps the EclipseLink level id to an SLF4J Level, and
 * looks up the consumer registered for that Level to write the message through the shared logger.
 * The logger is passed to the consumers as an argument, so replacing it through setLogger changes
 * the output for every level at once. When the inherited setting asks for them, exception stack
 * traces go to standard error, separately from SLF4J.
 */
package me.soldador.advanced.ela;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.eclipse.persistence.logging.AbstractSessionLog;
import org.eclipse.persistence.logging.LogLevel;
import org.eclipse.persistence.logging.SessionLogEntry;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class CustomSlf4jLogger extends AbstractSessionLog {

    private Logger logger;

    /**
     * Each consumer takes the logger as a parameter rather than capturing it. A replacement map
     * must hold an entry for every Level the mapper can return, or log fails on a null consumer.
     */
    private Map<Level, BiConsumer<Logger, SessionLogEntry>> slf4jLogLevelLoggerSessionLogEntryConsumer;

    public CustomSlf4jLogger() {
        this.logger = LoggerFactory.getLogger(CustomSlf4jLogger.class);
        slf4jLogLevelLoggerSessionLogEntryConsumer = new LinkedHashMap<>();
        slf4jLogLevelLoggerSessionLogEntryConsumer.put(Level.ERROR, (logger, sessionLogEntry) -> {
            logger.error(sessionLogEntry.getMessage());
        });
        slf4jLogLevelLoggerSessionLogEntryConsumer.put(Level.WARN, (logger, sessionLogEntry) -> {
            logger.warn(sessionLogEntry.getMessage());
        });
        slf4jLogLevelLoggerSessionLogEntryConsumer.put(Level.INFO, (logger, sessionLogEntry) -> {
            logger.info(sessionLogEntry.getMessage());
        });
        slf4jLogLevelLoggerSessionLogEntryConsumer.put(Level.DEBUG, (logger, sessionLogEntry) -> {
            logger.debug(sessionLogEntry.getMessage());
        });
        slf4jLogLevelLoggerSessionLogEntryConsumer.put(Level.TRACE, (logger, sessionLogEntry) -> {
            logger.trace(sessionLogEntry.getMessage());
        });
    }

    /**
     * Folds EclipseLink levels into SLF4J's: ALL and FINEST become TRACE, FINER and FINE become
     * DEBUG, CONFIG and INFO become INFO. OFF and any unknown id give null, which makes log drop
     * the entry.
     */
    @Nullable
    private Level getSlf4jLogLevelByElLogLevelId(byte elLogLevelId) {
        if (elLogLevelId == LogLevel.ALL.getId() || elLogLevelId == LogLevel.FINEST.getId()) {
            return Level.TRACE;
        } else if (elLogLevelId == LogLevel.FINER.getId() || elLogLevelId == LogLevel.FINE.getId()) {
            return Level.DEBUG;
        } else if (elLogLevelId == LogLevel.CONFIG.getId() || elLogLevelId == LogLevel.INFO.getId()) {
            return Level.INFO;
        } else if (elLogLevelId == LogLevel.WARNING.getId()) {
            return Level.WARN;
        } else if (elLogLevelId == LogLevel.SEVERE.getId()) {
            return Level.ERROR;
        } else if (elLogLevelId == LogLevel.OFF.getId()) {
            return null;
        } else {
            return null;
        }
    }

    @Override
    public void log(SessionLogEntry sessionLogEntry) {
        String message = sessionLogEntry.getMessage();
        if (message == null || message.isBlank()) {
            return;
        }
        // A message made of a single word, with no space in it, is dropped here as well.
        if (!message.contains(" ")) {
            return;
        }
        // For example, an entry at WARNING maps to Level.WARN and is written by the warn consumer.
        byte elLogLevelId = (byte) sessionLogEntry.getLevel();
        Level level = getSlf4jLogLevelByElLogLevelId(elLogLevelId);
        if (level == null) {
            return;
        }
        BiConsumer<Logger, SessionLogEntry> consumer = slf4jLogLevelLoggerSessionLogEntryConsumer.get(level);
        consumer.accept(logger, sessionLogEntry);
        // shouldLogExceptionStackTrace is inherited from AbstractSessionLog. The trace is printed
        // after the message line, outside SLF4J.
        if (shouldLogExceptionStackTrace()) {
            Throwable exception = sessionLogEntry.getException();
            if (exception != null) {
                exception.printStackTrace();
            }
        }
    }

    public Logger getLogger() {
        return logger;
    }

    public Map<Level, BiConsumer<Logger, SessionLogEntry>> getSlf4jLogLevelLoggerSessionLogEntryConsumer() {
        return slf4jLogLevelLoggerSessionLogEntryConsumer;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public void setSlf4jLogLevelLoggerSessionLogEntryConsumer(Map<Level, BiConsumer<Logger, SessionLogEntry>> slf4jLogLevelLoggerSessionLogEntryConsumer) {
        this.slf4jLogLevelLoggerSessionLogEntryConsumer = slf4jLogLevelLoggerSessionLogEntryConsumer;
    }
}
