/*
 * A @Bean with no dependencies whose EVENTS list records, in order, the init and destroy calls of
 * both Producer and Consumer.
 */
package me.soldador.advanced.ini.scanned;

import java.util.ArrayList;
import java.util.List;

import me.soldador.advanced.ini.Bean;
import me.soldador.advanced.ini.Initer;

@Bean
public class Producer implements Initer {

    /**
     * Static and shared by every test, so tests clear it before they record.
     */
    public static final List<String> EVENTS = new ArrayList<>();

    @Override
    public void init() {
        EVENTS.add("init Producer");
    }

    @Override
    public void destroy() {
        EVENTS.add("destroy Producer");
    }
}
