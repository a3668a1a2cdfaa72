/*
 * Checks that CustomSlf4jLogger sends each EclipseLink log level to exactly one SLF4J level by
 * swapping its per-level consumers for lambdas that record what reaches them.
 */
package me.soldador.advanced.ela;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.eclipse.persistence.logging.LogLevel;
import org.eclipse.persistence.logging.SessionLogEntry;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.event.Level;

class CustomSlf4jLoggerTest {

    @Test
    void eachEclipseLinkLevelGoesToOneSlf4jLevel() {
        List<String> logged = new ArrayList<>();
        // One consumer per SLF4J level; each records its own level name and the message, so the
        // list shows which level an entry reached.
        Map<Level, BiConsumer<Logger, SessionLogEntry>> consumers = new EnumMap<>(Level.class);
        for (Level level : Level.values()) {
            consumers.put(level, (logger, sessionLogEntry) -> logged.add(level + " " + sessionLogEntry.getMessage()));
        }
        CustomSlf4jLogger customSlf4jLogger = new CustomSlf4jLogger();
        customSlf4jLogger.setSlf4jLogLevelLoggerSessionLogEntryConsumer(consumers);

        // Only eight lines are expected, so any LogLevel outside ALL to SEVERE must reach no
        // consumer.
        for (LogLevel logLevel : LogLevel.values()) {
            customSlf4jLogger.log(new SessionLogEntry(logLevel.getId(), "sql", null, "at " + logLevel, null));
        }
        // Neither of these two SEVERE entries is in the expected list, so the logger must pass on
        // neither the blank message nor this single word.
        customSlf4jLogger.log(new SessionLogEntry(LogLevel.SEVERE.getId(), "sql", null, "  ", null));
        customSlf4jLogger.log(new SessionLogEntry(LogLevel.SEVERE.getId(), "sql", null, "word", null));

        // ALL and FINEST go to TRACE, FINER and FINE to DEBUG, CONFIG and INFO to INFO, WARNING to
        // WARN and SEVERE to ERROR.
        assertEquals(List.of("TRACE at ALL", "TRACE at FINEST", "DEBUG at FINER", "DEBUG at FINE", "INFO at CONFIG",
                "INFO at INFO", "WARN at WARNING", "ERROR at SEVERE"), logged);
    }
}
