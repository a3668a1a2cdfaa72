/*
 * A @Bean whose only constructor takes a Producer, so Ini must build Producer first; it records
 * its init and destroy in Producer.EVENTS.
 */
package me.soldador.advanced.ini.scanned;

import me.soldador.advanced.ini.Bean;
import me.soldador.advanced.ini.Initer;

@Bean
public class Consumer implements Initer {

    private final Producer producer;

    public Consumer(Producer producer) {
        this.producer = producer;
    }

    public Producer getProducer() {
        return producer;
    }

    @Override
    public void init() {
        Producer.EVENTS.add("init Consumer");
    }

    @Override
    public void destroy() {
        Producer.EVENTS.add("destroy Consumer");
    }
}
